/*
 * Connects to the Google Play services Cast service through the GmsClient base class. It supplies
 * the bind action, the interface descriptor, a minimum services version and the API features. Each
 * binder it receives is wrapped in a new CastServiceProxy, and callers talk to the service through
 * that proxy. The connection and failure callbacks are passed straight to the base class.
 */
package cast.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.cast.zzat;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class CastServiceClient extends GmsClient<CastServiceProxy> {
    public CastServiceClient(Context context, Looper looper, ClientSettings settings, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 161, settings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    protected final CastServiceProxy createServiceInterface(IBinder binder) {
        return new CastServiceProxy(binder);
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.cast.internal.ICastService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.cast.service.BIND_CAST_DEVICE_CONTROLLER_SERVICE";
    }

    @Override
    public final Feature[] getApiFeatures() {
        return zzat.zzm;
    }
}
