/*
 * Checks the podcast episode screens reached through the menu tab. One test follows a video
 * podcast's list down to a single video in PlayVideoActivity. The other opens an audio episode's
 * details and plays it on the radio tab through the cover. Setup empties the static caches of
 * PodcastFragment and PodcastCategoryFragment2 so each test loads the catalogue afresh, and
 * teardown clears the static episode state that playing leaves behind.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.AppTestBase;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PodcastEpisodeScreensTest extends AppTestBase {

    /**
     * Set by openFromMenu and read by menu(), so openFromMenu runs first.
     */
    private MainActivity main;

    // the podcast screens keep what they loaded in statics across tests
    @Before
    public void clearPodcastCaches() throws Exception {
        clearCache(PodcastFragment.class, "categories");
        clearCache(PodcastCategoryFragment2.class, "categoryMap");
    }

    @After
    public void noEpisodeLeftPlaying() {
        RadioTelveniaApplication.configStore = null;
        PodcastDetailsFragment.podcastList = null;
    }

    /** Taps through the menu tab, from its button, to the given row. */
    private View openFromMenu(String... taps) throws InterruptedException {
        main = startMain();
        View tab = openTab(main, MainActivity.menuTabId);
        // Labels are tapped in order, and each must be on screen when its turn comes.
        for (String text : taps) {
            tap(tab, text);
        }
        return tab;
    }

    private Fragment menu() {
        return shown(main, MainActivity.menuTabId, R.id.menu_wrapper_anchor);
    }

    @Test
    public void aVideoPodcastListsItsVideosAndAVideoPlaysInTheVideoPlayer() throws Exception {
        View tab = openFromMenu("Video", "Live sessions");
        // Live sessions, a video podcast, opens in PodcastListFragment2.
        assertTrue(menu() instanceof PodcastListFragment2);
        awaitText(tab, "Live sessions #2");
        tap(tab, "Live sessions #1");
        // An episode of a video podcast lists its parts.
        assertTrue(menu() instanceof PodcastVideoListFragment);
        assertTrue(texts(tab).containsAll(java.util.Arrays.asList("Live sessions #1 part 1", "Live sessions #1 part 3")));

        tap(tab, "Live sessions #1 part 2");
        Intent video = shadowOf(main).getNextStartedActivity();
        // The part goes to a separate activity through its media extra, which holds the part's
        // stream URL.
        assertEquals(server.getBaseUrl() + "/stream/video/live-sessions-1-2.m3u8", video.getStringExtra("media"));
        // Creating that activity from the same intent must show its video view.
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, video).create().get();
        assertEquals("the video itself plays", View.VISIBLE, player.findViewById(R.id.play_video_videoview).getVisibility());
    }

    @Test
    public void anAudioEpisodeShowsItsDetailsAndItsCoverPlaysItOnTheRadioTab() throws Exception {
        View tab = openFromMenu("Podcast", "Shows", "Good Morning Demo", "Good Morning Demo #2");
        assertTrue(menu() instanceof PodcastDetailsFragment);
        assertNotNull(find(tab, "Episode 2 of Good Morning Demo, with guests and music."));

        // Tapping the cover switches to the radio tab and loads the episode there.
        tab.findViewById(R.id.podcast_details_cover_imageview).performClick();
        assertTrue(await(() -> main.getCurrentTab() == MainActivity.radioTabId, 3000));
        // The episode's title is kept in the application's static configStore.
        assertEquals("Good Morning Demo #2", RadioTelveniaApplication.configStore.title);
        awaitText(main.findFragmentByTab(MainActivity.radioTabId).getView(), "Good Morning Demo #2");
    }
}
