/*
 * Binds MyAndroidAutoMusicService to a MediaBrowserCompat, as a car's media client does, then
 * browses its tree by media id and plays through its session callback. connect resets the player
 * statics, waits for the Application's start, and registers the service's binder with Robolectric
 * so that the browser's bind reaches it. It then waits for the session to report paused, and
 * disconnect undoes the connection after each test. Tests check the titles of browsed items, the
 * current channel, the open stream's URL and the player notification.
 */
package com.telvenia.radioxdevel;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.mumble.nooko.radioreggio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.ui.PlayFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyAndroidAutoMusicService driven as Android Auto does: a MediaBrowser client browses it and plays through its session. */
public class AndroidAutoTest extends AppTestBase {

    /**
     * Created once per test in connect, and callback reads its private session.
     */
    private MyAndroidAutoMusicService service;
    private MediaBrowserCompat browser;

    @Before
    public void connect() throws Exception {
        // Clears the stream and statics a previous test left, since a new process would hold none.
        resetPlayer();
        awaitInit();
        ComponentName name = new ComponentName(app(), MyAndroidAutoMusicService.class);
        service = Robolectric.buildService(MyAndroidAutoMusicService.class).create().get();
        // Robolectric answers a bindService for this component with the binder the service returns
        // here.
        shadowOf(app()).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name)));
        browser = new MediaBrowserCompat(app(), name, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        assertTrue(await(browser::isConnected, 5000));
        assertTrue(awaitState(PlaybackStateCompat.STATE_PAUSED)); // ready: the car shows the first channel
    }

    @After
    public void disconnect() {
        browser.disconnect();
        resetPlayer();
    }

    @Test
    public void browseTreeListsChannelsAndAudioPodcasts() throws Exception {
        List<MediaItem> root = children(browser.getRoot());
        // The root lists two nodes, channels and podcasts, with their titles upper-cased.
        assertEquals(Arrays.asList(app().getString(R.string.play_channels).toUpperCase(), app().getString(R.string.podcast).toUpperCase()), titles(root));
        List<MediaItem> channels = children(root.get(0).getMediaId());
        assertEquals(Arrays.asList("Radio Demo", "Radio Demo Hits"), titles(channels));
        assertTrue(channels.get(0).isPlayable());
        List<MediaItem> series = new ArrayList<>();
        // Subscribes again and again, for up to 10 s, until the podcasts node gives children.
        for (long end = System.currentTimeMillis() + 10000; series.isEmpty() && System.currentTimeMillis() < end; ) {
            series = children(root.get(1).getMediaId()); // the podcasts load once the root is asked for
        }
        assertEquals(Arrays.asList("Shows", "Talks"), titles(series));
        List<MediaItem> categories = children(series.get(1).getMediaId());
        // The Talks main category lists both an audio and a video category.
        assertEquals(Arrays.asList("Interviews", "Podcast Video"), titles(categories));
        assertEquals(Arrays.asList("Interviews #1", "Interviews #2", "Interviews #3"), titles(children(categories.get(0).getMediaId())));
        assertEquals(0, children(categories.get(1).getMediaId()).size()); // videos are not for the car
    }

    @Test
    public void playFromMediaIdPlaysTheChannelAndSkips() throws Exception {
        // This is the second of the two channels under the channels node.
        MediaItem hits = children("radioxdevel_channels_id").get(1);
        callback().onPlayFromMediaId(hits.getMediaId(), null);
        assertTrue(awaitState(PlaybackStateCompat.STATE_PLAYING));
        assertEquals("Radio Demo Hits", PlayFragment.currentChannel.viewTitle);
        // Waits until the notification shows a song from the list songsOf reads for radio2.
        assertTrue(awaitCarShowsSongOf("radio2"));
        callback().onSkipToNext();
        // With Hits the last of the two channels, skipping next comes back to the first live item,
        // so its stream URL is the one that must play.
        String first = RadioTelveniaApplication.getRadioResult().getAudioLiveItems().get(0).streamUrl;
        assertTrue(await(() -> first.equals(playingStream()), 15000));
        assertEquals("Radio Demo", PlayFragment.currentChannel.viewTitle);
        callback().onPause();
        assertTrue(awaitState(PlaybackStateCompat.STATE_PAUSED));
    }

    @Test
    public void playFromMediaIdPlaysThePodcastEpisode() throws Exception {
        children(browser.getRoot()); // the podcasts load once the root is asked for
        List<MediaItem> episodes = new ArrayList<>();
        // Polls for up to 10 s, until the episode list has loaded.
        for (long end = System.currentTimeMillis() + 10000; episodes.isEmpty() && System.currentTimeMillis() < end; ) {
            episodes = children("podcast_category_id~Talks~Interviews");
        }
        // Index 1 is the second episode, Interviews #2.
        callback().onPlayFromMediaId(episodes.get(1).getMediaId(), null);
        assertTrue(awaitState(PlaybackStateCompat.STATE_PLAYING));
        // The episode's title must reach the app's configStore and the notification, and the
        // stream URL must end with its file.
        assertEquals("Interviews #2", RadioTelveniaApplication.configStore.title);
        assertTrue(playerNotification().extras.toString(), await(() -> "Interviews #2".equals(playerNotification().extras.getString(Notification.EXTRA_TITLE)), 5000));
        assertTrue(playingStream().endsWith("/talks-interviews-2.mp3"));
    }

    // ---- helpers ----

    /** The session's callback. Robolectric's MediaController doesn't hand transport controls to the session, so calls go here as its transport controls would. */
    private MediaSessionCompat.Callback callback() throws Exception {
        // Reaches the callback through the service's private mediaSession field and
        // MediaSessionCompat's private mImpl, whose getCallback returns what the session was
        // given.
        Field session = MyAndroidAutoMusicService.class.getDeclaredField("mediaSession");
        session.setAccessible(true);
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Object sessionImpl = impl.get(session.get(service));
        Method getCallback = sessionImpl.getClass().getMethod("getCallback");
        getCallback.setAccessible(true);
        return (MediaSessionCompat.Callback) getCallback.invoke(sessionImpl);
    }

    private List<MediaItem> children(String parentId) throws InterruptedException {
        // Holds the children the browser delivers, so the wait below can poll for them.
        AtomicReference<List<MediaItem>> result = new AtomicReference<>();
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parent, List<MediaItem> children) {
                result.set(children);
            }
        });
        // Fails with the parent id if nothing arrives within 5 s.
        assertTrue(parentId, await(() -> result.get() != null, 5000));
        // Unsubscribing lets a later call for the same id subscribe afresh and receive a new load.
        browser.unsubscribe(parentId);
        return result.get();
    }

    private static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) {
            titles.add(item.getDescription().getTitle().toString());
        }
        return titles;
    }

    private boolean awaitState(int state) throws InterruptedException {
        // A fresh controller on the session's token reads the state the session publishes.
        MediaControllerCompat controller = new MediaControllerCompat(app(), browser.getSessionToken());
        return await(() -> {
            // On each poll, starts any PlayService the app asked for, since Robolectric would only
            // record the start.
            runStartedServices();
            return controller.getPlaybackState() != null && controller.getPlaybackState().getState() == state;
        }, 15000);
    }

    /** Waits for the car's player notification to show a song of the channel's stream. */
    private boolean awaitCarShowsSongOf(String channel) throws Exception {
        List<String> songs = songsOf(channel);
        // Joins the notification's text and title as "artist - title", the form of the lines
        // songsOf reads, and waits up to 20 s.
        return await(() -> playerNotification() != null && songs.contains(playerNotification().extras.getString(Notification.EXTRA_TEXT)
                + " - " + playerNotification().extras.getString(Notification.EXTRA_TITLE)), 20000);
    }
}
