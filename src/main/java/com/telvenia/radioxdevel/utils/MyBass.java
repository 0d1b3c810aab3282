/*
 * Plays live radio streams and podcasts through the BASS audio library and keeps audio focus, the
 * media session, the player notification and a foreground service in step with the channel. State
 * is held in static fields: the channel handle, context, media session and request flags. The
 * instance, the nested PlayService and BackupWorker all share it, so `instance` must be assigned
 * before the service or worker call playCurrent. A request runs playCurrentUrl, then playUrl, then
 * either a web player, a direct playMusic call, or a PlayService start whose onStartCommand calls
 * back into playMusic; playMusic then opens or resumes the channel on a worker thread through
 * StreamOpener. BASS sync callbacks and the stallCheckTask poll then refresh metadata and restart
 * or stop playback on stalls, stream ends and dropped downloads, which is why initBass has to run
 * before any playback.
 */
package com.telvenia.radioxdevel.utils;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mumble.nooko.radioreggio.R;
import com.un4seen.bass.BASS;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.MyAndroidAutoMusicService;
import com.telvenia.radioxdevel.NotificationIntentService;
import com.telvenia.radioxdevel.NotificationPlayerActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import app.integrations.AppUtils;
import app.integrations.Localization;
import app.radio.model.RadioView;
import app.ui.PlayFragment;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class MyBass {
    /**
     * Static and set by the constructor, so the most recently constructed MyBass decides which
     * session receives metadata, playback state and, before Android R, the notification's session
     * token.
     */
    static MediaSessionCompat mediaSession;
    /**
     * Both volume fields are filled by initBass; buildNotification unboxes currentVolume, so it
     * has to be set before any notification is built.
     */
    public static Integer maxVolume;
    public static Integer currentVolume;
    /**
     * True once PlayService has taken a play request; playUrl then calls playMusic directly
     * instead of starting the service again, and stopPlayback or a failed service start set it
     * back to false.
     */
    public static Boolean playbackRequested = false;
    /**
     * Written by PlayService when it enters or leaves the foreground; the stopforeground branch of
     * its receiver reads it to decide whether the service also stops itself.
     */
    public static Boolean isForeground = false;
    public static Boolean isNotificationShown = false;
    public static Boolean isBuffering = false;
    /**
     * URL handed to StreamOpener; it stays null until setUrlStream or playUrl sets it, or until
     * playCurrentUrl fills it from PlayFragment.currentChannel.
     */
    private String currentUrl;
    /**
     * Snapshot of the BASS channel state, written only by the focus-loss and duck cases;
     * AUDIOFOCUS_GAIN compares it with the live state to decide whether playback was interrupted.
     */
    private int channelActiveState;
    /**
     * Set by downloadSyncProc when a live download ends, so the following end sync retries through
     * endSyncCheck instead of stopping for good.
     */
    private Boolean connectionLost = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this object; stallCheckTask polls and stall restarts run there.
     */
    Handler handler = new Handler();
    /**
     * Guards openGeneration, which StreamOpener.play uses to tell whether a newer open began while
     * its own open was still running.
     */
    Object lock = new Object();
    int openGeneration;
    /**
     * BASS handle of the channel that is playing or was last opened; 0 after a failed open, and
     * the value that stop, pause and the state checks act on.
     */
    private static int currentChannel;
    private static final String LOG_TAG = "MyBass";
    public NotificationManager notificationManager;
    private static Context appContext;
    private static PlaybackType playbackType = null;
    public static AudioManager audioManager;
    public static Integer defaultStreamVolume = 5;
    /**
     * Counts consecutive 50 ms polls in which the channel is neither playing nor stopped; a value
     * over 200 means about 10 seconds of stall (200 × 50 ms) and forces a restart.
     */
    double stallCount = 0;
    /**
     * endSyncCheck retries a lost connection only while this is true; when it is false the check
     * resets its counters and does nothing else.
     */
    public static Boolean isPlaybackEnabled = false;

    public enum PlaybackType {
        STREAM,
        PODCAST
    }

    /**
     * These last-published values let updateMediaMetadata and updatePlaybackState skip session
     * updates when nothing changed.
     */
    private static String lastTitle = "";
    private static String lastArtist = "";
    private static String lastAlbum = "";
    /**
     * Starts at -1, which matches neither STATE_PAUSED nor STATE_PLAYING, so the first
     * updatePlaybackState call always publishes.
     */
    private static int lastPlaybackState = -1;

    /**
     * UI hooks that the player calls as its state changes; some of them, for example showPlaying
     * from StreamOpener, are called on the worker thread started by playMusic rather than on the
     * main thread.
     */
    public interface PlayerCallbacks {
        void updateStreamInfo();
        void showPlaying();
        void updatePodcastInfo();
        void setUiMode(int mode);
        void setBuffering(Boolean status);
        void resumeAfterFocus();
        void showErrorMessage(String mess);
        void onPodcastEnded(int exitCode, boolean fromStream);
        void showPaused();
        void showLoading();
        void showStopped();
    }

    /**
     * System music volume saved before ducking; null means no duck is pending, so AUDIOFOCUS_GAIN
     * only restores a level this listener itself lowered.
     */
    private Integer volumeBeforeDuck;

    /**
     * Static entry point that PlayService and BackupWorker reach through playCurrent; it must not
     * be null when they run.
     */
    public static MyBass instance;
    PlayerCallbacks callbacks;

    /**
     * Writes the context and session into static fields and fetches the AudioManager at once, so
     * the focus listener can work even before initBass runs.
     */
    public MyBass(PlayerCallbacks callbacks, Context appContext, MediaSessionCompat mediaSession) {
        this.callbacks = callbacks;
        this.appContext = appContext;
        this.mediaSession = mediaSession;
        this.audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Requests permanent focus on the music stream with audioFocusListener; the result is logged
     * and returned, and the play paths that call it go on playing whatever it is.
     */
    private int requestAudioFocus() {
        int result = MyBass.audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        String log;
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            log = "requestAudioFocus AUDIOFOCUS REQUEST GRANTED";
        } else {
            log = "requestAudioFocus AUDIOFOCUS REQUEST NOTGRANTED " + result;
        }
        Log.d(LOG_TAG, log);

        return result;
    }

    /**
     * Focus loss, permanent or transient, while the channel is playing hands control to
     * resumeAfterFocus. A duck request lowers the system music volume to 1 and saves the old
     * level: at volume 9 it stores 9 and sets 1, and the next gain sets 9 again. A volume of 0 or
     * 1 is left as it is and nothing is saved.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(LOG_TAG, "AUDIOFOCUS focusChange " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d(LOG_TAG, "AUDIOFOCUS_LOSS");
                    channelActiveState = BASS.BASS_ChannelIsActive(getChannel());
                    if (channelActiveState != BASS.BASS_ACTIVE_PLAYING) break;
                    callbacks.resumeAfterFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d(LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    channelActiveState = BASS.BASS_ChannelIsActive(getChannel());
                    if (channelActiveState != BASS.BASS_ACTIVE_PLAYING) break;
                    callbacks.resumeAfterFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d(LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    channelActiveState = BASS.BASS_ChannelIsActive(getChannel());
                    if (channelActiveState != BASS.BASS_ACTIVE_PLAYING) break;
                    AudioManager audioManager = MyBass.audioManager;
                    int system_audioVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (system_audioVolume > 1) {
                        volumeBeforeDuck = system_audioVolume;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(LOG_TAG, "AUDIOFOCUS_GAIN");
                    var currentState = BASS.BASS_ChannelIsActive(getChannel());
                    // Resumes only when the channel was playing at the last loss or duck snapshot
                    // and is now stopped or paused, so a gain after the user had already paused
                    // does not start audio.
                    if (channelActiveState == BASS.BASS_ACTIVE_PLAYING && (currentState == BASS.BASS_ACTIVE_STOPPED || currentState == BASS.BASS_ACTIVE_PAUSED)){
                        callbacks.resumeAfterFocus();
                    }
                    // Set volume to normal, if it has been duck earlier
                    if(volumeBeforeDuck != null) {
                        MyBass.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBeforeDuck, 0);
                        volumeBeforeDuck = null;
                    }
                    break;
                default:
                    Log.d(LOG_TAG, "AUDIOFOCUS focusChange2 " + focusChange);
                    break;
            }
        }
    };

    /**
     * BASS reports metadata changes through this callback; the refresh is posted to the main
     * looper so the UI callbacks run there, and it chooses podcast or stream info by whether
     * PlayFragment has an active channel.
     */
    BASS.SYNCPROC metaSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "MetaSync dometa 3");
                    if (PlayFragment.hasActiveChannel()) {
                        callbacks.updatePodcastInfo();
                    } else {
                        callbacks.updateStreamInfo();
                    }
                }
            };
            mainHandler.post(myRunnable);
        }
    };

    Runnable stallCheckTask;

    /**
     * Registered for BASS_SYNC_STALL; at the start of a stall it restarts the stallCheckTask poll
     * after 100 ms, so stallCheckTask must already exist, which initBass ensures.
     */
    BASS.SYNCPROC stallSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(LOG_TAG, "StallSync mtimer step5a");
            if (data == 0) { // stalled
                Log.d(LOG_TAG, "StallSync mtimer step5b");
                handler.postDelayed(stallCheckTask, 100);
            }
        }
    };

    /**
     * Registered for the end of a download. For live streams it re-opens the current URL without
     * auto-play and marks the connection as lost, so the end sync that follows goes into the retry
     * path; podcasts are left alone here.
     */
    BASS.SYNCPROC downloadSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(LOG_TAG, "DownloadSync mtimer step7a");
            if (data == 0) {
                Log.d(LOG_TAG, "DownloadSync mtimer step7b");
                if (!PlayFragment.hasActiveChannel()) {
                    RadioTelveniaApplication.logEvent("PLAYER_sync_download");
                    playCurrentUrl(false); // last stream dont autoPlay
                    connectionLost = true;
                    Log.d(LOG_TAG, "DownloadSync mtimer step7c connectionLost " + String.valueOf(connectionLost));
                }
            }
        }

    };

    /**
     * Number of consecutive endSyncCheck runs that found no network; reset on success, when
     * playback is disabled, or when the limit is hit.
     */
    int endRetryCount = 0;

    /**
     * Runs on the main looper after endSyncProc queues it 0.5 s after a lost connection. With no
     * network it checks again every 1.5 s; run k happens at 0.5 + (k − 1) × 1.5 s, so the 61st
     * run, at about 90.5 s, stops playback. Once the network is back it re-opens the current URL.
     */
    private Runnable endSyncCheck = new Runnable() {
        @Override
        public void run() {
            Log.d(LOG_TAG, "EndSync mtimer step6d");
            if (isPlaybackEnabled) {
                connectionLost = !AppUtils.isNetworkAvailable(MyBass.getContext());
                Log.d(LOG_TAG, "EndSync mtimer step6d connectionLost " + String.valueOf(connectionLost));

                if (connectionLost) {
                    // Increase endRetryCount
                    endRetryCount++;
                    Log.d(LOG_TAG, "EndSync mtimer step6d1 connectionLost " + String.valueOf(connectionLost) + " " + endRetryCount);
                    // The analytics event is sent only on the first failed check of a series, not
                    // on every retry.
                    if (endRetryCount == 1) {
                        RadioTelveniaApplication.logEvent("PLAYER_after_sync_download_failed");
                    }

                    // Stop if radio too many retry
                    if (endRetryCount > 60) {
                        endRetryCount = 0;
                        stop();
                    } else {
                        // Delay to check again
                        Handler handler = new Handler();
                        // Runs on the main thread, so this Handler also posts to the main looper
                        // and the next check follows in 1.5 s.
                        handler.postDelayed(endSyncCheck, 1500);  // 1.5 sec
                    }
                } else {
                    // Restart radio
                    endRetryCount = 0;
                    Log.d(LOG_TAG, "EndSync mtimer step6d2 connectionLost " + String.valueOf(connectionLost));
                    playCurrentUrl(false); // last stream dont autoPlay
                }
            } else {
                endRetryCount = 0;
                connectionLost = false;
            }
        }
    };

    /**
     * At the end of a podcast it logs the title and reports exit code 1 through onPodcastEnded. At
     * the end of a live stream it starts network polling if a download drop marked the connection
     * as lost, and stops playback otherwise.
     */
    BASS.SYNCPROC endSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(LOG_TAG, "EndSync mtimer step6");
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    if (PlayFragment.hasActiveChannel()) {
                        Log.d(LOG_TAG, "EndSync mtimer step6a");
                        Bundle params = new Bundle();
                        params.putString("title", RadioTelveniaApplication.configStore.title);
                        RadioTelveniaApplication.logEventWithBundle("PODCAST_end", params);
                        callbacks.onPodcastEnded(1, true);
                    } else {
                        Log.d(LOG_TAG, "EndSync mtimer step6b");
                        // The flag is cleared before the retry starts, so a second end sync for
                        // the same drop stops playback instead of starting a second polling chain.
                        if (connectionLost) {
                            Log.d(LOG_TAG, "EndSync mtimer step6c");
                            connectionLost = false;
                            callbacks.setBuffering(false);
                            Handler handler = new Handler();
                            handler.postDelayed(endSyncCheck, 500);  // 0.5 sec
                        } else {
                            Log.d(LOG_TAG, "EndSync mtimer step6e");
                            stop();
                        }
                    }
                }
            };
            mainHandler.post(myRunnable);

        }
    };


    BASS.DOWNLOADPROC downloadProc = new BASS.DOWNLOADPROC() {
        @Override
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
        }
    };

    // Service for playback
    public static class PlayService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        /**
         * Marks playback as requested, starts playCurrent and promotes the service to the
         * foreground with notification id 456. It then re-registers the receiver, unregistering
         * first so a repeated start command does not add it twice. If the foreground start is
         * refused or a null is hit, the flag is cleared so the next playUrl tries the service
         * again.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Base of the two action names the receiver listens for; they must match the actions
            // that StreamOpener and stopPlayback broadcast.
            final String packageName = "com.mumble.nooko.radioreggio";
            try {
                Log.d(LOG_TAG, "play step 8");
                MyBass.playbackRequested = true;
                MyBass.playCurrent(); // Play stream or podcast
                Log.d(LOG_TAG, "play step 10 456");
                isForeground = true;
                startForeground(Integer.valueOf("456"), buildNotification());
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(packageName + ".startforeground");
                intentFilter.addAction(packageName + ".stopforeground");
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
                LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                        intentFilter);
            } catch (NullPointerException | ForegroundServiceStartNotAllowedException ex) {
                Log.e(LOG_TAG, "PlayService onStartCommand " + ex.toString());
                Log.d(LOG_TAG, "buildNotificationPlayer 11");
                MyBass.playbackRequested = false;
            }
            return START_STICKY;
        }

        @Override
        public void onDestroy() {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            super.onDestroy();
        }

        /**
         * stopforeground leaves the foreground and stops the service if it was in the foreground
         * or the device is older than Android O. startforeground, broadcast after each successful
         * open, promotes the service again with a freshly built notification.
         */
        final BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.mumble.nooko.radioreggio.stopforeground")) {
                    Log.d(LOG_TAG, "stopMusicService 1");
                    // From Android N on, STOP_FOREGROUND_DETACH leaves the notification on screen
                    // after the service leaves the foreground; older versions can only remove it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        stopForeground(STOP_FOREGROUND_DETACH);
                    } else {
                        stopForeground(true);
                    }
                    if (isForeground || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Log.d(LOG_TAG, "stopMusicService 2a");
                        stopSelf();
                    } else {
                        Log.d(LOG_TAG, "stopMusicService 2b");
                    }
                    isForeground = false;
                }
                else if (intent.getAction().equals("com.mumble.nooko.radioreggio.startforeground")) {
                    try {
                        Log.d(LOG_TAG, "PlayService 1");
                        startForeground(Integer.valueOf("456"), buildNotification());
                        isForeground = true;
                    } catch (NumberFormatException | ForegroundServiceStartNotAllowedException ex) {
                        Log.e(LOG_TAG, ex.toString());
                        Log.d(LOG_TAG, "buildNotificationPlayer 10");
                    }
                }
            }
        };
    }

    /**
     * WorkManager job that triggers playCurrent and reports success whatever happens to playback,
     * since playMusic only starts a thread.
     */
    public static class BackupWorker extends Worker {

        public BackupWorker(Context appContext, WorkerParameters params) {
            super(appContext, params);
        }

        @Override
        public Result doWork() {
            Log.d(LOG_TAG, "play step 8a");
            MyBass.playCurrent(); // Play stream or podcast
            return Result.success();
        }
    }

    /**
     * Depends on instance having been assigned; playMusic then does its work on its own thread.
     */
    public static void playCurrent() {
        instance.playMusic();
    }

    /**
     * Sends the cover-update broadcast when any text field differs from
     * MyAndroidAutoMusicService's stored values, and the state broadcast only when the mapped
     * state changes.
     */
    private void updateAndroidAuto(String aTitle, String aArtist, String aAlbum) {
        int activeState;
        int selectedIndex;

        // Check if state changed
        if (!aTitle.equals(MyAndroidAutoMusicService.lastTitle) || !aArtist.equals(MyAndroidAutoMusicService.lastArtist) || !aAlbum.equals(MyAndroidAutoMusicService.lastAlbum)) {
            MyAndroidAutoMusicService.lastTitle = aTitle;
            MyAndroidAutoMusicService.lastArtist = aArtist;
            MyAndroidAutoMusicService.lastAlbum = aAlbum;

            // Send message to update to UI UpdateCover
            Intent intent = new Intent("AndroidAutoNotifyIntentFilter").setAction("AndroidAutoIntentActionUpdateCover");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
        activeState = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
        // Maps stopped or paused to STATE_PAUSED and any other BASS state, stalled included, to
        // STATE_PLAYING; it reads PlayFragment's channel rather than currentChannel.
        selectedIndex = activeState == BASS.BASS_ACTIVE_STOPPED || activeState == BASS.BASS_ACTIVE_PAUSED ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING;

        // Check if state changed
        if (selectedIndex != MyAndroidAutoMusicService.selectedIndex) {
            MyAndroidAutoMusicService.selectedIndex = selectedIndex;

            // Send message to update to UI UpdatePlaybackState
            Intent intent = new Intent("AndroidAutoNotifyIntentFilter").setAction("AndroidAutoIntentActionUpdateState");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }


    }

    /**
     * Rebuilds session metadata only when title, artist or album changed, but always passes on to
     * the playback state; duration and id are taken but not placed in the metadata.
     */
    private void updateMediaMetadata(String aTitle, String aArtist, String aAlbum, long aDuration, long aPosition, long aCurrentId) {
        // Check if state changed
        if (!aTitle.equals(lastTitle) || !aArtist.equals(lastArtist) || !aAlbum.equals(lastAlbum)) {
            lastTitle = aTitle;
            lastArtist = aArtist;
            lastAlbum = aAlbum;

            MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, aTitle)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, aArtist)
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, aAlbum);

            // The radio cover becomes art and display icon; album art prefers the song cover and
            // uses the radio cover when there is no song cover.
            if (PlayFragment.radioCoverBitmap != null) {
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, PlayFragment.radioCoverBitmap);
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, PlayFragment.radioCoverBitmap);
            }
            if (PlayFragment.songCoverBitmap != null || PlayFragment.radioCoverBitmap != null) {
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, (PlayFragment.songCoverBitmap != null) ? PlayFragment.songCoverBitmap : PlayFragment.radioCoverBitmap);
            }

            mediaSession.setMetadata(MediaMetadataCompat.fromMediaMetadata(metadataBuilder.build()));
        }

        updatePlaybackState(aPosition);
    }

    /**
     * Publishes only when the paused/playing result differs from the last value sent; stopped and
     * paused both count as paused.
     */
    private void updatePlaybackState(long aPosition) {
        int state;
        if(isChannelStopped())
            state = PlaybackStateCompat.STATE_PAUSED;
        else
            state = PlaybackStateCompat.STATE_PLAYING;

        if (state != lastPlaybackState) {
            lastPlaybackState = state;

            var playbackBuilder = new PlaybackState.Builder();
            // Skip actions are offered only with more than one live audio item: three items give
            // next, previous, play and pause, and a single item gives play and pause only.
            var stateAction = RadioTelveniaApplication.getRadioResult().getAudioLiveItems().size() > 1 ? (PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackStateCompat.ACTION_PLAY
                            | PlaybackStateCompat.ACTION_PAUSE) :
                    (PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_PLAY);
            playbackBuilder.setActions(stateAction);

            // Playback speed 0 marks a paused state and 1 a playing one, so controllers can
            // advance the position only while playing.
            if (PlaybackStateCompat.STATE_PAUSED == state) {
                playbackBuilder.setState(state, aPosition, 0.0f);
                Log.d(LOG_TAG, "mediasession STATE_PAUSED");
            }
            else {
                playbackBuilder.setState(state, aPosition, 1.0f);
                Log.d(LOG_TAG, "mediasession STATE_PLAYING");
            }

            var playbackState = playbackBuilder.build();
            mediaSession.setPlaybackState(PlaybackStateCompat.fromPlaybackState(playbackState));
        }
    }

    /**
     * Passes autoPlay true, so playUrl may still send the request to the web player instead of
     * BASS.
     */
    public void playFromStart() {
        playCurrentUrl(true); // Play selected stream
    }

    /**
     * Holds the URL captured by playMusic; play opens a new channel for it, and resume continues
     * the existing paused channel.
     */
    public class StreamOpener {
        String url;

        StreamOpener(String url) {
            this.url = url;
        }

        /**
         * Runs on the thread started by playMusic. Each call takes a generation number under the
         * lock, for example 5; if another call takes 6 before this open returns, this call frees
         * its own handle and returns, so only the newest request sets currentChannel.
         */
        public void play() {
            int generation;
            synchronized (lock) {
                generation = openGeneration + 1;
                openGeneration = generation;
            }
            // Frees the previous channel before opening the new one, so at most one channel
            // remains held.
            BASS.BASS_StreamFree(currentChannel);
            // The buffering reset and podcast info refresh are posted to the main thread because
            // this code runs on a worker thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    callbacks.setBuffering(false);
                    if (PlayFragment.hasActiveChannel()) {
                        callbacks.updatePodcastInfo();
                    }
                }
            };
            mainHandler.post(myRunnable);
            Log.d(LOG_TAG, "OpenUrl step12 play " + url);
            // Live streams additionally get BASS_STREAM_BLOCK
            int flags = PlayFragment.hasActiveChannel() ? 8650752 : 9699328;
            // The generation number is passed as the user value; other play calls can run on their
            // own threads between the increment above and the check below.
            int channelHandle = BASS.BASS_StreamCreateURL(url, 0, flags, downloadProc, generation);
            Log.e(LOG_TAG, "BASS Error: " + BASS.BASS_ErrorGetCode());
            synchronized (lock) {
                // Run only if it's latest invoking
                if (generation != openGeneration) {
                    if (channelHandle != 0) {
                        BASS.BASS_StreamFree(channelHandle);
                    }
                    return;
                }
                currentChannel = channelHandle;
            }

            BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
            BASS.BASS_ChannelGetInfo(currentChannel, info);

            // A zero handle means the open failed. The message appends a cause: no network first,
            // otherwise podcast unavailable or radio offline depending on the active channel; then
            // playback is stopped.
            if (currentChannel == 0) {
                String msg = appContext.getString(R.string.cant_play_error_msg) + "\n\n";
                if (!AppUtils.isNetworkAvailable(appContext)) {
                    msg += appContext.getString(R.string.splash_dialog_check_connection_msg);
                } else if (PlayFragment.hasActiveChannel()) {
                    msg += appContext.getString(R.string.podcast_not_available_msg);
                } else {
                    msg += appContext.getString(R.string.radio_offline_msg);
                }
                showError(msg);

                stop();
            } else {
                // Start monitoring the playback state
                handler.postDelayed(stallCheckTask, 100);
                // Each sync is registered on this handle only, so every newly opened channel gets
                // its own set; three of them lead to metaSyncProc, so any of those metadata
                // sources refreshes the info.
                BASS.BASS_ChannelSetSync(currentChannel, BASS.BASS_SYNC_META, 0, metaSyncProc, 0);	// Shoutcast meta data
                BASS.BASS_ChannelSetSync(currentChannel, BASS.BASS_SYNC_OGG_CHANGE, 0, metaSyncProc, 0);
                BASS.BASS_ChannelSetSync(currentChannel, 66304, 0, metaSyncProc, 0);	// HLS segment meta data
                BASS.BASS_ChannelSetSync(currentChannel, BASS.BASS_SYNC_STALL, 0, stallSyncProc, 0 );
                BASS.BASS_ChannelSetSync(currentChannel, BASS.BASS_SYNC_END, 0, endSyncProc, 0 );
                BASS.BASS_ChannelSetSync(currentChannel, BASS.BASS_SYNC_DOWNLOAD, 0, downloadSyncProc, 0 );

                // start playing
                BASS.BASS_ChannelPlay(currentChannel, false);

                // After playback starts it clears PlayFragment's stopped flag and takes audio
                // focus; the startforeground broadcast tells PlayService to promote itself with a
                // fresh notification.
                PlayFragment.playbackStopped = false;
                requestAudioFocus();

                // In car mode the loading state is shown before playing.
                if (MyAndroidAutoMusicService.isCarMode(appContext)) {
                    callbacks.showLoading();
                }
                callbacks.showPlaying();
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.mumble.nooko.radioreggio.playservice").setAction("com.mumble.nooko.radioreggio.startforeground"));
            }
        }

        /**
         * Called only when the channel is paused; it keeps the current handle, and
         * BASS_ChannelPlay with restart false continues from the paused position instead of
         * starting again.
         */
        public void resume() {
            callbacks.setBuffering(false);
            if (PlayFragment.hasActiveChannel()) {
                callbacks.updatePodcastInfo();
            }
            Log.d(LOG_TAG, "OpenUrl step12 resume " + url);

            BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
            BASS.BASS_ChannelGetInfo(currentChannel, info);

            if (currentChannel == 0) {
                String msg = appContext.getString(R.string.cant_play_error_msg) + "\n\n";
                if (!AppUtils.isNetworkAvailable(appContext)) {
                    msg += appContext.getString(R.string.splash_dialog_check_connection_msg);
                } else if (PlayFragment.hasActiveChannel()) {
                    msg += appContext.getString(R.string.podcast_not_available_msg);
                } else {
                    msg += appContext.getString(R.string.radio_offline_msg);
                }
                showError(msg);

                stop();
            } else {
                // Start monitoring the playback state
                handler.postDelayed(stallCheckTask, 100);
                BASS.BASS_ChannelSetSync(currentChannel, BASS.BASS_SYNC_META, 0, metaSyncProc, 0);	// Shoutcast meta data
                BASS.BASS_ChannelSetSync(currentChannel, BASS.BASS_SYNC_OGG_CHANGE, 0, metaSyncProc, 0);
                BASS.BASS_ChannelSetSync(currentChannel, 66304, 0, metaSyncProc, 0);	// HLS segment meta data
                BASS.BASS_ChannelSetSync(currentChannel, BASS.BASS_SYNC_STALL, 0, stallSyncProc, 0 );
                BASS.BASS_ChannelSetSync(currentChannel, BASS.BASS_SYNC_END, 0, endSyncProc, 0 );
                BASS.BASS_ChannelSetSync(currentChannel, BASS.BASS_SYNC_DOWNLOAD, 0, downloadSyncProc, 0 );

                // start playing
                BASS.BASS_ChannelPlay(currentChannel, false);

                PlayFragment.playbackStopped = false;
                requestAudioFocus();

                if (MyAndroidAutoMusicService.isCarMode(appContext)) {
                    callbacks.showLoading();
                }
                callbacks.showPlaying();
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.mumble.nooko.radioreggio.playservice").setAction("com.mumble.nooko.radioreggio.startforeground"));
            }
        }
    }

    /**
     * Copies the URL when called, then decides on a new thread: a stopped channel goes through
     * StreamOpener.play, a paused one through resume, and a playing or stalled channel is left as
     * it is.
     */
    public void playMusic() {
        String url = String.valueOf(currentUrl);
        Thread t = new Thread(new Runnable() {
            public void run() {
                int bassStatus = BASS.BASS_ChannelIsActive(currentChannel);
                var streamOpener = new StreamOpener(url);
                if (bassStatus == BASS.BASS_ACTIVE_STOPPED) {
                    Log.d(LOG_TAG, "playMusic play");
                    streamOpener.play();
                } else if (bassStatus == BASS.BASS_ACTIVE_PAUSED) {
                    Log.d(LOG_TAG, "playMusic resume");
                    streamOpener.resume();
                }
            }
        });
        t.start();
    }

    /**
     * Null or empty URLs are ignored. Outside car mode, with autoPlay on and Localization enabled,
     * a non-empty player URL for audio_on_demand or audio_live opens the web player after 250 ms
     * and bypasses BASS. Otherwise it logs analytics and then plays directly if the service
     * already runs, or starts PlayService, whose onStartCommand begins playback.
     */
    public void playUrl(String url, boolean autoPlay) {
        if (url == null || url.equals("")) {
            return;
        }

        currentUrl = url;

        // In non-car mode check for webplayer settings
        if (!MyAndroidAutoMusicService.isCarMode(appContext) && autoPlay) {
            if (Localization.isEnabled()) {
                String key;
                if (PlayFragment.hasActiveChannel()) {
                    key = "audio_on_demand";
                } else {
                    key = "audio_live";
                }
                String playerUrl = Localization.getString(key);
                if (playerUrl != null && !playerUrl.equals("")) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            openVideo(playerUrl);
                        }
                    };
                    // The web player is opened from the main thread after a short delay; the early
                    // return skips both analytics and BASS playback.
                    mainHandler.postDelayed(myRunnable, 250);

                    return;
                }
            }
        }

        Bundle params = new Bundle();
        String event;
        if (PlayFragment.hasActiveChannel()) {
            event = "PODCAST_play";
            params.putString("title", RadioTelveniaApplication.configStore.title);
        } else {
            event = "ONAIR_play_audio_stream";
            params.putString("ViewTitle", PlayFragment.defaultArtist);
        }
        RadioTelveniaApplication.logEventWithBundle(event, params);

        if (MyBass.playbackRequested) {
            playMusic();
        } else {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (MyBass.appContext != null) {
                        try {
                            // From Android O on, a service started from the background has to be
                            // started as a foreground service; a refused start throws
                            // IllegalStateException, which is logged, and nothing plays.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                MyBass.appContext.startForegroundService(new Intent(MyBass.appContext, PlayService.class));
                            } else {
                                MyBass.appContext.startService(new Intent(MyBass.appContext, PlayService.class));
                            }

                        } catch (IllegalStateException ex) {
                            Log.e(LOG_TAG, ex.toString());
                        }
                    }
                }

            });
            th.start();
        }
    }

    /**
     * Uses PlayFragment's current channel stream URL when no URL has been set; if both are missing
     * it does nothing.
     */
    public void playCurrentUrl(boolean autoPlay) {
        Log.d(LOG_TAG, "playMusicService 1 " + currentUrl);
        if (currentUrl == null) {
            RadioView radioChannel = PlayFragment.currentChannel;
            if (radioChannel != null) {
                currentUrl = radioChannel.streamUrl;
            }
        }
        Log.d(LOG_TAG, "playMusicService 2 " + currentUrl);
        String url = currentUrl;
        if (url != null) {
            playUrl(url, autoPlay);
        }
    }

    /**
     * Needs notificationManager from createNotificationChannel. It posts notification 456, then
     * sends the track text to car-mode listeners or to the media session through
     * notifyBluetoothChange.
     */
    public void showNotification() {

        try {
            if (RadioTelveniaApplication.getRadioResult().isNotificationEnabled()) {
                Notification notification = buildNotification();
                notificationManager.notify(Integer.valueOf("456"), notification);

                String title = PlayFragment.currentSong != null ? PlayFragment.currentSong.title : PlayFragment.defaultArtist;
                String artist = PlayFragment.currentSong != null ? PlayFragment.currentSong.artist : PlayFragment.defaultTitle;
                // Album text is PlayFragment.defaultArtist unless that is empty, in which case the
                // radio's device name is used.
                String album = !PlayFragment.defaultArtist.equals("") ? PlayFragment.defaultArtist : RadioTelveniaApplication.getRadioResult().getNameOnDevice();

                if (MyAndroidAutoMusicService.isCarMode(getContext())) {
                    Log.d(LOG_TAG, "IsCarUiMode 6a true");
                    updateAndroidAuto(artist, title, album);
                } else {
                    Log.d(LOG_TAG, "IsCarUiMode 6b false");
                    notifyBluetoothChange(title, artist, album);
                }

            }
        } catch (IllegalArgumentException ex) {
            Log.e(LOG_TAG, ex.toString());
        }
    }

    /**
     * Publishes session metadata only when Bluetooth A2DP is on or the device is a television;
     * position -1 is passed because a live stream has no position.
     */
    private void notifyBluetoothChange(String aTitle, String aArtist, String aAlbum) {
        Log.d(LOG_TAG, "bluetoothNotifyChange 1");
        if (audioManager == null) {
            this.audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        }
        if (mediaSession == null) {
            Log.d(LOG_TAG, "bluetoothNotifyChange 2a mMediaSession is NULL");
        } else {
            Log.d(LOG_TAG, "bluetoothNotifyChange 2b mMediaSession NOT NULL");
        }
        if ((audioManager != null) && (audioManager.isBluetoothA2dpOn() || MainActivity.isTelevision())) {
            Log.d(LOG_TAG, "bluetoothNotifyChange 3");

            // SET METADATA
            updateMediaMetadata(aTitle, aArtist, aAlbum, 0, -1, 0);
        }
    }

    /**
     * Static so PlayService can build the notification without an instance; it reads only static
     * and PlayFragment state, and appContext must already be set.
     */
    public static Notification buildNotification() {
        Log.d(LOG_TAG, "buildNotificationPlayer 1");
        // Open player view
        Intent actionIntentOpenPlayer = new Intent(getContext(), NotificationPlayerActivity.class);
        // Use the FLAG_MUTABLE flag to make the PendingIntent object mutable
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        // Every button's PendingIntent uses request code 0, but each Intent carries a different
        // action, so the system keeps them as separate PendingIntents.
        PendingIntent actionPendingIntentOpenPlayer = PendingIntent.getActivity(getContext(), 0, actionIntentOpenPlayer, flags);

        // Favorite
        Intent actionIntentFavorite = new Intent(getContext(), NotificationIntentService.class);
        actionIntentFavorite.setAction("com.mumble.nooko.radioreggio.favorite");
        actionIntentFavorite.putExtra(Notification.EXTRA_NOTIFICATION_ID, 0);
        // Use the FLAG_MUTABLE flag to make the PendingIntent object mutable
        PendingIntent actionPendingIntentFavorite = PendingIntent.getService(getContext(), 0, actionIntentFavorite, flags);


        // Play/Pause
        Intent actionIntent = new Intent(getContext(), NotificationIntentService.class);
        actionIntent.setAction("com.mumble.nooko.radioreggio.play");
        actionIntent.putExtra(Notification.EXTRA_NOTIFICATION_ID, 0);
        // Use the FLAG_MUTABLE flag to make the PendingIntent object mutable
        PendingIntent actionPendingIntent = PendingIntent.getService(getContext(), 0, actionIntent, PendingIntent.FLAG_MUTABLE);

        // Volume Mute/Unmute
        Intent actionIntentVol = new Intent(getContext(), NotificationIntentService.class);
        actionIntentVol.setAction("com.mumble.nooko.radioreggio.volume");
        actionIntentVol.putExtra(Notification.EXTRA_NOTIFICATION_ID, 0);
        // Use the FLAG_MUTABLE flag to make the PendingIntent object mutable
        PendingIntent actionPendingIntentVol = PendingIntent.getService(getContext(), 0, actionIntentVol, PendingIntent.FLAG_MUTABLE);


        // Prev
        Intent actionIntentPrev = new Intent(getContext(), NotificationIntentService.class);
        actionIntentPrev.setAction("com.mumble.nooko.radioreggio.prev");
        actionIntentPrev.putExtra(Notification.EXTRA_NOTIFICATION_ID, 0);
        // Use the FLAG_MUTABLE flag to make the PendingIntent object mutable
        PendingIntent actionPendingIntentPrev = PendingIntent.getService(getContext(), 0, actionIntentPrev, PendingIntent.FLAG_MUTABLE);

        // Next
        Intent actionIntentNext = new Intent(getContext(), NotificationIntentService.class);
        actionIntentNext.setAction("com.mumble.nooko.radioreggio.next");
        actionIntentNext.putExtra(Notification.EXTRA_NOTIFICATION_ID, 0);
        // Use the FLAG_MUTABLE flag to make the PendingIntent object mutable
        PendingIntent actionPendingIntentNext = PendingIntent.getService(getContext(), 0, actionIntentNext, PendingIntent.FLAG_MUTABLE);

        Log.d(LOG_TAG, "buildNotificationPlayer 2");
        int favoriteIco;
        String favoriteLabel;
        // The heart icon and label follow the current song's favorite flag; with no current song
        // the add variant is shown.
        if (PlayFragment.currentSong != null && PlayFragment.currentSong.isFavorite()) {
            favoriteIco = R.drawable.ic_ms_heart_filled;
            favoriteLabel = "REMOVE";
        } else {
            favoriteIco = R.drawable.ic_ms_heart;
            favoriteLabel = "ADD";
        }

        // Any state other than stopped or paused, stalled included, shows the pause button.
        int channelActiveState = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
        String playlabel;
        int playico;
        if (channelActiveState != BASS.BASS_ACTIVE_STOPPED && channelActiveState != BASS.BASS_ACTIVE_PAUSED) {
            playico = R.drawable.ic_if_notification_pause;
            playlabel = "STOP";
        } else {
            playico = R.drawable.ic_if_notification_play;
            playlabel = "PLAY";
        }

        int volico;
        String vollabel;
        // A volume of 0 or less shows the muted icon with a volume-up action; any higher volume
        // offers silence.
        if (currentVolume <= 0) {
            volico = R.drawable.ic_volume_0_24dp;
            vollabel = "VOLUME UP";
        } else {
            volico = R.drawable.ic_volume_3_24dp;
            vollabel = "SILENCE";
        }

        Log.d(LOG_TAG, "buildNotificationPlayer 3");
        String title = PlayFragment.currentSong != null ? PlayFragment.currentSong.title : PlayFragment.defaultArtist;
        String artist = PlayFragment.currentSong != null ? PlayFragment.currentSong.artist : PlayFragment.defaultTitle;
        Bitmap cover = PlayFragment.songCoverBitmap == null ? PlayFragment.radioCoverBitmap : PlayFragment.songCoverBitmap;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "456")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_music_note_white_24dp)
                .setColor(MainActivity.toolbarColor)
                .setContentTitle(title)
                .setContentText(artist)
                .setLargeIcon(cover);

        Log.d(LOG_TAG, "buildNotificationPlayer 4");
        String logMsg;
        if (!MyAndroidAutoMusicService.isCarMode(getContext())) {
            Log.d(LOG_TAG, "buildNotificationPlayer 5");
            builder
                    .setContentIntent(actionPendingIntentOpenPlayer);
            // Index of the play button in the compact view. It is 1 if a favorite button precedes
            // it, and 0 otherwise.
            int actionCount;

            if (RadioTelveniaApplication.configStore == null && RadioTelveniaApplication.getRadioResult().isFavoriteEnabled()) {
                builder.addAction(favoriteIco, favoriteLabel, actionPendingIntentFavorite);
                actionCount = 1;
            } else {
                actionCount = 0;
            }

            // The single play button is used only without a configStore and with at most one live
            // item; in every other case previous comes first, which moves play one place later.
            if (RadioTelveniaApplication.configStore == null && RadioTelveniaApplication.getRadioResult().getAudioLiveItems().size() <= 1) {
                builder.addAction(playico, playlabel, actionPendingIntent);
            } else {
                builder.addAction(R.drawable.ic_skip_previous_32dp, "PREV", actionPendingIntentPrev)
                        .addAction(playico, playlabel, actionPendingIntent)
                        .addAction(R.drawable.ic_skip_next_32dp, "NEXT", actionPendingIntentNext);
                // Example: favorite plus previous/play/next gives favorite 0, previous 1, play 2,
                // so the index becomes 2; without favorite it becomes 1.
                actionCount += 1;
            }

            if (RadioTelveniaApplication.configStore == null) {
                builder.addAction(volico, vollabel, actionPendingIntentVol);
            }

            // Before Android R the style is also bound to the media session token; from R on it is
            // not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(actionCount));
                logMsg = "buildNotificationPlayer 6a";
            } else {
                builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(actionCount)
                        .setMediaSession(mediaSession.getSessionToken()));
                logMsg = "buildNotificationPlayer 6b";
            }
        } else {
            Log.d(LOG_TAG, "buildNotificationPlayer 7");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle());
                logMsg = "buildNotificationPlayer 8a";
            } else {
                builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken()));
                logMsg = "buildNotificationPlayer 8b";
            }
        }

        Log.d(LOG_TAG, logMsg);

        var notification = builder.build();
        // Clears the default sound, vibration and lights, so refreshing this notification does not
        // alert the user again.
        notification.defaults = 0;
        Log.d(LOG_TAG, "buildNotificationPlayer 9");

        return notification;
    }

    private static Context getContext() {
        return appContext;
    }

    /**
     * Cancels notification 456 through the application context; a null along the way is logged and
     * ignored.
     */
    public static void cancelNotification() {
        try {
            NotificationManager manager = RadioTelveniaApplication.getAppContext().getSystemService(NotificationManager.class);
            manager.cancel(Integer.parseInt("456"));
        } catch (NullPointerException ex) {
            Log.e(LOG_TAG, ex.toString());
        }
    }

    public static int getChannel() {
        return currentChannel;
    }

    /**
     * Paused counts as stopped, which is what updatePlaybackState relies on.
     */
    public static boolean isChannelStopped() {
        var bassPlaybackState = BASS.BASS_ChannelIsActive(MyBass.getChannel());
        return bassPlaybackState == BASS.BASS_ACTIVE_STOPPED || bassPlaybackState == BASS.BASS_ACTIVE_PAUSED;
    }

    /**
     * Expects at least one live audio item: its stream URL goes to the video activity together
     * with the web player URL, in audio mode.
     */
    private static void openVideo(String url) {
        String playerUrl = RadioTelveniaApplication.getRadioResult().getAudioLiveItems().get(0).streamUrl;
        PlayVideoActivity.startVideoActivity(MainActivity.getInstance(), playerUrl, url, "audio");
    }

    /**
     * Only pauses, so the next playMusic resumes the same channel; unlike stop it leaves
     * playbackRequested and the foreground service as they are.
     */
    public void pause() {
        BASS.BASS_ChannelPause(currentChannel);
        callbacks.showPaused();
        callbacks.showStopped();
    }

    public void setUrlStream(String url) {
        Log.d(LOG_TAG, "setUrlStream 1 " + url);
        currentUrl = url;
    }

    /**
     * Stops the channel and keeps the notification.
     */
    public void stop() {
        stopPlayback(false);
    }

    /**
     * A stopped channel makes the next playMusic open it again from the start; clearing
     * playbackRequested makes the next playUrl start the service again.
     */
    public void stopPlayback(boolean cancelNotification) {
        BASS.BASS_ChannelStop(currentChannel);
        callbacks.showPaused();
        callbacks.showStopped();
        playbackRequested = false;
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.mumble.nooko.radioreggio.playservice").setAction("com.mumble.nooko.radioreggio.stopforeground"));
        // The cancel runs after 200 ms, after the stopforeground broadcast has been sent.
        if (cancelNotification) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    cancelNotification();
                }
            }, 200);
        }
    }

    // Display error messages
    void showError(String msg) {
        // The log line adds the last BASS error code to the message, while the user sees the
        // message without the code.
        String logMsg = String.format(
                appContext.getString(R.string.error_code_log_msg),
                msg, BASS.BASS_ErrorGetCode());
        Log.e(LOG_TAG, logMsg);
        callbacks.showErrorMessage(msg);
    }

    /**
     * Sets notificationManager on every Android version, but creates the low-importance channel
     * only on O and above; its id must match the one used in buildNotification.
     */
    public void createNotificationChannel() {
        notificationManager = appContext.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String appName = appContext.getString(R.string.app_name);
                NotificationChannel channel = new NotificationChannel("456",
                        appName,
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            } catch (NullPointerException | IllegalArgumentException ex) {
                Log.e(LOG_TAG, ex.toString());
            }
        }
    }

    /**
     * Returns PlayFragment's current channel, or null when no MyBass instance is assigned or no
     * channel is selected.
     */
    public RadioView getCurrentItem() {
        if (instance == null) {
            return null;
        }

        if (PlayFragment.currentChannel != null) {
            return PlayFragment.currentChannel;
        } else if (PlayFragment.currentChannel != null) {
            return PlayFragment.currentChannel;
        } else {
            return null;
        }
    }

    public String getCurrentUrl() {
        return this.currentUrl;
    }

    // Init bass
    public void initBass() {
        // The channel and volume values are prepared first, because buildNotification needs
        // currentVolume and the channel may post notifications.
        createNotificationChannel();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Initializes the default output device (-1) at 44100 Hz; an already initialized BASS goes
        // on to configuration, while any other failure shows an error and returns before
        // stallCheckTask is created.
        if (!BASS.BASS_Init(-1, 44100, 131072) && BASS.BASS_ErrorGetCode() != BASS.BASS_ERROR_ALREADY) {
            int errorCode = BASS.BASS_ErrorGetCode();
            if (errorCode == BASS.BASS_ERROR_ALREADY) {
                return;
            }
            showError(appContext.getString(R.string.cant_initialize_error_msg) + "\n\n" + appContext.getString(R.string.splash_dialog_check_connection_msg));
            callbacks.showStopped();
            return;
        }

        // Reads optional BASSConfig values from the radio's extra JSON; keys that are missing fall
        // back to 20 and 25000.
        JSONObject configObj = RadioTelveniaApplication.getRadioResult().info.getExtra().optJSONObject("BASSConfig");

        int NetBuffer = 25000;
        int NetPrebuffer = 20;

        if (configObj != null) {
            NetPrebuffer = configObj.optInt("NetPrebuffer", 20);
            NetBuffer = configObj.optInt("NetBuffer", 25000);
        }

        Log.d(LOG_TAG, "step1 Init2 - netPrebuffer: " + NetPrebuffer + " - netBuffer: " + NetBuffer);

        // These settings have to be in place before a URL is opened, since BASS applies them to
        // each new stream.
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PLAYLIST, 1); // Enable playlist processing
        BASS.BASS_SetConfig(60, 1);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, NetPrebuffer); // network prebuffer percentage
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_BUFFER, NetBuffer); // network buffer size

        BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, "RadioApp/Android");

        // The HLS and SSL plugins are loaded without checking the result, so a missing library
        // goes unnoticed here.
        BASS.BASS_PluginLoad("libbasshls.so", 0);
        BASS.BASS_PluginLoad("libbass_ssl.so", 0);
        callbacks.setUiMode(1);

        // Poll on handler. A stopped channel shows as stopped and ends the poll. A playing channel
        // refreshes the stream info and also ends it. Any other state counts as buffering and
        // polls again in 50 ms; after 200 such polls (about 10 s) the channel is stopped and
        // reopened.
        stallCheckTask = new Runnable() {
            public void run() {
                int status;
                status = BASS.BASS_ChannelIsActive(currentChannel);
                if (status == BASS.BASS_ACTIVE_STOPPED) {
                    Log.d(LOG_TAG, "mtimer step2 " + status);
                    callbacks.showStopped();
                    stallCount = 0;
                } else if (status == BASS.BASS_ACTIVE_PLAYING) {
                    // Reaching playing ends the polling loop, since this branch does not post
                    // again.
                    Log.d(LOG_TAG, "mtimer step3 " + status);
                    callbacks.showLoading();
                    stallCount = 0;
                    callbacks.updateStreamInfo();
                } else {
                    Log.d(LOG_TAG, "mtimer step4a buffering active " + status);
                    // The state is read again, so buffering is shown only if playback has not
                    // started since the first read.
                    if (BASS.BASS_ChannelIsActive(currentChannel) != BASS.BASS_ACTIVE_PLAYING) {
                        Log.d(LOG_TAG, "mtimer step4b buffering active " + status);
                        callbacks.setBuffering(true);
                    }

                    stallCount++;
                    Log.d(LOG_TAG, "mtimer step4c mStallCount " + stallCount);
                    if (stallCount <= 200) {
                        handler.postDelayed(stallCheckTask, 50); // Check again after 50 ms
                    } else {
                        // stop clears playbackRequested, so playFromStart goes through playUrl and
                        // starts PlayService again, and the service then opens the stream.
                        stallCount = 0;
                        stop();
                        playFromStart(); // From Start
                    }
                }
            }
        };
    }
}
