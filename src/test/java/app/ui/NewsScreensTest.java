/*
 * Checks the news screens opened from the menu tab's News button, against feed files that the test
 * server serves and a test can rewrite through server.edit. openNews starts the activity and
 * stores it in main, which menu() reads, so it must run first in each test. The tests follow the
 * path from the category list to one category's articles to an article's page, and also cover a
 * feed with one category and a reply that is not JSON. clearEdits undoes rewrites after each test
 * so none leaks into the next.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mumble.nooko.radioreggio.R;
import app.adapters.NewsAdapter;
import app.radio.model.NewsItem;

import com.telvenia.radioxdevel.AppTestBase;
import com.telvenia.radioxdevel.MainActivity;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NewsScreensTest extends AppTestBase {

    /**
     * Set by openNews, and null until it runs.
     */
    private MainActivity main;

    @After
    public void clearEdits() {
        server.clearEdits();
    }

    /** The menu tab's News button, as the user taps it. */
    private View openNews() throws InterruptedException {
        main = startMain();
        View tab = openTab(main, MainActivity.menuTabId);
        tap(tab, "News");
        return tab;
    }

    private Fragment menu() {
        // The screen on top in the menu tab, found in its wrapper anchor.
        return shown(main, MainActivity.menuTabId, R.id.menu_wrapper_anchor);
    }

    @Test
    public void newsButtonListsTheCategoriesAndAnArticleOpensItsPage() throws Exception {
        View tab = openNews();
        awaitText(tab, "Music");
        assertTrue(menu() instanceof NewsCategoryFragment);
        assertTrue(texts(tab).containsAll(java.util.Arrays.asList("City", "Events")));
        assertEquals("News", title(main));

        tap(tab, "Music");
        awaitText(tab, "Marta Riva on tour this summer");
        assertTrue(menu() instanceof NewsListFragment);
        assertEquals("Music", ((TextView) tab.findViewById(R.id.news_list_category_title_textview)).getText().toString());
        // City's item must be absent, so the list holds only the tapped category's articles.
        assertNull(find(tab, "Traffic news: ring road works"));

        tap(tab, "Marta Riva on tour this summer");
        // Tapping an article opens no screen in the app. It starts an ACTION_VIEW intent for the
        // article's page on the server.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.getBaseUrl() + "/pages/news-2.html", page.getDataString());
    }

    @Test
    public void twoCategoryListsCreatedTogetherShowEachItsOwnItems() throws Exception {
        tap(openNews(), "Music");
        // The open fragment's param1 argument holds the category map, and indexes 0 and 2 select
        // City and Music, as the texts awaited below show.
        java.util.TreeMap categories = (java.util.TreeMap) menu().getArguments().getSerializable("param1");
        NewsListFragment city = NewsListFragment.newInstance(categories, 0, null), music = NewsListFragment.newInstance(categories, 2, null);
        main.showFragment(city);
        // The second list is added directly beside the first, so both load at once, and each must
        // still show only its own category's items.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_anchor_point, music).commit();
        idle(300);
        awaitText(music.getView(), "Marta Riva on tour this summer");
        awaitText(city.getView(), "Traffic news: ring road works");
    }

    @Test
    public void aFeedWithOneCategoryOpensItsListDirectly() throws Exception {
        // Rewrites the feed to one item with only a title and a link, which opens the list at once
        // and hides the category heading.
        server.edit("news.json", text -> "{\"items\":[{\"title\":\"Only headline\",\"link\":\"http://127.0.0.1/only.html\"}]}");
        View tab = openNews();
        awaitText(tab, "Only headline");
        assertTrue(menu() instanceof NewsListFragment);
        assertEquals("no heading for the category News", View.GONE, tab.findViewById(R.id.news_list_category_title_layout).getVisibility());
    }

    @Test
    public void aReplyThatIsNotJsonLeavesNoCategoriesAndStopsTheSpinner() throws Exception {
        // A reply that is not JSON at all.
        server.edit("news.json", text -> "<html>Service unavailable</html>");
        View tab = openNews();
        SwipeRefreshLayout swipe = tab.findViewById(R.id.news_category_list_swipe_refresh_layout);
        // The spinner must stop within 10 seconds even though parsing fails. The idle then lets
        // any late change settle before the screen and the empty list are checked.
        assertTrue(await(() -> !swipe.isRefreshing(), 10000));
        idle(300);
        assertTrue(menu() instanceof NewsCategoryFragment);
        assertEquals(0, ((RecyclerView) swipe.findViewById(R.id.news_category_list_recycler_view)).getChildCount());
    }

    @Test
    public void aNewsListShowsTheListItIsGivenAndOpensItsRows() throws Exception {
        View tab = openNews();
        tap(tab, "Music");
        awaitText(tab, "Marta Riva on tour this summer");
        java.util.ArrayList<NewsItem> update = new java.util.ArrayList<>();
        // A row with only a title and a page URL, whose other fields are empty and whose last
        // field is null.
        update.add(new NewsItem("Ring road reopened", server.getBaseUrl() + "/pages/news-9.html", "", "", "", "", null));
        ((NewsAdapter) ((RecyclerView) tab.findViewById(R.id.news_list_recycler_view)).getAdapter()).updateItems(update);
        // After updateItems the old rows are gone, and tapping the new row opens its own URL.
        tap(tab, "Ring road reopened");
        assertNull(find(tab, "Marta Riva on tour this summer"));
        assertEquals(server.getBaseUrl() + "/pages/news-9.html", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
