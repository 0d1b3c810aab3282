package com.telvenia.radioxdevel;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mumble.nooko.radioreggio.R;
import com.iubenda.iab.IubendaCMP;
import com.telvenia.radioxdevel.utils.MyBass;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ui.PlayFragment;
import app.ui.PodcastDetailsFragment;
import app.radio.model.RadioResult;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.json.JSONObject;

import stubs.server.StationServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the station API stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StationServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once per JVM, on port 0 so the system picks a free port, and every
        // test class shares it.
        if (server == null) {
            server = new StationServer().start(0);
        }
        // The app reads its API base from this property.
        System.setProperty("radio.api.base", server.getBaseUrl());
    }

    /**
     * Robolectric ends each test's Application with onTerminate, which stops the app's request queue (kept static):
     * start it again; the new Application's start is in progress, as in a new process.
     */
    @Before
    public void restartRequestQueue() {
        RadioTelveniaApplication.getRequestQueue().start();
        RadioTelveniaApplication.initStatus = RadioTelveniaApplication.InitStatus.PROGRESS;
    }

    /** The consent SDK keeps its listeners (the main screens) in a static, which Robolectric keeps across tests: a new process holds none. */
    @Before
    public void forgetConsentListeners() throws Exception {
        Field listeners = IubendaCMP.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }

    /** The main screens this test started (setupMain). */
    private static final List<ActivityController<MainActivity>> mainScreens = new ArrayList<>();

    /**
     * A new process holds no earlier screen: the test's end ends its main screens, and with them their players' polls.
     * They end as the car's service ends the screen, with the process going on (the phone's way ends the process, here the test run).
     */
    @After
    public void endMainScreens() {
        // Car mode is set while the screens close, so they end as the car's service ends them. The
        // earlier value is restored afterwards.
        boolean carUiMode = MyAndroidAutoMusicService.isCarUiMode;
        MyAndroidAutoMusicService.isCarUiMode = true;
        for (ActivityController<MainActivity> screen : mainScreens) {
            screen.close();
        }
        mainScreens.clear();
        MyAndroidAutoMusicService.isCarUiMode = carUiMode;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper and the app's network threads run for the given real time. */
    protected static void idle(long ms) throws InterruptedException {
        // There is always at least one round, even for 0 ms. Each round moves the main looper's
        // clock 50 ms and sleeps 20 ms of real time so network threads can post, so looper time
        // outruns real time: idle(1000) runs at most 50 rounds, advancing the looper up to about
        // 2500 ms.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds, for at most the given real time; returns the condition. */
    protected static boolean await(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // A condition that already holds returns at once, without any idling. The result is
        // re-checked once after the time runs out.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
        }
        return condition.getAsBoolean();
    }

    /** Waits for the Application's start (config, MaxMind) to end. */
    protected static RadioTelveniaApplication.InitStatus awaitInit() throws InterruptedException {
        // Both must hold: a finished status and a loaded result. The status is returned even if
        // the wait times out.
        await(() -> RadioTelveniaApplication.initStatus != RadioTelveniaApplication.InitStatus.PROGRESS
                && RadioTelveniaApplication.getRadioResult() != null, 20000);
        return RadioTelveniaApplication.initStatus;
    }

    /** GETs a JSON object through the app's request queue, as its screens do; null on an error response. */
    protected static JSONObject fetchJson(String url) throws InterruptedException {
        AtomicReference<Object> response = new AtomicReference<>();
        // The listener and the error listener both fill the same reference; only a JSONObject is
        // returned.
        RadioTelveniaApplication.sendJsonRequest(url, response::set, response::set);
        await(() -> response.get() != null, 20000);
        return response.get() instanceof JSONObject ? (JSONObject) response.get() : null;
    }

    /** The host starts the services the app asks for; Robolectric only records them. */
    protected static void runStartedServices() {
        Intent intent;
        // Drains every recorded start. Only the player service is created and started (flags 0,
        // start id 1); the other starts are dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MyBass.PlayService.class.getName())) {
                Robolectric.buildService(MyBass.PlayService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Clears what a new process would not hold: the last test's stream, channel, episode, favourites and car mode. */
    protected static void resetPlayer() {
        // Frees the player's current BASS stream.
        BASS.BASS_StreamFree(MyBass.getChannel());
        MyBass.playbackRequested = false;
        PlayFragment.currentChannel = null;
        PlayFragment.currentSong = null;
        RadioTelveniaApplication.configStore = null;
        PodcastDetailsFragment.podcastList = null;
        MyAndroidAutoMusicService.isCarUiMode = false;
        // Also stores the empty favourites list.
        RadioTelveniaApplication.setFavoriteSongs(new ArrayList<>(), app());
    }

    /** The songs ("artist - title") the stand-in's live stream of the channel plays, from its titles file. */
    protected static List<String> songsOf(String channel) throws IOException {
        try (InputStream in = StationServer.class.getResourceAsStream("/station/titles-" + channel + ".txt")) {
            // trim() drops the trailing newline, so there is no empty last song. Lines split on
            // "\n" only, and the titles file for the channel must exist.
            return Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("\n"));
        }
    }

    /** The URL of the stream the player has open and playing, or null. */
    protected static String playingStream() {
        BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
        // Returns null if the channel is stopped or BASS gives no info for it.
        return !MyBass.isChannelStopped() && BASS.BASS_ChannelGetInfo(MyBass.getChannel(), info) ? info.filename : null;
    }

    /** The player's notification (MyBass's id 456), or null. */
    protected static Notification playerNotification() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(456);
    }

    /** Starts MainActivity as the splash screen does once the start is done. */
    protected static MainActivity startMain() throws InterruptedException {
        awaitInit();
        MainActivity activity = setupMain(null).get();
        idle(300);
        return activity;
    }

    /** Creates MainActivity (the intent may be null) up to resumed, as the host does; the test's end ends it. */
    protected static ActivityController<MainActivity> setupMain(Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mainScreens.add(screen);
        return screen;
    }

    /** The station publishes a changed config (new LastModified): the app fetches it as at its start, then the main screen starts. */
    protected static MainActivity startMain(UnaryOperator<String> config) throws InterruptedException {
        awaitInit();
        RadioResult old = RadioTelveniaApplication.getRadioResult();
        // The newer LastModified makes the app take this config as changed. The edit lasts until
        // clearEdits.
        server.edit("config.json", c -> config.apply(c).replace("2024-01-01 10:00:00", "2024-01-02 10:00:00"));
        RadioTelveniaApplication.fetchRadioResult(app());
        // Compares by identity: the wait ends once the app holds a new result object.
        await(() -> RadioTelveniaApplication.getRadioResult() != old, 20000);
        return startMain();
    }

    /** Answers the consent dialog the main screen shows at the first start, with its Accept or Reject button. */
    protected static void answerConsent(int button) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(300);
    }

    /** Selects a tab of the main screen as a tap on it does; returns the tab's view. */
    protected static View openTab(MainActivity activity, int tab) throws InterruptedException {
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tbl)).getTabAt(tab).select();
        idle(300);
        return activity.findFragmentByTab(tab).getView();
    }

    /** The screen a tab's wrapper shows in its anchor. */
    protected static Fragment shown(MainActivity activity, int tab, int anchor) {
        Fragment wrapper = activity.findFragmentByTab(tab);
        return wrapper == null ? null : wrapper.getChildFragmentManager().findFragmentById(anchor);
    }

    /** The title the main screen shows. */
    protected static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.main_textview_title)).getText().toString();
    }

    /** The page shown over the tabs (settings, song detail, frequencies...). */
    protected static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_anchor_point);
    }

    /** The first shown TextView under root with exactly this text, or null. */
    protected static View find(View root, String text) {
        // A hidden or gone view hides its whole subtree from the search.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the text shows under root; fails after 10 s. */
    protected static void awaitText(View root, String text) throws InterruptedException {
        if (!await(() -> find(root, text) != null, 10000)) {
            throw new AssertionError("not shown: " + text + " in " + texts(root));
        }
    }

    /** Waits for the text under root and taps it as a user does: the nearest view with a click listener holding it or beside it. */
    protected static void tap(View root, String text) throws InterruptedException {
        awaitText(root, text);
        // Walks from the text's view up through its parents. At each level it tries the view
        // itself (i = -1), then its direct children in order, and clicks the first one with a
        // click listener, so a button beside the text can take the tap.
        for (View view = find(root, text); view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            for (int i = -1; i < (view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() : 0); i++) {
                View target = i < 0 ? view : ((ViewGroup) view).getChildAt(i);
                if (target.hasOnClickListeners()) {
                    target.performClick();
                    idle(300);
                    return;
                }
            }
        }
        throw new AssertionError("nothing to tap at " + text);
    }

    /** Empties a screen's static cache (a map of lists), as a new process starts with it. */
    protected static void clearCache(Class<?> screen, String field) throws Exception {
        // The field must be a static Map on that class.
        Field cache = screen.getDeclaredField(field);
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Pulls the list down as a user does to refresh it; Robolectric draws no frames, so the spinner's animation never
     *  ends to call the refresh listener: call it as that end does. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        long time = android.os.SystemClock.uptimeMillis();
        // Sends 26 events from y = 10 to y = 1010 in steps of 40: down at 0, moves, and up at
        // exactly 1000. A step that does not divide 1000 would never send the up.
        for (int y = 0; y <= 1000; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, y == 0 ? MotionEvent.ACTION_DOWN : y == 1000 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, layout.getWidth() / 2f, y + 10, 0));
        }
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The listener is called only if the drag started a refresh.
        if (layout.isRefreshing()) {
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        }
        idle(300);
    }

    /** The texts shown in a view tree, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        // Hidden subtrees are skipped, and so are empty texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
