/*
 * Holds a checked namespace and an optional sink used to draw request ids and send text messages;
 * without a sink both log an error, nextRequestId then returning 0. attachSink sets or clears the
 * sink, and clearing it calls onSinkDisconnected.
 */
package cast.internal;

import com.google.android.gms.cast.internal.CastUtils;
import com.google.android.gms.cast.internal.zzaq;

public class MediaControlChannel {
    protected final CastLogger logger;
    private final String namespace;
    private zzaq sink;

    protected MediaControlChannel(String namespace, String mediaNamespace, String mediaNamespaceDeprecated) {
        // An invalid namespace makes the constructor throw from CastUtils before any field is set.
        CastUtils.throwIfInvalidNamespace(namespace);
        this.namespace = namespace;
        logger = new CastLogger("MediaControlChannel", null);
    }

    protected final long nextRequestId() {
        // The field is read once into a local so the null check and the call use the same sink
        // even if attachSink runs in between.
        zzaq sink = this.sink;
        if (sink == null) {
            logger.error("Attempt to generate requestId without a sink", new Object[0]);
            return 0L;
        } else {
            return sink.zza();
        }
    }

    public final String getNamespace() {
        return this.namespace;
    }

    public void onSinkDisconnected() {
        throw null;
    }

    protected final void sendTextMessage(
            String mediaNamespaceDeprecated,
            long requestId,
            String payloadDeprecated) {

        zzaq sink = this.sink;
        if (sink == null) {
            logger.error("Attempt to send text message without a sink", new Object[0]);
            return;
        }
        sink.zzb(this.namespace, mediaNamespaceDeprecated, requestId, null);
    }

    public final void attachSink(zzaq sink) {
        this.sink = sink;
        if (this.sink == null) {
            onSinkDisconnected();
        }
    }
}
