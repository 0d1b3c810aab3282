/*
 * Rebuilds a VolumeStatus from a safe-parcel by walking field headers up to the object's end,
 * reading ids 2 to 8 into locals and skipping any other id, then passing the locals to the
 * constructor in its parameter order.
 */
package cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.zzar;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class VolumeStatusCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel stay at 0, false or null here, not the NaN and -1 of
        // VolumeStatus's no-argument constructor; an object carrying only field 2 with 0.3 becomes
        // volume 0.3, rate and both states 0, metadata and queue data null.
        double volumeLevel = 0.0d;
        double playbackRate = 0.0d;
        zzar queueData = null;
        int standbyState = 0;
        int activeInputState = 0;
        boolean isMuted = false;
        ApplicationMetadata applicationMetadata = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    volumeLevel = SafeParcelReader.readDouble(parcel, header);
                    break;
                case 3:
                    isMuted = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    activeInputState = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    // Nested values are built with the ApplicationMetadata and zzar creators,
                    // reading from inside this field's bounds.
                    applicationMetadata = SafeParcelReader.createParcelable(parcel, header, ApplicationMetadata.CREATOR);
                    break;
                case 6:
                    standbyState = SafeParcelReader.readInt(parcel, header);
                    break;
                case 7:
                    queueData = SafeParcelReader.createParcelable(parcel, header, zzar.CREATOR);
                    break;
                case 8:
                    playbackRate = SafeParcelReader.readDouble(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Argument order is volume, muted, input, metadata, standby, queue, rate, which differs
        // from the order the locals are declared in.
        return new VolumeStatus(volumeLevel, isMuted, activeInputState, applicationMetadata, standbyState, queueData, playbackRate);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new VolumeStatus[size];
    }
}
