package cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import cast.MediaDetails;
import cast.QueueDetails;
import parcel.ParcelReader;

public final class VolumeStatusCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        double volumeLevel = 0.0d;
        double playbackRate = 0.0d;
        QueueDetails queueData = null;
        int idleReason = 0;
        int playerState = 0;
        boolean isMuted = false;
        MediaDetails mediaInfo = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.fieldId(header)) {
                case 2:
                    volumeLevel = ParcelReader.readDouble(parcel, header);
                    break;
                case 3:
                    isMuted = ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    playerState = ParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    mediaInfo = (MediaDetails) ParcelReader.readParcelable(parcel, header, MediaDetails.CREATOR);
                    break;
                case 6:
                    idleReason = ParcelReader.readInt(parcel, header);
                    break;
                case 7:
                    queueData = (QueueDetails) ParcelReader.readParcelable(parcel, header, QueueDetails.CREATOR);
                    break;
                case 8:
                    playbackRate = ParcelReader.readDouble(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel, end);
        return new VolumeStatus(volumeLevel, isMuted, playerState, mediaInfo, idleReason, queueData, playbackRate);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new VolumeStatus[size];
    }
}
