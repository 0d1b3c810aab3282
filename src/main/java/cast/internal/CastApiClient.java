/*
 * Exposes the cast service as a GoogleApi client: a static Api built from CastClientBuilderFactory
 * supplies CastServiceClient connections, and getDeviceStatus wraps a GetStatusCallbackOp in a
 * read task whose result is the Bundle the service returns.
 */
package cast.internal;

import android.content.Context;

import com.google.android.gms.cast.zzat;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

public final class CastApiClient extends GoogleApi {
    private static final Api.ClientKey GET_STATUS_API = new Api.ClientKey<>();
    private static final Api.AbstractClientBuilder CLIENT_BUILDER = new CastClientBuilderFactory();
    private static final Api CAST_API = new Api<>("CastApi.API",
            CLIENT_BUILDER,
            GET_STATUS_API);

    public CastApiClient(Context context) {
        super(context, CAST_API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    public final Task getDeviceStatus(String[] ids) {
        GetStatusCallbackOp innerCallback = new GetStatusCallbackOp(this, ids);
        // The feature set comes from zzat.zzd, missing features are not auto-resolved, and 8425 is
        // passed to the builder as the method key.
        return this.doRead(TaskApiCall.builder().run(innerCallback).setFeatures(zzat.zzd).setAutoResolveMissingFeatures(false)
                .setMethodKey(8425).build());
    }
}
