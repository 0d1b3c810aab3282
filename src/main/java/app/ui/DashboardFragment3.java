/*
 * Builds the dashboard screen: one button per view of the first channel, plus an "ON DEMAND"
 * entry, each wired to a click handler picked by the view's type. Most handlers open another
 * fragment in the parent fragment's child container or switch the host's tab. Once a schedule
 * response has been parsed into the shared PlanningFragment.planningItems, a background loop posts
 * an on-air update to the main thread every 10 seconds. Each update finds the program whose time
 * slot contains the current time in Rome and shows its image and title, or the station name and
 * slogan when no program matches.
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
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import core.RadioXdevelInterface;

import com.google.android.flexbox.FlexboxLayout;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import app.integrations.AppUtils;
import app.radio.model.PlanningItem;
import app.radio.model.RadioView;

import java.text.DateFormat;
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
import com.android.volley.VolleyError;

public class DashboardFragment3 extends Fragment {

    public static final String TAG = DashboardFragment3.class.getSimpleName();

    /**
     * Activity callback interface, set in onAttach and cleared in onDetach, so any code running
     * after detach sees null.
     */
    private RadioXdevelInterface host;

    /**
     * Read from the "param1" and "param2" arguments in onCreate; newInstance sets no arguments.
     */
    private String mParam1;
    private String mParam2;

    View rootView;
    AppCompatImageView logoView;
    AppCompatTextView titleView;
    AppCompatTextView dateView;
    AppCompatTextView onAirView;
    Bitmap logoBitmap;
    String onAirText;
    String dateRangeText;
    /**
     * Chooses the on-air layout: 1 shows "on air now: TITLE" in onAirView, 2 shows the title and
     * the time range in titleView and dateView; any other value updates only the logo.
     */
    Integer displayMode;

    /**
     * Shared fallback logo, used whenever no current program or image can be shown.
     */
    public static Bitmap defaultBitmap;

    /**
     * Held by the refresh loop for its whole run, so a second startRefreshLoop call while one loop
     * is active starts a thread that exits at once.
     */
    public Lock loadLock = new ReentrantLock();

    /**
     * ALL keeps every view, CHANNELS keeps only live audio and video, VIEWS drops live and Podcast
     * entries.
     */
    private static enum ButtonFilter {
        ALL, CHANNELS, VIEWS
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The rounded focus background is only applied on television; passing 0 to
            // setBackgroundResource removes the background when focus leaves.
            if (MainActivity.isTelevision())
                v.setBackgroundResource(hasFocus ? R.drawable.focus_background_rounded : 0);
        }
    };

    private void openHome(View v) {
        showFragment(DashboardFragment.newInstance());
    }

    public DashboardFragment3() {
        // Required empty public constructor
    }

    public static DashboardFragment3 newInstance() {
        return new DashboardFragment3();
    }

    View.OnClickListener indexClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openChannel((Integer)v.getTag());
        }
    };

    /**
     * The index is the button's tag and is looked up in the first channel's views, the same list
     * addButtons built the buttons from.
     */
    private void openChannel(Integer i) {
        PlayFragment playFragment = (PlayFragment)host.findFragmentByTab(MainActivity.radioTabId);
        // Does nothing when the radio tab has no PlayFragment.
        if (playFragment != null) {
            host.selectTab(MainActivity.radioTabId);

            // Starting the channel is posted 300 ms later on the main thread, after the tab switch
            // has been requested; an index outside the views list is only logged.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<RadioView> feeds =
                                RadioTelveniaApplication.getRadioResult().getChannels().get(0).getViews();
                        playFragment.startChannel(feeds.get(i));
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }, 300);
        }
    }

    View.OnClickListener feedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the button's position in the button list, used here as an index into the
            // radio result's items.
            RadioView radioView = RadioTelveniaApplication.getRadioResult().getItemAt((Integer)v.getTag());

            Log.d(TAG, "feedView " + radioView.viewType + " " + radioView.viewTitle + " " + (Integer)v.getTag());

            showFragment(NewsCategoryFragment.newInstance(radioView));

        }
    };

    View.OnClickListener podcastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The podcast build has its own podcast tab, so the button switches to it instead of
            // opening a PodcastFragment.
            if (MainActivity.isPodcastVersion()) {
                host.selectTab(MainActivity.podcastTabId);
            } else {
                RadioView radioView = RadioTelveniaApplication.getRadioResult().getItemAt((Integer)v.getTag());
                Log.d(TAG, "podcastListener " + (Integer)v.getTag() + " " + radioView.toString());

                showFragment(PodcastFragment.newInstance(radioView));
            }
        }
    };

    View.OnClickListener jsonFeedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioView radioView = RadioTelveniaApplication.getRadioResult().getItemAt((Integer)v.getTag());
            Log.d(TAG, "jsonfeedListener " + (Integer)v.getTag() + " " + radioView.toString());

            showFragment(PodcastCategoryFragment3.newInstance(radioView));
        }
    };

    View.OnClickListener videoPodcastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFragment(PodcastCategoryFragment2.newInstance());
        }
    };

    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFragment(LastSongsFragment.newInstance());
        }
    };

    View.OnClickListener liveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            host.selectTab(MainActivity.mediaTabId);
        }
    };

    View.OnClickListener whatsappClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            RadioTelveniaApplication.logEvent("MEDIA_whatsapp");
            if (AppUtils.isPackageInstalled(getContext(), "com.whatsapp")) {
                String number = RadioTelveniaApplication.getRadioResult().info.mobilePhone;

                // With WhatsApp installed but no phone number configured, the click does nothing
                // beyond logging the event.
                if (number != null && !number.equals("")) {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    // The number is appended after a literal "+", so it is expected without a
                    // leading plus sign.
                    sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+" + number));
                    startActivity(sendIntent);
                }
            } else {
                Toast.makeText(getContext(), R.string.contact_whatsapp_not_installed_msg,
                        Toast.LENGTH_SHORT).show();
                // Falls back to the store page for the app; ActivityNotFoundException is caught
                // for a device with no app that handles market URIs.
                Uri uri = Uri.parse("market://details?id=com.whatsapp");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    };

    View.OnClickListener chartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            host.selectTab(MainActivity.chartTabId);
        }
    };

    View.OnClickListener planningClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFragment(PlanningFragment.newInstance());
        }
    };

    View.OnClickListener htmlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioView radioView = RadioTelveniaApplication.getRadioResult().getItemAt((Integer)v.getTag());
            showFragment(ArticleFragment.newInstance(radioView.url, radioView.viewTitle));
        }
    };

    View.OnClickListener frequenciesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFragment(FrequencyFragment.newInstance());
        }
    };

    View.OnClickListener channelsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayFragment playFragment = (PlayFragment)host.findFragmentByTab(MainActivity.radioTabId);
            // The picker needs the PlayFragment of the radio tab; without one the click is
            // ignored.
            if (playFragment != null)
                playFragment.showChannelPicker(v);
        }
    };

    private Response.Listener<JSONObject> jsonResponseListener =
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The map is cleared before the new schedule is added so that days missing
                        // from the new response do not keep old entries.
                        PlanningFragment.planningItems.clear();
                        PlanningFragment.planningItems.putAll(PlanningItem.parseSchedule(response));
                        // The loop starts only after a schedule has been parsed, so
                        // findCurrentProgram has data to search.
                        startRefreshLoop();
                    } catch (JSONException | IllegalStateException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            };

    private Response.ErrorListener errorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // getString throws IllegalStateException when the fragment is no longer
                        // attached; catching it keeps a late error callback from crashing the app.
                        Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
                    } catch (NullPointerException | IllegalStateException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            };

    /**
     * Receives the same program image as the logo view and stores it in logoBitmap; a failed or
     * pending load leaves logoBitmap unchanged.
     */
    Target imageLoadCallback = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            logoBitmap = bitmap;
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    };

    // Refreshes the on-air info every 10 seconds while the menu tab is shown
    private void startRefreshLoop() {

        // Runs on its own thread, so it sleeps between rounds and leaves every view change to a
        // runnable posted to the main looper.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (loadLock.tryLock()) {
                    try {
                        // Ends when the fragment is no longer added or the thread is interrupted;
                        // the finally block releases the lock in both cases.
                        while(isAdded()) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Views are updated only while the menu tab is current; rounds
                                    // on other tabs simply wait for the next 10-second tick.
                                    if ((host != null) && (host.getCurrentTab() == MainActivity.menuTabId)) {
                                        updateOnAirViews();
                                    }
                                }
                            });

                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.toString());
                                break;
                            }
                        }
                    } finally {
                        loadLock.unlock();
                    }
                }
            }
        };

        new Thread(runnable).start();
    }

    @SuppressLint("SetTextI18n")
    private void updateOnAirViews() {
        // Null when there is no schedule or no slot contains the current time; the null then makes
        // program.imageUrl throw inside the try, which selects the fallback branch.
        PlanningItem program = findCurrentProgram();

        try {
            // Picasso rejects some arguments with IllegalArgumentException, which is caught
            // together with the null program and leads to the same fallback.
            Picasso.with(getContext())
                    .load(program.imageUrl)
                    .transform(AppUtils.getImageTransformation())
                    .into(logoView);
            if (displayMode == 1) {
                String spottText = getString(R.string.dashboard_on_air_now) + ": " + program.title.toUpperCase();
                // Comparing first avoids setting identical text every 10 seconds.
                if (!onAirView.getText().toString().equals(spottText))
                    onAirView.setText(getString(R.string.dashboard_on_air_now) + ": " + program.title.toUpperCase());
            } else if (displayMode == 2) {
                titleView.setText(program.title);
                dateView.setText(getString(R.string.dashboard_date_range,
                        program.startTime,
                        program.endTime));
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            Log.e(TAG, e.toString());
            logoView.setImageBitmap(defaultBitmap);
            if (displayMode == 1) {
                onAirView.setText(getString(R.string.dashboard_on_air_now));
            } else if (displayMode == 2) {
                titleView.setText(RadioTelveniaApplication.getRadioResult().getNameOnDevice());
                dateView.setText(RadioTelveniaApplication.getRadioResult().getSlogan());
            }
        }

        // The second pass fills logoBitmap, onAirText and dateRangeText with the same values the
        // views just received, using the same fallbacks when there is no program.
        try {
            Picasso.with(getContext())
                    .load(program.imageUrl)
                    .transform(AppUtils.getImageTransformation())
                    .into(imageLoadCallback);
            if (displayMode == 1) {
                onAirText = getString(R.string.dashboard_on_air_now) + ": " + program.title.toUpperCase();
            } else if (displayMode == 2) {
                onAirText = program.title;
                dateRangeText = getString(R.string.dashboard_date_range,
                        program.startTime,
                        program.endTime);
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            Log.e(TAG, e.toString());
            logoBitmap = defaultBitmap;
            if (displayMode == 1) {
                onAirText = getString(R.string.dashboard_on_air_now);
            } else if (displayMode == 2) {
                onAirText = RadioTelveniaApplication.getRadioResult().getNameOnDevice();
                dateRangeText = RadioTelveniaApplication.getRadioResult().getSlogan();
            }
        }
    }
    /**
     * Skipped entirely when the radio result has no podcast item.
     */
    private void addOnDemandButton(LayoutInflater inflater) {
        if (RadioTelveniaApplication.getRadioResult().getPodcastItem() == null)
            return;

        FlexboxLayout layout = (FlexboxLayout) rootView.findViewById(R.id.dashboard_kisskiss_flexbox_layout);
        View newButton = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss_button_layout, layout, false);
        FrameLayout buttonLayout = (FrameLayout)newButton.findViewById(R.id.dashboard_kisskiss_button_layout);

        AppCompatImageView icon = (AppCompatImageView) newButton.findViewById(R.id.button_icon);
        TextView text = (TextView) newButton.findViewById(R.id.button_textview);

        icon.setVisibility(View.GONE);

        // The button opens the main DashboardFragment, not a podcast list.
        buttonLayout.setOnClickListener(this::openHome);

        buttonLayout.setOnFocusChangeListener(focusListener);

        text.setText("ON DEMAND");
        text.setTextColor(MainActivity.listTextColor);

        // Placed as the fourth button, or before the last one when there are fewer
        int index = layout.getChildCount() >= 4 ? 3 : layout.getChildCount() - 1;

        // A negative index makes addView append, so with no existing children (index -1) the
        // button simply ends up as the only child. With two children the index is 1, so it lands
        // between them; with four or more it becomes the fourth child.
        layout.addView(newButton, index);

    }

    // Returns today's schedule entry whose time slot contains the current time in Rome
    private PlanningItem findCurrentProgram() {
        if (!PlanningFragment.planningItems.isEmpty()) {
            // The map is keyed by the day code from PlayFragment, so only today's entries are
            // searched.
            List<PlanningItem> items = PlanningFragment.planningItems.get(PlayFragment.getCurrentDayCode());

            // The time is taken in the Rome time zone whatever the device's zone is, so it matches
            // schedule times written in that zone.
            DateFormat df = new SimpleDateFormat("HH:mm", Locale.ITALY);
            df.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
            String time = df.format(new Date());
            for (PlanningItem item : items) {
                String startTime = item.startTime;
                String endTime = item.endTime;

                // Times are compared as strings, which follows clock order only for zero-padded
                // 24-hour "HH:mm" values such as "09:30" before "10:00". Both ends are inclusive
                // and the first match wins, so at exactly 10:00 a slot ending at 10:00 is returned
                // ahead of one starting at 10:00.
                if (time.compareTo(startTime) >= 0 && time.compareTo(endTime) <= 0)
                    return item;
            }
        }
        return null;
    }

    private View.OnClickListener getClickListenerFor(String viewType) {

        Log.d(TAG, "getListener " + viewType + " ");

        // Type names are matched exactly and case-sensitively; any other type gets null, and
        // addButtons then hides that button.
        switch (viewType) {
            case "AudioLive":
            case "VideoLive":
                return indexClickListener;
            case "Podcast":
                return podcastClickListener;
            case "JsonFeed":
                return jsonFeedClickListener;
            case "Feed":
            case "News":
                return feedClickListener;
            case "VideoPodcast":
                return videoPodcastClickListener;
            case "Planning":
                return planningClickListener;
            case "Chart":
                return chartClickListener;
            case "Html":
                return htmlClickListener;
            case "Menu":
                return menuClickListener;
            case "Frequencies":
                return frequenciesClickListener;
            case "channels":
                return channelsClickListener;
            case "ondemand":
                return this::openHome;
            default:
                return null;
        }
    }

    /**
     * Posts the replace 150 ms later; if the fragment has no parent by then, nothing happens.
     */
    private void showFragment(final Fragment fragment) {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getParentFragment() == null)
                    return;

                try {
                    FragmentTransaction transaction =
                            getParentFragment().getChildFragmentManager().beginTransaction();

                    // The fragment's class name serves as both its tag and its back-stack entry
                    // name, so the back button returns to the dashboard.
                    transaction
                            .replace(R.id.menu_wrapper_anchor, fragment,
                                    fragment.getClass().getSimpleName())
                            .addToBackStack(fragment.getClass().getSimpleName()).commit();
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }, 150);
    }

    private void addButtons(LayoutInflater inflater, ButtonFilter filter) {
        FlexboxLayout layout = (FlexboxLayout) rootView.findViewById(R.id.dashboard_kisskiss_flexbox_layout);

        ArrayList<RadioView> buttons =
                RadioTelveniaApplication.getRadioResult().getChannels().get(0).getViews();

        // On television a "channels" entry is inserted at position 0 of the views list, ahead of
        // the real views.
        if (MainActivity.isTelevision()) {
            buttons.add(0, RadioView.ViewBuilder.of("channels")
                    .setViewType("channels")
                    .setViewTitle(getString(R.string.play_channels)).build());
        }
        for (int i = 0; i < buttons.size(); ++i) {
            RadioView button = buttons.get(i);

            // The filter is checked before any view is inflated, so skipped entries leave no
            // hidden placeholder.
            if (filter == ButtonFilter.CHANNELS) {
                if (!button.viewType.equals("AudioLive") &&
                        !button.viewType.equals("VideoLive")) {
                    continue;
                }
            } else if (filter == ButtonFilter.VIEWS) {
                if (button.viewType.equals("AudioLive") ||
                        button.viewType.equals("VideoLive") ||
                        button.viewType.equals("Podcast")) {
                    continue;
                }
            }

            View newButton = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss_button_layout, layout, false);
            FrameLayout buttonLayout = (FrameLayout)newButton.findViewById(R.id.dashboard_kisskiss_button_layout);

            AppCompatImageView icon = (AppCompatImageView) newButton.findViewById(R.id.button_icon);
            TextView text = (TextView) newButton.findViewById(R.id.button_textview);
            AppCompatImageView arrow = (AppCompatImageView) newButton.findViewById(R.id.button_arrow);

            icon.setVisibility(View.GONE);

            Log.d(TAG, "getListener i " + i + " ");
            View.OnClickListener listener = getClickListenerFor(button.viewType);
            // Buttons with an unknown type are still added to the layout, but as GONE, so they
            // take no space.
            if (listener != null) {
                {
                    // On television the extra "channels" entry shifts the indices by one
                    buttonLayout
                            .setTag(MainActivity.isTelevision() ? i - 1 : i);
                    buttonLayout
                            .setOnClickListener(listener);
                    buttonLayout.setOnFocusChangeListener(focusListener);
                }
            } else {
                buttonLayout.setVisibility(View.GONE);
            }

            text.setText(button.viewTitle.toUpperCase());

            text.setTextColor(MainActivity.listTextColor);

            layout.addView(newButton);

        }

        // Added after the loop so that its index is worked out from the buttons already in the
        // layout.
        addOnDemandButton(inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement RadioXdevelInterface; any other context fails immediately with a
        // RuntimeException.
        if (context instanceof RadioXdevelInterface) {
            host = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss, container, false);

        // Only the VIEWS filter is used here, so live channels and podcasts get no button on this
        // screen.
        addButtons(inflater, ButtonFilter.VIEWS);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        RadioTelveniaApplication.logEvent("DASHBOARD_display");
        Log.d(TAG, "onResume");
        // While the menu tab is current, the activity's title bar shows the station name.
        if (host.getCurrentTab() == MainActivity.menuTabId) {
            AppCompatTextView title = (AppCompatTextView) getActivity().findViewById(R.id.main_textview_title);
            title.setText(RadioTelveniaApplication.getRadioResult().getNameOnDevice());
        }
    }

}
