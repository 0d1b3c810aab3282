/*
 * Rebuilds an ApplicationIdentity from a safe-parcel: it walks each field header up to the
 * object's end position, keeps the string stored under field 2 and skips every other id.
 */
package cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ApplicationIdentityCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String identifier = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) == 2) {
                identifier = SafeParcelReader.createString(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // If field 2 never appears, the identity is built with a null identifier.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ApplicationIdentity(identifier);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new ApplicationIdentity[size];
    }
}
