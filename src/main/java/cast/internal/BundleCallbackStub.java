package cast.internal;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.internal.cast.r0_2;
import com.google.android.gms.internal.cast.x_2;

public abstract class BundleCallbackStub extends x_2 implements BundleCallback {
    public BundleCallbackStub() {
        super("com.google.android.gms.cast.internal.IBundleCallback");
    }

    @Override // com.google.android.gms.internal.cast.x_2
    protected final boolean T0(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1)
            return false;
        Bundle result = (Bundle)r0_2.a(data, Bundle.CREATOR);
        r0_2.b(data);
        onResult(result);
        return true;
    }
}
