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

    public static boolean hasNotificationPermission() {

        if (isOneSignalReady()) {
            boolean permission = dc.d_2.a().getPermission();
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

    private static void onPermissionResult(dc.b_2 result) {
        if (result.b()) {
            if ((Boolean) result.a())
                Log.d(TAG, "requestPermission` completed successfully and the user has accepted permission");
            else
                Log.d(TAG, "`requestPermission` completed successfully but the user has rejected permission");
        } else {
            Log.d(TAG, "`requestPermission` completed unsuccessfully, check `r.getThrowable()` for more info on the failure reason");
        }
    }

    public Boolean requestNotificationPermission() {

        if (isOneSignalReady()) {
            Log.d(TAG, "OneSignal app id: " + RadioTelveniaApplication.getRadioResult().getOneSignalAppId());

            dc.d_2.d(context, RadioTelveniaApplication.getRadioResult().getOneSignalAppId());
            dc.d_2.a().requestPermission(true, dc.a_2.a(result -> onPermissionResult(result)));
            return true;
        } else {
            return false;
        }
    }

}
