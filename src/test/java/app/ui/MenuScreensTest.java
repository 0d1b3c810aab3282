/*
 * Drives the menu tab under each theme layout and checks which screens its buttons open, using the
 * shared base to start the main activity, tap labels and wait for fragments. onAirProgram works
 * out from the Rome clock which program should head the dashboard, and the planning tests reuse
 * it. opensInMenu walks label and screen pairs and returns to the starting fragment after each, so
 * one test can cover many buttons in order. Tests that need another menu pass startMain a function
 * over the configuration text, such as layout(0), to change what the app loads.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;

import org.junit.Test;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The menu tab: the dashboard or card menu that the theme's LayoutType picks, and the screens they open. */
public class MenuScreensTest extends ScreensTestBase {

    /** The program on air now in the stand-in's planning.json (on Rome's clock). */
    static String onAirProgram() {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Europe/Rome"));
        // Day values 6 and 7 are Saturday and Sunday, whose morning and drive-time programs carry
        // the " Weekend" suffix.
        String weekend = now.getDayOfWeek().getValue() > 5 ? " Weekend" : "";
        // Each entry is the inclusive end time of a slot, and the name array at the return shares
        // its indexes.
        String[] ends = {"06:00", "10:00", "13:00", "16:00", "19:00", "22:00", "23:59"};
        int i = 0;
        // Zero-padded HH:mm strings compare in time order, so the loop stops at the first slot
        // whose end is not before now. At 14:30 it passes 06:00, 10:00 and 13:00 and stops at
        // 16:00, index 3, Lunch Break. At exactly 10:00 it stops at index 1. The last end, 23:59,
        // is the latest HH:mm value, so i never passes 6.
        while (now.format(DateTimeFormatter.ofPattern("HH:mm")).compareTo(ends[i]) > 0) {
            i++;
        }
        return new String[] {"Night Flight", "Good Morning Demo" + weekend, "Hits at Ten", "Lunch Break", "Drive Time" + weekend, "Evening Mix", "Late Show"}[i];
    }

    /** Taps each label of a menu-tab screen, checks the screen it opens in the tab, and goes back. */
    @SuppressWarnings("unchecked")
    static void opensInMenu(MainActivity main, Fragment from, Object... labelsAndScreens) throws InterruptedException {
        // Arguments alternate a String label and a Fragment class, and an odd count makes the read
        // of labelsAndScreens[i + 1] throw.
        for (int i = 0; i < labelsAndScreens.length; i += 2) {
            tap(from.getView(), (String) labelsAndScreens[i]);
            awaitShown(() -> menu(main), (Class<? extends Fragment>) labelsAndScreens[i + 1]);
            // Going back and waiting for the starting fragment's class again leaves the tab ready
            // for the next label to be tapped.
            back(main);
            awaitShown(() -> menu(main), from.getClass());
        }
    }

    /**
     * Polls for up to 5000 ms until the view pager is on the tab index, and returns false rather
     * than failing, so callers wrap it in assertTrue.
     */
    static boolean current(MainActivity main, int tab) throws InterruptedException {
        return await(() -> ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem() == tab, 5000);
    }

    @Test
    public void dashboardShowsTheProgramOnAirAndAButtonPerViewOpeningItsScreen() throws Exception {
        MainActivity main = startMain();
        assertTrue(current(main, MainActivity.menuTabId));
        DashboardFragment2 dashboard = awaitShown(() -> menu(main), DashboardFragment2.class);
        String onAir = main.getString(R.string.dashboard_on_air_now) + ": ";
        // Waits up to 20 seconds for the first text of the view to read the localized on-air
        // label, ": " and the upper-case program name, and the failure message lists every text
        // shown.
        assertTrue(texts(dashboard.getView()).toString(),
                await(() -> texts(dashboard.getView()).get(0).equals(onAir + onAirProgram().toUpperCase()), 20000));
        // Entries 1 to 13 are the buttons in order, after the on-air heading at index 0.
        assertEquals(Arrays.asList("Radio Demo", "Radio Demo Hits", "Radio Demo TV", "Last songs", "News", "Schedule", "Podcast", "Video",
                "Charts", "Frequencies", "About", "Shows", "Interviews"), texts(dashboard.getView()).subList(1, 14));

        // The top area is clicked as a view rather than found by its text, and it opens the detail
        // of the program on air.
        dashboard.getView().findViewById(R.id.dashboard_top_layout).performClick();
        assertTrue(texts(awaitShown(() -> menu(main), PlanningDetailFragment.class).getView()).contains(onAirProgram()));
        back(main);
        // After going back, the heading must still name the same program, and this time it is
        // checked without waiting.
        assertEquals(onAir + onAirProgram().toUpperCase(), texts(awaitShown(() -> menu(main), DashboardFragment2.class).getView()).get(0));
        // Charts is left out here because it switches tabs instead of opening a screen in the menu
        // tab, as checked next.
        opensInMenu(main, dashboard, "Last songs", LastSongsFragment.class, "News", NewsCategoryFragment.class,
                "Schedule", PlanningFragment.class, "Podcast", PodcastFragment.class, "Video", PodcastCategoryFragment2.class,
                "Frequencies", FrequencyFragment.class, "About", ArticleFragment.class, "Shows", PodcastCategoryFragment3.class);
        tap(dashboard.getView(), "Charts");
        assertTrue(current(main, MainActivity.chartTabId));
    }

    @Test
    public void otherLayoutsShowACardPerFeatureOpeningItsScreen() throws Exception {
        // layout(0) gives the card menu, MenuFragment, with labels in Italian where the dashboard
        // uses English.
        MainActivity main = startMain(layout(0));
        openTab(main, MainActivity.menuTabId);
        MenuFragment menu = awaitShown(() -> menu(main), MenuFragment.class);
        // The cards are the only texts in the view, so the whole list is compared.
        assertEquals(Arrays.asList("Ultimi brani", "Palinsesto", "News", "Podcast", "About", "Video", "Shows", "Interviews"), texts(menu.getView()));
        opensInMenu(main, menu, "Ultimi brani", LastSongsFragment.class, "Palinsesto", PlanningFragment.class, "News", NewsCategoryFragment.class,
                "About", ArticleFragment.class, "Video", PodcastCategoryFragment2.class);
    }

    @Test
    public void aMenuWithOneFeatureOpensItDirectly() throws Exception {
        // In multiline mode this removes, with its newline, each configuration line that starts
        // with a MobileAppViewId of v followed by digits, except v1, v6 and v15. The closing quote
        // in the lookahead keeps v10 or v150 from passing as v1 or v15. With only those views
        // left, the menu tab is expected to skip the menu and open PlanningFragment itself.
        MainActivity main = startMain(c -> layout(0).apply(c).replaceAll("(?m)^\\{\"MobileAppViewId\":\"v(?!1\"|6\"|15\")\\d+\".*\\n", ""));
        openTab(main, MainActivity.menuTabId);
        awaitShown(() -> menu(main), PlanningFragment.class);
    }

    @Test
    public void kissKissLayoutShowsTheViewsWithOnDemandFourth() throws Exception {
        // Layout 4 gives DashboardFragment3, with upper-case labels and ON DEMAND in fourth place.
        MainActivity main = startMain(layout(4));
        openTab(main, MainActivity.menuTabId);
        DashboardFragment3 dashboard = awaitShown(() -> menu(main), DashboardFragment3.class);
        assertEquals(Arrays.asList("LAST SONGS", "NEWS", "SCHEDULE", "ON DEMAND", "VIDEO", "CHARTS", "FREQUENCIES", "ABOUT", "SHOWS", "INTERVIEWS"),
                texts(dashboard.getView()));
        // ON DEMAND opens another dashboard, DashboardFragment, inside the menu tab.
        opensInMenu(main, dashboard, "ON DEMAND", DashboardFragment.class, "LAST SONGS", LastSongsFragment.class,
                "SCHEDULE", PlanningFragment.class, "VIDEO", PodcastCategoryFragment2.class, "ABOUT", ArticleFragment.class,
                "SHOWS", PodcastCategoryFragment3.class);
        tap(dashboard.getView(), "CHARTS");
        assertTrue(current(main, MainActivity.chartTabId));
    }

    @Test
    public void kissKissMediaTabOffersContestWhatsAppAndSelfie() throws Exception {
        MainActivity main = startMain(layout(4));
        openTab(main, MainActivity.mediaTabId);
        // The media tab shows its fragment in its own anchor, media_wrapper_anchor, so shown is
        // used here rather than menu.
        DashboardKissFragment media = awaitShown(() -> shown(main, MainActivity.mediaTabId, R.id.media_wrapper_anchor), DashboardKissFragment.class);
        assertEquals(Arrays.asList("INTERAGISCI", "SCRIVI IN DIRETTA", "SCATTA UN SELFIE"), texts(media.getView()));
        tap(media.getView(), "SCATTA UN SELFIE");
        awaitShown(() -> shown(main, MainActivity.mediaTabId, R.id.media_wrapper_anchor), PhotoFragment.class);
        // Each back returns to the media dashboard before the next tap.
        back(main);
        tap(media.getView(), "INTERAGISCI");
        awaitShown(() -> shown(main, MainActivity.mediaTabId, R.id.media_wrapper_anchor), ContestFormFragment.class);
        back(main);
        // This button opens no screen. It starts an activity whose data is the store page for
        // WhatsApp, read from the next started intent.
        tap(media.getView(), "SCRIVI IN DIRETTA");
        assertEquals("market://details?id=com.whatsapp", nextStarted().getDataString());
    }
}
