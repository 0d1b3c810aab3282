/*
 * Handles OneSignal notification permission. isOneSignalReady reports whether an app ID is
 * configured and the device is not a television. The permission check and the permission request
 * both do nothing unless that holds; the request initialises the SDK with the configured app ID
 * and logs the user's answer asynchronously.
 */
package app.integrations;

import android.content.Context;
import android.util.Log;

import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

public class OneSignalHelper {
    public final static String TAG = "j";

    private Context context;

    public OneSignalHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns false without touching the SDK when OneSignal is not ready; otherwise returns the
     * SDK's current permission flag.
     */
    public static boolean hasNotificationPermission() {

        if (isOneSignalReady()) {
            boolean permission = com.onesignal.OneSignal.getNotifications().getPermission();
            Log.d(TAG, "OneSignalPermissionStatus: " + permission);
            return permission;
        } else {
            return false;
        }
    }

    public static Boolean isOneSignalReady() {
        if (RadioTelveniaApplication.getRadioResult().getOneSignalAppId() != null && !MainActivity.isTelevision()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The result data is read as a Boolean "granted" flag only when the request itself succeeded.
     */
    private static void onPermissionResult(com.onesignal.ContinueResult result) {
        if (result.isSuccess()) {
            if ((Boolean) result.getData())
                Log.d(TAG, "requestPermission` completed successfully and the user has accepted permission");
            else
                Log.d(TAG, "`requestPermission` completed successfully but the user has rejected permission");
        } else {
            Log.d(TAG, "`requestPermission` completed unsuccessfully, check `r.getThrowable()` for more info on the failure reason");
        }
    }

    /**
     * Initialises OneSignal with the app ID before asking, since the request goes through the SDK.
     * A true result means the request was sent, not that permission was granted.
     */
    public Boolean requestNotificationPermission() {

        if (isOneSignalReady()) {
            Log.d(TAG, "OneSignal app id: " + RadioTelveniaApplication.getRadioResult().getOneSignalAppId());

            com.onesignal.OneSignal.initWithContext(context, RadioTelveniaApplication.getRadioResult().getOneSignalAppId());
            com.onesignal.OneSignal.getNotifications().requestPermission(true, com.onesignal.Continue.with(result -> onPermissionResult(result)));
            return true;
        } else {
            return false;
        }
    }

}
