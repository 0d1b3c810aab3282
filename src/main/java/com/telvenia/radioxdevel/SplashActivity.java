/*
 * Shows a splash screen and polls RadioTelveniaApplication.initStatus every 200 ms on a
 * main-thread handler until startup settles. DONE opens MainActivity and finishes the splash;
 * ERROR resets the flag to PROGRESS, keeps polling and shows a non-cancelable dialog whose retry
 * button calls fetchRadioResult again and whose close button exits the process. onCreate fixes
 * orientation by device type and starts the poll, onResume restarts it when a MainActivity
 * instance already exists, and onDestroy removes it so no callback fires after the activity is
 * gone.
 */
package com.telvenia.radioxdevel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.mumble.nooko.radioreggio.R;

public class SplashActivity extends AppCompatActivity {

    private static final String logTag = "SplashActivity";
    /**
     * Self-reference set in onCreate; showErrorDialog checks it for null and finishing state
     * before building the dialog.
     */
    private SplashActivity activity;
    // to check if the initialization is done
    long retryDelayMs = 200;
    /**
     * Handler() binds to the looper of the creating thread, here the main thread, so
     * checkInitRunnable runs on the UI thread and may touch views.
     */
    Handler handler = new Handler();
    Runnable checkInitRunnable = new Runnable() {
        @Override
        public void run() {
            if (RadioTelveniaApplication.initStatus == RadioTelveniaApplication.InitStatus.DONE) {
                Log.d(logTag,"Waiting for initialization 3A initStatus " + RadioTelveniaApplication.initStatus);
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                SplashActivity.this.finish();
            }
            else if (RadioTelveniaApplication.initStatus == RadioTelveniaApplication.InitStatus.ERROR) {
                Log.d(logTag,"Waiting for initialization 3B initStatus " + RadioTelveniaApplication.initStatus);
                // Resetting to PROGRESS before showing the dialog makes later polls wait for a
                // fresh outcome instead of reopening the dialog every 200 ms.
                RadioTelveniaApplication.initStatus = RadioTelveniaApplication.InitStatus.PROGRESS;
                handler.postDelayed(checkInitRunnable, retryDelayMs);
                hideProgressAndShowError();
            }
            else {
                Log.d(logTag,"Waiting for initialization 2 initStatus " + RadioTelveniaApplication.initStatus);
                handler.postDelayed(checkInitRunnable, retryDelayMs);
            }
        }
    };

    ////////////////////////////////// UI METHODS

    private void showErrorDialog() {
        if(activity != null && !activity.isFinishing()){
            new AlertDialog.Builder(activity)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.splash_dialog_title)
                .setMessage(R.string.splash_dialog_check_connection_msg)
                .setPositiveButton(R.string.splash_dialog_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((ProgressBar) findViewById(R.id.splash_progress_bar)).setVisibility(View.VISIBLE);
                        ((AppCompatTextView) findViewById(R.id.splash_loading_textview)).setText(R.string.loading);
                        // Restores the loading UI and starts a new settings request; the poll is
                        // still scheduled, so its outcome is picked up without restarting the
                        // handler.
                        RadioTelveniaApplication.fetchRadioResult(getApplicationContext());
                    }
                })
                .setNegativeButton(R.string.splash_dialog_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                        // Exits the whole process, not just this screen.
                        System.exit(0);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
        }
    }

    public void hideProgressAndShowError() {
        try {
            ((ProgressBar) findViewById(R.id.splash_progress_bar)).setVisibility(View.INVISIBLE);
            ((AppCompatTextView) findViewById(R.id.splash_loading_textview)).setText(R.string.splash_dialog_title);
            showErrorDialog();
        }
        catch (NullPointerException ex) {Log.e(logTag, ex.toString());}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this;
        try {
            if (MainActivity.isTelevision()) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ((AppCompatImageView) findViewById(R.id.logo_bg)).setImageResource(R.drawable.bg_radio_tv);
            }
            else if (getResources().getBoolean(R.bool.isTablet)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            else{
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        catch (NullPointerException ex) {Log.e(logTag, ex.toString());}

        handler.postDelayed(checkInitRunnable, retryDelayMs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag,"OnResume 1");
        if(MainActivity.getInstance() != null) {
            Log.d(logTag,"OnResume 2");
            // Removing before posting keeps a single pending poll even when onCreate has already
            // scheduled one.
            handler.removeCallbacks(checkInitRunnable);
            handler.postDelayed(checkInitRunnable, retryDelayMs);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(checkInitRunnable);
    }
}
