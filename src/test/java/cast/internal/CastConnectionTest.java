/*
 * Runs one status update through MediaStatusUpdateRunnable into a CastConnection that has no
 * listener, and passes if run throws nothing.
 */
package cast.internal;

import com.google.android.gms.cast.ApplicationMetadata;
import com.telvenia.radioxdevel.AppTestBase;

import org.junit.Test;

import java.lang.reflect.Constructor;

/** The Cast device status updates, as the controller's runnable hands them to its connection. */
public class CastConnectionTest extends AppTestBase {

    @Test
    public void statusWithNewMetadataReachesAConnectionWithoutListener() throws Exception {
        // ApplicationMetadata's no-argument constructor is not public, so it is reached by
        // reflection.
        Constructor<ApplicationMetadata> metadata = ApplicationMetadata.class.getDeclaredConstructor();
        metadata.setAccessible(true);
        VolumeStatus status = new VolumeStatus(0.5, false, 1, metadata.newInstance(), 0, null, 1.0);
        new MediaStatusUpdateRunnable(null, new CastConnection(null), status).run();
    }
}
