/*
 * Runs the device-status request once a CastServiceClient is available: accept wraps the task
 * source in a StatusBundleCallback and sends the stored ids, and the service's later onResult
 * completes the task with the returned Bundle.
 */
package cast.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GetStatusCallbackOp implements RemoteCall {
    public final CastApiClient client;
    public final String[] ids;

    public GetStatusCallbackOp(CastApiClient apiClient, String[] requestIds)
    {
        this.client = apiClient;
        this.ids = requestIds;
    }

    @Override
    public final void accept(Object gmsClient, Object task) throws RemoteException {
        TaskCompletionSource callback = (TaskCompletionSource)task;
        CastServiceClient serviceClient = (CastServiceClient)gmsClient;
        StatusBundleCallback innerCallback = new StatusBundleCallback(this.client, callback);
        CastServiceProxy castService = serviceClient.getService();
        castService.getDeviceStatus(innerCallback, this.ids);
    }
}
