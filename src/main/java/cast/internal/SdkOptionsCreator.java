/*
 * Rebuilds SdkOptions from a safe-parcel by reading field headers until the object's end: ids 2, 3
 * and 4 fill the version and the two flags, and any other id is skipped.
 */
package cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SdkOptionsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields keep these defaults, so an object with no fields yields SdkOptions(0,
        // false, false).
        int sdkVersion = 0;
        boolean allowContactsCallback = false;
        boolean requiresOnlineAccess = false;
        while (parcel.dataPosition() < end) {
            int fieldHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(fieldHeader)) {
                case 2:
                    sdkVersion = SafeParcelReader.readInt(parcel, fieldHeader);
                    break;
                case 3:
                    allowContactsCallback = SafeParcelReader.readBoolean(parcel, fieldHeader);
                    break;
                case 4:
                    requiresOnlineAccess = SafeParcelReader.readBoolean(parcel, fieldHeader);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, fieldHeader);
                    break;
            }
        }
        // ensureAtEnd checks that the walk stopped exactly at the object's end before the value is
        // built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SdkOptions(sdkVersion, allowContactsCallback, requiresOnlineAccess);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SdkOptions[size];
    }
}
