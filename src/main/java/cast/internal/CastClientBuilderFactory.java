package cast.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.internal.d_2;

final class CastClientBuilderFactory extends a_2.a_3 {
    @Override
    public final a_2.f_2 buildClient(Context context, Looper looper, d_2 settings, Object options, GoogleApiClient.b_2 connectionCallbacks, GoogleApiClient.c_2 connectionFailedListener) {
        a_2.d_2.c_2 castOptions = (a_2.d_2.c_2) options;
        return new PlanningFragment(context, looper, settings, connectionCallbacks, connectionFailedListener);
    }
}
