/*
 * Handles code 1 by reading a Bundle from the incoming Parcel with Bundle.CREATOR and passing it
 * to onResult, which each subclass implements.
 */
package cast.internal;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.internal.cast.zzb;
import com.google.android.gms.internal.cast.zzc;

public abstract class BundleCallbackStub extends zzb implements BundleCallback {
    public BundleCallbackStub() {
        super("com.google.android.gms.cast.internal.IBundleCallback");
    }

    @Override // com.google.android.gms.internal.cast.zzb
    protected final boolean zza(int code, Parcel data, Parcel reply, int flags) {
        // Any other code returns false, so it counts as not handled.
        if (code != 1)
            return false;
        Bundle result = zzc.zza(data, Bundle.CREATOR);
        onResult(result);
        return true;
    }
}
