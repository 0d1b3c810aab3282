package cast.internal;

import android.os.Bundle;

import tasks.TaskSource;

final class StatusBundleCallback extends BundleCallbackStub {
    final TaskSource callback;

    StatusBundleCallback(CastApiClient client, TaskSource callback) {
        super();
        this.callback = callback;
    }

    @Override // cast.internal.BundleCallback
    public final void onResult(Bundle bundle) {
        callback.setResult(bundle);
    }
}
