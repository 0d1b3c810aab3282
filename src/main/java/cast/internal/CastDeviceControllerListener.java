/*
 * Lists the callbacks a device controller delivers to a listener; CastDeviceControllerListenerStub
 * decodes each incoming code into one of these methods, and
 * CastDeviceControllerProxy.registerListener hands an implementation to the remote side.
 */
package cast.internal;

import android.os.IInterface;

import com.google.android.gms.cast.ApplicationMetadata;

public interface CastDeviceControllerListener extends IInterface {
    void onRemoveChannel(int applicationIdentifier);

    void onStatusChanged(int status);

    void onVolumeChanged(int volumeLevel);

    /**
     * requestId is a double here, matching the readDouble the stub uses for code 4, while the
     * request ids of the other callbacks are long.
     */
    void onTextMessageSent(String mediaNamespace, double requestId, boolean success);

    void onChannelMessage(String namespace, String message);

    void onRequestFailed(String mediaNamespace, long requestId);

    void onVolumeStatus(VolumeStatus volumeStatus);

    void onApplicationStatus(ApplicationMetadata mediaStatus, String statusMessage, String applicationId, boolean message);

    void onApplicationStopped(int value);

    void onApplicationIdentity(ApplicationIdentity applicationIdentity);

    void onBinaryMessage(String namespace, byte[] payload);

    void onSessionResult(String namespace, long requestId, int result);

    void onDisconnected(int reason);

    void onLaunchFailed(int value);

    void onSessionEnded(int value);
}
