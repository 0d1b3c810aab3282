package cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import cast.MediaDetails;
import cast.QueueDetails;
import com.google.android.gms.common.internal.p_2;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

import java.util.Locale;

public final class VolumeStatus extends ParcelableBase {
    public static final Parcelable.Creator<VolumeStatus> CREATOR = new VolumeStatusCreator();
    private double volumeLevel;
    private boolean muted;
    private int playerState;
    private MediaDetails mediaInfo;
    private int idleReason;
    private QueueDetails queueData;
    private double playbackRate;

    public VolumeStatus() {
        this(Double.NaN, false, -1, null, -1, null, Double.NaN);
    }

    VolumeStatus(double volumeLevel, boolean muted, int playerState, MediaDetails mediaInfo, int idleReason, QueueDetails queueData, double playbackRate) {
        this.volumeLevel = volumeLevel;
        this.muted = muted;
        this.playerState = playerState;
        this.mediaInfo = mediaInfo;
        this.idleReason = idleReason;
        this.queueData = queueData;
        this.playbackRate = playbackRate;
    }

    public final double getVolumeLevel() {
        return this.volumeLevel;
    }

    public final int getPlayerState() {
        return this.playerState;
    }

    public final int getIdleReason() {
        return this.idleReason;
    }

    public final MediaDetails getMediaInfo() {
        return this.mediaInfo;
    }

    public final QueueDetails getQueueData() {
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
        return this.volumeLevel == volumeStatus.volumeLevel && this.muted == volumeStatus.muted && this.playerState == volumeStatus.playerState && CastUtilities.areEqual(this.mediaInfo, volumeStatus.mediaInfo) && this.idleReason == volumeStatus.idleReason && CastUtilities.areEqual(this.queueData, volumeStatus.queueData) && this.playbackRate == volumeStatus.playbackRate;
    }

    @Override
    public final int hashCode() {
        return p_2.c(this.volumeLevel, this.muted, this.playerState, this.mediaInfo, this.idleReason, this.queueData, this.playbackRate);
    }

    public final double getPlaybackRate() {
        return this.playbackRate;
    }

    @Override
    public final String toString() {
        return String.format(Locale.ROOT, "volume=%f", Double.valueOf(this.volumeLevel));
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeDouble(parcel, 2, this.volumeLevel);
        ParcelWriter.writeBoolean(parcel, 3, this.muted);
        ParcelWriter.writeInt(parcel, 4, this.playerState);
        ParcelWriter.writeParcelable(parcel, 5, this.mediaInfo, flags, false);
        ParcelWriter.writeInt(parcel, 6, this.idleReason);
        ParcelWriter.writeParcelable(parcel, 7, this.queueData, flags, false);
        ParcelWriter.writeDouble(parcel, 8, this.playbackRate);
        ParcelWriter.finishHeader(parcel, start);
    }
}
