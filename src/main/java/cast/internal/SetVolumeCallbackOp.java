/*
 * Sends a status-subscription request over a CastServiceClient: accept wraps the task source in a
 * VolumeBundleCallback and calls subscribeStatus with the stored ids, so the task completes with a
 * Bundle delivered to that callback.
 */
package cast.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class SetVolumeCallbackOp implements RemoteCall {
    public final CastApiClient client;
    public final String[] ids;

    public SetVolumeCallbackOp(CastApiClient apiClient, String[] requestIds)
    {
        this.client = apiClient;
        this.ids = requestIds;
    }

    @Override
    public final void accept(Object gmsClient, Object task) throws RemoteException {
        TaskCompletionSource callback = (TaskCompletionSource)task;
        CastServiceClient serviceClient = (CastServiceClient)gmsClient;
        VolumeBundleCallback innerCallback = new VolumeBundleCallback(this.client, callback);
        CastServiceProxy castService = serviceClient.getService();
        castService.subscribeStatus(innerCallback, this.ids);
    }
}
