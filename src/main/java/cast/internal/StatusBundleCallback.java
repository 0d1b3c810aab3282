/*
 * Completes the device-status task set up by GetStatusCallbackOp with the Bundle the service
 * returns.
 */
package cast.internal;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

final class StatusBundleCallback extends BundleCallbackStub {
    final TaskCompletionSource callback;

    StatusBundleCallback(CastApiClient client, TaskCompletionSource callback) {
        super();
        this.callback = callback;
    }

    @Override // cast.internal.BundleCallback
    public final void onResult(Bundle bundle) {
        // setResult on an already completed source throws, so a second onResult for the same task
        // would fail.
        callback.setResult(bundle);
    }
}
