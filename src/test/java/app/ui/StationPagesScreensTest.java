/*
 * Opens MainActivity's station pages and checks what they show: the last songs list from the menu
 * tab, and the frequency list and settings page from the toolbar buttons. Each test starts its own
 * activity into main. Server edits replace, delay or fail answers and are dropped after each test.
 * Two tests push a parsed list straight into a screen's adapter, to check that the screen shows
 * exactly what it is given.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mumble.nooko.radioreggio.R;
import app.adapters.FrequenceAdapter;
import app.radio.model.RadioFrequency;

import com.telvenia.radioxdevel.AppTestBase;
import com.telvenia.radioxdevel.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.*;

/** The last songs, the frequencies and the settings. */
public class StationPagesScreensTest extends AppTestBase {

    /**
     * Set by each test's start, so the helpers and assertions reach the same activity.
     */
    private MainActivity main;

    @After
    public void clearEdits() {
        // Drops server edits so a replaced or delayed answer does not reach the next test.
        server.clearEdits();
    }

    private View openLastSongs() throws InterruptedException {
        main = startMain();
        View tab = openTab(main, MainActivity.menuTabId);
        tap(tab, "Last songs");
        // Open Road is a row of the served list, so its appearance means the list has loaded.
        awaitText(tab, "Open Road");
        return tab;
    }

    private static int rows(View list) {
        // Counts the rows the adapter holds, including any that are not laid out on screen.
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    @Test
    public void lastSongsButtonListsThePlayedSongsAndASongOpensItsDetail() throws Exception {
        View tab = openLastSongs();
        assertTrue(texts(tab).containsAll(Arrays.asList("Luna Park", "Summer Lights", "The Nightjars")));
        assertEquals(6, rows(tab.findViewById(R.id.last_song_list_recycler_view)));
        assertEquals(main.getString(R.string.last_songs), title(main));

        // Tapping a song opens its details as a page shown over the tabs.
        tap(tab, "Open Road");
        assertTrue(page(main) instanceof SongDetailFragment);
        assertTrue(texts(page(main).getView()).containsAll(Arrays.asList("Open Road", "The Nightjars")));
        assertEquals("these songs may become favourites", View.VISIBLE, main.findViewById(R.id.song_detail_favorite_imagebutton).getVisibility());
    }

    @Test
    public void aPullReloadsTheLastSongs() throws Exception {
        View tab = openLastSongs();
        // Replaces the served list with one successful result holding a single song.
        server.edit("lastsongs.json", text -> "{\"success\":true,\"result\":[{\"artist\":\"Northbound\",\"title\":\"Cold Water\"}]}");
        SwipeRefreshLayout swipe = tab.findViewById(R.id.last_song_list_swipe_refresh_layout);
        // This is AppTestBase's pull, which drags touch events over the layout before running the
        // refresh listener.
        pullToRefresh(swipe);
        awaitText(tab, "Cold Water");
        // The pull replaces the list rather than adding to it.
        assertNull(find(tab, "Open Road"));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void frequencyButtonListsTheStationsFrequencies() throws Exception {
        main = startMain();
        main.findViewById(R.id.freq_imagebutton).performClick();
        // Lets the page transaction run before the page is read.
        idle(300);
        assertTrue(page(main) instanceof FrequencyFragment);
        View list = page(main).getView();
        awaitText(list, "101.5 FM");
        assertTrue(texts(list).containsAll(Arrays.asList("Roma", "Milano", "98.2 FM")));
        assertEquals(5, rows(list.findViewById(R.id.frequence_list_recycler_view)));
        assertEquals(main.getString(R.string.frequencies), title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.back_imagebutton).getVisibility());
    }

    @Test
    public void frequenciesFailingAfterTheirScreenIsClosedLeaveTheAppRunning() throws Exception {
        // The answer comes 1.5 s late and then fails, by which time the screen has been closed.
        server.edit("frequencies.json", text -> {
            LockSupport.parkNanos(1_500_000_000L);
            return null;
        });
        main = startMain();
        tap(openTab(main, MainActivity.menuTabId), "Frequencies");
        // Opened from the menu tab, the frequency screen sits in that tab's anchor rather than
        // showing as a page.
        assertTrue(shown(main, MainActivity.menuTabId, R.id.menu_wrapper_anchor) instanceof FrequencyFragment);
        main.findViewById(R.id.back_imagebutton).performClick();
        // 2.5 s outlasts the delay, so the failure arrives after going back, and the dashboard
        // still showing means the app kept running.
        idle(2500);
        assertTrue(shown(main, MainActivity.menuTabId, R.id.menu_wrapper_anchor) instanceof DashboardFragment2);
    }

    @Test
    public void settingsButtonShowsTheStoredSettingsAndItsSwitchesAndTimeStoreNewOnes() throws Exception {
        // Stored before the start, so the settings page reads them when it opens.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.sp_key_settings_meter), true)
                .putBoolean(app().getString(R.string.sp_key_settings_autoplay), false).apply();
        main = startMain();
        main.findViewById(R.id.settings_imagebutton).performClick();
        idle(300);
        View settings = page(main).getView();
        CompoundButton meter = settings.findViewById(R.id.settings_meter_switch);
        CompoundButton autoplay = settings.findViewById(R.id.settings_autoplay_switch);
        CompoundButton sleepTime = settings.findViewById(R.id.settings_sleeptime_switch);
        assertTrue(meter.isChecked());
        assertFalse(autoplay.isChecked());
        assertFalse(sleepTime.isChecked());

        // Each click flips one switch, and the activity's getters must show the change at once.
        meter.performClick();
        autoplay.performClick();
        sleepTime.performClick();
        assertFalse(main.isMeterEnabled());
        assertTrue(main.isAutoPlay());
        assertTrue(main.isSleepTimeEnabled());

        TextView time = settings.findViewById(R.id.settings_sleeptime_textview);
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker as a user's choice would, then confirms with the positive button.
        picker.updateTime(23, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The time is stored, and shown, as hours:minutes.
        assertEquals("23:45", main.getSleepTimeSetting());
        assertEquals("23:45", time.getText().toString());
    }

    @Test
    public void theFrequencyListShowsTheListItIsGiven() throws Exception {
        main = startMain();
        main.findViewById(R.id.freq_imagebutton).performClick();
        idle(300);
        View list = page(main).getView();
        awaitText(list, "101.5 FM");
        RecyclerView rows = list.findViewById(R.id.frequence_list_recycler_view);
        ((FrequenceAdapter) rows.getAdapter()).updateItems(RadioFrequency.parseFrequencies(
                new org.json.JSONObject("{\"result\":[{\"desc\":\"Bari\",\"freq\":\"92.1 FM\"}]}")));
        awaitText(list, "92.1 FM");
        assertEquals(1, rows(rows));
        assertNull(find(list, "101.5 FM"));
    }
}
