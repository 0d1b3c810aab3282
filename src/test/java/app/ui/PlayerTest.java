/*
 * Exercises the radio tab's PlayFragment, which plays live channels through MyBass, and the
 * notification whose actions control it. Each test starts from a reset player with music volume 8
 * and autoplay off, so playback begins only when a test presses play. State is read back from the
 * screen: the play button's icon shows whether it plays, and the title and artist views show what
 * plays. MyBass and the played stream URL then confirm what the UI shows. Notification actions are
 * run by taking the saved intent out of each action and feeding it to NotificationIntentService.
 * The test server can take the live stream offline or delay a reply, to test reconnection, errors
 * and late answers.
 */
package app.ui;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.AppTestBase;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.NotificationIntentService;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.MyBass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import app.radio.model.RadioView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The radio tab's player (PlayFragment on MyBass and the BASS stand-in) and its notification. */
public class PlayerTest extends AppTestBase {

    private MainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        resetPlayer();
        // the user's device: music volume 8, autoplay turned off in the settings (the play button starts the channel)
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        // commit writes synchronously, so the activity started next reads autoplay as off.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(app().getString(R.string.sp_key_settings_autoplay), false).commit();
        // Volume and preference are set before the activity starts, so it starts with them.
        main = startMain();
    }

    @After
    public void stopPlayer() {
        // Resets after each test as well, including failed ones, since @After runs either way.
        resetPlayer();
    }

    // ---- jobs ----

    @Test
    public void playShowsPlayStateAndTheStreamsTitles() throws Exception {
        // Before play, the title shows the first channel's name.
        assertEquals("Radio Demo", text(R.id.play_title_textview));
        assertFalse(playing());
        play();
        assertTrue(awaitSongOf("radio1"));
        // Once a song is shown, the buffering spinner must be hidden.
        assertEquals(View.GONE, view(R.id.play_buffering_progressbar).getVisibility());
        // The notification title mirrors the title view.
        assertEquals(text(R.id.play_title_textview), playerNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(channel(0).streamUrl, playingStream());
    }

    @Test
    public void pauseAndResume() throws Exception {
        play();
        click(R.id.play_playpause_button);
        assertTrue(awaitPlaying(false));
        // Pausing must stop the MyBass channel, not only swap the icon.
        assertTrue(MyBass.isChannelStopped());
        click(R.id.play_playpause_button);
        assertTrue(awaitPlaying(true));
        // Resuming returns to the first channel's stream.
        assertEquals(channel(0).streamUrl, playingStream());
    }

    @Test
    public void nextAndPreviousChannel() throws Exception {
        play();
        click(R.id.play_next_button);
        // awaitChannel checks the stream, the play state and the shown text together.
        assertTrue(awaitChannel(1));
        idle(1600); // the skip lock
        click(R.id.play_prev_button);
        assertTrue(awaitChannel(0));
    }

    @Test
    public void favouriteSongIsFoundInFavourites() throws Exception {
        play();
        assertTrue(awaitSongOf("radio1"));
        String title = text(R.id.play_title_textview);
        click(R.id.play_favorite_button);
        // The filled heart is checked right after the click's idle, without polling.
        assertEquals(R.drawable.ic_ms_heart_filled, icon(R.id.play_favorite_button));
        main.selectTab(MainActivity.userTabId);
        View favourites = main.findFragmentByTab(MainActivity.userTabId).getView();
        // The favourites list in the user tab is polled for up to five seconds, and the failure
        // message lists what it showed.
        assertTrue(texts(favourites).toString(), await(() -> texts(favourites).contains(title), 5000));
    }

    @Test
    public void notificationPlayActionStopsAndRestarts() throws Exception {
        play();
        // The play action toggles: pressed while playing, it stops playback and its title changes
        // to PLAY.
        notificationAction("play");
        assertTrue(awaitPlaying(false));
        assertEquals("PLAY", actionTitle("play"));
        notificationAction("play");
        assertTrue(awaitPlaying(true));
        assertEquals("STOP", actionTitle("play"));
    }

    @Test
    public void notificationNextAndPrevSwitchChannel() throws Exception {
        play();
        notificationAction("next");
        assertTrue(awaitChannel(1));
        idle(1600); // the skip lock
        notificationAction("prev");
        assertTrue(awaitChannel(0));
    }

    @Test
    public void notificationFavouriteAddsTheSong() throws Exception {
        play();
        assertTrue(awaitSongOf("radio1"));
        notificationAction("favorite");
        // currentSong is static on PlayFragment, and the new favourite is expected first in the
        // application's list.
        assertTrue(PlayFragment.currentSong.isFavorite());
        assertEquals(PlayFragment.currentSong.title, RadioTelveniaApplication.getFavoriteSongs().get(0).title);
        // The favourite action now offers removal.
        assertEquals("REMOVE", actionTitle("favorite"));
    }

    @Test
    public void notificationVolumeMutesAndRestores() throws Exception {
        AudioManager audioManager = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        play();
        assertEquals("SILENCE", actionTitle("volume"));
        notificationAction("volume");
        // Muting sets the music stream to 0, and the player's volume button shows the zero-volume
        // icon.
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_0_24dp, icon(R.id.play_video_volume_button));
        assertEquals("VOLUME UP", actionTitle("volume"));
        notificationAction("volume");
        // Restoring brings back 8, the volume set before each test, so this check depends on that
        // setup.
        assertEquals(8, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("SILENCE", actionTitle("volume"));
    }

    @Test
    public void videoChannelPlaysInTheVideoView() throws Exception {
        play();
        click(R.id.play_channels_button);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem video = null;
        // The loop keeps the last item titled Radio Demo TV. With none, video stays null and the
        // listener receives null.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            video = "Radio Demo TV".equals(menu.getMenu().getItem(i).getTitle().toString()) ? menu.getMenu().getItem(i) : video;
        }
        // The popup's click listener is called directly, as a tap on the item would call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(video);
        idle(300);
        assertEquals(View.VISIBLE, view(R.id.play_video_layout).getVisibility());
        // The video view must play the first video live item while the audio channel stays
        // stopped.
        assertEquals(RadioTelveniaApplication.getRadioResult().getVideoLiveItems().get(0).streamUrl,
                shadowOf((VideoView) view(R.id.play_videoview)).getVideoURIString());
        assertTrue(MyBass.isChannelStopped());
        assertEquals("Radio Demo TV", text(R.id.play_title_textview));
    }

    // ---- rules ----

    @Test
    public void reconnectsWhenTheLiveStreamDrops() throws Exception {
        play();
        // The MyBass channel handle before the drop. A different handle later means the player
        // opened the stream again.
        int stream = MyBass.getChannel();
        server.setLiveOffline(true);
        // The finally brings the stream back even if idle throws, so later tests do not start
        // offline.
        try {
            idle(1000);
        } finally {
            server.setLiveOffline(false);
        }
        // Reconnection shows as a different, running channel handle within 20 seconds.
        assertTrue(await(() -> MyBass.getChannel() != stream && !MyBass.isChannelStopped(), 20000));
        assertTrue(playing());
    }

    @Test
    public void songOfTheLeftChannelAnsweredLateIsNotShown() throws Exception {
        AtomicBoolean asked = new AtomicBoolean();
        // Every metadata request is held for 1.5 seconds before the server returns the file
        // unchanged, so the first channel's song arrives after the skip.
        server.edit("metadata.json", text -> {
            asked.set(true);
            LockSupport.parkNanos(1_500_000_000L); // answers late
            return text;
        });
        try {
            play();
            assertTrue(await(asked::get, 5000)); // the song of radio1 is asked for
            // Skips while radio1's song request is still held, and the 3000 ms idle lets the late
            // reply arrive.
            click(R.id.play_next_button);
            idle(3000);
        } finally {
            server.clearEdits();
        }
        // The title must be the second channel's name, meaning the late song for the first channel
        // was not shown.
        assertEquals(channel(1).viewTitle, text(R.id.play_title_textview));
    }

    @Test
    public void podcastEndMovesOnToTheNextEpisode() throws Exception {
        main.selectTab(MainActivity.menuTabId);
        View menu = main.findFragmentByTab(MainActivity.menuTabId).getView();
        // Taps down the menu tab to the second Interviews episode, which starts it in the player.
        for (String label : new String[]{"Podcast", "Talks", "Interviews", "Interviews #2"}) {
            tap(menu, label);
        }
        assertTrue(await(() -> "Interviews #2".equals(text(R.id.play_title_textview)), 5000));
        assertTrue(awaitPlaying(true));
        // When the episode ends, the next one must start by itself, and the 20 seconds leave time
        // for that.
        assertTrue(await(() -> "Interviews #3".equals(text(R.id.play_title_textview)), 20000));
        assertTrue(awaitPlaying(true));
        assertTrue(playingStream().endsWith("/talks-interviews-3.mp3"));
    }

    @Test
    public void unreachableStreamReportsAnError() throws Exception {
        server.setLiveOffline(true);
        try {
            click(R.id.play_playpause_button);
            // Started services are run on each poll so the attempt to play can proceed and report,
            // and the wait ends once any toast appears.
            assertTrue(await(() -> {
                runStartedServices();
                return ShadowToast.getTextOfLatestToast() != null;
            }, 15000));
        } finally {
            server.setLiveOffline(false);
        }
        // The latest toast must contain the offline message, and on failure the assertion message
        // shows the toast's text.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(main.getString(R.string.radio_offline_msg)));
        idle(300);
        // After the error, the button shows play again and the buffering spinner is gone.
        assertFalse(playing());
        assertEquals(View.GONE, view(R.id.play_buffering_progressbar).getVisibility());
    }

    // ---- helpers ----

    private PlayFragment player() {
        // The radio tab's fragment, in whose view every helper below looks up ids.
        return (PlayFragment) main.findFragmentByTab(MainActivity.radioTabId);
    }

    private View view(int id) {
        return player().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int icon(int id) {
        // Reads the resource id the button's drawable was created from, so icon checks are exact
        // resource matches.
        return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) throws InterruptedException {
        view(id).performClick();
        // Each click is followed by 200 ms of idle time so posted work runs before the next check.
        idle(200);
    }

    private boolean playing() {
        // Playing means the play/pause button shows the pause icon, which is read from the UI, not
        // from MyBass.
        return icon(R.id.play_playpause_button) == R.drawable.ic_if_notification_pause;
    }

    /** Waits for the play button to show the state, starting the services the app asks for meanwhile. */
    private boolean awaitPlaying(boolean state) throws InterruptedException {
        return await(() -> {
            runStartedServices();
            return playing() == state;
        }, 15000);
    }

    private void play() throws InterruptedException {
        click(R.id.play_playpause_button);
        assertTrue(awaitPlaying(true));
    }

    /** Waits for the player to show a song of the channel's stream ("artist - title" as in its titles file). */
    private boolean awaitSongOf(String channel) throws IOException, InterruptedException {
        List<String> songs = songsOf(channel);
        // Joins artist and title as the songs list writes them, and polls for up to 20 seconds.
        return await(() -> songs.contains(text(R.id.play_artist_textview) + " - " + text(R.id.play_title_textview)), 20000);
    }

    private static RadioView channel(int index) {
        return RadioTelveniaApplication.getRadioResult().getAudioLiveItems().get(index);
    }

    /** Waits for the live channel's stream to play and the channel to be shown: its name and claim until a song of it comes. */
    private boolean awaitChannel(int index) throws IOException, InterruptedException {
        RadioView channel = channel(index);
        // Channel index 0 matches the titles of radio1, index 1 those of radio2, and so on.
        List<String> shown = new ArrayList<>(songsOf("radio" + (index + 1)));
        // The pair of the channel's claim and name is also accepted, since the artist and title
        // views hold those until a song arrives.
        shown.add(channel.getClaim() + " - " + channel.viewTitle);
        return await(() -> channel.streamUrl.equals(playingStream()) && playing()
                && shown.contains(text(R.id.play_artist_textview) + " - " + text(R.id.play_title_textview)), 15000);
    }

    private Notification.Action action(String name) {
        for (Notification.Action action : playerNotification().actions) {
            // Actions are matched by the action string of their saved intent, the prefix plus the
            // given name, such as play, next, prev, favorite or volume.
            if (shadowOf(action.actionIntent).getSavedIntent().getAction().equals("com.mumble.nooko.radioreggio." + name)) {
                return action;
            }
        }
        // A missing action fails the test with its name.
        throw new AssertionError("no notification action " + name);
    }

    private String actionTitle(String name) {
        return action(name).title.toString();
    }

    /** Taps the notification's action: the system hands its intent to NotificationIntentService. */
    private void notificationAction(String name) throws InterruptedException {
        Intent intent = shadowOf(action(name).actionIntent).getSavedIntent();
        // Builds the service with that intent and handles it at once, then idles so the player and
        // the notification update.
        Robolectric.buildIntentService(NotificationIntentService.class, intent).create().handleIntent();
        idle(300);
    }
}
