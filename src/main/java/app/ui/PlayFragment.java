/*
 * Drives the radio player screen, and a video-only tab when created with another tab id. Playback
 * state lives in static fields (current channel, song, covers, default texts) so other screens and
 * the notification can read it. The radio-tab instance creates MyBass.instance in onCreate and
 * receives its callbacks, each of which posts its work to a main-looper handler before touching
 * views. startChannel and playPodcast set the stream URL and then call playFromStart; stream tags
 * or a provider URL turn into a Song through applySong, whose cover loads on a worker thread and
 * is shown only if that song is still current. Video channels bypass the audio engine and play in
 * the VideoView.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.MyBass;
import com.un4seen.bass.BASS;

import app.integrations.AppUtils;
import app.integrations.Localization;
import app.radio.model.Podcast;
import app.radio.model.RadioResult;
import app.radio.model.RadioView;
import app.radio.model.Song;

import core.RadioXdevelInterface;

import util.TextCleaner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * The radio tab: channel logo and cover, titles, transport, favourite, volume, channel picker and video mode.
 * It owns MyBass.instance and receives its callbacks.
 */
public class PlayFragment extends Fragment implements MyBass.PlayerCallbacks {

    public static final String TAG = PlayFragment.class.getSimpleName();
    private static final String ARG_TAB_ID = "tab_id";

    /**
     * Title of what is playing: the channel's viewTitle, or the podcast's category name.
     */
    public static String currentChannelTitle = "";
    public static RadioView currentChannel;
    public static Song currentSong;
    public static String defaultArtist = "";
    public static String defaultTitle = "";
    public static Bitmap radioCoverBitmap;
    public static Bitmap songCoverBitmap;
    public static boolean playbackStopped = true;
    public static Bitmap defaultLogo;
    /**
     * Stream volume saved by onMuteClick before muting; static so it survives recreation, and null
     * until the first mute.
     */
    private static Integer volumeBeforeMute;

    public boolean seekLocked = false;  // podcast seek in progress
    public boolean skipLocked = false;  // channel skip in progress
    /**
     * While true, togglePlayPause ignores presses and showStopped keeps the buffering spinner
     * visible.
     */
    public boolean channelChangePending = false;
    /**
     * Each cover-loading thread holds this lock during its download, so cover downloads started
     * here run one at a time.
     */
    public final Lock playbackLock = new ReentrantLock();

    private RadioXdevelInterface host;
    private int tabId;
    private String videoUrl;
    private boolean videoMode = false;
    private boolean videoPaused = false;
    /**
     * Set while the provider polling thread runs, so startMetadataMonitoring never starts a second
     * loop.
     */
    private boolean metadataPolling = false;
    /**
     * Full logo size in pixels; resizeLogoForBanner subtracts the banner height from it.
     */
    private int logoSize;
    /**
     * Main-looper handler: engine callbacks and worker threads post through it, and it runs the
     * lock-release and volume-hide timers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    View logoTagView;
    ImageView coverImageView;
    ImageView backgroundImageView;
    Bitmap defaultBackground;
    private TextView titleTextView, artistTextView;
    private ImageButton playButton, prevButton, nextButton, favoriteButton, channelsButton, videoVolumeButton;
    private ProgressBar bufferingProgressBar;
    private View volumeLayout, videoLayout, fullscreenLayout;
    private SeekBar volumeSeekBar;
    private VideoView videoView;

    /**
     * Posted 3 s after the volume control opens; showVolumeControl removes it first so each touch
     * restarts the timer.
     */
    private final Runnable hideVolumeTask = () -> volumeLayout.setVisibility(View.GONE);

    public static PlayFragment newInstance() {
        return newInstanceWithArg(MainActivity.radioTabId);
    }

    /**
     * The tab id sets the role: the radio tab creates the audio engine, any other id becomes the
     * video tab.
     */
    public static PlayFragment newInstanceWithArg(int tabId) {
        PlayFragment fragment = new PlayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_ID, tabId);
        fragment.setArguments(args);
        return fragment;
    }

    public static int getBassChannel() {
        return MyBass.getChannel();
    }

    // true while a podcast (on-demand item) is loaded instead of a live channel
    public static boolean hasActiveChannel() {
        return RadioTelveniaApplication.configStore != null;
    }

    /**
     * Returns the English full weekday name, such as "Monday", in the Europe/Rome time zone
     * whatever the device locale or zone; PlanningFragment looks it up among its day keys.
     */
    public static String getCurrentDayCode() {
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        dayFormat.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
        return dayFormat.format(new Date());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioXdevelInterface) {
            host = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioXdevelInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment acts as the radio tab.
        tabId = getArguments() != null ? getArguments().getInt(ARG_TAB_ID) : MainActivity.radioTabId;
        // Only the radio tab replaces MyBass.instance, so a video tab never takes over the shared
        // engine or its callbacks.
        if (tabId == MainActivity.radioTabId) {
            MyBass.instance = new MyBass(this, requireContext().getApplicationContext(), MainActivity.mediaSession);
            MyBass.instance.initBass();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_play, container, false);
        backgroundImageView = rootView.findViewById(R.id.play_background_imageview);
        logoTagView = rootView.findViewById(R.id.logo_radio);
        coverImageView = rootView.findViewById(R.id.play_cover_imageview);
        titleTextView = rootView.findViewById(R.id.play_title_textview);
        artistTextView = rootView.findViewById(R.id.play_artist_textview);
        bufferingProgressBar = rootView.findViewById(R.id.play_buffering_progressbar);
        playButton = rootView.findViewById(R.id.play_playpause_button);
        prevButton = rootView.findViewById(R.id.play_prev_button);
        nextButton = rootView.findViewById(R.id.play_next_button);
        favoriteButton = rootView.findViewById(R.id.play_favorite_button);
        videoVolumeButton = rootView.findViewById(R.id.play_video_volume_button);
        channelsButton = rootView.findViewById(R.id.play_channels_button);
        volumeLayout = rootView.findViewById(R.id.play_volume_layout);
        volumeSeekBar = rootView.findViewById(R.id.play_volume_seek_bar);
        videoLayout = rootView.findViewById(R.id.play_video_layout);
        videoView = rootView.findViewById(R.id.play_videoview);
        fullscreenLayout = rootView.findViewById(R.id.fullscreen_layout);
        logoSize = getResources().getDimensionPixelSize(R.dimen.play_logo_size);

        titleTextView.setTextColor(MainActivity.textColor);
        artistTextView.setTextColor(MainActivity.textColor);
        playButton.setOnClickListener(v -> togglePlayPause(true));
        prevButton.setOnClickListener(v -> skip(-1));
        nextButton.setOnClickListener(v -> skip(1));
        favoriteButton.setOnClickListener(v -> toggleFavorite(true));
        rootView.findViewById(R.id.play_volume_button).setOnClickListener(v -> showVolumeControl(Boolean.TRUE));
        videoVolumeButton.setOnClickListener(v -> onMuteClick());
        channelsButton.setOnClickListener(this::showChannelPicker);
        rootView.findViewById(R.id.play_fullscreen_button).setOnClickListener(v -> enterFullScreen());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setVolume(progress);
                    showVolumeControl(Boolean.FALSE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        videoView.setOnCompletionListener(mp -> stopVideo());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioResult radioResult = RadioTelveniaApplication.getRadioResult();
        updateVideoVolumeIcon();
        // Other tabs hide the channel controls and return early, skipping the audio branches and
        // updatePlayButton.
        if (tabId != MainActivity.radioTabId) {
            // the TV tab plays the first video channel
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            channelsButton.setVisibility(View.GONE);
            if (!radioResult.getVideoLiveItems().isEmpty()) {
                RadioView videoItem = radioResult.getVideoLiveItems().get(0);
                videoUrl = videoItem.streamUrl;
                titleTextView.setText(videoItem.viewTitle);
                artistTextView.setText(videoItem.getClaim());
                coverImageView.setImageBitmap(videoItem.getRadioCoverBitmap());
            }
            return;
        }
        // Three cases: an episode is loaded (configStore set), a live channel was already chosen,
        // or nothing yet, in which case the configured default item is used.
        if (hasActiveChannel()) {
            // (re)created to play the chosen podcast episode
            MyBass.instance.setUrlStream(RadioTelveniaApplication.configStore.media);
            // Recreated while the episode still plays: only the texts and logo are restored,
            // without restarting the stream.
            if (MyBass.isChannelStopped()) {
                playPodcast();
            } else {
                refreshTitleTexts();
                rotateLogo(songCoverBitmap, false);
            }
        } else if (currentChannel != null) {
            MyBass.instance.setUrlStream(currentChannel.streamUrl);
            showChannelInfo();
            // A video channel is only shown here, not started; the play button starts it through
            // onVideoPlayPauseClick.
            if (currentChannel.viewType.equals("VideoLive")) {
                prepareVideo(currentChannel.streamUrl);
            } else if (!MyBass.isChannelStopped()) {
                updateStreamInfo();
            }
        } else {
            RadioView item = radioResult.getDefaultMediaItem();
            if (item != null) {
                // With autoplay off the default item is selected and its URL set, but nothing
                // plays until the user presses play.
                if (host.isAutoPlay()) {
                    startChannel(item);
                } else {
                    setChannel(item);
                    MyBass.instance.setUrlStream(item.streamUrl);
                    if (item.viewType.equals("VideoLive")) {
                        prepareVideo(item.streamUrl);
                    }
                }
            }
        }
        updatePlayButton();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    // ---- channels ----

    public RadioView getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Clearing configStore and the podcast list first makes hasActiveChannel false, so skip,
     * play/pause and metadata handling treat the new item as a live channel.
     */
    public void startChannel(RadioView view) {
        RadioTelveniaApplication.configStore = null;
        PodcastDetailsFragment.podcastList = null;
        setChannel(view);
        if (view.viewType.equals("VideoLive")) {
            playVideo(view.streamUrl);
        } else {
            stopVideo();
            // The old stream is stopped before the URL changes, and isPlaybackEnabled is set as a
            // user press would set it.
            BASS.BASS_ChannelStop(getBassChannel());
            MyBass.isPlaybackEnabled = true;
            MyBass.isNotificationShown = true;
            // The spinner stays until showPlaying, showLoading or showStopped hides it.
            setBuffering(true);
            MyBass.instance.setUrlStream(view.streamUrl);
            MyBass.instance.playFromStart();
        }
    }

    /**
     * Clears song and song cover so the channel logo and default texts show until metadata
     * arrives. defaultArtist gets the channel title and defaultTitle its claim; refreshTitleTexts
     * puts defaultArtist in the title view and defaultTitle in the artist view.
     */
    private void setChannel(RadioView view) {
        currentChannel = view;
        currentChannelTitle = view.viewTitle;
        defaultArtist = view.viewTitle;
        defaultTitle = view.getClaim();
        currentSong = null;
        songCoverBitmap = null;
        radioCoverBitmap = view.getRadioCoverBitmap();
        RadioResult.saveLastMediaLiveItem(view);
        showChannelInfo();
    }

    /**
     * Needs currentChannel set. Uses the app's default audio cover when the channel has none;
     * clearing the logo tag makes rotateLogo redraw even when the target is the same.
     */
    private void showChannelInfo() {
        defaultLogo = radioCoverBitmap != null ? radioCoverBitmap : RadioTelveniaApplication.getRadioResult().getDefaultAudioCoverBitmap();
        defaultBackground = currentChannel.getRadioBgBitmap();
        refreshTitleTexts();
        logoTagView.setTag(null);
        rotateLogo(songCoverBitmap, false);
    }

    /**
     * Moves through the audio channel list with wrap-around, e.g. 4 channels at index 3 going
     * forward give (3+1+4)%4 = 0, at index 0 going back (0-1+4)%4 = 3. A current channel not in
     * the list gives index -1, so next lands on 0 and previous on 2. A 1.5 s lock drops repeated
     * presses, and lists of fewer than two channels are ignored.
     */
    public void skipChannel(int direction) {
        ArrayList<RadioView> channels = RadioTelveniaApplication.getRadioResult().getAudioLiveItems();
        if (skipLocked || channels.size() < 2) {
            return;
        }
        skipLocked = true;
        handler.postDelayed(() -> skipLocked = false, 1500);
        int index = channels.indexOf(currentChannel);
        startChannel(channels.get((index + direction + channels.size()) % channels.size()));
    }

    /**
     * Each menu item's id is its index in items, which the click handler uses to find the channel;
     * the radio tab is selected before the channel starts.
     */
    public void showChannelPicker(View anchor) {
        final ArrayList<RadioView> items = RadioTelveniaApplication.getRadioResult().getAudioOrVideoLiveItems();
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        for (int i = 0; i < items.size(); i++) {
            popupMenu.getMenu().add(0, i, i, items.get(i).viewTitle);
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            host.selectTab(MainActivity.radioTabId);
            startChannel(items.get(menuItem.getItemId()));
            return true;
        });
        popupMenu.show();
    }

    // prev/next buttons: podcast position when an episode is loaded, else channel
    private void skip(int direction) {
        if (hasActiveChannel()) {
            // For an episode, previous goes through restartOrPrevious and next moves one episode
            // forward.
            if (direction < 0) {
                restartOrPrevious();
            } else {
                skipPodcastPosition(direction);
            }
        } else {
            skipChannel(direction);
        }
    }

    // ---- podcasts ----

    private void playPodcast() {
        updatePodcastInfo();
        MyBass.isPlaybackEnabled = true;
        MyBass.isNotificationShown = true;
        setBuffering(true);
        MyBass.instance.setUrlStream(RadioTelveniaApplication.configStore.media);
        MyBass.instance.playFromStart();
    }

    /**
     * Wraps around the episode list like skipChannel: with 5 episodes at index 0, direction -1
     * gives (0-1+5)%5 = 4. onPodcastEnded passes the engine's exit code in as the direction. A 1.5
     * s seekLock drops repeated calls, and nothing happens without an episode list.
     */
    public void skipPodcastPosition(int direction) {
        if (seekLocked || PodcastDetailsFragment.podcastList == null) {
            return;
        }
        seekLocked = true;
        handler.postDelayed(() -> seekLocked = false, 1500);
        int size = PodcastDetailsFragment.podcastList.size();
        PodcastDetailsFragment.position = (PodcastDetailsFragment.podcastList.indexOf(RadioTelveniaApplication.configStore) + direction + size) % size;
        RadioTelveniaApplication.configStore = PodcastDetailsFragment.podcastList.get(PodcastDetailsFragment.position);
        MyBass.instance.stop();
        playPodcast();
    }

    /**
     * When stopped, or under 2 s into playback, previous goes to the prior episode; later it seeks
     * to byte 0 and restarts the episode. Example: at 1.5 s the prior episode starts, at 30 s the
     * current one restarts.
     */
    public void restartOrPrevious() {
        int channel = getBassChannel();
        if (BASS.BASS_ChannelIsActive(channel) == BASS.BASS_ACTIVE_STOPPED
                || BASS.BASS_ChannelBytes2Seconds(channel, BASS.BASS_ChannelGetPosition(channel, BASS.BASS_POS_BYTE)) < 2.0) {
            skipPodcastPosition(-1);
        } else {
            BASS.BASS_ChannelSetPosition(channel, 0, BASS.BASS_POS_BYTE);
        }
    }

    public void openPodcastList() {
        host.selectTab(MainActivity.podcastTabId);
    }

    // ---- play state ----

    public void togglePlayPause(Boolean fromUser) {
        if (videoMode || tabId != MainActivity.radioTabId) {
            onVideoPlayPauseClick();
            return;
        }
        if (channelChangePending) {
            return;
        }
        if (MyBass.isChannelStopped()) {
            if (fromUser) {
                MyBass.isPlaybackEnabled = true;
            }
            MyBass.isNotificationShown = true;
            setBuffering(true);
            MyBass.instance.playFromStart();
        } else {
            if (fromUser) {
                MyBass.isPlaybackEnabled = false;
            }
            if (hasActiveChannel()) {
                MyBass.instance.pause();
            } else {
                MyBass.instance.stop();
            }
        }
    }

    private void updatePlayButton() {
        // Video mode reads the VideoView state; otherwise the audio engine's.
        boolean playing = videoMode ? videoView.isPlaying() : !MyBass.isChannelStopped();
        playButton.setImageResource(playing ? R.drawable.ic_if_notification_pause : R.drawable.ic_if_notification_play);
    }

    @Override
    public void showPlaying() {
        // Engine callbacks post to the main handler because they change views; the host checks
        // cover callbacks that arrive after detach.
        handler.post(() -> {
            MyBass.isNotificationShown = false;
            bufferingProgressBar.setVisibility(View.GONE);
            updatePlayButton();
            if (host != null) {
                // Level meter updates start here and stop in showPaused.
                host.startMeterUpdates();
            }
            MyBass.instance.showNotification();
        });
    }

    @Override
    public void showLoading() {
        handler.post(() -> {
            MyBass.isNotificationShown = false;
            bufferingProgressBar.setVisibility(View.GONE);
            updatePlayButton();
        });
    }

    @Override
    public void showPaused() {
        handler.post(() -> {
            updatePlayButton();
            if (host != null) {
                host.stopMeterUpdates();
            }
        });
    }

    @Override
    public void showStopped() {
        handler.post(() -> {
            playbackStopped = true;
            MyBass.isNotificationShown = false;
            // During a pending channel change the spinner stays on, so the stop of the old stream
            // does not look idle.
            bufferingProgressBar.setVisibility(channelChangePending ? View.VISIBLE : View.GONE);
            updatePlayButton();
            MyBass.instance.showNotification();
        });
    }

    @Override
    public void setBuffering(Boolean status) {
        handler.post(() -> bufferingProgressBar.setVisibility(status ? View.VISIBLE : View.GONE));
    }

    @Override
    public void showErrorMessage(String mess) {
        handler.post(() -> Toast.makeText(RadioTelveniaApplication.getAppContext(), mess, Toast.LENGTH_LONG).show());
    }

    @Override
    public void resumeAfterFocus() {
        // Regaining focus toggles as a non-user action, so isPlaybackEnabled is not changed.
        handler.post(() -> togglePlayPause(false));
    }

    @Override
    public void onPodcastEnded(int exitCode, boolean fromStream) {
        handler.post(() -> skipPodcastPosition(exitCode));
    }

    @Override
    public void setUiMode(int mode) {
        // the phone player has a single layout for every mode
    }

    // ---- titles and covers ----

    @Override
    public void updatePodcastInfo() {
        handler.post(() -> {
            Podcast podcast = RadioTelveniaApplication.configStore;
            if (podcast == null) {
                return;
            }
            currentChannelTitle = podcast.categoryName;
            // An empty category name falls back to the localized podcast string for the artist
            // line.
            defaultArtist = podcast.categoryName.equals("") ? RadioTelveniaApplication.getAppContext().getString(R.string.podcast) : podcast.categoryName;
            defaultTitle = podcast.title;
            Song song = Song.SongBuilder.create(defaultArtist, podcast.title).setCoverUrl(podcast.image).build();
            // Only a song not equal to currentSong triggers a redraw and a cover download.
            if (!song.equals(currentSong)) {
                currentSong = song;
                refreshTitleTexts();
                loadSongCover(song);
            }
        });
    }

    @Override
    public void updateStreamInfo() {
        handler.post(() -> {
            // Stream metadata is ignored while an episode is loaded.
            if (currentChannel == null || hasActiveChannel()) {
                return;
            }
            // A non-empty provider URL takes priority over stream tags and over the
            // metadataEnabled flag.
            if (!currentChannel.metadataProvider.equals("")) {
                startMetadataMonitoring();
                return;
            }
            if (!currentChannel.metadataEnabled) {
                return;
            }
            String artist = null;
            String title = null;
            Object meta = BASS.BASS_ChannelGetTags(getBassChannel(), BASS.BASS_TAG_META);
            Object oggMeta = BASS.BASS_ChannelGetTags(getBassChannel(), BASS.BASS_TAG_OGG);
            Object hlsMeta = BASS.BASS_ChannelGetTags(getBassChannel(), 81920);
            // The title sits between StreamTitle=' (13 characters, hence +13) and the next "';",
            // e.g. StreamTitle='Artist - Song'; gives "Artist - Song". It is split once on " - ",
            // or on every "~" when one is present; without a second part nothing is taken from
            // this tag.
            if (meta != null && ((String) meta).contains("StreamTitle='")) {
                String tags = (String) meta;
                int start = tags.indexOf("StreamTitle='") + 13;
                int end = tags.indexOf("';", start);
                String streamTitle = end >= 0 ? tags.substring(start, end) : tags.substring(start);
                String[] parts = streamTitle.contains("~") ? streamTitle.split("~") : streamTitle.split(" - ", 2);
                if (parts.length > 1) {
                    artist = parts[0];
                    title = parts[1];
                }
            } else if (oggMeta != null) {
                // Entries are matched by prefix ignoring case; when a key repeats, the last one
                // wins.
                for (String s : (String[]) oggMeta) {
                    if (s.regionMatches(true, 0, "artist=", 0, 7)) {
                        artist = s.substring(7);
                    } else if (s.regionMatches(true, 0, "title=", 0, 6)) {
                        title = s.substring(6);
                    }
                }
            } else if (hlsMeta != null && ((String) hlsMeta).indexOf(',') > 0) {
                title = ((String) hlsMeta).substring(((String) hlsMeta).indexOf(',') + 1);
            }
            if (artist == null && title == null) {
                return;
            }
            // A missing half falls back to the channel defaults; found halves pass through
            // TextCleaner.
            Song song = Song.SongBuilder.create(artist != null ? TextCleaner.clean(artist) : defaultArtist,
                    title != null ? TextCleaner.clean(title) : defaultTitle).build();
            if (!song.equals(currentSong)) {
                applySong(song);
            }
        });
    }

    /**
     * The loop posts a request at once, then every 15 s while the fragment is added, the current
     * channel has a provider URL and the engine reports playing. An interrupted sleep is only
     * logged before the condition is checked.
     */
    private void startMetadataMonitoring() {
        if (metadataPolling) {
            return;
        }
        metadataPolling = true;
        new Thread(() -> {
            do {
                handler.post(this::fetchMetadataProvider);
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString());
                }
            } while (isAdded() && currentChannel != null && !currentChannel.metadataProvider.equals("")
                    && BASS.BASS_ChannelIsActive(getBassChannel()) == BASS.BASS_ACTIVE_PLAYING);
            metadataPolling = false;
        }).start();
    }

    private void fetchMetadataProvider() {
        // The channel is captured when the request is sent, so a late reply for a channel that was
        // switched away from is dropped.
        final RadioView channel = currentChannel;
        RadioTelveniaApplication.sendJsonRequest(channel.metadataProvider, response -> {
            try {
                Song song = Song.fromJsonFlag(response, true);
                if (song != null && channel == currentChannel && !song.equals(currentSong)) {
                    applySong(song);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }, error -> Log.e(TAG, error.toString()));
    }

    // shows a new song; without a cover url its info (cover, album) is looked up first
    private void applySong(final Song song) {
        currentSong = song;
        refreshTitleTexts();
        MyBass.instance.showNotification();
        if (!song.coverUrl.equals("")) {
            loadSongCover(song);
            return;
        }
        // The lookup uses the channel's station id; the reply replaces currentSong only if the
        // song that started the lookup is still current, by reference.
        String url = Localization.buildSongInfoUrl(song.artist, song.title, currentChannel.inondaStationId);
        RadioTelveniaApplication.sendJsonRequest(url, response -> {
            try {
                Song songInfo = Song.fromJsonFlag(response, false);
                if (songInfo != null && song == currentSong) {
                    currentSong = songInfo;
                    refreshTitleTexts();
                    loadSongCover(songInfo);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }, error -> Log.e(TAG, error.toString()));
    }

    /**
     * An empty cover URL yields null, which rotateLogo shows as the station logo. The result is
     * posted back and dropped if another song became current meanwhile; the second rotateLogo
     * argument is true only for "bgOnair" channels.
     */
    private void loadSongCover(final Song song) {
        new Thread(() -> {
            playbackLock.lock();
            try {
                final Bitmap bitmap = song.coverUrl.equals("") ? null : AppUtils.loadBitmap(song.coverUrl);
                handler.post(() -> {
                    if (song == currentSong) {
                        loadCoverImage(bitmap);
                        rotateLogo(bitmap, currentChannel != null && currentChannel.layoutType.equals("bgOnair"));
                    }
                });
            } finally {
                playbackLock.unlock();
            }
        }).start();
    }

    // the cover of the playing song (null = station logo) for the notification and the media session
    void loadCoverImage(Bitmap bitmap) {
        // Reference comparison avoids refreshing the notification when the same bitmap is set
        // again.
        if (songCoverBitmap != bitmap) {
            songCoverBitmap = bitmap;
            MyBass.instance.showNotification();
        }
    }

    private void rotateLogo(Bitmap bitmap, Boolean isCached) {
        // The view's tag records what is shown: the bitmap, or the marker string for the station
        // logo; an equal tag means nothing to redraw.
        Object tag = bitmap != null ? bitmap : "radioLogoTag";
        if (tag.equals(logoTagView.getTag())) {
            return;
        }
        Animation rotateLogoAnimation = AnimationUtils.loadAnimation(RadioTelveniaApplication.getAppContext(), R.anim.rotate_logo);
        RotateLogoAnimationListener listener = new RotateLogoAnimationListener(this, bitmap, isCached, rotateLogoAnimation);
        // A visible logo changes through the rotate animation with the listener attached;
        // otherwise the listener's work runs at once through RotateLogoRunnable.
        if (logoTagView.isShown()) {
            rotateLogoAnimation.setAnimationListener(listener);
            logoTagView.startAnimation(rotateLogoAnimation);
        } else {
            new RotateLogoRunnable(listener).run();
        }
    }

    void refreshTitleTexts() {
        // The video tab's texts are set once in onViewCreated, so this does nothing there.
        if (tabId != MainActivity.radioTabId) {
            return;
        }
        titleTextView.setText(currentSong != null ? currentSong.title : defaultArtist);
        artistTextView.setText(currentSong != null ? currentSong.artist : defaultTitle);
        // Skip buttons show for episodes or when there is more than one audio channel; INVISIBLE
        // keeps their layout space.
        boolean skipVisible = hasActiveChannel() || RadioTelveniaApplication.getRadioResult().getAudioLiveItems().size() > 1;
        prevButton.setVisibility(skipVisible ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(skipVisible ? View.VISIBLE : View.INVISIBLE);
        channelsButton.setVisibility(RadioTelveniaApplication.getRadioResult().getAudioOrVideoLiveItems().size() > 1 ? View.VISIBLE : View.GONE);
        updateFavoriteIcon();
    }

    // ---- favourites and volume ----

    public void updateFavoriteIcon() {
        // Hidden for episodes or when favourites are disabled in the configuration.
        favoriteButton.setVisibility(!hasActiveChannel() && RadioTelveniaApplication.getRadioResult().isFavoriteEnabled() ? View.VISIBLE : View.INVISIBLE);
        favoriteButton.setImageResource(currentSong != null && currentSong.isFavorite() ? R.drawable.ic_ms_heart_filled : R.drawable.ic_ms_heart);
    }

    public void toggleFavorite(boolean showMessage) {
        if (currentSong == null) {
            return;
        }
        Context context = RadioTelveniaApplication.getAppContext();
        // The direction is decided before the change; the toast only shows when the store reports
        // that something changed.
        boolean added = !currentSong.isFavorite();
        boolean changed = added ? currentSong.addToFavorites(context) : currentSong.removeFromFavorites(context);
        updateFavoriteIcon();
        if (host != null) {
            host.refreshFavorites();
        }
        MyBass.instance.showNotification();
        if (showMessage && changed) {
            Toast.makeText(context, added ? R.string.favorite_added_msg : R.string.favorite_removed_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: at volume 7 a click saves 7 and sets 0, and the next click restores 7. If the
     * volume is already 0 and nothing was saved, MyBass.defaultStreamVolume is used.
     */
    public void onMuteClick() {
        int volume = MyBass.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume > 0) {
            volumeBeforeMute = volume;
            setVolume(0);
        } else {
            setVolume(volumeBeforeMute != null ? volumeBeforeMute : MyBass.defaultStreamVolume);
        }
    }

    /**
     * Flag 0 shows no system volume UI. The engine, activity and seek bar copies are kept in step;
     * the seek bar listener ignores non-user changes, so setProgress does not loop back. Requires
     * an attached host.
     */
    private void setVolume(int volume) {
        MyBass.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        MyBass.currentVolume = volume;
        MainActivity.currentVolume = volume;
        volumeSeekBar.setProgress(volume);
        updateVideoVolumeIcon();
        host.getActivity().updateVolumeIcons();
    }

    /**
     * TRUE from the volume button closes an open control; FALSE from the seek bar keeps it open
     * and restarts the 3 s hide timer.
     */
    public void showVolumeControl(Boolean toggle) {
        volumeSeekBar.setMax(MainActivity.maxVolume);
        volumeSeekBar.setProgress(MainActivity.currentVolume);
        handler.removeCallbacks(hideVolumeTask);
        if (toggle && volumeLayout.getVisibility() == View.VISIBLE) {
            volumeLayout.setVisibility(View.GONE);
            return;
        }
        volumeLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(hideVolumeTask, 3000);
    }

    public void updateVideoVolumeIcon() {
        // An unknown (null) volume is shown as audible.
        videoVolumeButton.setImageResource(MainActivity.currentVolume == null || MainActivity.currentVolume > 0 ? R.drawable.ic_volume_3_24dp : R.drawable.ic_volume_0_24dp);
    }

    // ---- banner ----

    public void resizeLogoForBanner(int bannerHeight) {
        // Example: a 200 px logo with a 50 px banner becomes 150 by 150 px.
        ViewGroup.LayoutParams params = logoTagView.getLayoutParams();
        params.width = logoSize - bannerHeight;
        params.height = logoSize - bannerHeight;
        logoTagView.setLayoutParams(params);
    }

    public void onBannerShown() {
        resizeLogoForBanner(MainActivity.bannerImageHeight);
    }

    // ---- video mode ----

    public void setVideoModeFlag(boolean enabled) {
        videoMode = enabled;
    }

    public boolean isVideoModeEnabled() {
        return videoMode;
    }

    // shows the video channel without starting it
    private void prepareVideo(String url) {
        // Setting videoMode routes the play button to the VideoView even before playback starts.
        videoUrl = url;
        videoMode = true;
        showVideoLayout(true);
    }

    private void playVideo(String url) {
        // The audio engine is stopped so audio and video never play together.
        MyBass.instance.stop();
        prepareVideo(url);
        videoPaused = false;
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        updatePlayButton();
    }

    private void showVideoLayout(boolean visible) {
        videoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        logoTagView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    public boolean isVideoPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Playing pauses, paused resumes, otherwise the stored URL starts; with no URL nothing
     * happens.
     */
    public void onVideoPlayPauseClick() {
        if (videoView.isPlaying()) {
            pausePlayer();
        } else if (videoPaused) {
            resumeVideo();
        } else if (videoUrl != null) {
            playVideo(videoUrl);
        }
    }

    public void pausePlayer() {
        videoView.pause();
        videoPaused = true;
        updatePlayButton();
    }

    public void resumeVideo() {
        if (videoPaused) {
            videoView.start();
            videoPaused = false;
            updatePlayButton();
        }
    }

    /**
     * Runs on video completion and when an audio channel starts: leaves video mode, restores the
     * normal video size and shows the logo again.
     */
    public void stopVideo() {
        videoView.stopPlayback();
        videoPaused = false;
        videoMode = false;
        exitFullScreen();
        showVideoLayout(false);
        updatePlayButton();
    }

    private void enterFullScreen() {
        fullscreenLayout.setVisibility(View.VISIBLE);
        // Full screen makes the video layout fill its parent; exitFullScreen restores the height
        // from play_video_height.
        videoLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void exitFullScreen() {
        fullscreenLayout.setVisibility(View.GONE);
        videoLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.play_video_height)));
    }
}
