package cast.internal;

public class MediaControlChannel {
    protected final CastLogger logger;
    private final String sessionId;
    private MessageSink sink;

    protected MediaControlChannel(String sessionId, String mediaNamespace, String mediaNamespaceDeprecated) {
        CastUtilities.validateId(sessionId);
        this.sessionId = sessionId;
        logger = new CastLogger("MediaControlChannel", null);
    }

    protected final long nextRequestId() {
        MessageSink sink = this.sink;
        if (sink == null) {
            logger.error("Attempt to generate requestId without a sink", new Object[0]);
            return 0L;
        } else {
            return sink.newRequestId();
        }
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public void onSinkDisconnected() {
        throw null;
    }

    protected final void sendTextMessage(
            String mediaNamespaceDeprecated,
            long requestId,
            String payloadDeprecated) {

        MessageSink sink = this.sink;
        if (sink == null) {
            logger.error("Attempt to send text message without a sink", new Object[0]);
            return;
        }
        sink.sendMessage(this.sessionId, mediaNamespaceDeprecated, requestId, null);
    }

    public final void attachSink(MessageSink sink) {
        this.sink = sink;
        if (this.sink == null) {
            onSinkDisconnected();
        }
    }
}
