/*
 * Builds the CastServiceClient that CastApiClient's Api uses, passing on the context, looper,
 * settings and both connection callbacks.
 */
package cast.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.ClientSettings;

final class CastClientBuilderFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The options object is cast to NoOptions and otherwise ignored; any other options type
        // throws ClassCastException here.
        Api.ApiOptions.NoOptions castOptions = (Api.ApiOptions.NoOptions) options;
        return new CastServiceClient(context, looper, settings, connectionCallbacks, connectionFailedListener);
    }
}
