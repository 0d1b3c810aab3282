/*
 * Runs the media browser service that a car head unit binds to. When the build targets Android
 * Auto and the device is in car mode, onBind creates the media session, registers a local
 * broadcast receiver and starts a BASS player. It then polls every 200 ms until application
 * initialization finishes. onLoadChildren serves the browse tree from media ids joined with '~':
 * root, live channels, podcast series, categories and episodes. Session commands are turned into
 * BASS calls, debounced by the skipLocked and seekLocked flags and seekLock. Player callbacks and
 * metadata requests write shared statics in PlayFragment and PodcastDetailsFragment, and
 * notifyAndroidAutoChange publishes them as session metadata and playback state.
 */
package com.telvenia.radioxdevel;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.utils.MediaConstants;

import com.mumble.nooko.radioreggio.R;
import com.un4seen.bass.BASS;
import com.telvenia.radioxdevel.utils.MyBass;

import app.integrations.AppUtils;
import app.integrations.Localization;
import app.radio.model.Podcast;
import app.radio.model.RadioView;
import app.radio.model.Song;
import app.ui.PlayFragment;
import app.ui.PodcastDetailsFragment;

import util.TextCleaner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Implements MyBass.PlayerCallbacks so that the player created in onBind reports buffering, stop,
 * loading, play and stream-info events back to this service. Each of those events ends in a media
 * session update through notifyAndroidAutoChange.
 */
public class MyAndroidAutoMusicService extends MediaBrowserServiceCompat implements MyBass.PlayerCallbacks {

    public static final String TAG = MyAndroidAutoMusicService.class.getSimpleName();

    /**
     * Stays null until isAndroidAuto first runs. Being static, the answer is then cached for the
     * rest of the process.
     */
    private static Boolean androidAutoEnabled = null;
    public static String lastArtist = "";
    public static String lastTitle = "";
    public static String lastAlbum = "";
    public static int selectedIndex = -1;

    /**
     * Maps series name to category name to episodes. Each successful fetchPodcastCategories
     * response replaces the whole map. TreeMap keeps both levels in sorted key order, which
     * getPodcastSeries relies on when it takes the first key for a cover.
     */
    private static TreeMap<String, TreeMap<String, ArrayList<Podcast>>> podcastCategories = new TreeMap<>();
    /**
     * Holds the media id of the episode being played, or null while a live channel plays.
     * buildPodcastItem compares against it to mark the current browse item, and the metadata and
     * playback state carry it as an extra.
     */
    public static String currentPodcastMediaId = "";

    /**
     * Set true in onBind. On Android R and later, isCarMode returns this flag instead of asking
     * UiModeManager.
     */
    public static boolean isCarUiMode = false;

    private MediaSessionCompat mediaSession;

    /**
     * Debounce flags read by the session callback before it posts work. skipLocked blocks
     * live-channel skips and seekLocked blocks episode skips for 1.5 s, plus any extra delay,
     * after one starts.
     */
    public Boolean skipLocked = false;
    public Boolean seekLocked = false;

    /**
     * Only probed with tryLock followed by an immediate unlock. When another holder has it,
     * episode changes wait an extra 1100 ms.
     */
    public Lock seekLock = new ReentrantLock();
    /**
     * Set when an episode switch starts. skipEpisode overwrites it with whether the channel was
     * playing just before the stop.
     */
    public Boolean playPending = false;
    /**
     * Keeps updateStreamInfo from reading tags again until 200 ms after its previous read.
     */
    private Boolean metadataFetching = false;
    /**
     * Held by the monitoring thread for its whole polling loop. A second startMetadataMonitoring
     * call therefore exits at once instead of polling in parallel.
     */
    public Lock metadataLock = new ReentrantLock();
    /**
     * Uptime in ms of the last podcast request. Together with the one-hour window in
     * fetchPodcastCategories, it throttles refetches.
     */
    private static Long podcastsFetchedAt = null;
    /**
     * Registered once in registerAAReceiver and unregistered in onDestroy when it was created.
     */
    private BroadcastReceiver aaReceiver;

    /**
     * Required by PlayerCallbacks; the headphone plug state has no effect in this service.
     */
    @Override
    public void setUiMode(int headphonePlugState) {

    }

    /**
     * Decides once whether the build targets Android Auto. It compares a string resource with the
     * car application meta-data value and excludes televisions, then caches the result in
     * androidAutoEnabled.
     */
    private static boolean isAndroidAuto(Context context) {
        if (androidAutoEnabled == null) {
            androidAutoEnabled = context.getString(R.string.android_auto_meta).equalsIgnoreCase(
                    "com.google.android.gms.car.application") && !MainActivity.isTelevision();
        }
        return androidAutoEnabled;
    }

    /**
     * On Android R (API 30) and later, the answer is the isCarUiMode flag that onBind sets. Below
     * that, it needs both the Android Auto build check and UiModeManager reporting
     * UI_MODE_TYPE_CAR. A NullPointerException, such as one from a missing system service, gives
     * false.
     */
    public static boolean isCarMode(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            Log.d(TAG, "IsCarUiMode " + isCarUiMode);
            return isCarUiMode;
        }
        try {
            if (isAndroidAuto(context)) {
                UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
                    Log.d(TAG, "Running in Car mode");
                    return true;
                }
            }
            Log.d(TAG, "NOT Running on a Car mode");
            return false;
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * Receives transport and play-from-browse commands from the car and maps them to live-channel
     * or podcast playback. Skip work is posted to the main looper because the methods it reaches
     * create Handlers with the no-argument constructor, which needs a looper thread.
     */
    private final class MediaSessionCallback extends MediaSessionCompat.Callback {

        /**
         * Media ids take two forms. podcast_id~series~category~index selects an episode from
         * podcastCategories. Anything else is parsed as an integer index into the live channel
         * list, the form getChannelItems produces. A non-numeric index or a missing map entry ends
         * in a caught exception, and nothing plays.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.d(TAG, "onPlayFromMediaId 1 " + mediaId);
            String[] stringArray = mediaId.split("~");
            if ("podcast_id".equals(stringArray[0])) {
                Log.d(TAG, "onPlayFromMediaId 2 ");
                try {
                    currentPodcastMediaId = mediaId;
                    String key1 = mediaId.split("~")[1];
                    String key2 = mediaId.split("~")[2];
                    int podcastIndex = Integer.parseInt(mediaId.split("~")[3]);
                    TreeMap<String, ArrayList<Podcast>> podcastsMap = podcastCategories.get(key1);
                    // Video episodes are dropped, so the queue handed to PodcastDetailsFragment
                    // holds only audio. An empty audio list plays nothing.
                    ArrayList<Podcast> podcastList = filterOutVideo(podcastsMap.get(key2));
                    if (!podcastList.isEmpty()) {
                        Log.d(TAG, "onPlayFromMediaId 3 ");
                        // The index in the media id addresses the category list as stored in
                        // podcastCategories.
                        Podcast podcast = podcastsMap.get(key2).get(podcastIndex);
                        // Skips the episode when it equals the one already in configStore, so
                        // re-selecting the playing episode does not restart it.
                        if (podcast != null && (RadioTelveniaApplication.configStore == null || !RadioTelveniaApplication.configStore.equals(podcast))) {
                            Log.d(TAG, "onPlayFromMediaId 4 ");
                            // This list and position become the queue that skipEpisode walks on
                            // next and previous.
                            PodcastDetailsFragment.podcastList = podcastList;
                            PodcastDetailsFragment.position = podcastList.indexOf(podcast);
                            playPodcastDelayed(podcast);

                        }
                    }
                } catch (NullPointerException|NumberFormatException e) {
                    Log.d(TAG, "onPlayFromMediaId 5 ");
                    Log.e(TAG, e.toString());
                }
            } else {
                Log.d(TAG, "onPlayFromMediaId 6 ");
                try {
                    // A null podcast id marks the session as live radio, which removes the media
                    // id from both metadata and playback state extras.
                    currentPodcastMediaId = null;
                    // Example: media id "2" plays the third live channel in getAudioLiveItems
                    // order.
                    RadioView play_channel = RadioTelveniaApplication.getRadioResult().getAudioLiveItems().get(Integer.parseInt(mediaId));
                    playChannel(play_channel);
                } catch (NullPointerException|NumberFormatException e) {
                    Log.d(TAG, "onPlayFromMediaId 7 ");
                    Log.e(TAG, e.toString());
                }
            }
        }

        @Override
        public void onPlay() {
            onPlayRequested();
        }

        @Override
        public void onPause() {
            onPauseRequested();
        }

        @Override
        public void onStop() {
            Log.d(TAG, "onStop");
        }

        /**
         * When PlayFragment.hasActiveChannel() is true, next is an episode skip through skipOne.
         * Otherwise it is a live-channel skip through debouncedChannelSkip. A press while the
         * matching lock flag is set does nothing.
         */
        @Override
        public void onSkipToNext() {
            try {
                if (PlayFragment.hasActiveChannel() && !seekLocked) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            skipOne(1);
                        }
                    });
                } else if (!PlayFragment.hasActiveChannel() && !skipLocked) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            debouncedChannelSkip(1);
                        }
                    });
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }

        /**
         * Uses the same split as onSkipToNext. For episodes, restartOrPrevious decides between
         * rewinding and going back one episode.
         */
        @Override
        public void onSkipToPrevious() {
            if (PlayFragment.hasActiveChannel() && !seekLocked) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        restartOrPrevious();
                    }
                });
            } else if (!PlayFragment.hasActiveChannel() && !skipLocked) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        debouncedChannelSkip(-1);
                    }
                });
            }
        }

        /**
         * Handles voice search. An empty query plays the current or first channel. Otherwise the
         * matching order is: exact case-insensitive channel title, then a Podcast.matchesQuery
         * title match, then a podcast search across podcastCategories. If none matches, the
         * default channel plays.
         */
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            Log.d(TAG, "onPlayFromSearch 1 " + query);
            if (TextUtils.isEmpty(query)) {
                Log.d(TAG, "onPlayFromSearch 2 " + query);
                playDefaultChannel();
            } else {
                String mediaFocus = extras.getString(MediaStore.EXTRA_MEDIA_FOCUS);
                Log.d(TAG, "onPlayFromSearch 3 mediaFocus: " + mediaFocus);
                String searchTerm = "";
                if (TextUtils.equals(mediaFocus, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE)) {
                    searchTerm = extras.getString(MediaStore.EXTRA_MEDIA_ARTIST);
                    Log.d(TAG, "onPlayFromSearch 4 artist " + searchTerm);
                } else if (TextUtils.equals(mediaFocus, MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE)) {
                    searchTerm = extras.getString(MediaStore.EXTRA_MEDIA_ALBUM);
                    Log.d(TAG, "onPlayFromSearch 5 album " + searchTerm);
                }
                ArrayList<RadioView> radioList = RadioTelveniaApplication.getRadioResult().getAudioLiveItems();
                // Runs a separate exact pass first, so a query equal to one channel's title wins
                // even when an earlier channel in the list would match the looser test.
                for (RadioView audioLive : radioList) {
                    if (query.equalsIgnoreCase(audioLive.viewTitle)) {
                        Log.d(TAG, "onPlayFromSearch 6a audioLive " + audioLive.viewTitle);
                        playChannel(audioLive);
                        return;
                    }
                }

                for (RadioView audioLive : radioList) {
                    if (Podcast.matchesQuery(query, audioLive.viewTitle)) {
                        Log.d(TAG, "onPlayFromSearch 6b audioLive " + audioLive.viewTitle);
                        playChannel(audioLive);
                        return;
                    }
                }

                // Only finds podcasts already loaded into podcastCategories. Until the catalogue
                // fetch has answered, this returns null and the default channel plays.
                Podcast podcast = Podcast.findPodcastByQuery(podcastCategories, query);
                if (podcast != null) {
                    Log.d(TAG, "onPlayFromSearch 7 podcast " + podcast.title);
                    playPodcastDelayed(podcast);
                } else {
                    Log.d(TAG, "onPlayFromSearch 7 podcast is null");
                    playDefaultChannel();
                }
            }
        }

        @Override
        public void onPrepareFromSearch(String query, Bundle extras) {
            super.onPrepareFromSearch(query, extras);
            Log.d(TAG, "onPrepareFromSearch");
        }

        /**
         * Prefers the channel already in PlayFragment.currentChannel and falls back to the first
         * live item. An empty list or a missing radio result is caught and logged.
         */
        public void playDefaultChannel() {
            try {
                RadioView play_channel = PlayFragment.currentChannel;
                if (play_channel == null) {
                    play_channel = RadioTelveniaApplication.getRadioResult().getAudioLiveItems().get(0);
                }
                playChannel(play_channel);
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                Log.e(TAG, e.toString());
            }
        }

        /**
         * Clears podcast state and makes the channel current, which resets song info and pushes
         * cover metadata. It then stops the BASS channel now playing and starts the channel's
         * stream URL.
         */
        public void playChannel(RadioView play_channel) {
            try {
                currentPodcastMediaId = null;
                setCurrentChannel(play_channel);
                BASS.BASS_ChannelStop(MyBass.getChannel());
                MyBass.instance.playUrl(play_channel.streamUrl, false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onSeekTo(long pos) {

        }

        @Override
        public void onCustomAction(String action, Bundle extras) {

        }

        @Override
        public void onSkipToQueueItem(long id) {

        }
    }

    // Toggles playback only if the channel is still in the state seen by the caller.
    private void togglePlaybackIfState(int state) {
        // Re-reads the state on the main thread. If another event changed it after the caller
        // sampled it, the post does nothing. When it still matches, resumeAfterFocus plays from
        // start for stopped or paused channels, and otherwise pauses or stops.
        try {
            Log.d(TAG, "aaOnClickPlayPause 2 ");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "aaOnClickPlayPause 3 ");
                    if (BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel()) == state) {
                        Log.d(TAG, "aaOnClickPlayPause 4 " + state);
                        resumeAfterFocus();
                    }
                }
            });
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Acts when the channel is neither stopped nor paused, or when MyBass.isNotificationShown is
     * set, because && binds tighter than ||. The session is deactivated before the toggle.
     */
    private void onPauseRequested() {
        int state = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
        Log.d(TAG, "aaOnPause 1 " + state);
        if (state != BASS.BASS_ACTIVE_STOPPED && state != BASS.BASS_ACTIVE_PAUSED || MyBass.isNotificationShown) {
            Log.d(TAG, "aaOnPause 2 " + state);
            mediaSession.setActive(false);
            togglePlaybackIfState(state);
        }
    }

    /**
     * Acts only when the channel is stopped or paused and the notification flag is clear, the same
     * test resumeAfterFocus uses to choose playing. The session is activated first if it is
     * inactive.
     */
    private void onPlayRequested() {
        int state = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
        Log.d(TAG, "aaOnPlay 1 " + state);
        if ((state == BASS.BASS_ACTIVE_STOPPED || state == BASS.BASS_ACTIVE_PAUSED) && !MyBass.isNotificationShown) {
            Log.d(TAG, "aaOnPlay 2 ");
            if (!mediaSession.isActive()) {
                Log.d(TAG, "aaOnPlay 3 ");
                mediaSession.setActive(true);
            }
            togglePlaybackIfState(state);
        }
    }

    /**
     * Routes through onPodcastEnded with allowRestart false, so a manual skip passes the same
     * seekLocked debounce as any other episode change.
     */
    public void skipOne(int direction) {
        onPodcastEnded(direction, false);
    }

    /**
     * Goes to the previous episode when the channel is stopped or within its first 2 seconds;
     * later positions rewind to byte 0 instead. Example: a press at 1.4 s skips back, a press at
     * 35 s restarts the episode.
     */
    public void restartOrPrevious() {
        if ((BASS.BASS_ChannelIsActive(MyBass.getChannel()) == BASS.BASS_ACTIVE_STOPPED)
                || (BASS.BASS_ChannelBytes2Seconds(MyBass.getChannel(), BASS.BASS_ChannelGetPosition(MyBass.getChannel(), BASS.BASS_POS_BYTE)) < 2.0)) {
            skipOne(-1);
        } else {
            BASS.BASS_ChannelSetPosition(MyBass.getChannel(), 0, BASS.BASS_POS_BYTE);
        }
    }

    /**
     * Builds PlayFragment.currentSong from the episode in configStore. The localized podcast label
     * is used as artist when the category name is empty, and the episode image as cover. It then
     * pushes cover metadata; configStore must be non-null when this runs.
     */
    private void updateCoverInfo() {
        PlayFragment.currentSong = Song.SongBuilder.create(RadioTelveniaApplication.configStore.categoryName.equals("") ? getString(R.string.podcast) : RadioTelveniaApplication.configStore.categoryName, RadioTelveniaApplication.configStore.title)
                .setCoverUrl(RadioTelveniaApplication.configStore.image).build();
        notifyAndroidAutoChange("AndroidAutoIntentActionUpdateCover");
    }

    /**
     * Stops playback at once, then after delayMillis moves the queue position with wraparound and
     * starts the chosen episode. Example with 5 episodes: position 4 plus 1 wraps to 0, and
     * position 0 minus 1 wraps to 4. Does nothing when no queue exists, as after
     * setCurrentChannel, which clears podcastList.
     */
    private void skipEpisode(int direction, boolean allowRestart, long delayMillis) {
        if (PodcastDetailsFragment.podcastList != null) {
            // Recorded before stop(), because after stopping the channel no longer reports
            // playing.
            playPending = BASS.BASS_ChannelIsActive(MyBass.getChannel()) == BASS.BASS_ACTIVE_PLAYING;
            MyBass.instance.stop();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    int podcastListSize = PodcastDetailsFragment.podcastList.size();
                    PodcastDetailsFragment.position += direction;
                    if (PodcastDetailsFragment.position > podcastListSize - 1)
                        PodcastDetailsFragment.position = 0;
                    else if (PodcastDetailsFragment.position < 0)
                        PodcastDetailsFragment.position = podcastListSize - 1;
                    RadioTelveniaApplication.configStore = PodcastDetailsFragment.podcastList.get(PodcastDetailsFragment.position);
                    // Uses the episode's podcastId as media id, the same id getPodcastEpisodes
                    // gives browse items. buildPodcastItem can then mark the matching entry.
                    currentPodcastMediaId = RadioTelveniaApplication.configStore.podcastId;
                    MyBass.instance.setUrlStream(RadioTelveniaApplication.configStore.media);
                    MyBass.instance.playFromStart();
                }
            }, delayMillis);
        }
    }

    /**
     * Also a PlayerCallbacks method, so both episode changes reported by the player and manual
     * skips land here. It is ignored while seekLocked is set. Otherwise it locks, schedules the
     * switch and unlocks after the switch delay plus 1500 ms. Example: 0 + 1500 gives 1.5 s
     * normally, and 1100 + 1500 gives 2.6 s when seekLock is held elsewhere.
     */
    @Override
    public void onPodcastEnded(int direction, boolean allowRestart) {
        if (!seekLocked) {
            long debouncingMillis = 0;
            // tryLock with an immediate unlock only tests whether another holder has seekLock;
            // this method never keeps the lock.
            if (seekLock.tryLock()) {
                seekLock.unlock();
            } else {
                debouncingMillis = 1100;
            }
            try {
                seekLocked = true;
                skipEpisode(direction, allowRestart, debouncingMillis);
            } finally {
                // The release is scheduled in finally, so seekLocked is cleared later even if
                // skipEpisode throws.
                int finalDebouncingMillis = (int) debouncingMillis;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        seekLocked = false;
                    }
                }, finalDebouncingMillis + 1500);
            }
        }
    }

    /**
     * Live-channel counterpart of onPodcastEnded that allows at most one channel skip per 1.5 s.
     * skipLocked is cleared by a delayed post even if skipChannelAt throws.
     */
    public void debouncedChannelSkip(int direction) {
        if (!skipLocked) {
            try {
                skipLocked = true;
                skipChannelAt(direction);
            } finally {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        skipLocked = false;
                    }
                }, 1500);
            }
        }
    }

    // Moves to the neighbouring live channel, wrapping around at both ends of the list.
    private void skipChannelAt(int direction) {
        // Applies only while hasActiveChannel is false and the current channel's viewType is
        // AudioLive, and needs at least two channels. The current channel is found by equals; if
        // it is not in the list, nothing happens. Example with 3 channels: index 2 forward goes to
        // 0, and index 0 back goes to 2.
        if (!PlayFragment.hasActiveChannel() && PlayFragment.currentChannel.viewType.equals("AudioLive")) {
            ArrayList<RadioView> channels = RadioTelveniaApplication.getRadioResult().getAudioLiveItems();
            if (channels.size() > 1) {
                for (int i = 0; i < channels.size(); i++) {
                    if (PlayFragment.currentChannel.equals(channels.get(i))) {
                        int target = i + direction;
                        if (direction > 0) {
                            if (target > channels.size() - 1) {
                                target = 0;
                            }
                        } else if (target < 0) {
                            target = channels.size() - 1;
                        }
                        setCurrentChannel(channels.get(target));
                        // Stops the old stream only while it still runs, before playUrl opens the
                        // new URL.
                        if (!MyBass.isChannelStopped()) {
                            BASS.BASS_ChannelStop(MyBass.getChannel());
                        }
                        MyBass.instance.playUrl(channels.get(target).streamUrl, false);
                        return;
                    }
                }
            }
        }
    }


    /**
     * Stops current playback at once and starts the episode after 0 ms, or after 1100 ms when
     * seekLock is held elsewhere. The no-argument Handler means this must run on a thread with a
     * Looper.
     */
    private void playPodcastDelayed(Podcast podcast) {
        MyBass.instance.stop();
        playPending = true;
        long debouncingMillis = 0;
        if (seekLock.tryLock()) {
            seekLock.unlock();
        } else {
            debouncingMillis = 1100;
        }
        new Handler().postDelayed(() -> playPodcastEpisode(podcast),
                debouncingMillis);
    }

    /**
     * Installs the episode as configStore and as the current media id, then points the player at
     * the episode's media URL and plays from the start.
     */
    private static void playPodcastEpisode(Podcast podcast) {
        RadioTelveniaApplication.configStore = podcast;
        currentPodcastMediaId = podcast.podcastId;
        MyBass.instance.setUrlStream(RadioTelveniaApplication.configStore.media);
        MyBass.instance.playFromStart();
    }

    /**
     * The root always holds the channels folder. The podcasts folder appears only when the radio
     * result has a podcast item, and the first such call with an empty cache forces a fetch. The
     * fetch is asynchronous, so the podcasts folder can load empty until the response arrives.
     */
    public List<MediaBrowserCompat.MediaItem> getRootChildren() {
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();

        //add Channels
        children.add(buildMediaItem("radioxdevel_channels_id", getString(R.string.play_channels).toUpperCase(), null));
        if(RadioTelveniaApplication.getRadioResult().getPodcastItem() != null) {
            children.add(buildMediaItem("radioxdevel_podcasts_id", getString(R.string.podcast).toUpperCase(), null));
            if(podcastCategories.size() == 0)
                fetchPodcastCategories(true);
        }
        return children;
    }

    /**
     * Creates a browsable folder item. Its playable children show as a grid only for the channels
     * folder with 3 or fewer live channels, and as a list otherwise. Example: 3 channels give a
     * grid, 4 give a list.
     */
    private MediaBrowserCompat.MediaItem buildMediaItem(String mediaId, String title, Uri iconUri) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(mediaId);
        builder.setTitle(title);
        builder.setIconUri(iconUri);
        Bundle bundle = new Bundle();
        bundle.putInt(MediaConstants.DESCRIPTION_EXTRAS_KEY_CONTENT_STYLE_BROWSABLE, MediaConstants.DESCRIPTION_EXTRAS_VALUE_CONTENT_STYLE_LIST_ITEM);
        bundle.putInt(MediaConstants.DESCRIPTION_EXTRAS_KEY_CONTENT_STYLE_PLAYABLE,
                mediaId.equals("radioxdevel_channels_id") && RadioTelveniaApplication.getRadioResult().getAudioLiveItems().size() <= 3 ? MediaConstants.DESCRIPTION_EXTRAS_VALUE_CONTENT_STYLE_GRID_ITEM : MediaConstants.DESCRIPTION_EXTRAS_VALUE_CONTENT_STYLE_LIST_ITEM);
        builder.setExtras(bundle);
        return new MediaBrowserCompat.MediaItem(builder.build(),
                MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * With exactly one series, the series level is skipped and that series' categories are
     * returned directly. Otherwise there is one folder per series with id
     * podcast_series_id~<series>. Its cover is the category image of the first episode in the
     * first category. A NullPointerException stops the loop and returns the folders built so far.
     */
    public List<MediaBrowserCompat.MediaItem> getPodcastSeries() {
        if(podcastCategories.size() == 1){
            return getPodcastCategories((String) podcastCategories.keySet().toArray()[0]);
        }
        List<MediaBrowserCompat.MediaItem> podcastsList = new ArrayList<>();
        try {
            for (String podcastKey1 : podcastCategories.keySet()) {
                Log.d(TAG, "key: " + podcastKey1 + "; Value: " + podcastCategories.get(podcastKey1));
                TreeMap<String, ArrayList<Podcast>> podcastsKey = podcastCategories.get(podcastKey1);
                Uri coverUri = Uri.parse(podcastsKey.get((String) podcastsKey.keySet().toArray()[0]).get(0).categoryImage);
                podcastsList.add(buildMediaItem("podcast_series_id~" + podcastKey1, podcastKey1, coverUri));
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
        return podcastsList;
    }

    /**
     * Lists one folder per category of a series, with id podcast_category_id~<series>~<category>
     * and the first episode's category image as cover. An unknown series gives a null map, caught
     * here, so the result is an empty list.
     */
    public List<MediaBrowserCompat.MediaItem> getPodcastCategories(String podcastSeries) {
        List<MediaBrowserCompat.MediaItem> podcastsKeys = new ArrayList<>();
        TreeMap<String, ArrayList<Podcast>> podcastsMap = podcastCategories.get(podcastSeries);
        try {
            for (String podcastKey : podcastsMap.keySet()) {
                Uri coverUri = Uri.parse(podcastsMap.get(podcastKey).get(0).categoryImage);
                podcastsKeys.add(buildMediaItem("podcast_category_id~" + podcastSeries + "~" + podcastKey, podcastKey, coverUri));
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
        return podcastsKeys;
    }

    /**
     * Builds a playable episode item shown as a grid item. The item whose id equals
     * currentPodcastMediaId also gets the explicit flag and partially-played completion extras,
     * which set it apart from the other episodes.
     */
    private MediaBrowserCompat.MediaItem buildPodcastItem(String mediaId, String mediaTitle, String mediaAuthor, Uri mediaUri) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(mediaId);
        builder.setTitle(mediaTitle);
        builder.setSubtitle(mediaAuthor);
        builder.setDescription(mediaAuthor);
        builder.setIconUri(mediaUri);
        Bundle bundle = new Bundle();
        bundle.putInt(MediaConstants.DESCRIPTION_EXTRAS_KEY_CONTENT_STYLE_PLAYABLE, MediaConstants.DESCRIPTION_EXTRAS_VALUE_CONTENT_STYLE_GRID_ITEM);
        if (mediaId.equals(currentPodcastMediaId)) {
            bundle.putLong(MediaConstants.METADATA_KEY_IS_EXPLICIT, MediaConstants.METADATA_VALUE_ATTRIBUTE_PRESENT);
            bundle.putInt(MediaConstants.DESCRIPTION_EXTRAS_KEY_COMPLETION_STATUS, MediaConstants.DESCRIPTION_EXTRAS_VALUE_COMPLETION_STATUS_PARTIALLY_PLAYED);
        }
        builder.setExtras(bundle);
        return new MediaBrowserCompat.MediaItem(builder.build(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Requests the podcast catalogue when the cache is empty, force is set, nothing was fetched
     * yet, or more than an hour (3,600,000 ms of uptime) has passed. The response replaces
     * podcastCategories wholesale, while a parse error keeps the old map. The timestamp is set
     * before the request, so a failed request still starts a new hour.
     */
    private void fetchPodcastCategories(Boolean force) {
        String url = null;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    podcastCategories = Podcast.parseMainCategoryMap(response);
                } catch (JSONException | IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
                } catch (NullPointerException|IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }
            }
        };
        // SystemClock.uptimeMillis stops during deep sleep, so the hour counts only awake time.
        long upTimeMillis = SystemClock.uptimeMillis();
        if (podcastCategories.isEmpty() || force || podcastsFetchedAt == null || upTimeMillis > podcastsFetchedAt + 60 * 60 * 1000) {
            podcastsFetchedAt = upTimeMillis;
            RadioView audioConfig = RadioTelveniaApplication.getRadioResult().getPodcastItem();
            if(audioConfig != null && audioConfig.url != null){
                url = audioConfig.url;
                Log.d(TAG, "volleyGetMainPodcastCategories GetUrl " + url);
                RadioTelveniaApplication.sendJsonRequest(url, listener, errorListener);
            }
        }
    }

    /**
     * Converts the BASS byte length to seconds, truncates to whole seconds, then scales to ms.
     * Example: 183.7 s gives 183000. The result is 0 when hasActiveChannel is false.
     */
    public long getSongDuration() {
        long songDuration = 0;
        if (PlayFragment.hasActiveChannel()) {
            long len = BASS.BASS_ChannelGetLength(PlayFragment.getBassChannel(), BASS.BASS_POS_BYTE);
            songDuration = 1000 * (long) BASS.BASS_ChannelBytes2Seconds(PlayFragment.getBassChannel(), len);
        }
        return songDuration;
    }

    /**
     * Uses the same byte-to-ms conversion for the current position, truncated to the second. The
     * result is -1 when hasActiveChannel is false, and updatePlaybackState passes that value on as
     * the position.
     */
    public long getPlayPosition() {
        long playPos = -1;
        if (PlayFragment.hasActiveChannel()) {
            long pos = BASS.BASS_ChannelGetPosition(PlayFragment.getBassChannel(), BASS.BASS_POS_BYTE);
            playPos = 1000 * (long) BASS.BASS_ChannelBytes2Seconds(PlayFragment.getBassChannel(), pos);
        }
        return playPos;
    }

    /**
     * Lists one category's episodes with videos filtered out. The subtitle falls back to the
     * category name and the icon to the thumbnail when empty. Media ids are the raw podcastId
     * values, matching what skipEpisode and playPodcastEpisode store in currentPodcastMediaId.
     */
    public List<MediaBrowserCompat.MediaItem> getPodcastEpisodes(String podcastSeries, String podcastKey) {
        List<MediaBrowserCompat.MediaItem> podcastsKeys = new ArrayList<>();
        TreeMap<String, ArrayList<Podcast>> podcastsMap = podcastCategories.get(podcastSeries);
        try {
            ArrayList<Podcast> podcastList = filterOutVideo(podcastsMap.get(podcastKey));
            for (int i = 0; i < podcastList.size(); i++) {
                Podcast podcast = podcastList.get(i);
                podcastsKeys.add(buildPodcastItem(podcast.podcastId, podcast.title,
                        !podcast.subtitle.equals("") ? podcast.subtitle : podcast.categoryName,
                        Uri.parse(!podcast.image.equals("") ? podcast.image : podcast.thumbnail)));
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
        return podcastsKeys;
    }

    /**
     * Keeps episodes whose type does not contain "video", compared case-sensitively, and preserves
     * their order.
     */
    private ArrayList<Podcast> filterOutVideo(ArrayList<Podcast> podcastList){
        ArrayList<Podcast> filteredList = new ArrayList<>();
        for(Podcast podcast : podcastList){
            if(!podcast.type.contains("video"))
                filteredList.add(podcast);
        }
        return filteredList;
    }

    
    /**
     * Builds one playable item per live channel, using the list index as media id so
     * onPlayFromMediaId can parse it back. Example: the first channel gets id "0". The channel
     * cover bitmap travels with each item's description.
     */
    public static List<MediaBrowserCompat.MediaItem> getChannelItems() {
        List<MediaBrowserCompat.MediaItem> audioItemList = new ArrayList<>();
        try {
            ArrayList<RadioView> audioList = RadioTelveniaApplication.getRadioResult().getAudioLiveItems();
            for (int i = 0; i < audioList.size(); i++) {
                audioItemList.add(new MediaBrowserCompat.MediaItem(
                        new MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(i))
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, audioList.get(i).viewTitle)
                                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, audioList.get(i).getRadioCoverBitmap())
                                .build().getDescription(),
                        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
        return audioItemList;
    }

    /**
     * Setting isCarUiMode first makes isCarMode true on Android R and later. In car mode, it
     * finishes any open MainActivity and drops its player, then creates the session and receiver
     * and builds a MyBass tied to this service and session. It also starts polling initialization.
     * The base onBind result is returned in every case.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        isCarUiMode = true;
        try {
            Log.d(TAG, "car step 1 " + isCarMode(getApplicationContext()));
            if (isAndroidAuto(getApplicationContext()) && isCarMode(getApplicationContext())) {
                if (MainActivity.getInstance() != null) {
                    Log.d(TAG, "onCreate 2 finish MainActivity");
                    MainActivity.getInstance().finish();
                    MyBass.instance = null;
                }

                // The session must exist before MyBass is constructed, because the player receives
                // it in its constructor.
                initMediaSession();
                registerAAReceiver();
                Log.d(TAG, "car step 2");
                MyBass.instance = new MyBass(this, this, mediaSession);
                MyBass.instance.initBass();
                // Starts the polling loop. initWaitRunnable re-posts itself every retryDelayMs
                // until initialization reports DONE or ERROR.
                handler.postDelayed(initWaitRunnable, retryDelayMs);

            }
        } catch (NullPointerException e) {
            Log.d(TAG, "car step 1b");
            Log.e(TAG, e.toString());
        }
        return super.onBind(intent);
    }

    /**
     * Creates the session only once, publishes its token to browsing clients, installs
     * MediaSessionCallback and activates it. notifyAndroidAutoChange also calls it when no session
     * exists yet.
     */
    private void initMediaSession() {
        Log.d(TAG, "initAndroidAutoMediaSession 1");
        if (mediaSession == null) {
            Log.d(TAG, "initAndroidAutoMediaSession 2");

            mediaSession = new MediaSessionCompat(this, getPackageName() + ".aaservice");
            setSessionToken(mediaSession.getSessionToken());
            mediaSession.setCallback(new MediaSessionCallback());
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setActive(true);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "car step 0 ");
    }

    /**
     * Releases the session, unregisters the receiver if it was registered and cancels the player
     * notification.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mediaSession != null) {
            mediaSession.release();
        }
        if (aaReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(aaReceiver);
        }
        MyBass.cancelNotification();
    }

    /**
     * Returns the fixed root id that onLoadChildren matches for the top level, whatever the client
     * package.
     */
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        Log.d(TAG, "onGetRoot: clientPackageName " + clientPackageName + "; clientUid " + clientUid);
        return new MediaBrowserServiceCompat.BrowserRoot("radioxdevel_root_456", null);
    }

    /**
     * Dispatches on the parent id: fixed ids cover root, channels and podcasts, and the prefix
     * before '~' covers series and category folders. Example: podcast_category_id~News~Daily lists
     * the episodes of category Daily in series News. Any exception sends an empty list, so the
     * client always receives a result.
     */
    @Override
    public void onLoadChildren(String parentMediaId,
                               MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        try {
            List<MediaBrowserCompat.MediaItem> mediaItems = null;
            Log.d(TAG, "onLoadChildren parentMediaId " + parentMediaId);
            if ("radioxdevel_root_456".equals(parentMediaId)) {
                mediaItems = getRootChildren();
            } else if ("radioxdevel_channels_id".equals(parentMediaId)) {
                mediaItems = getChannelItems();
            } else if ("radioxdevel_podcasts_id".equals(parentMediaId)) {
                mediaItems = getPodcastSeries();
            } else if ("podcast_series_id".equals(parentMediaId.split("~")[0])) {
                mediaItems = getPodcastCategories(parentMediaId.split("~")[1]);
            } else if ("podcast_category_id".equals(parentMediaId.split("~")[0])) {
                mediaItems = getPodcastEpisodes(parentMediaId.split("~")[1], parentMediaId.split("~")[2]);
            } else {
                mediaItems = new ArrayList<>();
            }
            result.sendResult(mediaItems);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
        }
    }

    long retryDelayMs = 200;
    Handler handler = new Handler();
    /**
     * Re-posts itself every 200 ms while application initialization is pending. On DONE, it logs
     * the connect event, makes the first live channel current and pushes both cover and state. On
     * ERROR, the process exits.
     */
    Runnable initWaitRunnable = new Runnable() {
        @Override
        public void run() {
            if (RadioTelveniaApplication.initStatus == RadioTelveniaApplication.InitStatus.DONE) {
                Log.d(TAG, "Waiting for initialization 3 " + RadioTelveniaApplication.initStatus);
                RadioTelveniaApplication.logEvent("ANDROID_AUTO_connect");
                setCurrentChannel(RadioTelveniaApplication.getRadioResult().getAudioLiveItems().get(0));
                notifyAndroidAutoChange("AndroidAutoIntentActionUpdateCover");
                notifyAndroidAutoChange("AndroidAutoIntentActionUpdateState");
            } else if (RadioTelveniaApplication.initStatus == RadioTelveniaApplication.InitStatus.ERROR) {
                System.exit(0);
            } else {
                Log.d(TAG, "Waiting for initialization 2 " + RadioTelveniaApplication.initStatus);
                handler.postDelayed(initWaitRunnable, retryDelayMs);
            }
        }
    };


    /**
     * Shared error listener for metadata-provider and cover requests; it only logs.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                Log.d(TAG, getString(R.string.connection_error_msg) + " " + error.toString());
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * Handles metadata-provider responses. When the current channel has no provider, the response
     * is used as is. With a provider, it is parsed with the provider flag; if it carries no cover
     * URL, fetchSongCover looks one up before setSongInfo runs, and otherwise it is used directly.
     */
    private Response.Listener<JSONObject> metadataListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                RadioView play_channel = PlayFragment.currentChannel;
                if (play_channel == null || play_channel.metadataProvider.equals("")) {
                    handleSongInfo(response);
                } else {
                    try {
                        Song song_ = Song.fromJsonFlag(response, true);
                        if (song_ != null && song_.coverUrl.equals("")) {
                            fetchSongCover(song_.artist, song_.title, response);
                        } else {
                            handleSongInfo(response);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * Non-forced variant, so no request is sent while artist and title equal the current song.
     */
    private void fetchSongInfoCached(String songArtist, String songTitle) {
        fetchSongInfo(songArtist, songTitle, false);
    }

    /**
     * Looks up song details from the artist, the title and the current channel's station id. A
     * successful response goes through handleSongInfo, and a failed one clears currentSong, so the
     * metadata falls back to the channel defaults.
     */
    private void fetchSongInfo(String songArtistName, String songTitle, boolean forceRefresh) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Get Response " + response.toString());
                handleSongInfo(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d(TAG, getString(R.string.connection_error_msg) + " " + error.toString());
                    PlayFragment.currentSong = null;
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        };
        // Example: with currentSong Artist A / Title B, a new tag with the same pair sends no
        // request unless forceRefresh is set. A change of either field, or a null currentSong,
        // does send one.
        if (!(PlayFragment.currentSong != null && songArtistName.equals(PlayFragment.currentSong.artist) && songTitle.equals(PlayFragment.currentSong.title)) || forceRefresh) {
            String url = Localization.buildSongInfoUrl(songArtistName, songTitle, PlayFragment.currentChannel.inondaStationId);
            Log.d(TAG, "volleyGetSongInfo GetUrl " + url);
            RadioTelveniaApplication.sendJsonRequest(url, responseListener, errorListener);
        } else {
            Log.d(TAG, "volleyGetSongInfo song doesn't change");
        }
    }

    /**
     * Reads song info from the stream's own tags, and only for channels without a metadata
     * provider and with metadata enabled. It tries Shoutcast StreamTitle, then Ogg comments, then
     * the tag type 81920, and passes the artist and title to fetchSongInfoCached. metadataFetching
     * blocks re-entry for 200 ms after each full pass.
     */
    @Override
    public void updateStreamInfo() {
        if (PlayFragment.currentChannel != null && !PlayFragment.currentChannel.metadataProvider.equals("")) {
            return;
        }
        Log.d(TAG, "dometa 2");
        if (PlayFragment.currentChannel != null && !PlayFragment.currentChannel.metadataEnabled) {
            Log.d(TAG, "dometa 2a return");
            return;
        }
        if (metadataFetching) {
            Log.d(TAG, "dometa 2b return");
            return;
        }
        metadataFetching = true;

        String songName = "";
        String songArtist = null;
        String songTitle = null;
        String meta = (String) BASS.BASS_ChannelGetTags(MyBass.getChannel(), BASS.BASS_TAG_META); // get shoutcast metadata
        if (meta != null) {
            Log.d(TAG, "dometa 2a meta " + meta);
            int metaIndex = meta.indexOf("StreamTitle='");
            if (metaIndex >= 0) {
                try {
                    // 13 is the length of StreamTitle='. A value with at least three '~'-separated
                    // fields is read as artist~title~rest. Example: StreamTitle='Foo~Bar~x'; gives
                    // Foo and Bar.
                    String[] dmeta = meta.substring(metaIndex + 13).split("~");
                    if (dmeta.length > 2) {
                        songArtist = dmeta[0];
                        songTitle = dmeta[1];
                        Log.d(TAG, "dometa 2b meta " + songArtist + " " + songTitle);
                    } else {
                        // Otherwise the value is read in "Artist - Title" form. Example:
                        // StreamTitle='Foo - Bar'; gives Foo and Bar. A missing " - " or "';"
                        // makes substring throw, and the channel defaults are used.
                        songArtist = meta.substring(metaIndex + 13, meta.indexOf(" - ", metaIndex + 13));
                        songTitle = meta.substring(meta.indexOf(" - ") + 3, meta.indexOf("';", metaIndex + 13));
                        Log.d(TAG, "dometa 2c meta " + songArtist + " " + songTitle);
                    }
                } catch (StringIndexOutOfBoundsException ex) {
                    songArtist = PlayFragment.defaultArtist;
                    songTitle = PlayFragment.defaultTitle;
                    Log.e(TAG, ex.toString());
                }
                songName = TextCleaner.clean(songArtist);
                songTitle = TextCleaner.clean(songTitle);
                // If cleaning leaves both fields empty, the channel name and claim are used
                // instead.
                if (songName.isEmpty() && songTitle.isEmpty()) {
                    songName = PlayFragment.defaultArtist;
                    songTitle = PlayFragment.defaultTitle;
                }
            } else {
                //loading by default value
                songName = PlayFragment.defaultArtist;
                songTitle = PlayFragment.defaultTitle;
            }
            fetchSongInfoCached(songName, songTitle);
        } else {
            // Ogg comments come as KEY=value strings and the keys are matched case-insensitively.
            // Example: ARTIST=Foo gives Foo, and a missing key falls back to the channel default.
            String[] aoggmeta = (String[]) BASS.BASS_ChannelGetTags(MyBass.getChannel(), BASS.BASS_TAG_OGG);
            if (aoggmeta != null) {
                for (String s : aoggmeta) {
                    if (s.regionMatches(true, 0, "artist=", 0, 7)) {
                        songArtist = s.substring(7);
                    } else if (s.regionMatches(true, 0, "title=", 0, 6)) {
                        songTitle = s.substring(6);
                    }
                }
                if (songTitle != null) {
                    songTitle = TextCleaner.clean(songTitle);
                } else {
                    songTitle = PlayFragment.defaultTitle;
                }
                if (songArtist != null) {
                    songArtist = TextCleaner.clean(songArtist);
                } else {
                    songArtist = PlayFragment.defaultArtist;
                }
                songName = songArtist;
                fetchSongInfoCached(songName, songTitle);
            } else {
                meta = (String) BASS.BASS_ChannelGetTags(MyBass.getChannel(), 81920);
                if (meta != null) {
                    // Only the text after the first comma is used as title, with the channel name
                    // as artist. With no comma after position 0, nothing is fetched.
                    int s = meta.indexOf(',');
                    if (s > 0) { // found it
                        songTitle = meta.substring(s + 1);
                        songTitle = TextCleaner.clean(songTitle);
                        fetchSongInfoCached(PlayFragment.defaultArtist, songTitle);
                    }
                }
            }
        }
        // Clears metadataFetching after 200 ms, so tag reads requested within that window return
        // early.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                metadataFetching = false;
            }
        }, 200);
    }

    /**
     * When playback starts, this refreshes episode cover info and, for channels with a metadata
     * provider, starts the polling thread.
     */
    @Override
    public void showPlaying() {
        updatePodcastInfo();
        startMetadataMonitoring();
    }

    /**
     * Second lookup for provider responses that lack a cover. The coverUrl from the song-info
     * response is attached to the original provider response through setSongInfo.
     */
    private void fetchSongCover(String songArtistName, String songTitle, JSONObject metadataResponse) {

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Song song_ = Song.fromJsonFlag(response, false);

                    Log.d(TAG, "volleyGetSongCover 5 song_.coverurl " + song_.coverUrl);
                    setSongInfo(metadataResponse, song_.coverUrl);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }

        };
        try {
            Log.d(TAG, "volleyGetSongCover 4 ");
            if (PlayFragment.currentChannel != null) {
                String url = Localization.buildSongInfoUrl(songArtistName, songTitle, PlayFragment.currentChannel.inondaStationId);
                RadioTelveniaApplication.sendJsonRequest(url, responseListener, errorListener);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void handleSongInfo(JSONObject response) {
        setSongInfo(response, null);
    }


    /**
     * Parses the response using the current channel's provider flag and, given an image URL,
     * attaches it as artist photo. Any parse failure clears currentSong. Cover metadata is pushed
     * in every case from finally.
     */
    private void setSongInfo(JSONObject response, String imageUrl) {
        try {
            Song song_ = Song.fromJsonFlag(response, !PlayFragment.currentChannel.metadataProvider.equals(""));
            PlayFragment.currentSong = imageUrl != null ? song_.withArtistPhotoUrl(imageUrl) : song_;
        } catch (NullPointerException | JSONException e) {
            Log.e(TAG, e.toString());
            PlayFragment.currentSong = null;
        } finally {
            notifyAndroidAutoChange("AndroidAutoIntentActionUpdateCover");
        }
    }

    @Override
    public void showPaused() {
    }

    /**
     * Pushes a state update on the main looper, then sets both the buffering and notification
     * flags to true.
     */
    @Override
    public void setBuffering(Boolean isBuffering) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "setBufferingGraphic");
                notifyAndroidAutoChange("AndroidAutoIntentActionUpdateState");
                MyBass.isBuffering = MyBass.isNotificationShown = Boolean.TRUE;
            }
        });
    }

    /**
     * Pushes state and clears both flags. A clear isNotificationShown is what lets onPlayRequested
     * and resumeAfterFocus choose to play.
     */
    @Override
    public void showStopped() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "setStopGraphic");
                notifyAndroidAutoChange("AndroidAutoIntentActionUpdateState");
                MyBass.isBuffering = MyBass.isNotificationShown = Boolean.FALSE;
            }
        });
    }

    /**
     * Like showStopped, it pushes state and leaves both flags false.
     */
    @Override
    public void showLoading() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "setPlayGraphic");
                notifyAndroidAutoChange("AndroidAutoIntentActionUpdateState");
                MyBass.isBuffering = MyBass.isNotificationShown = Boolean.FALSE;
            }
        });
    }

    @Override
    public void showErrorMessage(String message) {

    }

    /**
     * Polls the channel's metadata provider on a background thread every 15 s while the live
     * stream plays and hasActiveChannel is false. The body runs once before the condition is
     * checked, so one request always goes out. metadataLock allows one poller at a time; a thread
     * started while another polls exits without a request.
     */
    public void startMetadataMonitoring() {
        String infoUrl = PlayFragment.currentChannel != null && !PlayFragment.hasActiveChannel() ? PlayFragment.currentChannel.metadataProvider : "";
        Log.d(TAG, "startMetadataProviderMonitoring 1 " + infoUrl);
        if (infoUrl.equals(""))
            return;
        Log.d(TAG, "startMetadataProviderMonitoring 2");
        Runnable runnable = new Runnable() {
            public void run() {
                if (metadataLock.tryLock()) {
                    try {
                        do {
                            fetchMetadataProvider();
                            try {
                                // An interruption is only logged; the loop still checks the
                                // playing condition.
                                Thread.sleep(15000);
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                        while (!PlayFragment.hasActiveChannel() && BASS.BASS_ChannelIsActive(MyBass.getChannel()) == BASS.BASS_ACTIVE_PLAYING);
                    } finally {
                        metadataLock.unlock();
                    }
                }
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    /**
     * Sends results to metadataListener and errors to the shared errorListener. A null
     * currentChannel is caught and logged.
     */
    private void fetchMetadataProvider() {
        try {
            String url = PlayFragment.currentChannel.metadataProvider;
            Log.d(TAG, "volleyGetMetadataProvider GetUrl " + url);
            RadioTelveniaApplication.sendJsonRequest(url, metadataListener, errorListener);
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void updatePodcastInfo() {
        // Applies only while hasActiveChannel is true, because updateCoverInfo reads the episode
        // in configStore.
        if (PlayFragment.hasActiveChannel()) {
            new Handler(Looper.getMainLooper()).post(() -> updateCoverInfo());
        }
    }

    /**
     * Toggles playback on the main looper. A stopped or paused channel with the notification flag
     * clear plays from start and sets the flag. Anything else pauses when hasActiveChannel is
     * true, and otherwise stops the stream.
     */
    @Override
    public void resumeAfterFocus() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int isActive = BASS.BASS_ChannelIsActive(MyBass.getChannel());
                Log.d(TAG, "play step 0 isActive " + isActive);
                if ((isActive == BASS.BASS_ACTIVE_STOPPED || isActive == BASS.BASS_ACTIVE_PAUSED) && !MyBass.isNotificationShown) {
                    Log.d(TAG, "play step 1 playMusicService");
                    MyBass.isNotificationShown = true;
                    MyBass.instance.playFromStart();
                } else {
                    Log.d(TAG, "play step 2 stopMusic");
                    if (PlayFragment.hasActiveChannel()) {
                        Log.d(TAG, "playMusic pauseMusic");
                        MyBass.instance.pause();
                    } else {
                        Log.d(TAG, "playMusic stopMusic");
                        MyBass.instance.stop();
                    }
                }
            }
        });
    }

    /**
     * Switching to a live channel resets song and podcast state. The defaults become the channel
     * name and claim, the song cover and episode queue are cleared, and cover metadata is pushed.
     * A null channel is ignored.
     */
    public void setCurrentChannel(RadioView channel) {
        if (channel == null)
            return;
        PlayFragment.currentChannel = channel;
        PlayFragment.defaultArtist = PlayFragment.currentChannel.viewTitle;
        PlayFragment.defaultTitle = PlayFragment.currentChannel.getClaim();
        PlayFragment.currentSong = null;
        PlayFragment.songCoverBitmap = null;

        RadioTelveniaApplication.configStore = null;
        PodcastDetailsFragment.podcastList = null;
        PodcastDetailsFragment.position = 0;
        notifyAndroidAutoChange("AndroidAutoIntentActionUpdateCover");
    }


    /**
     * Registers only once, for local broadcasts carrying either update action, and forwards each
     * action to notifyAndroidAutoChange. An intent with the AndroidAutoNotifyIntentFilter action
     * only activates the session.
     */
    private void registerAAReceiver() {
        Log.d(TAG, "registerAAReceiver");
        if (aaReceiver != null) {
            return;
        }

        aaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentAction = intent.getAction();
                if (intentAction != null)
                    notifyAndroidAutoChange(intentAction);
            }
        };

        IntentFilter androidAutoIntentFilter = new IntentFilter("AndroidAutoNotifyIntentFilter");
        androidAutoIntentFilter.addAction("AndroidAutoIntentActionUpdateCover");
        androidAutoIntentFilter.addAction("AndroidAutoIntentActionUpdateState");
        LocalBroadcastManager.getInstance(this).registerReceiver(aaReceiver, androidAutoIntentFilter);
    }


    /**
     * Central session update. It creates and activates the session if needed, then acts on the
     * action. UpdateCover builds metadata from the current song or the channel defaults, and
     * UpdateState publishes the playback state at the current position. Any other action only
     * activates the session.
     */
    private void notifyAndroidAutoChange(String intentAction) {
        Log.d(TAG, "androidAutoNotifyChange 1");
        if (mediaSession == null) {
            Log.d(TAG, "androidAutoNotifyChange 2");
            initMediaSession();
        }

        if (mediaSession != null) {
            if (!mediaSession.isActive()) {
                Log.d(TAG, "androidAutoNotifyChange 3");
                mediaSession.setActive(true);
            }

            if(intentAction.equals("AndroidAutoIntentActionUpdateCover")){
                String songArtistName = PlayFragment.currentSong != null ? PlayFragment.currentSong.artist : PlayFragment.defaultArtist;
                String songTitle = PlayFragment.currentSong != null ? PlayFragment.currentSong.title : PlayFragment.defaultTitle;
                String songAlbum = "";
                try {
                    // Uses the channel name as the album line, or the app's on-device name when
                    // the channel name is empty.
                    songAlbum = !PlayFragment.defaultArtist.equals("") ? PlayFragment.defaultArtist : RadioTelveniaApplication.getRadioResult().getNameOnDevice();
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
                updateMediaSessionMetadata(songTitle, songArtistName, songAlbum, 0, -1, 0);
            }else if(intentAction.equals("AndroidAutoIntentActionUpdateState")){
                updatePlaybackState(getPlayPosition());
            }

        }
    }

    /**
     * Builds platform MediaMetadata and converts it to the compat form for the session. The
     * channel cover is used as art and icon, and album art prefers the song cover over the channel
     * cover. When hasActiveChannel is true, it adds the duration (only when bufferingPercent is 0)
     * and the episode media id. It finishes by refreshing the player notification.
     */
    private void updateMediaSessionMetadata(String songTitle, String songArtistName, String songAlbum, long bufferingPercent, long playPosition, long totalPlaybackLength) {
        String displayArtistName = songArtistName;
        String displayTitle = songTitle;
            Log.d(TAG, "updateAAmediaSessionMetadata");
            MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, displayTitle);
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, displayArtistName);
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, songAlbum);
            if (PlayFragment.currentChannel != null) {
                PlayFragment.radioCoverBitmap = PlayFragment.currentChannel.getRadioCoverBitmap();
            }
            // songCoverBitmap keeps its previous value while currentSong is null;
            // setCurrentChannel resets it when the channel changes.
            if (PlayFragment.currentSong != null) {
                PlayFragment.songCoverBitmap = AppUtils.loadBitmap(PlayFragment.currentSong.coverUrl);
            }

            if (PlayFragment.radioCoverBitmap != null) {
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, PlayFragment.radioCoverBitmap);
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, PlayFragment.radioCoverBitmap);
            }

            if (PlayFragment.songCoverBitmap != null){
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, PlayFragment.songCoverBitmap);
            }else if(PlayFragment.radioCoverBitmap != null){
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, PlayFragment.radioCoverBitmap);
            }
            if (PlayFragment.hasActiveChannel()){
                if (bufferingPercent == 0) {
                    metadataBuilder.putLong(MediaMetadata.METADATA_KEY_DURATION, getSongDuration());
                }
                Log.d(TAG, "mCurrentPodcastMediaId 1 " + currentPodcastMediaId);
                if (currentPodcastMediaId != null)
                    metadataBuilder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, currentPodcastMediaId);
            }
            mediaSession.setMetadata(MediaMetadataCompat.fromMediaMetadata(metadataBuilder.build()));
        MyBass.instance.showNotification();
        }

    /**
     * Maps the BASS state to two session states. Stopped or paused becomes PAUSED at speed 0, and
     * anything else, such as playing or stalled, becomes PLAYING at speed 1.0. Skip actions are
     * offered when hasActiveChannel is true or there is more than one live channel; a single live
     * channel gets only play and pause.
     */
    private void updatePlaybackState(long pos) {
        try {
            Log.d(TAG, "updateAAmediaSessionPlaybackState 1");
            int state = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
            int mediaState;

            if ((state == BASS.BASS_ACTIVE_STOPPED) || (state == BASS.BASS_ACTIVE_PAUSED)) {
                mediaState = PlaybackState.STATE_PAUSED;
            }
            else {
                mediaState = PlaybackState.STATE_PLAYING;
            }
            long actions = 0;
            if (PlayFragment.hasActiveChannel() || RadioTelveniaApplication.getRadioResult().getAudioLiveItems().size() > 1){
                actions = PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY
                        | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SKIP_TO_NEXT;
            } else{
                actions = PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY;
            }
            PlaybackState.Builder playBackStateBuilder = new PlaybackState.Builder();
            playBackStateBuilder.setActions(actions);
            if (PlaybackState.STATE_PAUSED == mediaState) {
                playBackStateBuilder.setState(PlaybackState.STATE_PAUSED, pos, 0);
                Log.d(TAG, "updateAAmediaSessionPlaybackState 2a STATE_PAUSED");
            } else if (PlaybackState.STATE_PLAYING == mediaState) {
                playBackStateBuilder.setState(PlaybackState.STATE_PLAYING, pos, 1.0f);
                Log.d(TAG, "updateAAmediaSessionPlaybackState 2b STATE_PLAYING");
            }
            // The media id extra ties the playback state to the current episode item and is left
            // out for live radio.
            if (currentPodcastMediaId != null) {
                Bundle bundle = new Bundle();
                Log.d(TAG, "mCurrentPodcastMediaId 2 " + currentPodcastMediaId);
                bundle.putString(MediaConstants.PLAYBACK_STATE_EXTRAS_KEY_MEDIA_ID, currentPodcastMediaId);
                playBackStateBuilder.setExtras(bundle);
            }
            mediaSession.setPlaybackState(PlaybackStateCompat.fromPlaybackState(playBackStateBuilder.build()));
        } catch (NullPointerException e) {
            Log.d(TAG, e.toString());
        }
    }
}
