/*
 * Builds a dashboard screen that adds one button for each "Podcast" view of the first channel and
 * wires click handlers that open child fragments, switch tabs or start playback. Child fragments
 * are shown by posting a replace transaction to the parent fragment's child manager after a short
 * delay. When a schedule JSON arrives through the Volley listener, the planning map shared with
 * PlanningFragment is refilled and a background thread starts posting refreshes to the main thread
 * every ten seconds while the fragment stays added. Each refresh looks up the program whose slot
 * covers the current Rome time and updates the logo and on-air texts according to displayMode,
 * using the station name, slogan and default bitmap when the lookup or load throws.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import core.RadioXdevelInterface;
import app.integrations.AppUtils;
import app.radio.model.PlanningItem;
import app.radio.model.RadioView;

import com.google.android.flexbox.FlexboxLayout;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

public class DashboardFragment extends Fragment {

    /**
     * Log tag for every message this class writes.
     */
    public static final String TAG = DashboardFragment.class.getSimpleName();

    /**
     * Set in onCreateView before addPodcastButtons runs, because that method finds the flexbox
     * container inside it.
     */
    View rootView;

    AppCompatImageView logoImage;
    /**
     * Set by imageLoadCallback when a load succeeds, and to defaultBitmap when the second pass of
     * refreshDashboardViews fails.
     */
    Bitmap currentBitmap;
    /**
     * Text copies of what the refresh shows: in mode 1 the on-air label plus the upper-cased
     * title, in mode 2 the bare title with the formatted date range beside it.
     */
    String onAirTitle;
    String dateRangeTitle;
    /**
     * Selects which views refreshDashboardViews fills: 1 updates onAirNowText, 2 updates
     * headlineText and dateRangeText, and any other value updates only the logo.
     */
    Integer displayMode;
    AppCompatTextView headlineText;
    AppCompatTextView dateRangeText;
    AppCompatTextView onAirNowText;

    /**
     * Held by the refresh thread for its whole loop. Each schedule response calls
     * startRefreshThread, and tryLock lets any later thread exit at once instead of running a
     * second loop.
     */
    public Lock updateLock = new ReentrantLock();

    /**
     * Read from the "param1" and "param2" arguments in onCreate, but only when arguments exist.
     */
    private String firstParam;
    private String secondParam;

    /**
     * Host activity, set in onAttach and cleared in onDetach. Click handlers use it for tab
     * switching and fragment lookup, and the refresh runnable checks it for null.
     */
    private RadioXdevelInterface listener;

    /**
     * Static fallback image shared by all instances, used when the current program or its image
     * cannot be loaded.
     */
    public static Bitmap defaultBitmap;

     /**
      * Draws a rounded focus background on the focused button and removes it when focus leaves,
      * but only on television devices; elsewhere focus changes show nothing.
      */
     private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (MainActivity.isTelevision()) {
                if (hasFocus)
                    v.setBackgroundResource(R.drawable.focus_background_rounded);
                else
                    v.setBackgroundResource(0);
            }
        }
    };

    /**
     * The tag holds the item's index in the first channel's view list, and playFeedItem plays the
     * item at that index.
     */
    View.OnClickListener feedItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            playFeedItem((Integer)v.getTag());
        }
    };

    /**
     * Resolves the tag index through the radio result's getItemAt and opens a NewsCategoryFragment
     * for that view. getListener returns it for both "Feed" and "News".
     */
    View.OnClickListener feedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioView radioView =  RadioTelveniaApplication.getRadioResult().getItemAt((Integer)v.getTag());
            Log.d(TAG, "feedView " + radioView.viewType + " " + radioView.viewTitle + " " + (Integer)v.getTag());
            showFragment(NewsCategoryFragment.newInstance(radioView));
        }
    };

    /**
     * In the podcast build it switches to the podcast tab without reading the tag; otherwise it
     * opens PodcastFragment for the tagged view.
     */
    View.OnClickListener podcastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (MainActivity.isPodcastVersion()) {
                listener.selectTab(MainActivity.podcastTabId);
            }
            else {
                RadioView radioView = RadioTelveniaApplication.getRadioResult().getItemAt((Integer) v.getTag());
                Log.d(TAG, "podcastListener " + (Integer) v.getTag() + " " + radioView.toString());
                showFragment(PodcastFragment.newInstance(radioView));
            }
        }
    };

    /**
     * Opens PodcastCategoryFragment3 for the view found at the tag index.
     */
    View.OnClickListener jsonFeedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioView radioView =  RadioTelveniaApplication.getRadioResult().getItemAt((Integer)v.getTag());
            Log.d(TAG, "jsonfeedListener " + (Integer)v.getTag() + " " + radioView.toString());
            showFragment(PodcastCategoryFragment3.newInstance(radioView));
        }
    };

    /**
     * Opens PodcastCategoryFragment2 with no per-view data, so the tag is ignored.
     */
    View.OnClickListener videoPodcastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFragment(PodcastCategoryFragment2.newInstance());
        }
    };

    /**
     * Opens LastSongsFragment; the tag is ignored.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFragment(LastSongsFragment.newInstance());
        }
    };

    View.OnClickListener mediaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.selectTab(MainActivity.mediaTabId);
        }
    };

    /**
     * Logs an event. If WhatsApp is installed and the station info has a non-empty mobile phone,
     * it opens a send link built from that number with a leading "+". If WhatsApp is missing, it
     * shows a toast and opens its store page, and an ActivityNotFoundException from that launch is
     * only logged.
     */
    View.OnClickListener whatsappClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioTelveniaApplication.logEvent("MEDIA_whatsapp");

            if (AppUtils.isAppInstalled(getContext(), "com.whatsapp")) {

                String phone = RadioTelveniaApplication.getRadioResult().info.mobilePhone;
                if (phone != null && !phone.equals("")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+" + phone)));

                }
            }
            else {
                Toast.makeText(getContext(), R.string.contact_whatsapp_not_installed_msg, Toast.LENGTH_SHORT).show();

                Uri uri = Uri.parse("market://details?id=com.whatsapp");
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    };

    /**
     * Switches the host to the chart tab instead of opening a child fragment.
     */
    View.OnClickListener chartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.selectTab(MainActivity.chartTabId);
        }
    };

    View.OnClickListener planningClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFragment(PlanningFragment.newInstance());
        }
    };

    /**
     * Opens an ArticleFragment with the tagged view's URL and title.
     */
    View.OnClickListener htmlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioView radioView =  RadioTelveniaApplication.getRadioResult().getItemAt((Integer)v.getTag());
            showFragment(ArticleFragment.newInstance(radioView.url,
                    radioView.viewTitle));
        }
    };

    View.OnClickListener frequenciesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFragment(FrequencyFragment.newInstance());
        }
    };

    /**
     * Asks the PlayFragment in the radio tab to show its channel picker, anchored to the clicked
     * view. Nothing happens when that tab has no fragment.
     */
    View.OnClickListener channelsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayFragment playFragment = (PlayFragment) listener.findFragmentByTab(MainActivity.radioTabId);
            if (playFragment != null) {
                playFragment.showChannelPicker(v);
        }
    }};

    /**
     * The map is cleared before parseSchedule runs, so a JSONException leaves it empty. The
     * refresh thread starts only after a successful parse.
     */
    private Response.Listener<JSONObject> jsonResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json) {

                    try {

                        PlanningFragment.planningItems.clear();
                        PlanningFragment.planningItems.putAll(PlanningItem.parseSchedule(json));

                        startRefreshThread();
                    }
                    catch (JSONException | IllegalStateException e) {
                        Log.e(TAG, e.toString());
                    }
            }
    };

    /**
     * Only logs the failure. getString can throw IllegalStateException once the fragment is
     * detached, and that exception is caught here.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
                try {
                    Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
                }
                catch (NullPointerException | IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }
            }
    };








    // Posts a refresh of the on-air views to the main thread every 10 seconds.
    private void startRefreshThread() {

        // Each cycle posts one refresh and then sleeps ten seconds. The loop ends when the
        // fragment is no longer added or the sleep is interrupted, and the finally block releases
        // the lock so a later schedule response can start a new loop.
        Runnable r = new Runnable() {
            @Override
            public void run() {

                // If another refresh thread already holds the lock, this one ends without doing
                // anything.
                if (updateLock.tryLock()) {

                    try {

                        while (isAdded()) {

                            // Views may only be touched on the main thread, so the refresh is
                            // posted there instead of running on this background thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // A cycle refreshes only while a host is attached and the menu
                                    // tab is current. Otherwise the cycle is skipped, but the loop
                                    // keeps running.
                                    if (listener != null
                                            && listener.getCurrentTab() == MainActivity.menuTabId) {
                                        refreshDashboardViews();
                                    }
                                }
                            };
                            handler.post(runnable);

                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.toString());
                                break;
                            }
                        }
                    }
                    finally {
                        updateLock.unlock();
                    }
                }
            }
        };

        // This is a plain thread tied to no lifecycle. Its only stop conditions are isAdded
        // turning false and an interrupt.
        Thread t = new Thread(r);
        t.start();

    }

    /**
     * Makes two independent passes over the same program. The first loads the image into logoImage
     * and sets the visible texts; the second loads it into imageLoadCallback and fills the stored
     * title fields. Each pass has its own catch, so a failure in one does not skip the other.
     */
    @SuppressLint("SetTextI18n")
    private void refreshDashboardViews() {

        // This is null when no schedule is loaded or no slot matches. Reading item.imageUrl then
        // throws a NullPointerException, and the catch applies the fallbacks.
        PlanningItem item = findCurrentProgram();
        try {

            com.squareup.picasso.Picasso.with(getContext()).load(item.imageUrl).transform(AppUtils.imageTransformation()).into(logoImage);

            if (displayMode == 1) {
                // The text is set only when it differs from what is shown. For example, the title
                // "Morning Show" becomes the on-air label, a colon, then "MORNING SHOW".
                if (!onAirNowText.getText().toString().equals(getString(R.string.dashboard_on_air_now) + ": " + item.title.toUpperCase()))
                    onAirNowText.setText(getString(R.string.dashboard_on_air_now) + ": " + item.title.toUpperCase());
            } else if (displayMode == 2) {

                headlineText.setText(item.title);

                // dashboard_date_range is a format resource that takes startTime and endTime as
                // its two arguments.
                dateRangeText.setText(getString(R.string.dashboard_date_range, item.startTime, item.endTime));
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            // The fallback shows the default bitmap and the bare on-air label in mode 1, or the
            // radio result's device name and slogan in mode 2.
            Log.e(TAG, e.toString());

            logoImage.setImageBitmap(DashboardFragment.defaultBitmap);
            if (displayMode == 1) {
                onAirNowText.setText(getString(R.string.dashboard_on_air_now));
            } else if (displayMode == 2) {
                headlineText.setText(RadioTelveniaApplication.getRadioResult().getNameOnDevice());
                dateRangeText.setText(RadioTelveniaApplication.getRadioResult().getSlogan());
            }
        }

        try {

            // The Target only stores the bitmap in currentBitmap; failure and placeholder
            // callbacks do nothing.
            com.squareup.picasso.Picasso.with(getContext()).load(item.imageUrl).transform(AppUtils.imageTransformation()).into(imageLoadCallback);

            if (displayMode == 1) {
                onAirTitle = getString(R.string.dashboard_on_air_now) + ": " + item.title.toUpperCase();
            } else if (displayMode == 2) {
                onAirTitle = item.title;
                dateRangeTitle = getString(R.string.dashboard_date_range, item.startTime, item.endTime);
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            Log.e(TAG, e.toString());

            currentBitmap = DashboardFragment.defaultBitmap;
            if (displayMode == 1) {
                onAirTitle = getString(R.string.dashboard_on_air_now);
            } else if (displayMode == 2) {
                onAirTitle = RadioTelveniaApplication.getRadioResult().getNameOnDevice();
                dateRangeTitle = RadioTelveniaApplication.getRadioResult().getSlogan();
            }
        }

    }

    // Returns today's program whose time slot contains the current time in Rome, or null.
    private PlanningItem findCurrentProgram() {

        // An empty map means no schedule has been loaded yet, so the method falls through and
        // returns null.
        if (!PlanningFragment.planningItems.isEmpty()) {
            // The list is taken from the day key that PlayFragment reports as current.
            List<PlanningItem> todayItems = PlanningFragment.planningItems.get(PlayFragment.getCurrentDayCode());
            // Times are formatted as zero-padded 24-hour HH:mm, so comparing strings orders them
            // like clock times; for example, "09:30" sorts before "10:00".
            SimpleDateFormat stf = new SimpleDateFormat("HH:mm", Locale.ITALY);
            stf.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
            String strTime = stf.format(new Date());
            for (PlanningItem item : todayItems) {
                String startTime = item.startTime;
                String endTime = item.endTime;
                // Both bounds are inclusive. At 10:00, a slot ending at 10:00 and one starting at
                // 10:00 both match, and the first one in the list is returned. A slot running from
                // 23:00 to 01:00 matches no time, since no string is both >= "23:00" and <=
                // "01:00".
                if ((strTime.compareTo(startTime) >= 0) && (strTime.compareTo(endTime) <= 0)) {

                    return item;
                }
            }

        }
        return null;
    }

    /**
     * Kept as a field so the Target stays strongly referenced while Picasso, which holds targets
     * weakly, delivers the bitmap.
     */
    com.squareup.picasso.Target imageLoadCallback = new com.squareup.picasso.Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
            currentBitmap = bitmap;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Maps a view type string to its click handler: "AudioLive" and "VideoLive" both play the
     * item, and "Feed" and "News" both open the news category. Matching is case-sensitive, so
     * "channels" must be lowercase. Any unknown type returns null, and addPodcastButtons hides
     * such a button.
     */
    private View.OnClickListener getListener(String type) {

        Log.d(TAG, "getListener " + type + " ");

        switch (type) {
            case "Planning":
                return planningClickListener;
            case "Podcast":
                return podcastClickListener;
            case "AudioLive":
                return feedItemClickListener;
            case "VideoLive":
                return feedItemClickListener;
            case "VideoPodcast":
                return videoPodcastClickListener;
            case "Feed":
                return feedClickListener;
            case "JsonFeed":
                return jsonFeedClickListener;
            case "Chart":
                return chartClickListener;
            case "News":
                return feedClickListener;
            case "Html":
                return htmlClickListener;
            case "Menu":
                return menuClickListener;
            case "Frequencies":
                return frequenciesClickListener;
            case "channels":
                return channelsClickListener;
            default:
                return null;
        }
    }

    /**
     * Posts the transaction to the main looper with a 150 ms delay, so it can be called from any
     * thread. The fragment replaces the content of menu_wrapper_anchor in the parent's child
     * manager and is pushed on the back stack under its simple class name, so Back returns to the
     * dashboard. With no parent fragment nothing is shown. A commit after state is saved throws
     * IllegalStateException, which is only logged.
     */
    private void showFragment(final Fragment fragment) {

        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (getParentFragment() != null) {
                    try {
                        getParentFragment().getChildFragmentManager().beginTransaction()
                                .replace(R.id.menu_wrapper_anchor, fragment, fragment.getClass().getSimpleName())
                                .addToBackStack(fragment.getClass().getSimpleName())
                                .commit();
                    }
                    catch (IllegalStateException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        };
        handler.postDelayed(runnable, 150);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    /**
     * Buttons are rebuilt from the current radio result each time the view is created.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss, container, false);
        addPodcastButtons(inflater);

        return rootView;
    }

    /**
     * Walks every view of the first channel and adds a button only for "Podcast" views. Each
     * button's tag is its position i in that full list, so skipped views still advance it: a
     * podcast view at position 3 gets tag 3 even when it is the first button.
     */
    private void addPodcastButtons(LayoutInflater inflater) {

        FlexboxLayout mainLayout = (FlexboxLayout) rootView.findViewById(R.id.dashboard_kisskiss_flexbox_layout);

        ArrayList<RadioView> podcastViews = RadioTelveniaApplication.getRadioResult().getChannels().get(0).getViews();
        for(int i = 0; i < podcastViews.size(); i++) {
            RadioView realView = podcastViews.get(i);

            if (realView.viewType.equals("Podcast")) {

                final View layout = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss_button_layout, mainLayout, false);
                FrameLayout buttonLayout = (FrameLayout) layout.findViewById(R.id.dashboard_kisskiss_button_layout);

                AppCompatImageView iconView = (AppCompatImageView) layout.findViewById(R.id.button_icon);
                AppCompatImageView arrowView = (AppCompatImageView) layout.findViewById(R.id.button_arrow);
                TextView textView = (TextView) layout.findViewById(R.id.button_textview);

                // The icon is hidden on every button, so only the text and arrow show.
                iconView.setVisibility(View.GONE);

                // Only "Podcast" views reach this line, so the result is podcastClickListener; the
                // else branch hides a button whose type has no handler.
                View.OnClickListener listener = getListener(realView.viewType);
                if (listener != null) {
                    buttonLayout.setTag(i);
                    buttonLayout.setOnClickListener(listener);
                    buttonLayout.setOnFocusChangeListener(focusListener);
                }
                else
                    buttonLayout.setVisibility(View.GONE);

                // The title is upper-cased in the default locale and drawn in the app-wide list
                // text colour.
                textView.setText(realView.viewTitle.toUpperCase());
                textView.setTextColor(MainActivity.listTextColor);

                mainLayout.addView(layout);
            }
        }

    }

    /**
     * Does nothing if the radio tab has no PlayFragment. Otherwise it selects that tab and, 300 ms
     * later on the main thread, starts the view at the given index in the first channel's list. An
     * out-of-range index is logged and ignored.
     */
    private void playFeedItem(Integer index) {

        PlayFragment playFragment = (PlayFragment) listener.findFragmentByTab(MainActivity.radioTabId);
        if (playFragment != null) {

            listener.selectTab(MainActivity.radioTabId);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<RadioView> allViews = RadioTelveniaApplication.getRadioResult().getChannels().get(0).getViews();
                        playFragment.startChannel(allViews.get(index));
                    }
                    catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }, 300);

        }
    }

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    public DashboardFragment() {
    }

    /**
     * The host must implement RadioXdevelInterface; any other host makes attaching fail with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioXdevelInterface) {
            listener = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Logs a display event. When the menu tab is current, it puts the device name into the
     * activity's title view, using the listener that onAttach set.
     */
    @Override
    public void onResume() {
        super.onResume();

        RadioTelveniaApplication.logEvent("DASHBOARD_display");

        Log.d(TAG, "onResume");
        if (listener.getCurrentTab() == MainActivity.menuTabId) {
            ((AppCompatTextView) getActivity().findViewById(R.id.main_textview_title)).setText(RadioTelveniaApplication.getRadioResult().getNameOnDevice());
        }


    }

}
