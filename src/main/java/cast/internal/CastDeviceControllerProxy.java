package cast.internal;

import android.os.IBinder;
import android.os.Parcel;

import cast.LaunchSettings;
import cast.MessageOptions;
import com.google.android.gms.internal.cast.a_2;
import com.google.android.gms.internal.cast.r0_2;

public final class CastDeviceControllerProxy extends a_2 {
    CastDeviceControllerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.cast.internal.ICastDeviceController");
    }

    public final void sendMessage(String namespace, String payload, MessageOptions callback) {
        Parcel parcel = T0();
        parcel.writeString(namespace);
        parcel.writeString(payload);
        r0_2.c(parcel, callback);
        S2(14, parcel);
    }

    public final void launchApplication(String applicationId, LaunchSettings launchOptions) {
        Parcel parcel = T0();
        parcel.writeString(applicationId);
        r0_2.c(parcel, launchOptions);
        S2(13, parcel);
    }

    public final void registerListener(CastDeviceControllerListener listener) {
        Parcel parcel = T0();
        r0_2.e(parcel, listener);
        S2(18, parcel);
    }

    public final void joinChannel(String channel) {
        Parcel parcel = T0();
        parcel.writeString(channel);
        S2(11, parcel);
    }

    public final void sendTextMessage(
            String namespace,
            String payload,
            long requestId) {

        Parcel parcel = T0();
        parcel.writeString(namespace);
        parcel.writeString(payload);
        parcel.writeLong(requestId);
        S2(9, parcel);
    }

    public final void setVolume(boolean setLevelRequired, double volume, boolean setMutedRequired) {
        Parcel parcel = T0();
        int ignored = r0_2.b;
        parcel.writeInt(setLevelRequired ? 1 : 0);
        parcel.writeDouble(volume);
        parcel.writeInt(setMutedRequired ? 1 : 0);
        S2(8, parcel);
    }

    public final void removeChannel(String s)
    {
        Parcel parcel = T0();
        parcel.writeString(s);
        S2(12, parcel);
    }

    public final void stopApplication(String applicationSessionId) {
        Parcel parcel = T0();
        parcel.writeString(applicationSessionId);
        S2(5, parcel);
    }

    public final void disconnect() {
        Parcel parcel = T0();
        S2(17, parcel);
    }

    public final void requestStatus() {
        Parcel parcel = T0();
        S2(1, parcel);
    }

    public final void leaveSession() {
        Parcel parcel = T0();
        S2(19, parcel);
    }

}
