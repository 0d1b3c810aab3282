/*
 * Shows one podcast item, with its cover, title and description, and decides what tapping the
 * cover does. Items with media start playback. Video types go through playPodcast, which stops the
 * radio player and opens either a link or the video activity. Other types go through playEpisode,
 * which hands the item to the radio tab's player and switches to that tab. Items with only a link
 * open it, items with neither get no tap action, and the list and index arrive as arguments copied
 * into static fields shared by every instance.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.integrations.AppUtils;
import app.integrations.Localization;
import app.radio.model.Podcast;

import com.squareup.picasso.Picasso;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.MyBass;

import java.util.ArrayList;

public class PodcastDetailsFragment extends Fragment {

    public static final String TAG = PodcastDetailsFragment.class.getSimpleName();

    /**
     * Static, so each onCreate overwrites the list and position seen by all instances; the one
     * created last wins.
     */
    public static ArrayList<Podcast> podcastList;
    public static Integer position = 0;

    private Podcast podcast;
    private RadioXdevelInterface callback;

    private View rootView;
    private LinearLayout contentLayout;
    private FrameLayout overlayLayout;
    private AppCompatImageView coverImageView, playImageView;
    private AppCompatTextView titleTextView, descriptionTextView;
    private LinearLayout focusLayer;

    private void openVideoOnDemand() {
        // Plays podcast.media in PlayVideoActivity under the localized video_on_demand title.
        PlayVideoActivity.startVideo(getContext(), podcast.media, Localization.getString("video_on_demand"));
    }

    public static PodcastDetailsFragment newInstance(ArrayList<Podcast> podcasts, Integer position) {
        PodcastDetailsFragment fragment = new PodcastDetailsFragment();

        Bundle args = new Bundle();
        args.putSerializable("param2", podcasts);
        args.putInt("param3", position);

        fragment.setArguments(args);
        return fragment;
    }

    private void playEpisode(final Podcast episode) {

        // The radio tab's PlayFragment owns playback; it is stopped and flagged with
        // channelChangePending before the switch.
        final PlayFragment playFragment = (PlayFragment) MainActivity.getInstance().findFragmentByTab(MainActivity.radioTabId);
        MyBass.instance.stop();
        playFragment.channelChangePending = true;
        long delay = 0;
        // while the player still holds its lock, give it time before switching
        if (playFragment.playbackLock.tryLock()) {
            // The lock is only probed, so one taken here is released at once and the delay stays
            // 0.
            playFragment.playbackLock.unlock();
        } else {
            // The wait is not retried: the switch runs after 1100 ms whether or not the lock has
            // been freed by then.
            delay = 1100;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The episode is stored in configStore and video mode is cleared before the radio
                // tab is selected and the tabs are refreshed.
                RadioTelveniaApplication.configStore = episode;
                playFragment.setVideoModeFlag(false);

                callback.selectTab(MainActivity.radioTabId);
                callback.refreshTabs();
            }
        }, delay);
    }

    private void playPodcast(final Podcast item) {

        final PlayFragment playFragment = (PlayFragment) MainActivity.getInstance().findFragmentByTab(MainActivity.radioTabId);
        // If there is no radio tab fragment, stopping is skipped, but the item is still opened.
        if (playFragment != null) {
            MyBass.instance.stop();
            playFragment.stopVideo();
        }

        // Media on youtube.com goes to the host's openLink; any other media plays in the video
        // activity after 250 ms.
        if (podcast.media.contains("youtube.com")) {
            callback.openLink(podcast.media);
        }
        else {
            new Handler().postDelayed(() -> openVideoOnDemand(), 250);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof RadioXdevelInterface) {
            callback = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioXdevelInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The cast is unchecked. Position must fall inside the list, because get throws
            // IndexOutOfBoundsException otherwise, and a missing list leaves podcast null and the
            // view unfilled.
            podcastList = (ArrayList<Podcast>) getArguments().getSerializable("param2");
            position = getArguments().getInt("param3", 0);
            if (podcastList != null)
                podcast = podcastList.get(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_details, container, false);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.podcast_details_main_layout);

        overlayLayout = (FrameLayout) rootView.findViewById(R.id.podcast_details_overlay);
        coverImageView = (AppCompatImageView) rootView.findViewById(R.id.podcast_details_cover_imageview);
        playImageView = (AppCompatImageView) rootView.findViewById(R.id.podcast_details_play_imageview);
        titleTextView = (AppCompatTextView) rootView.findViewById(R.id.podcast_details_title_textview);
        descriptionTextView = (AppCompatTextView) rootView.findViewById(R.id.podcast_details_description_textview);
        focusLayer = (LinearLayout) rootView.findViewById(R.id.podcast_details_focus_layer);

        titleTextView.setTextColor(MainActivity.listTextColor);
        descriptionTextView.setTextColor(MainActivity.listTextColor);

        coverImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On television, the focused cover is marked by drawing focus_background on the
                // focus layer; 0 removes that background.
                if (MainActivity.isTelevision())
                    focusLayer.setBackgroundResource(hasFocus ? R.drawable.focus_background : 0);
            }
        });

        if (podcast != null) {
            titleTextView.setText(podcast.title);
            if (!podcast.description.equals("")) {
                // After the HTML is turned into text, object replacement characters U+FFFC are
                // removed, first together with the blank line before them and then on their own.
                descriptionTextView.setText(AppUtils.htmlToText(podcast.description)
                        .replaceAll("\\n\\n\\uFFFC", "")
                        .replaceAll("\\uFFFC", ""));
            } else {
                // With no description, the content is centered and the description view is hidden.
                contentLayout.setGravity(Gravity.CENTER);
                descriptionTextView.setVisibility(View.GONE);
            }
            try {
                // Picasso throws IllegalArgumentException for an empty path, so that case falls
                // back to the default audio cover directly; the same cover is the placeholder
                // while loading.
                Picasso.with(getContext()).load(podcast.image)
                        .transform(AppUtils.getCoverTransformation())
                        .placeholder(new BitmapDrawable(getResources(), RadioTelveniaApplication.getRadioResult().getDefaultAudioCoverBitmap()))
                        .into(coverImageView);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.toString());
                coverImageView.setImageBitmap(RadioTelveniaApplication.getRadioResult().getDefaultAudioCoverBitmap());
            }

            // Empty text and the literal "null" both count as no media, and media takes priority
            // over a link.
            if (!podcast.media.equals("") && !podcast.media.equals("null")) {
                coverImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A type containing "video" plays as video; any other type goes to the
                        // radio player.
                        if (podcast.type.contains("video")) {
                            playPodcast(podcast);
                        } else {
                            playEpisode(podcast);
                        }
                    }
                });

            } else if (!podcast.link.equals("") && !podcast.link.equals("null")) {
                // A touch icon replaces the play icon when the cover opens a link.
                playImageView.setImageResource(R.drawable.ic_touch_app_24dp);
                coverImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The link opens 250 ms after the tap.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.openLink(podcast.link);
                            }
                        }, 250);
                    }
                });
            }
        }


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The activity's shared back button is visible while this screen is resumed and hidden
        // when it pauses.
        AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        backImageButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        backImageButton.setVisibility(View.VISIBLE);

    }
}
