package cast.internal;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.cast.a_2;
import com.google.android.gms.internal.cast.r0_2;

public final class CastServiceProxy extends a_2 {
    CastServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.cast.internal.ICastService");
    }

    public final void getDeviceStatus(BundleCallback callback, String[] ids) {
        Parcel parcel = T0();
        r0_2.e(parcel, callback);
        parcel.writeStringArray(ids);
        S2(5, parcel);
    }

    public final void launchApplication(BundleCallback callback, String[] ids) {
        Parcel parcel = T0();
        r0_2.e(parcel, callback);
        parcel.writeStringArray(ids);
        S2(7, parcel);
    }

    public final void subscribeStatus(BundleCallback callback, String[] ids) {
        Parcel parcel = T0();
        r0_2.e(parcel, callback);
        parcel.writeStringArray(ids);
        S2(6, parcel);
    }
}
