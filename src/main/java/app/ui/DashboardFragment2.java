/*
 * Builds a radio app's dashboard: a header showing the program now on air and a flex grid of
 * buttons, one per view of the first channel. onCreateView picks the layout from the theme's
 * layoutType, fills the header from cached or fallback values, and wires each button to a click
 * listener chosen by its view type. onResume calls refreshData, which requests the schedule JSON;
 * the response replaces the shared PlanningFragment.planningItems map and starts a background loop
 * that posts updateDashboardTexts to the main thread every 15 seconds. getCurrentSchedule matches
 * the current "HH:mm" time in Rome against today's items. Navigation goes either through
 * openFragment into the parent fragment's child manager or through the RadioXdevelInterface
 * listener, which is set in onAttach and cleared in onDetach.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import app.integrations.AppUtils;
import core.RadioXdevelInterface;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import app.radio.model.PlanningItem;
import app.radio.model.RadioTheme;
import app.radio.model.RadioView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.flexbox.FlexboxLayout;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment2 extends Fragment {
    public static final String TAG = DashboardFragment2.class.getSimpleName();

    /**
     * Static, so it is shared by every instance and filled only once, in onCreateView: the theme's
     * grid top bitmap for layout 3 or 5, the planning bitmap otherwise. It is the image shown
     * whenever no current schedule image can be loaded.
     */
    public static Bitmap placeholderBitmap;

    View rootView;
    LinearLayout topLayout;
    LinearLayout bottomLayout;
    AppCompatImageView topImageView;
    AppCompatTextView topNameTextView;
    AppCompatTextView topTimeTextView;
    AppCompatTextView onAirTextView;
    FlexboxLayout buttonsLayout;

    /**
     * Filled by the second pass of updateDashboardTexts. onCreateView reapplies them when this
     * instance recreates its view, so the last known header comes back instead of the placeholder.
     */
    Bitmap loadedImage;
    String headline;
    String subheadline;

    /**
     * Read from the theme in onCreateView. The header methods compare it against 1, 2, 3 and 5 and
     * assume it has already been set there.
     */
    Integer layoutType;

    /**
     * startAutoUpdate takes this with tryLock, so only one refresh loop runs per fragment
     * instance. A thread that fails to get it returns at once, and the running loop holds it until
     * the fragment is no longer added.
     */
    public Lock updateLock = new ReentrantLock();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArgument;
    private String secondArgument;

    private RadioXdevelInterface listener;

    /**
     * On television builds, the focused button's parent gets the rounded focus background.
     * Resource id 0 removes the background again when focus leaves.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            if (MainActivity.isTelevision()) {
                ((View) view.getParent()).setBackgroundResource(hasFocus ? R.drawable.focus_background_rounded : 0);
            }
        }
    };

    /**
     * The tag is the index that populateButtons gave the button in the first channel's view list.
     */
    View.OnClickListener playItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            playItem((Integer) view.getTag());
        }
    };

    /**
     * Looks the view up with getItemAt, using the button's integer tag, and opens the news
     * category screen for it.
     */
    View.OnClickListener feedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioView RadioView = RadioTelveniaApplication.getRadioResult().getItemAt((Integer) view.getTag());
            Log.d(TAG, "feedView " + RadioView.viewType + " " + RadioView.viewTitle + " " + (Integer) view.getTag());

            openFragment(NewsCategoryFragment.newInstance(RadioView));
        }
    };

    /**
     * In the podcast build this switches to the podcast tab instead of pushing a nested podcast
     * fragment.
     */
    View.OnClickListener podcastListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (MainActivity.isPodcastVersion()) {
                listener.selectTab(MainActivity.podcastTabId);
            } else {
                RadioView RadioView = RadioTelveniaApplication.getRadioResult().getItemAt((Integer) view.getTag());
                Log.d(TAG, "podcastListener " + ((Integer) view.getTag()) + " " + RadioView.toString());

                openFragment(PodcastFragment.newInstance(RadioView));
            }
        }
    };

    /**
     * Opens PodcastCategoryFragment3 for the view found by the button's tag.
     */
    View.OnClickListener jsonFeedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioView RadioView = RadioTelveniaApplication.getRadioResult().getItemAt((Integer) view.getTag());
            Log.d(TAG, "jsonfeedListener " + ((Integer) view.getTag()) + " " + RadioView.toString());

            openFragment(PodcastCategoryFragment3.newInstance(RadioView));
        }
    };

    /**
     * The video podcast screen takes no arguments, so the button's tag is not read.
     */
    View.OnClickListener videoPodcastListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            openFragment(PodcastCategoryFragment2.newInstance());
        }
    };

    View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            openFragment(LastSongsFragment.newInstance());
        }
    };

    View.OnClickListener radioTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            listener.selectTab(MainActivity.radioTabId);
        }
    };

    /**
     * If the package is installed, opens a send link with "+" put before the stored mobile number;
     * a null or empty number does nothing. If it is not installed, shows a toast and opens the
     * store page. ActivityNotFoundException is caught for devices with no app that handles market:
     * URIs.
     */
    View.OnClickListener whatsappListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioTelveniaApplication.logEvent("MEDIA_whatsapp");

            if (AppUtils.isAppInstalled(getContext(),"com.whatsapp")) {
                String phone = RadioTelveniaApplication.getRadioResult().info.mobilePhone;
                if (phone != null  &&  !phone.equals("")) {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+" + phone));
                    startActivity(sendIntent);
                }
            } else {
                Toast.makeText(getContext(), R.string.contact_whatsapp_not_installed_msg, Toast.LENGTH_SHORT).show();
                final String appPackageName = "com.whatsapp";
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    };

    View.OnClickListener chartTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            listener.selectTab(MainActivity.chartTabId);
        }
    };

    View.OnClickListener planningListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            openFragment(PlanningFragment.newInstance());
        }
    };

    /**
     * A null view does nothing. URLs containing "youtube.com/" go out through listener.openLink;
     * any other URL opens inside ArticleFragment with the view's title.
     */
    View.OnClickListener htmlListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            RadioView RadioView = RadioTelveniaApplication.getRadioResult().getItemAt((Integer) view.getTag());

            if (RadioView != null) {
                if (RadioView.url != null  &&  RadioView.url.contains("youtube.com/")) {
                    listener.openLink(RadioView.url);
                } else {
                    openFragment(ArticleFragment.newInstance(RadioView.url, RadioView.viewTitle));
                }
            }
        }
    };

    View.OnClickListener frequenciesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            openFragment(FrequencyFragment.newInstance());
        }
    };

    /**
     * Parses the response before touching the shared map, so a parse failure leaves the previous
     * schedule in place and no refresh loop starts. It uses clear plus putAll rather than a new
     * map, so any other holder of PlanningFragment.planningItems sees the new content.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {

            try {
                // Parse the planning json
                LinkedHashMap<String, ArrayList<PlanningItem>> parsed = PlanningItem.parseSchedule(jsonObject);
                PlanningFragment.planningItems.clear();
                PlanningFragment.planningItems.putAll(parsed);

                startAutoUpdate();

            } catch (JSONException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * Only logs. Building the message calls getString, which throws IllegalStateException when the
     * fragment is no longer attached; that case is caught.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            try {
                String msg = getString(R.string.connection_error_msg) + error.toString();
                Log.d(TAG, msg);
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * Kept as a field because Picasso holds targets weakly, and a local target could be collected
     * before the load finishes. A failed load leaves loadedImage as it was.
     */
    Target imageLoadListener = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            loadedImage = bitmap;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * CHANNELS selects views of type AudioLive or VideoLive, VIEWS selects every other view, and
     * ALL selects every view.
     */
    private enum ButtonGroup {
        ALL,
        CHANNELS,
        VIEWS
    }

    /**
     * Builds one button per selected view of the first channel. CHANNELS buttons go into the
     * channels layout; ALL and VIEWS buttons go into the buttons layout.
     */
    private void populateButtons(LayoutInflater inflater, ButtonGroup group) {
        int itemsPerRow = RadioTelveniaApplication.getRadioResult().getTheme().gridItemsForRow;

        // Radio buttons
        FlexboxLayout buttonsArea = (group == ButtonGroup.CHANNELS) ? rootView.findViewById(R.id.dashboard_channels_layout) :
                                                                      rootView.findViewById(R.id.dashboard_buttons_layout);

        ArrayList<RadioView> views = RadioTelveniaApplication.getRadioResult().getChannels().get(0).getViews();
        FlexboxLayout.LayoutParams flexParams = null;

        for (int i = 0; i < views.size(); ++i) {
            RadioView radioView = views.get(i);
            View dashboardView = inflater.inflate(R.layout.fragment_dashboard_button_layout, buttonsArea, false);
            View buttonLayout = dashboardView.findViewById(R.id.dashboard_button_layout);
            AppCompatImageButton button = dashboardView.findViewById(R.id.dashboard_button_image);
            TextView buttonText = dashboardView.findViewById(R.id.dashboard_textview);
            boolean enabled;

            if (group == ButtonGroup.CHANNELS) {
                enabled = radioView.viewType.equals("AudioLive") || radioView.viewType.equals("VideoLive");
            } else if (group == ButtonGroup.VIEWS) {
                enabled = !(radioView.viewType.equals("AudioLive") || radioView.viewType.equals("VideoLive"));
            } else {
                enabled = true;
            }

            if (enabled) {
                if (itemsPerRow == 2) {
                    // With two items per row, each button grows by a quarter, for example 80 px
                    // becomes 100 px. The compound assignment truncates back to int.
                    button.getLayoutParams().height *= 1.25;
                    button.getLayoutParams().width *= 1.25;
                }

                if (flexParams == null) {
                    // Uses 99 rather than 100 so rounding leaves room for every item in a row. For
                    // example, 3 per row gives (int) 33.0 = 33, a basis of 0.33; 2 per row gives
                    // 49, a basis of 0.49. One params object is created here and shared by every
                    // button in this call.
                    int itemPercentage = (int) (99f / itemsPerRow);
                    flexParams = new FlexboxLayout.LayoutParams(buttonLayout.getLayoutParams());
                    flexParams.setFlexBasisPercent(itemPercentage / 100f);
                }

                buttonLayout.setLayoutParams(flexParams);

                // An empty icon URL skips the image load and leaves the button without an icon.
                if (!radioView.iconUrl.equals("")) {
                    Glide.with(this).load(radioView.iconUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(button);
                }

                View.OnClickListener listener = listenerForType(radioView.viewType);

                if (listener != null) {
                    // The tag is i, the position in the full views list rather than among the
                    // enabled buttons. That keeps it valid for playItem, which indexes the same
                    // list.
                    button.setTag(i);
                    button.setOnClickListener(listener);
                    button.setOnFocusChangeListener(focusChangeListener);
                } else {
                    // A view type with no matching listener is still added to the grid, but hidden
                    // with GONE so it takes no space.
                    buttonLayout.setVisibility(View.GONE);
                }

                Log.d(TAG, "gridItemsLabel " + RadioTelveniaApplication.getRadioResult().getTheme().gridItemsLabel);

                if (RadioTelveniaApplication.getRadioResult().getTheme().gridItemsLabel) {
                    buttonText.setText(radioView.viewTitle);
                    buttonText.setTextColor(MainActivity.accentColor);
                }

                buttonsArea.addView(dashboardView);
            }
        }
    }

    /**
     * Passes no arguments, so onCreate leaves both argument fields null.
     */
    public static DashboardFragment2 newInstance() {

        return new DashboardFragment2();
    }

    /**
     * Does nothing unless the play tab's fragment exists. It selects the radio tab first, then
     * starts the channel 300 ms later on the main thread. An index that is out of range for the
     * current view list is logged instead of thrown.
     */
    private void playItem(Integer index) {

        PlayFragment playFragment = (PlayFragment) listener.findFragmentByTab(MainActivity.radioTabId);

        if (playFragment != null) {
            listener.selectTab(MainActivity.radioTabId);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        ArrayList<RadioView> views = RadioTelveniaApplication.getRadioResult().getChannels().get(0).getViews();
                        playFragment.startChannel(views.get(index));
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }, 300);
        }
    }

    /**
     * If a program is on air now, opens its detail screen for today's day code. With no current
     * program, layout 5 opens the link of the first home banner instead. Any other case does
     * nothing.
     */
    private void onDefaultHeaderClick(View view) {

        PlanningItem currentItem = getCurrentSchedule();

        if (currentItem != null) {
            openFragment(PlanningDetailFragment.newInstance(currentItem, PlayFragment.getCurrentDayCode()));
        } else if (layoutType == 5 && MainActivity.getInstance().homeBanners.size() > 0) {
            listener.openLink(MainActivity.getInstance().homeBanners.get(0).link);
        }
    }

    /**
     * optString returns an empty string when "Link" is missing, so openLink can receive "".
     */
    private void onBannerClick(JSONObject bannerView, View view) {

        String url = bannerView.optString("Link");
        listener.openLink(url);
    }

    /**
     * Starts a new thread on every call, but only the thread that gets updateLock keeps looping.
     * The first refresh is posted at once and later ones every 15 seconds. The loop stops when
     * isAdded is false at the top of an iteration or when sleep is interrupted.
     */
    private void startAutoUpdate() {
        Runnable autoUpdate = new Runnable() {
            @Override
            public void run() {

                if (updateLock.tryLock()) {
                    try {
                        while(isAdded()) {
                            // Refresh the texts on the main thread every 15 seconds
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    // listener is null after onDetach, and texts are refreshed
                                    // only while the menu tab is showing.
                                    if (listener != null && listener.getCurrentTab() == MainActivity.menuTabId) {
                                        updateDashboardTexts();
                                    }
                                }
                            });

                            try {
                                Thread.sleep(15000);
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.toString());
                                break;
                            }
                        }
                    } finally {
                        updateLock.unlock();
                    }
                }
            }
        };

        new Thread(autoUpdate).start();
    }

    /**
     * Runs two passes over the same values. The first writes straight into the header views. The
     * second stores the values in loadedImage, headline and subheadline and starts a Picasso load
     * into imageLoadListener. With no current program, currentItem is null and the first
     * dereference throws NullPointerException; Picasso throws IllegalArgumentException for an
     * empty path. Either way the catch falls back to the placeholder image and the default texts.
     */
    @SuppressLint("SetTextI18n")
    private void updateDashboardTexts() {

        PlanningItem currentItem = getCurrentSchedule();

        try {
            Picasso.with(getContext()).load(currentItem.imageUrl).transform(AppUtils.getImageTransformation()).into(topImageView);

            if (layoutType == 1) {
                String text = getString(R.string.dashboard_on_air_now) + ": " + currentItem.title.toUpperCase();

                // Sets the text only when it differs, so an unchanged headline is left as it is on
                // each 15-second tick.
                if (!onAirTextView.getText().toString().equals(text)) {
                    onAirTextView.setText(getString(R.string.dashboard_on_air_now) + ": " + currentItem.title.toUpperCase());
                }
            } else if (layoutType == 2) {
                topNameTextView.setText(currentItem.title);
                topTimeTextView.setText(getString(R.string.dashboard_date_range, currentItem.startTime, currentItem.endTime));
            } else if (layoutType == 5) {

                Log.d(TAG, "startDashboardImageAutoUpdate 7 ");

                // Layout 5 always shows the app name rather than the program title, even when a
                // current item exists.
                onAirTextView.setText(getString(R.string.dashboard_on_air_on) + " " + getString(R.string.app_name).toUpperCase());
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            Log.e(TAG, e.toString());

            topImageView.setImageBitmap(placeholderBitmap);

            if (layoutType == 1) {
                onAirTextView.setText(getString(R.string.dashboard_on_air_now));
            } else if (layoutType == 2) {
                topNameTextView.setText(RadioTelveniaApplication.getRadioResult().getNameOnDevice());
                topTimeTextView.setText(RadioTelveniaApplication.getRadioResult().getSlogan());
            } else if (layoutType == 5) {
                onAirTextView.setText(getString(R.string.dashboard_on_air_on) + " " + getString(R.string.app_name).toUpperCase());
            }
        }

        try {
            Picasso.with(getContext()).load(currentItem.imageUrl).transform(AppUtils.getImageTransformation()).into(imageLoadListener);

            if (layoutType == 1) {
                headline = getString(R.string.dashboard_on_air_now) + ": " + currentItem.title.toUpperCase();
            } else if (layoutType == 2) {
                headline = currentItem.title;
                subheadline = getString(R.string.dashboard_date_range, currentItem.startTime, currentItem.endTime);
            } else if (layoutType == 5) {
                headline = getString(R.string.dashboard_on_air_on) + " " + getString(R.string.app_name).toUpperCase();
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            Log.e(TAG, e.toString());

            loadedImage = placeholderBitmap;

            if (layoutType == 1) {
                headline = getString(R.string.dashboard_on_air_now);
            } else if (layoutType == 2) {
                headline = RadioTelveniaApplication.getRadioResult().getNameOnDevice();
                subheadline = RadioTelveniaApplication.getRadioResult().getSlogan();
            } else if (layoutType == 5) {

                Log.d(TAG, "startDashboardImageAutoUpdate 11 ");

                headline = getString(R.string.dashboard_on_air_on) + " " + getString(R.string.app_name).toUpperCase();
            }
        }
    }

    /**
     * The timestamp is milliseconds from SystemClock.uptimeMillis. A fetch happens when the map is
     * empty, when forced, when nothing was fetched before, or when more than 60,000 ms have
     * passed. For example, a fetch at 100,000 and a call at 150,000 skip the request and only
     * start the loop on the existing data.
     */
    private void refreshData(Boolean force) {

        long currentSeconds = SystemClock.uptimeMillis();

        if (PlanningFragment.planningItems.isEmpty() || force ||
            PlanningFragment.lastPlanningFetch == null ||
            currentSeconds > PlanningFragment.lastPlanningFetch + 60 * 1000) {

            // Recorded before the request is sent, so a failed request also holds off unforced
            // fetches for a minute.
            PlanningFragment.lastPlanningFetch = currentSeconds;

            RadioView scheduleView = RadioTelveniaApplication.getRadioResult().getPlanningItem();

            // With no schedule view or URL, nothing is requested and no refresh loop starts.
            if (scheduleView != null  &&  scheduleView.url != null) {
                Log.d(TAG, "GetUrl " + scheduleView.url);
                RadioTelveniaApplication.sendJsonRequest(scheduleView.url, responseListener, errorListener);
            }
        } else {
            startAutoUpdate();
        }
    }

    /**
     * Static, so other screens can use it without an instance. Returns null when the map is empty,
     * today's code has no entry, or no slot covers the current time.
     */
    public static PlanningItem getCurrentSchedule() {

        if (!PlanningFragment.planningItems.isEmpty()) {
            String day = PlayFragment.getCurrentDayCode();
            List<PlanningItem> daySchedule = PlanningFragment.planningItems.get(day);

            SimpleDateFormat HH_mm_dateFormat = new SimpleDateFormat("HH:mm", Locale.ITALY);
            HH_mm_dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
            String now = HH_mm_dateFormat.format(new Date());

            if (daySchedule != null) {
                for (PlanningItem currentItem : daySchedule) {
                    String startTime = currentItem.startTime;
                    String endTime = currentItem.endTime;

                    // String comparison works because "HH:mm" is zero-padded 24-hour time. Both
                    // bounds are inclusive and the first match wins, so at "10:00" a 09:00–10:00
                    // slot listed first beats 10:00–11:00. A slot written as 23:00–01:00 does not
                    // match "00:30", because "00:30" sorts before "23:00".
                    if (now.compareTo(startTime) >= 0  &&  now.compareTo(endTime) <= 0) {
                        return currentItem;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Maps a view type to its click listener. News and Feed share feedListener, and AudioLive and
     * VideoLive share playItemListener. Any other type returns null, which makes populateButtons
     * hide the button.
     */
    private View.OnClickListener listenerForType(String viewType) {
        View.OnClickListener listener = null;

        switch(viewType) {
            case "Planning":
                listener = planningListener;
                break;

            case "Podcast":
                listener = podcastListener;
                break;

            case "JsonFeed":
                listener = jsonFeedListener;
                break;

            case "VideoPodcast":
                listener = videoPodcastListener;
                break;

            case "Menu":
                listener = menuListener;
                break;

            case "AudioLive":
                listener = playItemListener;
                break;

            case "VideoLive":
                listener = playItemListener;
                break;

            case "Chart":
                listener = chartTabListener;
                break;

            case "News":
                listener = feedListener;
                break;

            case "Feed":
                listener = feedListener;
                break;

            case "Html":
                listener = htmlListener;
                break;

            case "Frequencies":
                listener = frequenciesListener;
                break;
        }

        return listener;
    }

    /**
     * After 150 ms on the main thread, replaces the content of menu_wrapper_anchor in the parent's
     * child fragment manager. The fragment's simple class name is used as both the tag and the
     * back stack name. Nothing happens without a parent. A commit after state is saved throws
     * IllegalStateException, which is logged.
     */
    private void openFragment(Fragment fragment) {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if (getParentFragment() != null) {
                    try {
                        FragmentTransaction trans = getParentFragment().getChildFragmentManager().beginTransaction();
                        trans.replace(R.id.menu_wrapper_anchor, fragment, fragment.getClass().getSimpleName())
                                .addToBackStack(fragment.getClass().getSimpleName())
                                .commit();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }, 150);
    }

    /**
     * The host activity must implement RadioXdevelInterface; any other context fails fast with a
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On tablets the header is hidden in landscape and shown in portrait. topLayout is null
        // until onCreateView has run.
        if (listener.isTablet() && topLayout != null) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                topLayout.setVisibility(View.GONE);
            } else {
                topLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Layout 1 and any unknown value, including 3, inflate fragment_dashboard. Layout 3 still gets
     * its own handling below: the grid placeholder bitmap and an invisible on-air label.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Integer layoutId;

        // Inflate the layout for this fragment
        layoutType = RadioTelveniaApplication.getRadioResult().getTheme().layoutType;

        switch (layoutType) {
            case 1:
            default:
                layoutId = R.layout.fragment_dashboard;
                break;

            case 2:
                layoutId = R.layout.fragment_dashboard_2;
                break;

            case 5:
                layoutId = R.layout.fragment_dashboard_5;
                break;
        }

        Log.d(TAG, "mLayoutType " + layoutType);

        rootView = inflater.inflate(layoutId, container, false);

        RadioTheme theme = RadioTelveniaApplication.getRadioResult().getTheme();

        // Layout components
        topLayout = rootView.findViewById(R.id.dashboard_top_layout);
        bottomLayout = rootView.findViewById(R.id.dashboard_bottom_layout);

        // Images
        topImageView = rootView.findViewById(R.id.dashboard_top_imageview);

        // Text
        topNameTextView = rootView.findViewById(R.id.dashboard_top_name_textview);
        topTimeTextView = rootView.findViewById(R.id.dashboard_top_time_textview);
        onAirTextView = rootView.findViewById(R.id.dashboard_onair_textview);

        buttonsLayout = rootView.findViewById(R.id.dashboard_buttons_layout);

        // When isNotSupported is true, the header shows the "BannerHome" image from the info
        // extras and clicks open its link. Without that object the header gets no click handler.
        // Otherwise clicks go to onDefaultHeaderClick.
        if (MainActivity.isNotSupported()) {
            JSONObject bannerView = RadioTelveniaApplication.getRadioResult().info.getExtra().optJSONObject("BannerHome");

            if (bannerView != null) {
                Picasso.with(getContext()).load(bannerView.optString("ImageUrl")).transform(AppUtils.getImageTransformation()).into(topImageView);
                topLayout.setOnClickListener(v -> onBannerClick(bannerView, v));
            }
        } else {
            topLayout.setOnClickListener(v -> onDefaultHeaderClick(v));
        }

        if (placeholderBitmap == null) {
            if(layoutType == 3  ||  layoutType == 5) {
                placeholderBitmap = theme.getGridTopBitmap();
            } else {
                placeholderBitmap = RadioTelveniaApplication.getRadioResult().getPlanningBitmap();
            }
        }

        if (layoutType == 1  ||  layoutType == 5) {
            onAirTextView.setBackgroundColor(AppUtils.withAlpha(MainActivity.playBarColor, 0.7f));
            onAirTextView.setTextColor(MainActivity.selectedTabColor);
            onAirTextView.setSelected(true);
        } else if (layoutType == 2) {
            topNameTextView.setTextColor(MainActivity.accentColor);
            topTimeTextView.setTextColor(MainActivity.accentColor);
        } else if (layoutType == 3) {
            onAirTextView.setVisibility(View.INVISIBLE);
        }

        // A cached image means an earlier update ran on this instance. The cached headline is
        // restored for layouts 1, 2 and 5, and layout 3 gets only the image.
        if (loadedImage != null) {
            topImageView.setImageBitmap(loadedImage);

            if (headline != null) {
                if (layoutType == 1  ||  layoutType == 5) {
                    onAirTextView.setText(headline);
                } else if (layoutType == 2) {
                    topNameTextView.setText(headline);
                    topTimeTextView.setText(subheadline);
                }
            }
        } else {
            topImageView.setImageBitmap(placeholderBitmap);

            if (layoutType == 1) {
                onAirTextView.setText(getString(R.string.dashboard_on_air_now));
            } else if (layoutType == 2) {
                topNameTextView.setText(RadioTelveniaApplication.getRadioResult().getNameOnDevice());
                topTimeTextView.setText(RadioTelveniaApplication.getRadioResult().getSlogan());
            } else if (layoutType == 5) {
                onAirTextView.setText(getString(R.string.dashboard_on_air_on) + " " + getString(R.string.app_name).toUpperCase());
            }
        }

        // Layout 5 splits the buttons into a channels grid and a views grid with an accent-colored
        // separator. Every other layout uses one grid and removes the separator.
        if (layoutType == 5) {
            populateButtons(inflater,  ButtonGroup.CHANNELS);
            populateButtons(inflater,  ButtonGroup.VIEWS);

            View separator = rootView.findViewById(R.id.dashboard_separator);
            separator.setBackgroundColor(MainActivity.accentColor);
        } else {
            populateButtons(inflater,  ButtonGroup.ALL);

            View separator = rootView.findViewById(R.id.dashboard_separator);
            separator.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the refresh loop's posted tasks stop calling into a host that has gone.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        RadioTelveniaApplication.logEvent("DASHBOARD_display");

        Log.d(TAG, "onResume");

        // Shows the station name in the activity title only while the menu tab is current.
        if (listener.getCurrentTab() == MainActivity.menuTabId) {
            AppCompatTextView title = getActivity().findViewById(R.id.main_textview_title);
            title.setText(RadioTelveniaApplication.getRadioResult().getNameOnDevice());
        }

        // The forced refresh after 200 ms fetches the schedule on every resume, bypassing the
        // 60-second window in refreshData. Nothing is fetched when isNotSupported is true.
        if (!MainActivity.isNotSupported()) {
            // Refresh the planning data after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    refreshData(Boolean.TRUE);
                }
            }, 200);
        }
    }
}
