/*
 * Shows a list or grid of podcast categories for a feed view. The categories come either from a
 * map passed in at creation or from a JSON response fetched with Volley. newInstance stores the
 * view under param1 and newInstanceWithCategories stores a ready map under param3. onCreate reads
 * both keys, and onCreateView builds the layout manager and adapter and then calls loadCategories.
 * loadCategories returns at once with cached data, reuses fetched data for five minutes, or sends
 * a request. The response is parsed into the category map, which either feeds the adapter or, when
 * it holds a single category, is handed to showCategories, which swaps in a PodcastListFragment2.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.ListDividerDecoration;
import app.adapters.PodcastCategoryAdapter;
import core.RadioXdevelInterface;
import app.radio.model.Podcast;
import app.radio.model.RadioView;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PodcastCategoryFragment4 extends Fragment {
    public static final String TAG = PodcastCategoryFragment4.class.getSimpleName();

    /**
     * Maps each category name to its podcasts, sorted by key. Each parsed response replaces the
     * whole map, which is then passed to the adapter or to PodcastListFragment2.
     */
    private TreeMap<String, ArrayList<Podcast>> categories = new TreeMap<>();
    /**
     * Ready-made categories from param3. onCreate overwrites this field with the argument value,
     * which is null for fragments made by newInstance. A non-null value makes loadCategories skip
     * any request.
     */
    private TreeMap<String, ArrayList<Podcast>> cachedCategories = new TreeMap<>();
    /**
     * Uptime in milliseconds when the last request was sent. The field is static, so the
     * five-minute reuse window is shared by every instance.
     */
    private static Long lastFetchTime;

    private RadioXdevelInterface radioListener;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView.Adapter categoryAdapter;
    private RadioView channel;

    /**
     * Column count passed to the adapter, set in onCreateView to the computed grid count.
     */
    private int spanCount = 1;

    /**
     * Spacing between list rows. It is added only in list mode off TV and removed after a response
     * with fewer categories than the adapter's grid threshold.
     */
    private ListDividerDecoration spacingDecoration;

    private View rootView;

    public PodcastCategoryFragment4() {
    }

    /**
     * Stop refreshing indicator
     */
    private void stopRefreshing() {
        // Does nothing until onCreateView has set the refresh layout.
        if (refreshLayout != null) {
            try {
                refreshLayout.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Volley request to get podcast categories from radio service
     */
    private void loadCategories(Boolean forceRefresh) {
        // Passed-in categories take priority over any download: the spinner stops, a single
        // category is opened directly, and the method returns without a request.
        if (cachedCategories != null) {
            stopRefreshing();
            // Not need to download data, we have it cached
            if (cachedCategories.size() == 1) {
                // There is only one category, show it directly without CategoryList screen
                showCategories();
            }
            return;
        }

        long timestamp = SystemClock.uptimeMillis();

        if (!categories.isEmpty() && ! forceRefresh) {
            // Fetched data is reused for 5 * 60 * 1000 = 300000 ms of uptime unless the refresh is
            // forced. Example: last fetch at 1,000,000 ms and a call at 1,250,000 ms with
            // categories loaded returns without a request; a call at 1,300,001 ms fetches again.
            if (lastFetchTime != null && timestamp <= lastFetchTime + 5 * 60 * 1000) {
                if (categories.size() == 1) {
                    // There is only one category, show it directly without CategoryList screen
                        showCategories();
                }
                return;
            }
        }

        // The timestamp is recorded when the request is sent, not when the answer arrives.
        lastFetchTime = timestamp;

        // Fall back to the podcast view when no channel was given
        RadioView requestChannel = channel;
        if (requestChannel == null) {
            requestChannel = RadioTelveniaApplication.getRadioResult().getPodcastItem();
        }

        if (requestChannel == null || requestChannel.url == null) {
            // Invalid radio channel or missing URL
            stopRefreshing();
            return;
        }

        Log.d(TAG, "volleyGetPodcastCategories GetUrl " + requestChannel.url);
        // The spinner is switched on here only for the first load; a swipe refresh already shows
        // it.
        if (categories.isEmpty()) {
            refreshLayout.setRefreshing(true);
        }
        // The answer arrives in responseListener or errorListener, and both stop the spinner.
        RadioTelveniaApplication.sendJsonRequest(requestChannel.url, responseListener, errorListener);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // If parsing fails, the previous map is kept and the steps below work with it.
                categories = Podcast.parseDefaultCategoryMap( response );
            } catch (JSONException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                // The finally block runs before the branch below, so the spinner stops and the
                // spacing is adjusted whether or not parsing succeeded.
                if (spacingDecoration != null && categories.size() < PodcastCategoryAdapter.GRID_THRESHOLD) {
                    recyclerView.removeItemDecoration(spacingDecoration);
                }
                stopRefreshing();
            }

            if (categories.size() == 1) {
                // There is only one category, show it directly without CategoryList screen
                showCategories();
            } else {
                // The cast relies on onCreateView having built a PodcastCategoryAdapter; if the
                // adapter is null, the exception is only logged.
                try {
                    ((PodcastCategoryAdapter) categoryAdapter).setCategories(categories);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                // getString needs an attached context; when the fragment is detached, the
                // exception is logged and finally still stops the spinner.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                stopRefreshing();
            }
        }
    };

    /**
     * Picks the podcast tab's wrapper in the podcast version and the menu tab's wrapper otherwise.
     * It pops the top back-stack entry, then replaces the wrapper's anchor with a
     * PodcastListFragment2 for the categories, starting at index 0. That fragment is tagged and
     * back-stacked under its own TAG. commitAllowingStateLoss lets this run from a network
     * callback even after the host has saved its state. A missing wrapper or a state error is only
     * logged.
     */
    private void showCategories() {
        try {
            if (MainActivity.isPodcastVersion()) {
                PodcastWrapperFragment wrapperFragment = (PodcastWrapperFragment) radioListener.findFragmentByTab(MainActivity.podcastTabId);
                FragmentManager fm = wrapperFragment.getChildFragmentManager();
                try {
                    fm.popBackStack();
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                PodcastListFragment2 fragmentShow = PodcastListFragment2.newInstance(categories, 0);
                String fragmentTag = PodcastListFragment2.TAG;
                fragmentTransaction.replace(R.id.podcast_wrapper_anchor, fragmentShow, fragmentTag).addToBackStack( fragmentTag ).commitAllowingStateLoss();
            } else {
                MenuWrapperFragment wrapperFragment = (MenuWrapperFragment) radioListener.findFragmentByTab(MainActivity.menuTabId);
                FragmentManager fm = wrapperFragment.getChildFragmentManager();
                try {
                    fm.popBackStack();
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                PodcastListFragment2 fragmentShow = PodcastListFragment2.newInstance(categories, 0);
                String fragmentTag = PodcastListFragment2.TAG;
                fragmentTransaction.replace(R.id.menu_wrapper_anchor, fragmentShow, fragmentTag).addToBackStack( fragmentTag ).commitAllowingStateLoss();
            }
        } catch (NullPointerException | IllegalStateException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Instance a new fragment for radio channel
     *
     * @param channel Radio view providing the categories URL
     * @return Instance of created fragment
     */
    public static PodcastCategoryFragment4 newInstance(RadioView channel) {
        // The view is stored in the arguments under param1, where onCreate reads it back as
        // channel.
        PodcastCategoryFragment4 fragment = new PodcastCategoryFragment4();
        Bundle args = new Bundle();
        args.putSerializable("param1", channel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores a ready category map under param3; onCreate takes it as cachedCategories, so no
     * request is sent.
     */
    public static PodcastCategoryFragment4 newInstanceWithCategories(TreeMap<String, ArrayList<Podcast>> categoryMap) {
        PodcastCategoryFragment4 fragment = new PodcastCategoryFragment4();
        Bundle args = new Bundle();
        args.putSerializable("param3", categoryMap);
        fragment.setArguments(args);
        return fragment;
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
            channel = (RadioView) getArguments().getSerializable("param1");
            // Each factory sets only one of the two keys, so the other field ends up null.
            cachedCategories = (TreeMap<String, ArrayList<Podcast>>) getArguments().getSerializable("param3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_podcast_category_list, container, false);

        Context context = rootView.getContext();

        // Precreate adapter and download data
        RadioView radioView = RadioTelveniaApplication.getRadioResult().getPodcastItem();

        // Grid layout when the setting asks for it outside TV mode,
        // or when the app version forces it
        int gridCount;
        // Uses two columns when the podcast view asks for a grid outside TV mode, or when the app
        // is a grid version; otherwise MainActivity.uiMode sets the count. Example: showGrid on a
        // phone gives 2, while showGrid on TV with uiMode 1 gives a single-column list.
        if ((radioView.showGrid && ! MainActivity.isTelevision()) || MainActivity.isGridVersion()) {
            gridCount = 2;
        } else {
            gridCount = MainActivity.uiMode;
        }
        spanCount = gridCount;

        LinearLayoutManager layoutManager;
        // GridLayoutManager extends LinearLayoutManager, so one variable serves both cases and the
        // vertical orientation set below applies to either.
        if (gridCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, gridCount);
        }

        spacingDecoration = new ListDividerDecoration();

        // With cached data the adapter is built on that same map object, so categories and
        // cachedCategories are one map until a response replaces categories.
        if (cachedCategories == null) {
            categories.clear();
        } else {
            categories = cachedCategories;
        }

        categoryAdapter = new PodcastCategoryAdapter( categories, radioListener, spanCount );

        recyclerView = rootView.findViewById(R.id.podcast_category_list_recycler_view);

        refreshLayout = rootView.findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories(true);
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        // Set the adapter after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(categoryAdapter);
            }
        }, 50);

        // Row spacing is added only for a plain list off TV; a later response may remove it again.
        if (! radioView.showGrid && ! MainActivity.isTelevision()) {
            recyclerView.addItemDecoration(spacingDecoration);
        }
        // Cached data makes this call return early, and freshly cleared data skips the five-minute
        // check, so the first call either uses the cache or sends a request.
        loadCategories(channel != null);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        radioListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hide back button
        AppCompatImageButton backbutton = getActivity().findViewById(R.id.back_imagebutton);
        // Hides the back button that onResume shows, once this screen is paused.
        backbutton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatImageButton backbutton = getActivity().findViewById(R.id.back_imagebutton);
        backbutton.setVisibility(View.VISIBLE);

        AppCompatTextView textview = getActivity().findViewById(R.id.main_textview_title);
            // Uses the channel title unless it is empty or the literal text null; otherwise the
            // generic podcast title is shown.
            if (channel != null && ! channel.viewTitle.equals("") && ! channel.viewTitle.equals("null")) {
                textview.setText(channel.viewTitle);
            } else {
                textview.setText(R.string.podcast);
        }
    }
}
