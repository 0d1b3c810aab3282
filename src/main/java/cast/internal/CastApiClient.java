package cast.internal;

import android.content.Context;

import cast.CastFeatureSet;
import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.e_2;
import com.google.android.gms.common.api.internal.h_2;
import tasks.PendingTask;

public final class CastApiClient extends e_2 {
    private static final a_2.g_2 GET_STATUS_API = new a_2.g_2<>();
    private static final a_2.a_3 CLIENT_BUILDER = new CastClientBuilderFactory();
    private static final a_2 CAST_API = new a_2<>("CastApi.API",
            CLIENT_BUILDER,
            GET_STATUS_API);

    public CastApiClient(Context context) {
        super(context, CAST_API, a_2.d_2.a, e_2.a_2.c);
    }

    public final PendingTask getDeviceStatus(String[] ids) {
        GetStatusCallbackOp innerCallback = new GetStatusCallbackOp(this, ids);
        return this.doRead(h_2.a().b(innerCallback).d(CastFeatureSet.DEVICE_STATUS).c(false)
                .e(8425).a());
    }
}
