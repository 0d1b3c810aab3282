/*
 * Defers one VolumeStatus update so that CastConnection.handleVolumeStatus applies it to the
 * owning connection when the runnable runs.
 */
package cast.internal;

final class MediaStatusUpdateRunnable implements Runnable {
    final CastConnection owner;
    final VolumeStatus volumeStatus;

    MediaStatusUpdateRunnable(ControllerListenerImpl listener, CastConnection owner, VolumeStatus volumeStatus) {
        this.owner = owner;
        this.volumeStatus = volumeStatus;
    }

    @Override
    public final void run() {
        CastConnection.handleVolumeStatus(owner, volumeStatus);
    }
}
