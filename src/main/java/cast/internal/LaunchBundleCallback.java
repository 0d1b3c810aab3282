package cast.internal;

import android.os.Bundle;

import tasks.TaskSource;

final class LaunchBundleCallback extends BundleCallbackStub {
    final TaskSource callback;

    LaunchBundleCallback(CastApiClient apiClient, TaskSource taskSource) {
        callback = taskSource;
    }

    @Override
    public final void onResult(Bundle bundle) {
        callback.setResult(bundle);
    }
}
