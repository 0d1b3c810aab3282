/*
 * Drives the chart tab of the main activity against a test server whose responses each test can
 * edit. Each test starts the activity, opens the chart tab, taps visible texts, and then checks
 * which fragment the tab's anchor holds, its texts, and its back stack. The charts fetched by one
 * test would otherwise stay in ChartCategoryFragment's static cache. The @Before clears that
 * cache, and the @After drops the server edits, so neither loaded data nor altered responses carry
 * into the next test.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.AppTestBase;
import com.telvenia.radioxdevel.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class ChartScreensTest extends AppTestBase {

    /**
     * Set only by openChartTab and read by chart(), so chart() must not be called before
     * openChartTab.
     */
    private MainActivity main;

    // the charts stay cached in the screen's statics across tests
    @Before
    public void clearChartCache() throws Exception {
        clearCache(ChartCategoryFragment.class, "charts");
    }

    @After
    public void clearEdits() {
        server.clearEdits();
    }

    private View openChartTab() throws InterruptedException {
        main = startMain();
        return openTab(main, MainActivity.chartTabId);
    }

    private androidx.fragment.app.Fragment chart() {
        // Looks up whatever fragment the chart tab's anchor holds at the moment, so it changes
        // after every navigation: call it again instead of keeping an old result.
        return shown(main, MainActivity.chartTabId, R.id.chart_wrapper_anchor);
    }

    @Test
    public void chartTabListsTheChartsAndASongOpensItsDetail() throws Exception {
        View tab = openChartTab();
        awaitText(tab, "Top 10");
        tap(tab, "New entries");
        awaitText(tab, "Cold Water");
        assertTrue(chart() instanceof ChartListFragment);
        assertNotNull("the chart's name heads the list", find(tab, "New entries"));
        assertNull(find(tab, "Summer Lights"));

        tap(tab, "Cold Water");
        assertTrue(page(main) instanceof SongDetailFragment);
        assertTrue(texts(page(main).getView()).containsAll(java.util.Arrays.asList("Cold Water", "Northbound")));
    }

    @Test
    public void chartsAreCachedUntilAPullRefreshesThemAndASingleChartOpensItsList() throws Exception {
        View tab = openChartTab();
        tap(tab, "Top 10");
        // The edit comes after the charts were already loaded, so screens built from the cache
        // must still show the old charts until a pull refresh. The new response holds one chart
        // with one song.
        server.edit("charts.json", text -> "{\"charts\":{\"charts\":[{\"artist\":\"Solo Artist\",\"title\":\"Only Song\"}]}}");
        main.findViewById(R.id.back_imagebutton).performClick();
        // Gives the back navigation time to pop the list before the anchor is checked.
        idle(1000);
        assertTrue("back from the list to the cached charts", chart() instanceof ChartCategoryFragment);
        assertNotNull(find(tab, "New entries"));

        // The refresh fetches the edited response, and with a single chart in it the tab goes
        // straight to that chart's list instead of the category screen.
        pullToRefresh(chart().getView().findViewById(R.id.podcast_category_list_swipe_refresh_layout));
        awaitText(tab, "Only Song");
        assertTrue(chart() instanceof ChartListFragment);
        assertEquals("no heading for the key charts", View.GONE, tab.findViewById(R.id.podcast_list_category_title_layout).getVisibility());
        // The toolbar title becomes the first chart tab name string, not the chart's own heading.
        assertEquals(main.getString(R.string.tab_chart_name_1), title(main));
    }

    @Test
    public void anOpenChartAndTheTabsBackStackOutliveARefreshOfTheTabs() throws Exception {
        View tab = openChartTab();
        tap(tab, "New entries");
        awaitText(tab, "Cold Water");
        openTab(main, MainActivity.menuTabId);
        // Leaving the chart tab first means the refresh happens while the chart list is off
        // screen.
        main.refreshTabs(); // as playing a podcast episode does
        idle(500);
        assertTrue(chart() instanceof ChartListFragment);
        // The child back stack still holds the same 2 entries it had after opening the list, so
        // the refresh did not rebuild the tab from scratch.
        assertEquals(2, main.findFragmentByTab(MainActivity.chartTabId).getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aFailedRequestLeavesTheListEmptyAndStopsTheSpinner() throws Exception {
        // An edit that returns null makes the charts request fail here, before the tab is ever
        // opened.
        server.edit("charts.json", text -> null);
        openChartTab();
        SwipeRefreshLayout swipe = chart().getView().findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        // Polls for up to 10000 ms; the assertion fails if the spinner is still running by then.
        assertTrue(await(() -> !swipe.isRefreshing(), 10000));
        idle(300);
        // A child count of 0 means the adapter received no rows from the failed request.
        assertEquals(0, ((RecyclerView) swipe.findViewById(R.id.podcast_category_list_recycler_view)).getChildCount());
    }
}
