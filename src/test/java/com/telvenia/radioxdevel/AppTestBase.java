package com.telvenia.radioxdevel;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvenia.radioxdevel.utils.MyBass;
import com.un4seen.bass.BASS;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.PlayFragment;
import app.ui.PodcastDetailsFragment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StationServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the station API stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StationServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StationServer().start(0);
        }
        System.setProperty("radio.api.base", server.getBaseUrl());
    }

    /** Robolectric ends each test's Application with onTerminate, which stops the app's static request queue: start it again. */
    @Before
    public void restartRequestQueue() {
        RadioTelveniaApplication.getRequestQueue().start();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper and the app's network threads run for the given real time. */
    protected static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds, for at most the given real time; returns the condition. */
    protected static boolean await(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
        }
        return condition.getAsBoolean();
    }

    /** Waits for the Application's start (config, MaxMind) to end. */
    protected static RadioTelveniaApplication.InitStatus awaitInit() throws InterruptedException {
        await(() -> RadioTelveniaApplication.initStatus != RadioTelveniaApplication.InitStatus.PROGRESS
                && RadioTelveniaApplication.getRadioResult() != null, 20000);
        return RadioTelveniaApplication.initStatus;
    }

    /** The host starts the services the app asks for; Robolectric only records them. */
    protected static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MyBass.PlayService.class.getName())) {
                Robolectric.buildService(MyBass.PlayService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Clears what a new process would not hold: the last test's stream, channel, episode, favourites and car mode. */
    protected static void resetPlayer() {
        BASS.BASS_StreamFree(MyBass.getChannel());
        MyBass.playbackRequested = false;
        PlayFragment.currentChannel = null;
        PlayFragment.currentSong = null;
        RadioTelveniaApplication.configStore = null;
        PodcastDetailsFragment.podcastList = null;
        MyAndroidAutoMusicService.isCarUiMode = false;
        RadioTelveniaApplication.setFavoriteSongs(new ArrayList<>(), app());
    }

    /** The songs ("artist - title") the stand-in's live stream of the channel plays, from its titles file. */
    protected static List<String> songsOf(String channel) throws IOException {
        try (InputStream in = StationServer.class.getResourceAsStream("/station/titles-" + channel + ".txt")) {
            return Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("\n"));
        }
    }

    /** The URL of the stream the player has open and playing, or null. */
    protected static String playingStream() {
        BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
        return !MyBass.isChannelStopped() && BASS.BASS_ChannelGetInfo(MyBass.getChannel(), info) ? info.filename : null;
    }

    /** The player's notification (MyBass's id 456), or null. */
    protected static Notification playerNotification() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(456);
    }

    /** Starts MainActivity as the splash screen does once the start is done. */
    protected static MainActivity startMain() throws InterruptedException {
        awaitInit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        return activity;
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
