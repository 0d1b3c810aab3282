/*
 * Plays a media url while the app's radio is held. startVideoActivity records in a static flag
 * whether MyBass was playing, stops MyBass and launches this activity with the media and player
 * urls. onCreate loads a non-empty player url in a WebView, with the media url as its "url" query
 * parameter; otherwise it plays the media url in a VideoView with standard controls. onDestroy
 * restarts the radio from the start if the flag was set, then clears the flag.
 */
package com.telvenia.radioxdevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.utils.MyBass;

/**
 * Plays a video (or an audio stream through the station's web player, when one is configured).
 */
public class PlayVideoActivity extends Activity {

    // the radio was playing when the video was opened: it starts again when the video is closed
    private static Boolean wasPlaying = false;

    public static void setWasPlaying(Boolean playing) {
        wasPlaying = playing;
    }

    public static void startVideoActivity(Activity activity, String mediaUrl, String playerUrl, String type) {
        // Read before stop() so the flag reflects whether the radio was playing before this
        // activity stopped it.
        wasPlaying = !MyBass.isChannelStopped();
        MyBass.instance.stop();
        activity.startActivity(new Intent(activity, PlayVideoActivity.class)
                .putExtra("media", mediaUrl)
                .putExtra("player", playerUrl));
    }

    public static void startVideo(Context context, String mediaUrl, String playerUrl) {
        // The context must be an Activity; any other Context throws ClassCastException in the
        // cast.
        startVideoActivity((Activity) context, mediaUrl, playerUrl, "video");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        String mediaUrl = getIntent().getStringExtra("media");
        String playerUrl = getIntent().getStringExtra("player");
        if (playerUrl != null && !playerUrl.equals("")) {
            WebView webView = findViewById(R.id.play_video_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setVisibility(WebView.VISIBLE);
            // appendQueryParameter encodes the media url as a query value and adds it after any
            // query the player url already has.
            webView.loadUrl(Uri.parse(playerUrl).buildUpon().appendQueryParameter("url", mediaUrl).build().toString());
        } else {
            VideoView videoView = findViewById(R.id.play_video_videoview);
            videoView.setMediaController(new MediaController(this));
            videoView.setVisibility(VideoView.VISIBLE);
            videoView.setVideoURI(Uri.parse(mediaUrl));
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check avoids a crash when no MyBass instance exists any more by the time the
        // video closes.
        if (wasPlaying && MyBass.instance != null) {
            MyBass.instance.playFromStart();
        }
        wasPlaying = false;
    }
}
