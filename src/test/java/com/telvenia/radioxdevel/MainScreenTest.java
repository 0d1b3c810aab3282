/*
 * Drives the main activity through Robolectric the way a user would, by tapping tabs, dashboard
 * buttons, the banner and settings switches, sending back keys and answering dialogs, then checks
 * the pager item, the fragment shown, view visibility and the intents the app starts. Each helper
 * that acts on the screen ends by idling for a fixed time, so posted work and fragment
 * transactions finish before the assertions run. Startup, consent answers, polling and player
 * reset come from the base class. Banner-feed edits made by a test are undone after it by
 * clearEdits, so a rewritten feed never leaks into the next test.
 */
package com.telvenia.radioxdevel;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.media.session.MediaSessionCompat;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.utils.MyBass;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import app.ui.ArticleFragment;
import app.ui.DashboardFragment2;
import app.ui.LastSongsFragment;
import app.ui.PlayFragment;
import app.ui.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs, back, the exit dialog, banners, settings and the sleep timer. */
public class MainScreenTest extends AppTestBase {

    /**
     * The tab layout's first child is the strip holding one view per tab, so the child at position
     * is the tab itself; clicking it selects the tab through the same path as a touch instead of
     * setting the pager item directly.
     */
    private static void tapTab(MainActivity main, int position) throws InterruptedException {
        ((ViewGroup) ((TabLayout) main.findViewById(R.id.tbl)).getChildAt(0)).getChildAt(position).performClick();
        idle(500);
    }

    private static void back(MainActivity main) throws InterruptedException {
        // Only the down event is dispatched; the assertions after each call show that the activity
        // acts on it alone.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
    }

    private static void click(MainActivity main, int id) throws InterruptedException {
        main.findViewById(id).performClick();
        idle(500);
    }

    /** Taps the dashboard button of the view with that title. */
    private static void tapDashboard(MainActivity main, String title) throws InterruptedException {
        // The button is a sibling of the title label, so it is looked up through the label's
        // parent; the longer idle lets the resulting tab switch or fragment transaction settle.
        View label = find(shown(main, MainActivity.menuTabId, R.id.menu_wrapper_anchor).getView(), title);
        ((View) label.getParent()).findViewById(R.id.dashboard_button_image).performClick();
        idle(800);
    }

    private static Fragment overlay(MainActivity main) {
        // A fragment can stay attached to the anchor after it is hidden, so visibility decides; a
        // null result means nothing covers the pager.
        return main.findViewById(R.id.main_anchor_point).getVisibility() == View.VISIBLE
                ? main.getSupportFragmentManager().findFragmentById(R.id.main_anchor_point) : null;
    }


    @After
    public void clearEdits() {
        server.clearEdits();
    }

    private static AlertDialog latestDialog() {
        // The latest dialog shown anywhere in the app, cast to the androidx alert dialog that the
        // exit dialog is built as.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void tabsShowTheirPageTitleAndPlayBarAndReselectingReturnsToTheTabsFirstScreen() throws Exception {
        MainActivity main = startMain();
        View playBar = main.findViewById(R.id.play_bar_view);

        tapTab(main, MainActivity.chartTabId);
        assertEquals(MainActivity.chartTabId, main.getPager().getCurrentItem());
        // The chart tab shows its own title and keeps the play bar visible, while the radio tab
        // below hides it.
        assertEquals(main.getString(R.string.tab_chart_name), title(main));
        assertEquals(View.VISIBLE, playBar.getVisibility());

        tapTab(main, MainActivity.radioTabId);
        assertEquals(MainActivity.radioTabId, main.getPager().getCurrentItem());
        String channel = PlayFragment.currentChannelTitle;
        // With no channel chosen yet the title falls back to the station name.
        assertEquals(channel == null || channel.isEmpty() ? "Radio Demo" : channel, title(main));
        assertEquals(View.GONE, playBar.getVisibility());

        tapTab(main, MainActivity.menuTabId);
        tapDashboard(main, "Last songs");
        assertTrue(shown(main, MainActivity.menuTabId, R.id.menu_wrapper_anchor) instanceof LastSongsFragment);
        // Reselecting the menu tab pops the last-songs page and shows the dashboard again.
        tapTab(main, MainActivity.menuTabId);
        assertTrue(shown(main, MainActivity.menuTabId, R.id.menu_wrapper_anchor) instanceof DashboardFragment2);
    }

    @Test
    public void backClosesThePageOnTopFirstThenReturnsToTheDefaultTab() throws Exception {
        MainActivity main = startMain();
        tapDashboard(main, "Last songs");
        assertTrue(shown(main, MainActivity.menuTabId, R.id.menu_wrapper_anchor) instanceof LastSongsFragment);
        // The first back only pops the page on top inside the menu tab; the pager stays on the
        // same item.
        back(main);
        assertTrue(shown(main, MainActivity.menuTabId, R.id.menu_wrapper_anchor) instanceof DashboardFragment2);
        assertEquals(MainActivity.menuTabId, main.getPager().getCurrentItem());

        click(main, R.id.settings_imagebutton);
        assertTrue(overlay(main) instanceof SettingsFragment);
        // The settings overlay hides the whole pager, and back removes the overlay and shows the
        // pager again.
        assertEquals(View.GONE, main.getPager().getVisibility());
        back(main);
        assertNull(overlay(main));
        assertEquals(View.VISIBLE, main.getPager().getVisibility());

        tapTab(main, MainActivity.chartTabId);
        // From any other tab, back returns to the menu tab, which is the default one.
        back(main);
        assertEquals(MainActivity.menuTabId, main.getPager().getCurrentItem());
    }

    @Test
    public void backOnTheDefaultTabWhilePlayingAsksWhetherToCloseOrGoToTheBackground() throws Exception {
        MainActivity main = startMain();
        // The radio entry switches to the radio tab and starts playback, which is what makes the
        // later back ask before exiting.
        tapDashboard(main, "Radio Demo");
        assertEquals(MainActivity.radioTabId, main.getPager().getCurrentItem());
        back(main);
        assertEquals(MainActivity.menuTabId, main.getPager().getCurrentItem());
        // Cleared so the check after the neutral button sees only the intent that button starts.
        shadowOf(app()).clearNextStartedActivities();

        back(main);
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.exit_dialog_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button sends the app to the background by starting the home screen, without
        // finishing the activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(300);
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());

        back(main);
        // Each back on the default tab builds a new dialog; its positive button finishes the
        // activity.
        assertNotSame(dialog, latestDialog());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannersFromTheFeedRotateAndOpenTheirLinks() throws Exception {
        MainActivity main = startMain();
        answerConsent(DialogInterface.BUTTON_POSITIVE);
        ImageView banner = main.findViewById(R.id.banner_imageview);
        // Waits until the first banner image is actually decoded, not just until the view is
        // visible.
        assertTrue(await(() -> banner.getVisibility() == View.VISIBLE && banner.getDrawable() instanceof BitmapDrawable, 20000));
        assertEquals(2, main.homeBanners.size());
        // The in_app=true query marks a link that opens inside the app.
        assertTrue(main.homeBanners.get(0).link.endsWith("/pages/promo.html?in_app=true"));
        Bitmap first = ((BitmapDrawable) banner.getDrawable()).getBitmap();

        // the first banner's link is in-app: it opens as an article
        banner.performClick();
        idle(500);
        assertTrue(overlay(main) instanceof ArticleFragment);
        back(main);

        // after its 5 seconds the second banner shows; its link opens outside the app
        assertTrue(await(() -> ((BitmapDrawable) banner.getDrawable()).getBitmap() != first, 15000));
        // Cleared so getNextStartedActivity returns the banner's view intent and not an earlier
        // one.
        shadowOf(app()).clearNextStartedActivities();
        banner.performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().endsWith("/pages/shop.html"));
    }

    @Test
    public void aTapOnTheBannerBeforeItsImageHasLoadedOpensNothing() throws Exception {
        // The regex rewrites every banner image path and keeps its digit through $1, so the feed
        // still lists both banners but their images never load.
        server.edit("banners.json", text -> text.replaceAll("/images/banner-(\\d)", "/missing/banner-$1")); // the images never arrive
        MainActivity main = startMain();
        answerConsent(DialogInterface.BUTTON_POSITIVE);
        ImageView banner = main.findViewById(R.id.banner_imageview);
        // Waits only for visibility, since no drawable will ever arrive.
        assertTrue(await(() -> banner.getVisibility() == View.VISIBLE, 20000));
        shadowOf(app()).clearNextStartedActivities();
        banner.performClick();
        idle(300);
        // Neither an article overlay nor an external intent follows the tap.
        assertNull(overlay(main));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void withoutBannersTheAdSlotShowsTheStationsAdUnitInTheBannerSize() throws Exception {
        // Returning null for the banner feed leaves the screen with no banners, so the ad slot
        // takes over.
        server.edit("banners.json", text -> null);
        // The replace matches only the exact empty ad-unit field; if the config spells it
        // differently it stays unchanged and the await below times out.
        MainActivity main = startMain(config -> config.replace("\"GoogleAdUnitId\":\"\"", "\"GoogleAdUnitId\":\"ca-app-pub-3940256099942544/6300978111\""));
        answerConsent(DialogInterface.BUTTON_POSITIVE);
        AdView adView = main.findViewById(R.id.adView);
        assertTrue(await(() -> adView.getAdUnitId() != null, 10000));
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals("ca-app-pub-3940256099942544/6300978111", adView.getAdUnitId());
        assertEquals(AdSize.BANNER, adView.getAdSize());
        assertEquals(View.GONE, main.findViewById(R.id.banner_imageview).getVisibility());
    }

    @Test
    public void bannersWaitForConsentWhichTheInfoPageAsksAgain() throws Exception {
        MainActivity main = startMain();
        ImageView banner = main.findViewById(R.id.banner_imageview);
        // After a refusal no banner is fetched, which the two-second idle gives time to show.
        answerConsent(DialogInterface.BUTTON_NEGATIVE);
        idle(2000);
        assertTrue(main.homeBanners.isEmpty());
        assertEquals(View.GONE, banner.getVisibility());

        click(main, R.id.info_imagebutton);
        // The info page's consent row asks for consent again; accepting it there loads both
        // banners.
        click(main, R.id.info_iubenda_layout);
        answerConsent(DialogInterface.BUTTON_POSITIVE);
        assertTrue(await(() -> banner.getVisibility() == View.VISIBLE && main.homeBanners.size() == 2, 20000));
    }

    @Test
    public void longClickOnAFavouriteEnablesSwipingTheFavouritesOfTheUserTab() throws Exception {
        MainActivity main = startMain();
        RecyclerView favourites = openTab(main, MainActivity.userTabId).findViewById(R.id.favorite_list_recycler_view);
        // Calls the activity's long-click handler directly with the favourites list.
        main.onFavoriteRecordLongClick(favourites);
        boolean swipe = false;
        // An attached ItemTouchHelper registers itself as an item decoration, so scanning the
        // decorations shows whether swiping was enabled.
        for (int i = 0; i < favourites.getItemDecorationCount(); i++) {
            swipe |= favourites.getItemDecorationAt(i) instanceof ItemTouchHelper;
        }
        assertTrue(swipe);
    }

    @Test
    public void headsetPauseAfterTheCarClosedTheScreenLeavesThePlayerAlone() throws Exception {
        awaitInit();
        // Cleared so the new activity creates the media session itself.
        MainActivity.mediaSession = null; // a new process: the screen opens the phone's media session
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle(300);
        tapDashboard(screen.get(), "Radio Demo");
        try {
            assertTrue(await(() -> {
                // Services the app starts only run when the test runs them, so each poll does so
                // until playback begins.
                runStartedServices();
                return !MyBass.isChannelStopped();
            }, 15000));
            // Set before destroy, so the screen closes as it would with the car's service still
            // running.
            MyAndroidAutoMusicService.isCarUiMode = true; // the car's service closes the screen; the app goes on
            screen.pause().stop().destroy();
            // MediaSessionCompat keeps its implementation in the private field mImpl, whose
            // getCallback returns the registered callback; calling its onPause is what a headset
            // pause button triggers.
            Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
            impl.setAccessible(true);
            Object session = impl.get(MainActivity.mediaSession);
            Method getCallback = session.getClass().getMethod("getCallback");
            getCallback.setAccessible(true);
            ((MediaSessionCompat.Callback) getCallback.invoke(session)).onPause();
            idle(300);
            assertFalse(MyBass.isChannelStopped());
        } finally {
            // Runs even on failure, so playback never carries into the next test.
            resetPlayer();
        }
    }

    @Test
    public void settingsSwitchesStoreTheChoicesTheAppReads() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.settings_imagebutton);
        CompoundButton meter = main.findViewById(R.id.settings_meter_switch);
        CompoundButton autoplay = main.findViewById(R.id.settings_autoplay_switch);
        CompoundButton sleepTime = main.findViewById(R.id.settings_sleeptime_switch);
        // Defaults: the meter is on and the sleep timer off, while autoplay shows whatever is
        // stored.
        assertTrue(meter.isChecked());
        assertEquals(main.isAutoPlay(), autoplay.isChecked());
        assertFalse(sleepTime.isChecked());

        // Each click toggles its switch once and stores the new value at once, as the getters read
        // it back before the page closes.
        meter.performClick();
        autoplay.performClick();
        sleepTime.performClick();
        assertFalse(main.isMeterEnabled());
        assertEquals(autoplay.isChecked(), main.isAutoPlay());
        assertTrue(main.isSleepTimeEnabled());

        // reopened, the page shows the stored choices
        back(main);
        click(main, R.id.settings_imagebutton);
        assertFalse(((CompoundButton) main.findViewById(R.id.settings_meter_switch)).isChecked());
        assertEquals(main.isAutoPlay(), ((CompoundButton) main.findViewById(R.id.settings_autoplay_switch)).isChecked());
        assertTrue(((CompoundButton) main.findViewById(R.id.settings_sleeptime_switch)).isChecked());
    }

    @Test
    public void sleepTimerClosesTheAppAtTheChosenTime() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.settings_imagebutton);
        main.findViewById(R.id.settings_sleeptime_switch).performClick();
        click(main, R.id.settings_sleeptime_textview);
        // the next whole minute at least 5 seconds away
        LocalTime at = LocalTime.now().plusSeconds(5).truncatedTo(ChronoUnit.MINUTES).plusMinutes(1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker works in whole minutes, which is why the target is truncated above.
        picker.updateTime(at.getHour(), at.getMinute());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        // Hours and minutes are zero-padded, so 9:05 shows as 09:05.
        assertEquals(String.format(Locale.US, "%02d:%02d", at.getHour(), at.getMinute()),
                ((TextView) main.findViewById(R.id.settings_sleeptime_textview)).getText().toString());

        // the timer checks the clock every second
        long end = System.currentTimeMillis() + 80000;
        while (!main.isFinishing() && System.currentTimeMillis() < end) {
            // Each pass advances the main looper's clock by one second, running the timer's posted
            // check, while the real sleep lets the wall clock the timer compares against move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertTrue(main.isFinishing());
        // The activity must not finish before the chosen time.
        assertFalse(LocalTime.now().isBefore(at));
    }
}
