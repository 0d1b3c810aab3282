package cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.p_2;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class ApplicationIdentity extends ParcelableBase {
    public static final Parcelable.Creator<ApplicationIdentity> CREATOR = new MenuFragment2();
    private final String identifier;

    public ApplicationIdentity() {
        this.identifier = null;
    }

    ApplicationIdentity(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ApplicationIdentity)) {
            return false;
        }
        ApplicationIdentity applicationIdentity = (ApplicationIdentity) object;
        return CastUtilities.areEqual(this.identifier, applicationIdentity.identifier);
    }

    @Override
    public final int hashCode() {
        return p_2.c(this.identifier);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeString(parcel, 2, this.identifier, false);
        ParcelWriter.finishHeader(parcel, start);
    }

    public final String getIdentifier() {
        return this.identifier;
    }
}
