/*
 * Drives the podcast screens of MainActivity's menu tab as a user would, by tapping labels and the
 * back button, and checks the exact texts each screen shows once the test server's feed files
 * answer. open taps a label and returns the fragment the menu tab then shows, and its view is
 * passed to the next open. categories and episodes build the lists of texts those screens are
 * expected to show. Tests reshape the feeds with server.edit, often through only, to reach
 * branches such as a list holding a single category, and ScreensTestBase drops these edits after
 * each test. Some tests also empty static caches or move the shadow clock forward, so that lists
 * fetched by earlier tests are not reused.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.PodcastAdapter;
import app.radio.model.Podcast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The podcast screens of the menu tab: main categories, categories and episode lists from the stand-in's feeds. */
public class PodcastScreensTest extends ScreensTestBase {

    /**
     * Taps the label under from, then waits up to 10 s for the menu tab's anchor to show a resumed
     * screen of the given class, and fails otherwise.
     */
    static <T extends Fragment> T open(MainActivity main, View from, String label, Class<T> screen) throws InterruptedException {
        tap(from, label);
        return awaitShown(() -> menu(main), screen);
    }

    /**
     * Returns the view only once DashboardFragment2 is resumed in the menu tab, so tests call it
     * again after going back to the dashboard.
     */
    static View dashboard(MainActivity main) throws InterruptedException {
        return awaitShown(() -> menu(main), DashboardFragment2.class).getView();
    }

    /** Waits for a screen to show exactly these texts (its rows come with the server's answer). */
    static void shows(Fragment screen, String... texts) throws InterruptedException {
        List<String> expected = Arrays.asList(texts);
        // This is list equality, so order and count both matter, and a stray or missing row fails
        // once the 10 s wait runs out.
        assertTrue(expected + " not in " + texts(screen.getView()), await(() -> texts(screen.getView()).equals(expected), 10000));
    }

    /** Category rows as the stand-in's feeds describe them. */
    static String[] categories(String... names) {
        List<String> rows = new ArrayList<>();
        for (String name : names) {
            // Each category gives two rows, its name and then its description: categories("A",
            // "B") gives A, All the episodes of A, B, All the episodes of B.
            rows.addAll(Arrays.asList(name, "All the episodes of " + name));
        }
        return rows.toArray(new String[0]);
    }

    /** An episode list: the category's title, then each episode's title and short description. */
    static String[] episodes(String category, int count) {
        // The title row comes first, then two rows per episode numbered from 1: episodes("Drive
        // Time", 2) gives Drive Time, Drive Time #1, Episode 1 of Drive Time, Drive Time #2,
        // Episode 2 of Drive Time.
        List<String> rows = new ArrayList<>(Arrays.asList(category));
        for (int i = 1; i <= count; i++) {
            rows.addAll(Arrays.asList(category + " #" + i, "Episode " + i + " of " + category));
        }
        return rows.toArray(new String[0]);
    }

    /** The feed keeping, at each level of the path, only the named entry. */
    static UnaryOperator<String> only(String... path) {
        // Each name in path filters one nesting level, so only("items", "Shows", "Drive Time")
        // leaves items alone at the top, Shows alone inside it and Drive Time alone inside that.
        return text -> {
            try {
                JSONObject json = new JSONObject(text);
                JSONObject level = json;
                for (String keep : path) {
                    // Removing through the key iterator drops every sibling of keep at this level
                    // while the loop walks the keys.
                    for (Iterator<String> keys = level.keys(); keys.hasNext(); ) {
                        if (!keys.next().equals(keep)) {
                            keys.remove();
                        }
                    }
                    // Steps into the kept entry so the next name filters its keys, while the entry
                    // named last is kept whole.
                    level = level.optJSONObject(keep);
                }
                return json.toString();
            } catch (JSONException e) {
                // JSONException is checked and cannot leave a UnaryOperator, so it is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        };
    }

    @Test
    public void podcastButtonListsMainCategoriesThenTheirCategoriesThenEpisodes() throws Exception {
        MainActivity main = startMain();
        // The path runs from the dashboard's Podcast button to the main categories, then the Shows
        // categories, then the Drive Time episode list.
        PodcastFragment podcasts = open(main, dashboard(main), "Podcast", PodcastFragment.class);
        shows(podcasts, "Shows", "Talks");
        PodcastCategoryFragment4 shows = open(main, podcasts.getView(), "Shows", PodcastCategoryFragment4.class);
        shows(shows, categories("Good Morning Demo", "Drive Time"));
        // This is asserted right after the pull with no idle, so it holds only if the category
        // screen's listener turns the spinner off before returning.
        assertFalse(pullToRefresh(shows).isRefreshing());
        shows(open(main, shows.getView(), "Drive Time", PodcastListFragment2.class), episodes("Drive Time", 2));
    }

    @Test
    public void feedAndVideoButtonsListTheirCategoriesOpeningTheEpisodes() throws Exception {
        MainActivity main = startMain();
        // On the dashboard, Shows opens a feed's categories directly, with no main category screen
        // before them.
        PodcastCategoryFragment3 feed = open(main, dashboard(main), "Shows", PodcastCategoryFragment3.class);
        shows(feed, categories("Weekly shows", "Specials"));
        shows(open(main, feed.getView(), "Specials", PodcastListFragment2.class), episodes("Specials", 2));
        back(main);
        back(main);
        shows(open(main, dashboard(main), "Interviews", PodcastCategoryFragment3.class), categories("Interviews", "Links"));
        back(main);
        PodcastCategoryFragment2 videos = open(main, dashboard(main), "Video", PodcastCategoryFragment2.class);
        shows(videos, "Live sessions", "Backstage");
        // Only the first text is checked here, and it is the category's name.
        assertEquals("Backstage", texts(open(main, videos.getView(), "Backstage", PodcastListFragment2.class).getView()).get(0));
    }

    @Test
    public void menuFeedCardsListTheirFeedsCategories() throws Exception {
        // layout(0) publishes a config with LayoutType 0, under which the menu tab is expected to
        // show a MenuFragment.
        MainActivity main = startMain(layout(0));
        openTab(main, MainActivity.menuTabId);
        View menu = awaitShown(() -> menu(main), MenuFragment.class).getView();
        PodcastCategoryFragment4 feed = open(main, menu, "Shows", PodcastCategoryFragment4.class);
        shows(feed, categories("Weekly shows", "Specials"));
        assertEquals("Shows", ((TextView) main.findViewById(R.id.main_textview_title)).getText().toString());
        shows(open(main, feed.getView(), "Weekly shows", PodcastListFragment2.class), episodes("Weekly shows", 3));
        back(main);
        back(main);
        shows(open(main, menu, "Interviews", PodcastCategoryFragment4.class), categories("Interviews", "Links"));
    }

    @Test
    public void aListWithOneCategoryOpensItsEpisodesDirectly() throws Exception {
        // Each feed is trimmed to one entry per level: podcasts.json to main category Shows with
        // its Drive Time category, feed1 to Weekly shows, and feed2 to its top-level Links entry.
        server.edit("podcasts.json", only("items", "Shows", "Drive Time"));
        server.edit("feed1.json", only("items", "Weekly shows"));
        server.edit("feed2.json", only("Links"));
        MainActivity main = startMain();
        tap(dashboard(main), "Podcast");
        // With one main category holding one category, the Podcast button skips both category
        // screens.
        shows(awaitShown(() -> menu(main), PodcastListFragment2.class), episodes("Drive Time", 2));
        back(main);

        tap(dashboard(main), "Shows");
        // A one-category feed opens PodcastListFragment, not the PodcastListFragment2 reached by
        // the Podcast path.
        PodcastListFragment episodes = awaitShown(() -> menu(main), PodcastListFragment.class);
        shows(episodes, episodes("Weekly shows", 3));
        shows(open(main, episodes.getView(), "Weekly shows #2", PodcastDetailsFragment.class), "Weekly shows #2",
                "Episode 2 of Weekly shows, with guests and music.");
        back(main);
        back(main);

        tap(dashboard(main), "Interviews");
        // A Links episode opens no details screen: the tap starts an activity whose data is the
        // episode's page on the server.
        tap(awaitShown(() -> menu(main), PodcastListFragment.class).getView(), "Links #1");
        assertEquals(server.getBaseUrl() + "/pages/interview-1.html", nextStarted().getDataString());
    }

    /** Taps the dashboard's button, whose list (of one category, late) comes once the app is in the background; back to the app. */
    static MainActivity answeredInBackground(String button, String file, String category) throws Exception {
        // Emptying the static caches makes the tap fetch, so the list comes from the delayed
        // answer and not from an earlier test.
        clearCache(PodcastFragment.class, "categories");
        clearCache(PodcastCategoryFragment2.class, "categoryMap");
        server.edit(file, text -> {
            java.util.concurrent.locks.LockSupport.parkNanos(1_500_000_000L); // answers late
            return only("items", category).apply(text);
        });
        // setupMain, unlike startMain, does not wait for the Application's start.
        awaitInit();
        ActivityController<MainActivity> controller = setupMain(null);
        tap(dashboard(controller.get()), button);
        // The state is saved before stopping, as the host does, so the late answer reaches a
        // screen that has already saved its state.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // 3 s covers the server's 1.5 s delay, so the answer arrives while the activity is
        // stopped.
        idle(3000);
        controller.restart().resume();
        return controller.get();
    }

    @Test
    public void oneMainCategoryAnsweredInTheBackgroundShowsOnReturn() throws Exception {
        MainActivity main = answeredInBackground("Podcast", "podcasts.json", "Shows");
        // With the single main category Shows, the Shows categories screen is expected once the
        // activity resumes.
        shows(awaitShown(() -> menu(main), PodcastCategoryFragment4.class), categories("Good Morning Demo", "Drive Time"));
        // Emptied again so later tests do not get this trimmed list from the cache.
        clearCache(PodcastFragment.class, "categories");
    }

    @Test
    public void oneVideoCategoryAnsweredInTheBackgroundShowsOnReturn() throws Exception {
        MainActivity main = answeredInBackground("Video", "videopodcasts.json", "Backstage");
        assertEquals("Backstage", texts(awaitShown(() -> menu(main), PodcastListFragment2.class).getView()).get(0));
        clearCache(PodcastCategoryFragment2.class, "categoryMap");
    }

    @Test
    public void mainCategoriesAreKeptFiveMinutesAndRefreshedOnPull() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofHours(1)); // past any earlier test's fetch
        MainActivity main = startMain(layout(0));
        openTab(main, MainActivity.menuTabId);
        View menu = awaitShown(() -> menu(main), MenuFragment.class).getView();
        shows(open(main, menu, "Podcast", PodcastFragment.class), "Shows", "Talks");
        // The change comes after the first fetch, so the list kept for five minutes must not show
        // it.
        server.edit("podcasts.json", p -> p.replace("\"Talks\"", "\"Late talks\""));
        back(main);
        PodcastFragment podcasts = open(main, menu, "Podcast", PodcastFragment.class);
        idle(1500);
        shows(podcasts, "Shows", "Talks");
        SwipeRefreshLayout refresh = pullToRefresh(podcasts);
        // The pull fetches anew; in both expected lists the names appear in alphabetical order.
        shows(podcasts, "Late talks", "Shows");
        assertFalse(refresh.isRefreshing());

        server.edit("podcasts.json", p -> p.replace("\"Talks\"", "\"Night talks\""));
        // Six minutes passes the five-minute keep, so opening the screen again fetches without a
        // pull.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        back(main);
        shows(open(main, menu, "Podcast", PodcastFragment.class), "Night talks", "Shows");
    }

    @Test
    public void anErrorKeepsTheListAndAnEmptyAnswerEmptiesIt() throws Exception {
        MainActivity main = startMain();
        PodcastFragment podcasts = open(main, dashboard(main), "Podcast", PodcastFragment.class);
        shows(podcasts, "Shows", "Talks");
        // Returning null makes the feed's answer fail; the list must stay and the spinner must
        // stop.
        server.edit("podcasts.json", p -> null);
        SwipeRefreshLayout refresh = pullToRefresh(podcasts);
        assertTrue(await(() -> !refresh.isRefreshing(), 10000));
        shows(podcasts, "Shows", "Talks");
        // A valid answer with no main categories empties the screen, so shows is called with no
        // texts.
        server.edit("podcasts.json", p -> "{\"items\": {}}");
        pullToRefresh(podcasts);
        shows(podcasts);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void anEpisodeListShowsTheListItIsGivenAndOpensItsRows() throws Exception {
        server.edit("feed1.json", only("items", "Weekly shows"));
        MainActivity main = startMain();
        tap(dashboard(main), "Shows");
        PodcastListFragment list = awaitShown(() -> menu(main), PodcastListFragment.class);
        shows(list, episodes("Weekly shows", 3));
        // Parses the served feed into Podcast items, and subList(2, 3) then keeps only the third
        // episode.
        ArrayList<Podcast> feed = Podcast.parsePodcasts("default", "Weekly shows", fetchJson(server.getBaseUrl() + "/feeds/feed1.json")
                .getJSONObject("items").getJSONArray("Weekly shows"));
        ((PodcastAdapter) ((RecyclerView) list.getView().findViewById(R.id.podcast_list_recycler_view)).getAdapter())
                .updateItems(new ArrayList<>(feed.subList(2, 3)));
        // The title row stays, and only the given episode's two rows follow it.
        shows(list, "Weekly shows", "Weekly shows #3", "Episode 3 of Weekly shows");
        shows(open(main, list.getView(), "Weekly shows #3", PodcastDetailsFragment.class), "Weekly shows #3",
                "Episode 3 of Weekly shows, with guests and music.");
    }
}
