/*
 * Turns incoming Parcels for the controller-listener interface into calls on the abstract listener
 * methods, one for each code from 1 to 15. Each case reads its arguments in the exact order the
 * sending side wrote them, so the read order inside a case is part of the wire format. Nothing is
 * written to reply.
 */
package cast.internal;

import android.os.Parcel;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.internal.cast.zzb;
import com.google.android.gms.internal.cast.zzc;

public abstract class CastDeviceControllerListenerStub extends zzb implements CastDeviceControllerListener
{
    public CastDeviceControllerListenerStub()
    {
        super("com.google.android.gms.cast.internal.ICastDeviceControllerListener");
    }

    // Unmarshals an incoming transaction and forwards it to the listener method for its code.
    @Override
    protected final boolean zza(int code, Parcel data, Parcel reply, int flags)
    {
        // For example, code 10 reads a string, a long and an int, then calls
        // onSessionResult(namespace, requestId, result); swapping the long and int reads would
        // misalign every value after them.
        switch (code)
        {
            default:
                // Unknown codes are reported as false; every listed case breaks to the final
                // return true.
                return false;
            case 1:
            {
                int status = data.readInt();
                onStatusChanged(status);
                break;
            }
            case 2:
            {
                // Metadata is read with ApplicationMetadata.CREATOR before the two strings and the
                // flag, so it must be the first item in a code 2 parcel.
                ApplicationMetadata mediaDetails = zzc.zza(data, ApplicationMetadata.CREATOR);
                String statusMessage = data.readString();
                String applicationId = data.readString();
                boolean flag = zzc.zzf(data);
                onApplicationStatus(mediaDetails, statusMessage, applicationId, flag);
                break;
            }
            case 3:
            {
                int volumeLevel = data.readInt();
                onVolumeChanged(volumeLevel);
                break;
            }
            case 4:
            {
                String namespace = data.readString();
                double value = data.readDouble();
                boolean flag = zzc.zzf(data);
                onTextMessageSent(namespace, value, flag);
                break;
            }
            case 5:
            {
                String namespace = data.readString();
                String message = data.readString();
                onChannelMessage(namespace, message);
                break;
            }
            case 6:
            {
                String namespace = data.readString();
                // createByteArray reads a length-prefixed array and gives null when a null array
                // was written, so onBinaryMessage can receive a null payload.
                byte[] payload = data.createByteArray();
                onBinaryMessage(namespace, payload);
                break;
            }
            case 7:
            {
                // Codes 7, 8, 14 and 15 each carry one int and differ only in which callback
                // receives it.
                int value = data.readInt();
                onApplicationStopped(value);
                break;
            }
            case 8:
            {
                int value = data.readInt();
                onLaunchFailed(value);
                break;
            }
            case 9:
            {
                int reason = data.readInt();
                onDisconnected(reason);
                break;
            }
            case 10:
            {
                String namespace = data.readString();
                long requestId = data.readLong();
                int result = data.readInt();
                onSessionResult(namespace, requestId, result);
                break;
            }
            case 11:
            {
                String namespace = data.readString();
                long requestId = data.readLong();
                onRequestFailed(namespace, requestId);
                break;
            }
            case 12:
            {
                // The identity here and the volume status of code 13 are rebuilt through their
                // safe-parcel creators, ApplicationIdentityCreator and VolumeStatusCreator.
                ApplicationIdentity identity = zzc.zza(data, ApplicationIdentity.CREATOR);
                onApplicationIdentity(identity);
                break;
            }
            case 13:
            {
                VolumeStatus volumeStatus = zzc.zza(data, VolumeStatus.CREATOR);
                onVolumeStatus(volumeStatus);
                break;
            }
            case 14:
            {
                int value = data.readInt();
                onSessionEnded(value);
                break;
            }
            case 15:
            {
                int value = data.readInt();
                onRemoveChannel(value);
                break;
            }
        }
        // Reached only by cases 1 to 15; reply stays untouched because none of these callbacks
        // return data.
        return true;
    }
}
