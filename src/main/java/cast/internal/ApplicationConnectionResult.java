package cast.internal;

import cast.CastContracts;
import cast.MediaDetails;
import com.google.android.gms.common.api.Status;

public final class ApplicationConnectionResult implements CastContracts.AppConnectionResult {
    private final Status status;
    private final MediaDetails mediaInfo;
    private final String sessionId;
    private final String sessionIdentifier;
    private final boolean wasLaunched;

    public ApplicationConnectionResult(Status status, MediaDetails mediaInfo, String sessionId, String sessionIdentifier, boolean wasLaunched) {
        this.status = status;
        this.mediaInfo = mediaInfo;
        this.sessionId = sessionId;
        this.sessionIdentifier = sessionIdentifier;
        this.wasLaunched = wasLaunched;
    }

    @Override
    public final boolean wasLaunched() {
        return this.wasLaunched;
    }

    @Override
    public final String getSessionIdentifier() {
        return this.sessionId;
    }

    @Override
    public final MediaDetails getMediaInfo() {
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
