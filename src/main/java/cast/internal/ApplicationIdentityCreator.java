package cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class ApplicationIdentityCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        int sdkVersion = 0;
        boolean allowContactsCallback = false;
        boolean requiresOnlineAccess = false;
        while (parcel.dataPosition() < end) {
            int fieldHeader = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.fieldId(fieldHeader)) {
                case 2:
                    sdkVersion = ParcelReader.readInt(parcel, fieldHeader);
                    break;
                case 3:
                    allowContactsCallback = ParcelReader.readBoolean(parcel, fieldHeader);
                    break;
                case 4:
                    requiresOnlineAccess = ParcelReader.readBoolean(parcel, fieldHeader);
                    break;
                default:
                    ParcelReader.skipField(parcel, fieldHeader);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel, end);
        return new ChannelListFragment(sdkVersion, allowContactsCallback, requiresOnlineAccess);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ChannelListFragment[size];
    }
}
