/*
 * Completes the status-subscription task from SetVolumeCallbackOp with the Bundle passed to
 * onResult.
 */
package cast.internal;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

final class VolumeBundleCallback extends BundleCallbackStub {
    final TaskCompletionSource callback;

    VolumeBundleCallback(CastApiClient apiClient, TaskCompletionSource taskSource)
    {
        callback = taskSource;
    }

    @Override
    public final void onResult(Bundle bundle)
    {
        callback.setResult(bundle);
    }
}
