/*
 * Builds the menu tab's shortcut screen: a grid of cards, one per content source, each of which
 * opens a different screen. Which cards appear depends on the items present in the application's
 * radio result. Each present source also sets a bit in a mask, and when that mask holds exactly
 * one of last songs, planning, news, podcast or video podcast, that screen opens straight away in
 * place of the menu. Card clicks go through openFragment and showFragment, which replace the
 * content of the parent fragment's menu_wrapper_anchor container and push the change onto the back
 * stack. The host activity must implement RadioXdevelInterface; it is captured in onAttach and
 * used for tab lookups, link opening and the title check in onResume.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.integrations.AppUtils;
import core.RadioXdevelInterface;
import app.radio.model.RadioView;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

/**
 * <p/>
 * Show shortcut menu path to different part of application
 */
public class MenuFragment extends Fragment {
    /**
     * Log tag for the exceptions caught in showFragment.
     */
    public static final String TAG = MenuFragment.class.getSimpleName();

    /**
     * Host activity captured in onAttach and set back to null in onDetach; click handlers and
     * onResume call it without a null check, so they depend on the fragment being attached.
     */
    private RadioXdevelInterface radioListener;

    /**
     * Optional arguments read from param1 and param2 in onCreate; they stay null when the fragment
     * is built by newInstance, which sets no arguments.
     */
    private String arg1;
    private String arg2;

    /**
     * Root of the inflated fragment_menu layout; every card, layout, icon and label below is
     * looked up inside it.
     */
    View menuView;

    /**
     * One card per menu entry; onCreateView gives each a click and focus listener and shows or
     * hides it depending on the configured sources.
     */
    CardView channelsCard;
    CardView  lastSongsCard;
    CardView  planningCard;
    CardView  newsCard;
    CardView  podcastCard;
    CardView  htmlCard;
    CardView  videoPodcastCard;
    CardView  jsonfeed1Card;
    CardView  jsonfeed2Card;

    /**
     * Inner layouts of the cards, each given the shared item background from AppUtils.
     */
    LinearLayout channelsLayout;
    LinearLayout  lastSongsLayout;
    LinearLayout  planningLayout;
    LinearLayout  newsLayout;
    LinearLayout  podcastLayout;
    LinearLayout  htmlLayout;
    LinearLayout  videoPodcastLayout;
    LinearLayout  jsonfeed1Layout;
    LinearLayout  jsonfeed2Layout;

    /**
     * Card icons, tinted with the selected tab colour using SRC_IN so that only the icon's own
     * shape takes the colour.
     */
    AppCompatImageView channelsIcon;
    AppCompatImageView  lastSongsIcon;
    AppCompatImageView  planningIcon;
    AppCompatImageView  newsIcon;
    AppCompatImageView  podcastIcon;
    AppCompatImageView  htmlIcon;
    AppCompatImageView  videoPodcastIcon;
    AppCompatImageView  jsonfeed1Icon;
    AppCompatImageView  jsonfeed2Icon;

    /**
     * Card labels, coloured with the selected tab colour; the podcast, HTML, video podcast and
     * both feed labels are overwritten with the configured view titles.
     */
    AppCompatTextView channelsLabel;
    AppCompatTextView  lastSongsLabel;
    AppCompatTextView  planningLabel;
    AppCompatTextView  newsLabel;
    AppCompatTextView  podcastLabel;
    AppCompatTextView  htmlLabel;
    AppCompatTextView  videoPodcastLabel;
    AppCompatTextView  jsonfeed1Label;
    AppCompatTextView  jsonfeed2Label;

    /**
     * Show sub-fragment given a fragment object
     *
     * @param fragment Fragment object to show
     * @param addToBackStack Add the frament to the back stack, so it can be
     *                       removed from back stack with back button
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {

        // Transactions go through the parent fragment's child manager, so when there is no parent
        // the call does nothing and no screen is shown.
        if (getParentFragment() == null) {
            return;
        }

        try {
            // Replacing the content of menu_wrapper_anchor removes whatever fragment sits there.
            // The simple class name serves both as the tag and as the back-stack name, so a lookup
            // by that name finds the newest instance of that screen.
            FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.menu_wrapper_anchor, fragment,
                    fragment.getClass().getSimpleName());

            if (addToBackStack) {
                // Add fragment transaction with back key support
                fragmentTransaction.addToBackStack( fragment.getClass().getSimpleName() );
            }
            fragmentTransaction.commit(); // Show next fragment
        } catch (IllegalStateException e) {
            // commit throws IllegalStateException when the host's state has already been saved;
            // the error is only logged and the screen stays as it was.
            Log.e(TAG, e.toString());
        }
    }


    /**
     * Every card click uses this path, so each screen opened from a card gets a back-stack entry.
     */
    private void openFragment(Fragment fragment) {
        showFragment(fragment, true);
    }

    /**
     * Target of the delayed podcast opening in onCreateView. Because it goes through openFragment,
     * this is the only automatic opening that is added to the back stack.
     */
    private void openPodcast() {
        openFragment(PodcastFragment.newInstance());
    }


    // Highlight the focused card on TV
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        // Acts only on TV. The card's first child gets the clock colour while the card has focus
        // and gets the shared item background back when focus leaves. The ViewGroup cast holds
        // because the listener is registered only on the CardViews in onCreateView.
        @Override
        public void onFocusChange(View view, boolean focus) {
            if (MainActivity.isTelevision()) {
                View v = ((ViewGroup) view).getChildAt(0);
                if (focus) {
                    v.setBackgroundColor(MainActivity.clockColor);
                } else {
                    v.setBackground(AppUtils.getItemBackground());
                }
            }
        }
    };

    public MenuFragment() {
    }

    /**
     * Instance a new menu fragment
     * @return Instance of created fragment
     */
    public static MenuFragment newInstance() {
        // No arguments are set here, so onCreate leaves arg1 and arg2 null.
        return new MenuFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement RadioXdevelInterface; any other context makes attaching fail
        // with a RuntimeException.
        if (context instanceof RadioXdevelInterface) {
            radioListener = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            arg1 = getArguments().getString("param1");
            arg2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        menuView = inflater.inflate(R.layout.fragment_menu, container, false);

        // All 36 views must exist in fragment_menu, because the setters below call them without
        // null checks.
        channelsCard = menuView.findViewById(R.id.menu_channels_card_view);
        lastSongsCard = menuView.findViewById(R.id.menu_last_songs_card_view);
        planningCard = menuView.findViewById(R.id.menu_planning_card_view);
        newsCard = menuView.findViewById(R.id.menu_news_card_view);
        podcastCard = menuView.findViewById(R.id.menu_podcast_card_view);
        htmlCard = menuView.findViewById(R.id.menu_html_card_view);
        videoPodcastCard = menuView.findViewById(R.id.menu_video_podcast_card_view);
        jsonfeed1Card = menuView.findViewById(R.id.menu_jsonfeed1_card_view);
        jsonfeed2Card = menuView.findViewById(R.id.menu_jsonfeed2_card_view);

        channelsLayout = menuView.findViewById(R.id.menu_channels_layout_view);
        lastSongsLayout = menuView.findViewById(R.id.menu_last_songs_layout_view);
        planningLayout = menuView.findViewById(R.id.menu_planning_layout_view);
        newsLayout = menuView.findViewById(R.id.menu_news_layout_view);
        podcastLayout = menuView.findViewById(R.id.menu_podcast_layout_view);
        htmlLayout = menuView.findViewById(R.id.menu_html_layout_view);
        videoPodcastLayout = menuView.findViewById(R.id.menu_video_podcast_layout_view);
        jsonfeed1Layout = menuView.findViewById(R.id.menu_jsonfeed1_layout_view);
        jsonfeed2Layout = menuView.findViewById(R.id.menu_jsonfeed2_layout_view);

        channelsIcon = menuView.findViewById(R.id.menu_channels_imageview);
        lastSongsIcon = menuView.findViewById(R.id.menu_last_songs_imageview);
        planningIcon = menuView.findViewById(R.id.menu_planning_imageview);
        newsIcon = menuView.findViewById(R.id.menu_news_imageview);
        podcastIcon = menuView.findViewById(R.id.menu_podcast_imageview);
        htmlIcon = menuView.findViewById(R.id.menu_html_imageview);
        videoPodcastIcon = menuView.findViewById(R.id.menu_video_podcast_imageview);
        jsonfeed1Icon = menuView.findViewById(R.id.menu_jsonfeed1_imageview);
        jsonfeed2Icon = menuView.findViewById(R.id.menu_jsonfeed2_imageview);

        channelsLabel = menuView.findViewById(R.id.menu_channels_textview);
        lastSongsLabel = menuView.findViewById(R.id.menu_last_songs_textview);
        planningLabel = menuView.findViewById(R.id.menu_planning_textview);
        newsLabel = menuView.findViewById(R.id.menu_news_textview);
        podcastLabel = menuView.findViewById(R.id.menu_podcast_textview);
        htmlLabel = menuView.findViewById(R.id.menu_html_textview);
        videoPodcastLabel = menuView.findViewById(R.id.menu_video_podcast_textview);
        jsonfeed1Label = menuView.findViewById(R.id.menu_jsonfeed1_textview);
        jsonfeed2Label = menuView.findViewById(R.id.menu_jsonfeed2_textview);

        // Set layouts background
        channelsLayout.setBackground(AppUtils.getItemBackground());
        lastSongsLayout.setBackground(AppUtils.getItemBackground());
        planningLayout.setBackground(AppUtils.getItemBackground());
        newsLayout.setBackground(AppUtils.getItemBackground());
        podcastLayout.setBackground(AppUtils.getItemBackground());
        htmlLayout.setBackground(AppUtils.getItemBackground());
        videoPodcastLayout.setBackground(AppUtils.getItemBackground());
        jsonfeed1Layout.setBackground(AppUtils.getItemBackground());
        jsonfeed2Layout.setBackground(AppUtils.getItemBackground());

        // Set icons color
        channelsIcon.setColorFilter(MainActivity.selectedTabColor, android.graphics.PorterDuff.Mode.SRC_IN);
        lastSongsIcon.setColorFilter(MainActivity.selectedTabColor, android.graphics.PorterDuff.Mode.SRC_IN);
        planningIcon.setColorFilter(MainActivity.selectedTabColor, android.graphics.PorterDuff.Mode.SRC_IN);
        newsIcon.setColorFilter(MainActivity.selectedTabColor, android.graphics.PorterDuff.Mode.SRC_IN);
        podcastIcon.setColorFilter(MainActivity.selectedTabColor, android.graphics.PorterDuff.Mode.SRC_IN);
        htmlIcon.setColorFilter(MainActivity.selectedTabColor, android.graphics.PorterDuff.Mode.SRC_IN);
        videoPodcastIcon.setColorFilter(MainActivity.selectedTabColor, android.graphics.PorterDuff.Mode.SRC_IN);
        jsonfeed1Icon.setColorFilter(MainActivity.selectedTabColor, android.graphics.PorterDuff.Mode.SRC_IN);
        jsonfeed2Icon.setColorFilter(MainActivity.selectedTabColor, android.graphics.PorterDuff.Mode.SRC_IN);

        // Set my onfocuschangelistener
        channelsCard.setOnFocusChangeListener(focusChangeListener);
        lastSongsCard.setOnFocusChangeListener(focusChangeListener);
        planningCard.setOnFocusChangeListener(focusChangeListener);
        newsCard.setOnFocusChangeListener(focusChangeListener);
        podcastCard.setOnFocusChangeListener(focusChangeListener);
        htmlCard.setOnFocusChangeListener(focusChangeListener);
        videoPodcastCard.setOnFocusChangeListener(focusChangeListener);
        jsonfeed1Card.setOnFocusChangeListener(focusChangeListener);
        jsonfeed2Card.setOnFocusChangeListener(focusChangeListener);

        // Set labels color
        channelsLabel.setTextColor(MainActivity.selectedTabColor);
        lastSongsLabel.setTextColor(MainActivity.selectedTabColor);
        planningLabel.setTextColor(MainActivity.selectedTabColor);
        newsLabel.setTextColor(MainActivity.selectedTabColor);
        podcastLabel.setTextColor(MainActivity.selectedTabColor);
        htmlLabel.setTextColor(MainActivity.selectedTabColor);
        videoPodcastLabel.setTextColor(MainActivity.selectedTabColor);
        jsonfeed1Label.setTextColor(MainActivity.selectedTabColor);
        jsonfeed2Label.setTextColor(MainActivity.selectedTabColor);

        // Looks up the PlayFragment registered for the radio tab and opens its channel picker
        // anchored to the clicked card. Nothing happens if that tab has no fragment.
        channelsCard.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayFragment playFragment = (PlayFragment) radioListener.findFragmentByTab(MainActivity.radioTabId);
                if (playFragment != null) {
                    playFragment.showChannelPicker( v );
                }
            }
        });

        // Each of the following cards opens a new screen instance through openFragment, so back
        // returns to this menu.
        lastSongsCard.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(LastSongsFragment.newInstance());
            }
        });

        planningCard.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(PlanningFragment.newInstance());
            }
        });

        newsCard.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(NewsCategoryFragment.newInstance());
            }
        });

        podcastCard.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(PodcastFragment.newInstance());
            }
        });

        htmlCard.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The HTML item is read again at click time, and the card is visible only when
                // that item is non-null. A URL containing youtube.com/ is handed to the host's
                // openLink. Any other URL, including a null one, opens inside ArticleFragment
                // together with the view's title.
                RadioView channel = RadioTelveniaApplication.getRadioResult().getHtmlItem();
                if (channel.url != null && channel.url.contains("youtube.com/")) {
                    radioListener.openLink(channel.url);
                } else {
                    openFragment(ArticleFragment.newInstance(channel.url,
                            channel.viewTitle));
                }
            }
        });

        videoPodcastCard.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(PodcastCategoryFragment2.newInstance());
            }
        });

        jsonfeed1Card.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both feed cards reuse PodcastCategoryFragment4 and pass the first or second feed
                // view as its channel. That fragment then requests the categories from the view's
                // URL.
                openFragment(PodcastCategoryFragment4.newInstance(RadioTelveniaApplication.getRadioResult().getJsonFeedItem()));
            }
        });

        jsonfeed2Card.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(PodcastCategoryFragment4.newInstance(RadioTelveniaApplication.getRadioResult().getSecondJsonFeedItem()));
            }
        });

        // Each configured source sets its own bit: 1 last songs, 2 planning, 4 news, 8 podcast, 16
        // HTML, 32 video podcast, 64 first feed, 128 second feed. The switch below uses the mask
        // to decide whether one screen opens automatically.
        int supportedChannelsBitmask = 0;

        // The last songs card needs both a menu item and a non-empty URL; every other card only
        // needs its item to be non-null.
        if (RadioTelveniaApplication.getRadioResult().getMenuItem() != null && ! RadioTelveniaApplication.getRadioResult().getMenuItem().url.equals("")) {
            supportedChannelsBitmask |= 1;
            lastSongsCard.setVisibility(View.VISIBLE);
        } else {
            lastSongsCard.setVisibility(View.GONE);
        }

        if (RadioTelveniaApplication.getRadioResult().getPlanningItem() != null) {
            supportedChannelsBitmask |= 2;
            planningCard.setVisibility(View.VISIBLE);
        } else {
            planningCard.setVisibility(View.GONE);
        }

        if (RadioTelveniaApplication.getRadioResult().getNewsItem() != null) {
            supportedChannelsBitmask |= 4;
            newsCard.setVisibility(View.VISIBLE);
        } else {
            newsCard.setVisibility(View.GONE);
        }

        if (RadioTelveniaApplication.getRadioResult().getPodcastItem() != null) {
            // Podcast
            supportedChannelsBitmask |= 8;
            podcastCard.setVisibility(View.VISIBLE);
            podcastLabel.setText(RadioTelveniaApplication.getRadioResult().getPodcastItem().viewTitle);
        } else {
            podcastCard.setVisibility(View.GONE);
        }

        if (RadioTelveniaApplication.getRadioResult().getHtmlItem() != null) {
            // HTML
            supportedChannelsBitmask |= 16;
            htmlCard.setVisibility(View.VISIBLE);
            htmlLabel.setText(RadioTelveniaApplication.getRadioResult().getHtmlItem().viewTitle);
        } else {
            htmlCard.setVisibility(View.GONE);
        }

        if (RadioTelveniaApplication.getRadioResult().getVideoPodcastItem() != null) {
            // Video podcast
            supportedChannelsBitmask |= 32;
            videoPodcastCard.setVisibility(View.VISIBLE);
            videoPodcastLabel.setText(RadioTelveniaApplication.getRadioResult().getVideoPodcastItem().viewTitle);
        } else {
            videoPodcastCard.setVisibility(View.GONE);
        }

        if (RadioTelveniaApplication.getRadioResult().getJsonFeedItem() != null) {
            // JsonFeed1
            supportedChannelsBitmask |= 64;
            jsonfeed1Card.setVisibility(View.VISIBLE);
            jsonfeed1Label.setText(RadioTelveniaApplication.getRadioResult().getJsonFeedItem().viewTitle);
        } else {
            jsonfeed1Card.setVisibility(View.GONE);
        }

        if (RadioTelveniaApplication.getRadioResult().getSecondJsonFeedItem() != null) {
            // JsonFeed2
            supportedChannelsBitmask |= 128;
            jsonfeed2Card.setVisibility(View.VISIBLE);
            jsonfeed2Label.setText(RadioTelveniaApplication.getRadioResult().getSecondJsonFeedItem().viewTitle);
        } else {
            jsonfeed2Card.setVisibility(View.GONE);
        }

        // Show channels card only for TV and if it is possibile to cycle radio
        if ((RadioTelveniaApplication.getRadioResult().getAudioOrVideoLiveItems().size() > 1) && MainActivity.isTelevision()) {
            channelsCard.setVisibility(View.VISIBLE);
        } else {
            channelsCard.setVisibility(View.GONE);
        }

        // The channels card never sets a bit, so it has no effect on the automatic opening.
        Fragment nextFragment = null;
        boolean addToBackStack = false;

        // A mask equal to exactly 1, 2, 4 or 32 opens that screen in place of the menu. Any
        // combination falls to default; for example, planning plus news gives 2 | 4 = 6. Masks of
        // 0, 16, 64 and 128 do the same. Default then falls into case 16's break and nothing
        // opens, so the menu stays on screen.
        switch (supportedChannelsBitmask) {
            case 1: {
                nextFragment = LastSongsFragment.newInstance();
                break;
            }
            case 2: {
                nextFragment = PlanningFragment.newInstance();
                break;
            }
            case 4: {
                nextFragment = NewsCategoryFragment.newInstance();
                break;
            }
            // Only the podcast case waits: it posts openPodcast 1000 ms later on the current
            // thread's looper, and unlike the other cases it adds a back-stack entry.
            case 8: {
                // Actually open after already showed fragment
                new Handler().postDelayed(this::openPodcast, 1000);
                break;
            }
            default: {
            }
            case 16: {
                break;
            }
            case 32: {
                nextFragment = PodcastCategoryFragment2.newInstance();
                addToBackStack = false;
                break;
            }
        }

        // addToBackStack is false on every path that sets nextFragment, so the automatic screen
        // replaces the menu without a back-stack entry.
        if (null != nextFragment) {
            showFragment(nextFragment, addToBackStack);
        }

        return menuView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the field is non-null only between onAttach and onDetach.
        radioListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restore action bar title
        AppCompatTextView textview = (AppCompatTextView) getActivity().findViewById(R.id.main_textview_title);
        // The title is set only while the menu tab is current, so a menu resuming in a tab that is
        // not current leaves the visible title alone.
        if (radioListener.getCurrentTab() == MainActivity.menuTabId) {
            textview.setText(R.string.tab_menu_name);
        }
    }
}
