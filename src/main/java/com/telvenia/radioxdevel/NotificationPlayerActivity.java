/*
 * Invisible trampoline opened from the player notification: it routes to the right screen and then
 * always finishes itself.
 */
package com.telvenia.radioxdevel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public class NotificationPlayerActivity extends FragmentActivity {

    private static final String logTag = "NotificationPlayerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "car step 4 " + MyAndroidAutoMusicService.isCarMode(this));
        Intent intent = null;
        // As task root no other app activity is open, so the app starts fresh from SplashActivity.
        if (isTaskRoot()) {
            Log.d(logTag, "car step 5a");
            intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        } else {
            // In car mode nothing is launched. Otherwise MainActivity is brought to the front of
            // the existing task instead of being recreated.
            if (! MyAndroidAutoMusicService.isCarMode(this)) {
                Log.d(logTag, "car step 5b");
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
        finish();
    }
}
