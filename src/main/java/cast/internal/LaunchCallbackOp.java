/*
 * Runs the launch request over a CastServiceClient: accept casts its two arguments, wraps the task
 * source in a LaunchBundleCallback and calls launchApplication on the service with the stored ids,
 * so the task completes when that callback receives a Bundle.
 */
package cast.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LaunchCallbackOp implements RemoteCall {
    public final CastApiClient client;
    public final String[] ids;

    public LaunchCallbackOp(CastApiClient apiClient, String[] requestIds)
    {
        client = apiClient;
        ids = requestIds;
    }

    @Override
    public final void accept(Object gmsClient, Object task) throws RemoteException {
        TaskCompletionSource callback = (TaskCompletionSource)task;
        CastServiceClient serviceClient = (CastServiceClient)gmsClient;
        LaunchBundleCallback innerCallback = new LaunchBundleCallback(this.client, callback);
        CastServiceProxy castService = serviceClient.getService();
        castService.launchApplication(innerCallback, this.ids);
    }
}
