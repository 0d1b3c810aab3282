package cast.internal;

import android.os.Parcel;

import cast.MediaDetails;
import com.google.android.gms.internal.cast.r0_2;
import com.google.android.gms.internal.cast.x_2;

public abstract class CastDeviceControllerListenerStub extends x_2 implements CastDeviceControllerListener
{
    public CastDeviceControllerListenerStub()
    {
        super("com.google.android.gms.cast.internal.ICastDeviceControllerListener");
    }

    // Unmarshals an incoming transaction and forwards it to the listener method for its code.
    @Override
    protected final boolean T0(int code, Parcel data, Parcel reply, int flags)
    {
        switch (code)
        {
            default:
                return false;
            case 1:
            {
                int status = data.readInt();
                r0_2.b(data);
                onStatusChanged(status);
                break;
            }
            case 2:
            {
                MediaDetails mediaDetails = (MediaDetails)r0_2.a(data, MediaDetails.CREATOR);
                String statusMessage = data.readString();
                String applicationId = data.readString();
                boolean flag = r0_2.f(data);
                r0_2.b(data);
                onApplicationStatus(mediaDetails, statusMessage, applicationId, flag);
                break;
            }
            case 3:
            {
                int volumeLevel = data.readInt();
                r0_2.b(data);
                onVolumeChanged(volumeLevel);
                break;
            }
            case 4:
            {
                String namespace = data.readString();
                double value = data.readDouble();
                boolean flag = r0_2.f(data);
                r0_2.b(data);
                onTextMessageSent(namespace, value, flag);
                break;
            }
            case 5:
            {
                String namespace = data.readString();
                String message = data.readString();
                r0_2.b(data);
                onChannelMessage(namespace, message);
                break;
            }
            case 6:
            {
                String namespace = data.readString();
                byte[] payload = data.createByteArray();
                r0_2.b(data);
                onBinaryMessage(namespace, payload);
                break;
            }
            case 7:
            {
                int value = data.readInt();
                r0_2.b(data);
                onApplicationStopped(value);
                break;
            }
            case 8:
            {
                int value = data.readInt();
                r0_2.b(data);
                onLaunchFailed(value);
                break;
            }
            case 9:
            {
                int reason = data.readInt();
                r0_2.b(data);
                onDisconnected(reason);
                break;
            }
            case 10:
            {
                String namespace = data.readString();
                long requestId = data.readLong();
                int result = data.readInt();
                r0_2.b(data);
                onSessionResult(namespace, requestId, result);
                break;
            }
            case 11:
            {
                String namespace = data.readString();
                long requestId = data.readLong();
                r0_2.b(data);
                onRequestFailed(namespace, requestId);
                break;
            }
            case 12:
            {
                ApplicationIdentity identity = (ApplicationIdentity)r0_2.a(data, ApplicationIdentity.CREATOR);
                r0_2.b(data);
                onApplicationIdentity(identity);
                break;
            }
            case 13:
            {
                VolumeStatus volumeStatus = (VolumeStatus)r0_2.a(data, VolumeStatus.CREATOR);
                r0_2.b(data);
                onVolumeStatus(volumeStatus);
                break;
            }
            case 14:
            {
                int value = data.readInt();
                r0_2.b(data);
                onSessionEnded(value);
                break;
            }
            case 15:
            {
                int value = data.readInt();
                r0_2.b(data);
                onRemoveChannel(value);
                break;
            }
        }
        return true;
    }
}
