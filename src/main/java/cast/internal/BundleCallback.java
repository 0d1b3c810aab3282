/*
 * Declares the single callback through which a Bundle result reaches the caller.
 */
package cast.internal;

import android.os.Bundle;
import android.os.IInterface;

public interface BundleCallback extends IInterface {
    void onResult(Bundle bundle);
}
