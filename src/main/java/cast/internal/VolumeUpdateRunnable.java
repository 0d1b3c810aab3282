/*
 * Defers telling the connection's listener that the application disconnected, passing the stored
 * int to onApplicationDisconnected when run.
 */
package cast.internal;

final class VolumeUpdateRunnable implements Runnable {
    final CastConnection owner;
    final int requestId;

    VolumeUpdateRunnable(
            ControllerListenerImpl listener,
            CastConnection owner,
            int requestId) {

        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        CastConnection.listenerOf(owner).onApplicationDisconnected(requestId);
    }
}
