package cast.internal;

public final class ChannelListFragment {
    private final int sdkVersion;
    private final boolean allowContactsCallback;
    private final boolean requiresOnlineAccess;

    ChannelListFragment(int sdkVersion, boolean allowContactsCallback, boolean requiresOnlineAccess) {
        this.sdkVersion = sdkVersion;
        this.allowContactsCallback = allowContactsCallback;
        this.requiresOnlineAccess = requiresOnlineAccess;
    }
}
