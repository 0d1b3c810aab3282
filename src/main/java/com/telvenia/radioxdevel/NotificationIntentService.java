/*
 * Handles taps on the player notification's buttons. When no MainActivity instance exists, it
 * opens NotificationPlayerActivity instead. Otherwise it finds the PlayFragment on the radio tab
 * and maps the intent's action to a call on that fragment. An IntentService runs onHandleIntent on
 * a worker thread, so every fragment call is posted to the main looper rather than made directly.
 */
package com.telvenia.radioxdevel;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.ui.PlayFragment;

public class NotificationIntentService extends IntentService {

    public NotificationIntentService() {
        // Sets the name of the worker thread the IntentService uses.
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity == null) {
            // The app UI is not running, so the tap relaunches it through a trampoline activity
            // that picks the screen.
            Intent notificationIntent = new Intent(getApplicationContext(), NotificationPlayerActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            try {
                // If the PendingIntent was cancelled, send throws and the error is only logged.
                pendingIntent.send();
            }
            catch (PendingIntent.CanceledException e) {
                Log.e(MainActivity.TAG, e.toString());
            }
        } else {
            final PlayFragment player = (PlayFragment) mainActivity.findFragmentByTab(MainActivity.radioTabId);
            // With no fragment on the radio tab, every action is ignored.
            if (player != null) {
                // Actions not listed in this switch are ignored.
                switch(intent.getAction()) {
                    case "com.mumble.nooko.radioreggio.play":
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            player.togglePlayPause(true);
                        }
                    });
                    break;

                    case "com.mumble.nooko.radioreggio.prev":
                        // Prev and next follow one rule. With no configStore and skipping not
                        // locked, they change channel. With a configStore and seeking not locked,
                        // they move within the podcast. Any other combination does nothing: for
                        // example, with configStore set and seekLocked true, this branch is taken
                        // but the inner test fails, so no call is posted.
                        if (RadioTelveniaApplication.configStore == null || player.seekLocked) {
                            if (RadioTelveniaApplication.configStore == null && !player.skipLocked) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        player.skipChannel(-1);
                                    }
                                });
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    player.restartOrPrevious();
                                }
                            });
                        }
                    break;

                case "com.mumble.nooko.radioreggio.next":
                        if (RadioTelveniaApplication.configStore == null || player.seekLocked) {
                            if (RadioTelveniaApplication.configStore == null && !player.skipLocked) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        player.skipChannel(1);
                                    }
                                });
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Unlike prev, next moves by one podcast position instead of
                                    // going through restartOrPrevious.
                                    player.skipPodcastPosition(1);
                                }
                            });
                        }
                        break;
                case "com.mumble.nooko.radioreggio.favorite":
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                player.toggleFavorite(false);
                            }
                        });
                    break;
                case "com.mumble.nooko.radioreggio.volume":
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                player.onMuteClick();
                            }
                        });
                    break;
                }
            }
        }
    }
}
