/*
 * Holds an SDK version and two flags that cannot change after construction; the constructor is
 * package-private, so only this package can create one.
 */
package cast.internal;

public final class SdkOptions {
    private final int sdkVersion;
    private final boolean allowContactsCallback;
    private final boolean requiresOnlineAccess;

    SdkOptions(int sdkVersion, boolean allowContactsCallback, boolean requiresOnlineAccess) {
        this.sdkVersion = sdkVersion;
        this.allowContactsCallback = allowContactsCallback;
        this.requiresOnlineAccess = requiresOnlineAccess;
    }
}
