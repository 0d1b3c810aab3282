package cast.internal;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.Status;

public final class ApplicationConnectionResult implements Cast.ApplicationConnectionResult {
    private final Status status;
    private final ApplicationMetadata mediaInfo;
    private final String sessionId;
    private final String sessionIdentifier;
    private final boolean wasLaunched;

    public ApplicationConnectionResult(Status status, ApplicationMetadata mediaInfo, String sessionId, String sessionIdentifier, boolean wasLaunched) {
        this.status = status;
        this.mediaInfo = mediaInfo;
        this.sessionId = sessionId;
        this.sessionIdentifier = sessionIdentifier;
        this.wasLaunched = wasLaunched;
    }

    @Override
    public final boolean getWasLaunched() {
        return this.wasLaunched;
    }

    @Override
    public final String getApplicationStatus() {
        return this.sessionId;
    }

    @Override
    public final ApplicationMetadata getApplicationMetadata() {
        return this.mediaInfo;
    }

    @Override
    public final String getSessionId() {
        return this.sessionIdentifier;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
