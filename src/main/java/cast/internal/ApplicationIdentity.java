/*
 * Wraps one optional identifier string as a safe-parcel value that can cross a Parcel boundary;
 * equality and hashing rest only on that string, and ApplicationIdentityCreator rebuilds instances
 * from the field written here.
 */
package cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ApplicationIdentity extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ApplicationIdentity> CREATOR = new ApplicationIdentityCreator();
    private final String identifier;

    /**
     * The no-argument form leaves the identifier null, and two such instances are equal under
     * equals because Objects.equal treats two nulls as equal.
     */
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
        return Objects.equal(this.identifier, applicationIdentity.identifier);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.identifier);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Written under field id 2, the only id ApplicationIdentityCreator picks out; changing the
        // id here without changing it there would drop the value on the way back.
        SafeParcelWriter.writeString(parcel, 2, this.identifier, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public final String getIdentifier() {
        return this.identifier;
    }
}
