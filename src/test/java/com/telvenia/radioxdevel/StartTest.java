/*
 * Robolectric tests drive the app's start from SplashActivity to MainActivity and check what
 * MainActivity shows: its tabs, colours, logo, push switch, television layout and geo-stream path.
 * Each test runs with initStatus reset to PROGRESS, and awaitMainStarted catches the intent the
 * splash fires and starts MainActivity from it. The error test points radio.api.base at a closed
 * local port so the config fetch fails. It then restores the base before pressing retry, so the
 * second attempt succeeds. The geo-stream test edits the served data files and clears the edits in
 * its finally block, so later tests see the unchanged files.
 */
package com.telvenia.radioxdevel;

import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.mumble.nooko.radioreggio.R;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.ChartWrapperFragment;
import app.ui.DashboardFragment2;
import app.ui.MediaWrapperFragment;
import app.ui.MenuWrapperFragment;
import app.ui.PlayFragment;
import app.ui.UserWrapperFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher activity SplashActivity to MainActivity, and its error path. */
public class StartTest extends AppTestBase {

    /** The error test creates its Application late, maybe before any queue exists. */
    @Before
    @Override
    public void restartRequestQueue() {
        // When the queue is null the base restart is skipped entirely. Every test that finds a
        // queue restarts it just as the base class does.
        if (RadioTelveniaApplication.getRequestQueue() != null) {
            super.restartRequestQueue();
        }
    }

    @Before
    public void freshProcess() {
        // initStatus is static, so a DONE left by an earlier test in the same JVM would otherwise
        // carry over into this one.
        RadioTelveniaApplication.initStatus = RadioTelveniaApplication.InitStatus.PROGRESS;
    }

    /** The host starts the activity the splash asks for: MainActivity, once the start is done. */
    private static MainActivity awaitMainStarted() throws InterruptedException {
        // Only a peek happens while waiting, because peekNextStartedActivity leaves the intent
        // queued. The next line takes it off the queue, so any later peek in the same test sees
        // only newer starts.
        assertTrue(await(() -> shadowOf(app()).peekNextStartedActivity() != null, 30000));
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started intents but never launches them, so the recorded intent is
        // replayed through setupMain to get a live MainActivity.
        MainActivity main = setupMain(intent).get();
        idle(500);
        return main;
    }

    private static int colorOf(View view) {
        // The cast works only for a plain ColorDrawable background. Any other drawable throws
        // ClassCastException and fails the test.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void splashReachesMainActivityWithTheStationsTabsAndColours() throws Exception {
        // setup() runs the splash through create, start and resume, which sets off the start it
        // waits on.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = awaitMainStarted();
        // The splash finishes itself once it has handed over to MainActivity.
        assertTrue(splash.get().isFinishing());

        // the config has menu, chart and media views: five tabs, the menu (LayoutType 1) shown first
        assertEquals(5, ((TabLayout) main.findViewById(R.id.tbl)).getTabCount());
        assertTrue(main.findFragmentByTab(MainActivity.menuTabId) instanceof MenuWrapperFragment);
        assertTrue(main.findFragmentByTab(MainActivity.mediaTabId) instanceof MediaWrapperFragment);
        assertTrue(main.findFragmentByTab(MainActivity.radioTabId) instanceof PlayFragment);
        assertTrue(main.findFragmentByTab(MainActivity.chartTabId) instanceof ChartWrapperFragment);
        assertTrue(main.findFragmentByTab(MainActivity.userTabId) instanceof UserWrapperFragment);
        // The current pager item is compared with a tab id, so the test relies on tab ids also
        // being pager positions.
        assertEquals(MainActivity.menuTabId, main.getPager().getCurrentItem());
        assertTrue(main.findFragmentByTab(MainActivity.menuTabId).getChildFragmentManager()
                .findFragmentById(R.id.menu_wrapper_anchor) instanceof DashboardFragment2);
        assertTrue(texts(main).contains("Radio Demo Hits"));

        // the theme's colours
        assertEquals(Color.parseColor("#C62828"), colorOf(main.findViewById(R.id.toolbar)));
        assertEquals(Color.parseColor("#FFFFFF"), colorOf(main.findViewById(R.id.tbl)));
        assertEquals(Color.parseColor("#212121"), colorOf(main.findViewById(R.id.play_bar_view)));
        assertEquals(Color.parseColor("#424242"), colorOf(main.findViewById(R.id.main_meter_view)));
        // InfoWithLogo: the station's logo stands in the toolbar instead of the title
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_logo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_textview_title).getVisibility());
    }

    @Test
    public void applicationStartEnablesSalesforcePush() {
        // The lambda can only capture an effectively final variable, so the result goes into an
        // AtomicBoolean holder.
        AtomicBoolean pushEnabled = new AtomicBoolean();
        // The assertion below reads the flag right after this call returns. It passes only if both
        // callbacks have already run by then, and if either is deferred the flag stays false.
        SFMCSdk.Companion.requestSdk(sdk -> sdk.mp(new PushModuleReadyListener() {
            // Only the push-typed overload records anything, and this one is left empty.
            @Override
            public void ready(ModuleInterface module) {
            }

            @Override
            public void ready(PushModuleInterface module) {
                pushEnabled.set(module.getPushMessageManager().isPushEnabled());
            }
        }));
        assertTrue(pushEnabled.get());
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void unreachableConfigShowsTheRetryDialogAndRetryReachesMainActivity() throws Exception {
        // The current base is saved so that the finally block can put it back.
        String base = System.getProperty("radio.api.base");
        int closedPort;
        // Binding port 0 gets a free port. Once the socket closes at the end of this block nothing
        // listens there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        // This must be set before buildActivity. With LazyApplication ON, the Application, whose
        // start reads the base, is created only at that call.
        System.setProperty("radio.api.base", "http://127.0.0.1:" + closedPort);
        ActivityController<SplashActivity> splash;
        try {
            // the Application is created here, and its start finds no server
            splash = Robolectric.buildActivity(SplashActivity.class).setup();
            assertTrue(await(() -> ShadowDialog.getLatestDialog() != null, 30000));
        } finally {
            // The base is restored here and not after the test. That way the retry at the positive
            // button already uses the working server, which is why it reaches MainActivity.
            System.setProperty("radio.api.base", base);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.splash_dialog_check_connection_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app().getString(R.string.splash_dialog_title),
                ((TextView) splash.get().findViewById(R.id.splash_loading_textview)).getText().toString());
        // The progress bar is INVISIBLE, not GONE, while the dialog waits for an answer.
        assertEquals(View.INVISIBLE, splash.get().findViewById(R.id.splash_progress_bar).getVisibility());
        // No activity has been started before the retry.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity main = awaitMainStarted();
        assertTrue(splash.get().isFinishing());
        assertTrue(main.findFragmentByTab(MainActivity.radioTabId) instanceof PlayFragment);
    }

    @Test
    public void leavingTheSplashBeforeTheStartEndsOpensNoMainScreen() throws Exception {
        // The splash goes through its whole lifecycle and is destroyed while the start is still
        // running.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        assertEquals(RadioTelveniaApplication.InitStatus.DONE, awaitInit());
        // The idle gives any late start a second to show up. The null peek then proves that no
        // MainActivity was opened.
        idle(1000);
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void geoStreamStationReachesMainActivityWhenTheLocationServiceHasNoRecordForTheCaller() throws Exception {
        // The replace only acts on the exact text "IsGeoStream":false with no spaces. If the
        // config spells it otherwise nothing changes, and the isGeoStream assertion fails.
        server.edit("config.json", config -> config.replace("\"IsGeoStream\":false", "\"IsGeoStream\":true"));
        // The location data file becomes null, so the caller's address has no record.
        server.edit("maxmind.json", record -> null);
        try {
            // the Application is created here: its start fetches the config, then the location of a geo-stream station
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            assertTrue(awaitMainStarted().findFragmentByTab(MainActivity.radioTabId) instanceof PlayFragment);
            assertTrue(RadioTelveniaApplication.isGeoStream());
            assertTrue(splash.get().isFinishing());
        } finally {
            // The edits are cleared in finally so they never leak into other tests that share the
            // server.
            server.clearEdits();
        }
    }

    @Test
    public void televisionStartShowsTheClockAndTheChannelsCard() throws Exception {
        // televisionMode is a private static field: it is reached by reflection and set with a
        // null receiver. It is nulled after the UI mode switch and again in finally. That way the
        // value MainActivity sees comes from this test's mode, and what this test leaves behind
        // does not reach later tests.
        Field televisionMode = MainActivity.class.getDeclaredField("televisionMode");
        televisionMode.setAccessible(true);
        shadowOf((UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        televisionMode.set(null, null);
        try {
            MainActivity main = startMain();
            assertTrue(MainActivity.isTelevision());
            // The pattern needs exactly two digits per field. For example, 09:05:42 matches but
            // 9:05:42 does not.
            assertTrue(texts(main).stream().anyMatch(text -> text.matches("\\d\\d:\\d\\d:\\d\\d")));
            assertTrue(texts(main).contains(app().getString(R.string.play_channels)));
        } finally {
            televisionMode.set(null, null);
        }
    }
}
