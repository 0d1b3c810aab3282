/*
 * Writes calls to the remote cast-service interface: each method puts the BundleCallback first and
 * the id array second, then passes them to zzd under its own code, 5 for device status, 6 for
 * status subscription and 7 for launch. The answer arrives later through the callback's onResult,
 * not as a return value.
 */
package cast.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.cast.zza;
import com.google.android.gms.internal.cast.zzc;

public final class CastServiceProxy extends zza {
    CastServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.cast.internal.ICastService");
    }

    public final void getDeviceStatus(BundleCallback callback, String[] ids) throws RemoteException {
        Parcel parcel = zza();
        zzc.zze(parcel, callback);
        parcel.writeStringArray(ids);
        zzd(5, parcel);
    }

    public final void launchApplication(BundleCallback callback, String[] ids) throws RemoteException {
        Parcel parcel = zza();
        zzc.zze(parcel, callback);
        parcel.writeStringArray(ids);
        zzd(7, parcel);
    }

    public final void subscribeStatus(BundleCallback callback, String[] ids) throws RemoteException {
        Parcel parcel = zza();
        zzc.zze(parcel, callback);
        parcel.writeStringArray(ids);
        zzd(6, parcel);
    }
}
