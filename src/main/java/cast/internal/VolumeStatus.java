/*
 * Holds a device status snapshot, volume level, mute flag, active input and standby states,
 * application metadata, zzar queue data and a playback rate, as a safe-parcel value. writeToParcel
 * puts each field under ids 2 to 8, which VolumeStatusCreator reads back by the same ids, and
 * equals and hashCode cover all seven fields.
 */
package cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.zzar;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Locale;

public final class VolumeStatus extends AbstractSafeParcelable {
    public static final Parcelable.Creator<VolumeStatus> CREATOR = new VolumeStatusCreator();
    private double volumeLevel;
    private boolean muted;
    private int activeInputState;
    private ApplicationMetadata applicationMetadata;
    private int standbyState;
    private zzar queueData;
    private double playbackRate;

    public VolumeStatus() {
        // The no-argument form marks volume and playback rate as NaN and both states as -1, with
        // no metadata or queue data.
        this(Double.NaN, false, -1, null, -1, null, Double.NaN);
    }

    VolumeStatus(double volumeLevel, boolean muted, int activeInputState, ApplicationMetadata applicationMetadata, int standbyState, zzar queueData, double playbackRate) {
        this.volumeLevel = volumeLevel;
        this.muted = muted;
        this.activeInputState = activeInputState;
        this.applicationMetadata = applicationMetadata;
        this.standbyState = standbyState;
        this.queueData = queueData;
        this.playbackRate = playbackRate;
    }

    public final double getVolumeLevel() {
        return this.volumeLevel;
    }

    public final int getActiveInputState() {
        return this.activeInputState;
    }

    public final int getStandbyState() {
        return this.standbyState;
    }

    public final ApplicationMetadata getApplicationMetadata() {
        return this.applicationMetadata;
    }

    public final zzar getQueueData() {
        return this.queueData;
    }

    public final boolean isMuted() {
        return this.muted;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof VolumeStatus)) {
            return false;
        }
        VolumeStatus volumeStatus = (VolumeStatus) object;
        // Doubles are compared with ==, under which NaN differs from NaN; for example two separate
        // default instances compare unequal, while the identity check above still makes any
        // instance equal to itself.
        return this.volumeLevel == volumeStatus.volumeLevel && this.muted == volumeStatus.muted && this.activeInputState == volumeStatus.activeInputState && Objects.equal(this.applicationMetadata, volumeStatus.applicationMetadata) && this.standbyState == volumeStatus.standbyState && Objects.equal(this.queueData, volumeStatus.queueData) && this.playbackRate == volumeStatus.playbackRate;
    }

    @Override
    public final int hashCode() {
        // Hashes the same seven fields that equals compares, boxing the primitives.
        return Objects.hashCode(this.volumeLevel, this.muted, this.activeInputState, this.applicationMetadata, this.standbyState, this.queueData, this.playbackRate);
    }

    public final double getPlaybackRate() {
        return this.playbackRate;
    }

    @Override
    public final String toString() {
        // Only the volume is printed, and Locale.ROOT keeps a dot as the decimal mark: a level of
        // 0.5 gives volume=0.500000.
        return String.format(Locale.ROOT, "volume=%f", Double.valueOf(this.volumeLevel));
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field ids 2 to 8 follow constructor order; each id must match its case in
        // VolumeStatusCreator, or values land in the wrong field or are skipped.
        SafeParcelWriter.writeDouble(parcel, 2, this.volumeLevel);
        SafeParcelWriter.writeBoolean(parcel, 3, this.muted);
        SafeParcelWriter.writeInt(parcel, 4, this.activeInputState);
        // Metadata and queue data are nested parcelables, written with the flags passed in.
        SafeParcelWriter.writeParcelable(parcel, 5, this.applicationMetadata, flags, false);
        SafeParcelWriter.writeInt(parcel, 6, this.standbyState);
        SafeParcelWriter.writeParcelable(parcel, 7, this.queueData, flags, false);
        SafeParcelWriter.writeDouble(parcel, 8, this.playbackRate);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
