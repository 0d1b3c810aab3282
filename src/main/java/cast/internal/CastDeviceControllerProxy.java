/*
 * Wraps a binder for the device-controller interface: each method takes a Parcel from zza, writes
 * its arguments in a fixed order and passes the Parcel to zzd with a method code. The code and the
 * write order together define the call, so both must match what the remote side reads for that
 * code.
 */
package cast.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.zzbq;
import com.google.android.gms.internal.cast.zza;
import com.google.android.gms.internal.cast.zzc;

public final class CastDeviceControllerProxy extends zza {
    CastDeviceControllerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.cast.internal.ICastDeviceController");
    }

    /**
     * Codes used in this class: 14 join application, 13 launch, 18 register listener, 11 join
     * channel, 12 remove channel, 9 text message, 8 volume, 5 stop, 17 connect, 1 disconnect, 19
     * leave session.
     */
    public final void joinApplication(String namespace, String payload, zzbq callback) throws RemoteException {
        Parcel parcel = zza();
        parcel.writeString(namespace);
        parcel.writeString(payload);
        zzc.zzc(parcel, callback);
        zzd(14, parcel);
    }

    public final void launchApplication(String applicationId, LaunchOptions launchOptions) throws RemoteException {
        Parcel parcel = zza();
        parcel.writeString(applicationId);
        zzc.zzc(parcel, launchOptions);
        zzd(13, parcel);
    }

    public final void registerListener(CastDeviceControllerListener listener) throws RemoteException {
        Parcel parcel = zza();
        zzc.zze(parcel, listener);
        zzd(18, parcel);
    }

    public final void joinChannel(String channel) throws RemoteException {
        Parcel parcel = zza();
        parcel.writeString(channel);
        zzd(11, parcel);
    }

    public final void sendTextMessage(
            String namespace,
            String payload,
            long requestId) throws RemoteException {

        Parcel parcel = zza();
        parcel.writeString(namespace);
        parcel.writeString(payload);
        // The request id is written as a long after both strings.
        parcel.writeLong(requestId);
        zzd(9, parcel);
    }

    public final void setMute(boolean setLevelRequired, double volume, boolean setMutedRequired) throws RemoteException {
        Parcel parcel = zza();
        // Booleans go across as ints 1 or 0, so setMute(true, 0.5, false) writes 1, then 0.5, then
        // 0 under code 8.
        parcel.writeInt(setLevelRequired ? 1 : 0);
        parcel.writeDouble(volume);
        parcel.writeInt(setMutedRequired ? 1 : 0);
        zzd(8, parcel);
    }

    public final void removeChannel(String channel) throws RemoteException
    {
        Parcel parcel = zza();
        parcel.writeString(channel);
        zzd(12, parcel);
    }

    public final void stopApplication(String applicationSessionId) throws RemoteException {
        Parcel parcel = zza();
        parcel.writeString(applicationSessionId);
        zzd(5, parcel);
    }

    /**
     * connect, disconnect and leaveSession send a Parcel with no arguments; only the code tells
     * them apart.
     */
    public final void connect() throws RemoteException {
        Parcel parcel = zza();
        zzd(17, parcel);
    }

    public final void disconnect() throws RemoteException {
        Parcel parcel = zza();
        zzd(1, parcel);
    }

    public final void leaveSession() throws RemoteException {
        Parcel parcel = zza();
        zzd(19, parcel);
    }

}
