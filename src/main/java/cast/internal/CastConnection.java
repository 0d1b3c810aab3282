/*
 * Keeps the last known device status of a Cast session and turns each VolumeStatus update into
 * Cast.Listener callbacks. Metadata, volume, mute, active input and standby are compared with the
 * stored values, and a callback fires only on change. On the first update, the volume,
 * active-input and standby callbacks fire whatever the values. Each callback is skipped when there
 * is no listener, but the stored state is still updated.
 */
package cast.internal;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.internal.Objects;

final class CastConnection {
    private final Cast.Listener listener;
    private ApplicationMetadata applicationMetadata;
    private double volume;
    private boolean muted;
    private int activeInputState = -1;
    private int standbyState = -1;
    private boolean firstDeviceStatusUpdate = true;

    CastConnection(Cast.Listener listener) {
        this.listener = listener;
    }

    static Cast.Listener listenerOf(CastConnection connection) {
        return connection.listener;
    }

    static void handleVolumeStatus(CastConnection connection, VolumeStatus volumeStatus) {
        ApplicationMetadata metadata = volumeStatus.getApplicationMetadata();
        // Objects.equal treats two nulls as equal, so a session that has no metadata yet raises no
        // callback.
        if (!Objects.equal(metadata, connection.applicationMetadata)) {
            connection.applicationMetadata = metadata;
            if (connection.listener != null) {
                connection.listener.onApplicationMetadataChanged(metadata);
            }
        }
        boolean changed = false;
        double volume = volumeStatus.getVolumeLevel();
        // A NaN level is ignored and the old volume is kept. A difference of at most 1e-7 counts
        // as no change, so 0.5 followed by 0.50000005 fires nothing after the first update.
        if (!Double.isNaN(volume) && Math.abs(volume - connection.volume) > 1.0E-7d) {
            connection.volume = volume;
            changed = true;
        }
        if (volumeStatus.isMuted() != connection.muted) {
            connection.muted = volumeStatus.isMuted();
            changed = true;
        }
        if (connection.listener != null && (changed || connection.firstDeviceStatusUpdate)) {
            connection.listener.onVolumeChanged();
        }
        int activeInputState = volumeStatus.getActiveInputState();
        // The stored value is replaced whether or not it changed, so the next update is compared
        // with this one.
        changed = activeInputState != connection.activeInputState;
        connection.activeInputState = activeInputState;
        if (connection.listener != null && (changed || connection.firstDeviceStatusUpdate)) {
            connection.listener.onActiveInputStateChanged(activeInputState);
        }
        int standbyState = volumeStatus.getStandbyState();
        changed = standbyState != connection.standbyState;
        connection.standbyState = standbyState;
        if (connection.listener != null && (changed || connection.firstDeviceStatusUpdate)) {
            connection.listener.onStandbyStateChanged(standbyState);
        }
        // The flag is cleared only after all three checks, so on the first update each of the
        // three callbacks fires exactly once.
        connection.firstDeviceStatusUpdate = false;
    }
}
