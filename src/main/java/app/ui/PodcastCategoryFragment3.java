/*
 * Loads podcast categories from a station's JSON feed, or from the app's default feed, and shows
 * them as a list or a two-column grid. The category map and the request time are static, so all
 * instances share one map and one five-minute cache window, and onCreateView clears the map before
 * each fetch. When a response contains exactly one category, this screen is replaced in the menu
 * wrapper's child fragment stack by a PodcastListFragment for that category. Pull-to-refresh
 * forces a new request, and the title shown on resume comes from the station when it has one.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import app.adapters.PodcastCategoryAdapter;
import app.adapters.ListDividerDecoration;
import app.radio.model.Podcast;
import app.radio.model.RadioView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastCategoryFragment3 extends Fragment {
    public static final String TAG = PodcastCategoryFragment3.class.getSimpleName();
    /**
     * Uptime in milliseconds of the last request, shared across instances; null until the first
     * one.
     */
    private static Long lastRequestTime;
    /**
     * Sorted by category name and replaced wholesale by each successful parse.
     */
    private static TreeMap<String, ArrayList<Podcast>> categories = new TreeMap<>();
    private RadioXdevelInterface listener;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private View rootView;
    private int columnCount = 1;
    private RadioView station;
    private ListDividerDecoration decoration;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Assigns a new map object, so the adapter has to be given it through
                // setCategories below; on a parse error the previous map stays.
                categories = Podcast.parseDefaultCategoryMap(response);
            } catch (JSONException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                // Fewer categories than the adapter's grid threshold drop the divider decoration,
                // so a short list is drawn without it.
                if (decoration != null && categories.size() < PodcastCategoryAdapter.GRID_THRESHOLD)
                    recyclerView.removeItemDecoration(decoration);
                hideRefreshing();
            }

            // Exactly one category skips the category screen and opens its podcast list directly;
            // otherwise the adapter receives the new map, and a null adapter before onCreateView
            // is only logged.
            if (categories.size() == 1) {
                showCategoryList();
            } else try {
                ((PodcastCategoryAdapter) adapter).setCategories(categories);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                // getString throws IllegalStateException once the fragment is detached; the
                // finally block still stops the spinner.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                hideRefreshing();
            }
        }
    };
    private SwipeRefreshLayout swipeRefreshLayout;

    public PodcastCategoryFragment3() {
    }

    private void hideRefreshing() {
        if (swipeRefreshLayout != null)
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (NullPointerException e)
            {
                Log.e(TAG, e.toString());
            }
    }

    private void fetchCategories(Boolean force) {
        long uptime = SystemClock.uptimeMillis();
        // Cached categories are reused for five minutes unless a refresh is forced
        if (categories.isEmpty() || force || lastRequestTime == null || uptime > (lastRequestTime + 300000L)) {
            lastRequestTime = uptime;
        } else {
            // A fresh cache with a single category still redirects to that category's podcast
            // list.
            if (categories.size() == 1) {
                showCategoryList();
            }
            return;
        }
        // A station passed through newInstance takes priority over the app's default JSON feed.
        RadioView radioView = station != null ? station : RadioTelveniaApplication.getRadioResult().getJsonFeedItem();
        if (radioView == null || radioView.url == null) {
            return;
        }

        Log.d(TAG, "GetUrl " + radioView.url);

        // The spinner is shown only when there is nothing on screen yet; a pull-to-refresh already
        // shows its own.
        if (categories.isEmpty())
            swipeRefreshLayout.setRefreshing(true);

        RadioTelveniaApplication.sendJsonRequest(radioView.url, responseListener, errorListener);
    }

    /**
     * Looks up the menu wrapper fragment through the host, pops the top of its child back stack,
     * then puts a PodcastListFragment for category index 0 in the anchor container. A null
     * listener after detach or a missing wrapper surfaces as a caught NullPointerException.
     */
    private void showCategoryList() {
        try {
            Fragment menuWrapperFragment = listener.findFragmentByTab(MainActivity.menuTabId);
            FragmentManager childFragmentManager = ((MenuWrapperFragment)menuWrapperFragment).getChildFragmentManager();
            try {
                childFragmentManager.popBackStack();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.toString());
            }
            FragmentTransaction transaction = childFragmentManager.beginTransaction();

            PodcastListFragment fragment = PodcastListFragment.newInstance(categories, 0);
            // commitAllowingStateLoss lets the transaction run from a network callback even after
            // the activity has saved its state.
            transaction.replace(R.id.menu_wrapper_anchor, fragment, PodcastListFragment.TAG).addToBackStack(PodcastListFragment.TAG).commitAllowingStateLoss();
        } catch (NullPointerException | IllegalStateException e) {
            Log.e(TAG, e.toString());
        }
    }


    public static PodcastCategoryFragment3 newInstance(RadioView station) {
        PodcastCategoryFragment3 fragment = new PodcastCategoryFragment3();
        Bundle args = new Bundle();
        // Stored under "param1" and read back in onCreate.
        args.putSerializable("param1", station);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface because it is passed to the adapter and used by
        // showCategoryList.
        if (context instanceof RadioXdevelInterface) {
            listener = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioXdevelInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            station = (RadioView) getArguments().getSerializable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_category_list, container, false);

        Context context = rootView.getContext();
        LinearLayoutManager layoutManager;
        RadioView radio = RadioTelveniaApplication.getRadioResult().getJsonFeedItem();
        // A station view with showGrid set gives two columns; otherwise columnCount stays 1 and a
        // plain list is built.
        if (radio.showGrid)
            columnCount = 2;
        if (columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, columnCount);
        }
        decoration = new ListDividerDecoration();

        // Clearing the shared map means the empty-map check in fetchCategories makes the following
        // fetch run.
        categories.clear();

        adapter = new PodcastCategoryAdapter(categories, listener, columnCount);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_category_list_recycler_view);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchCategories(true);
            }
        });


        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        Handler handler = new Handler();
        // The adapter is set 50 ms later on this thread's looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {                recyclerView.setAdapter(adapter);
            }
        }, 50);

        // Dividers are added only in list mode; the response listener may remove them again for
        // short lists.
        if (!radio.showGrid)
            recyclerView.addItemDecoration(decoration);

        // A station-specific screen always forces a request; the default feed uses the cache
        // rules.
        fetchCategories(station != null);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppCompatImageButton backbutton = (AppCompatImageButton)getActivity().findViewById(R.id.back_imagebutton);
        backbutton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        RadioTelveniaApplication.logEvent("PODCAST_display");

        AppCompatImageButton backbutton = (AppCompatImageButton)getActivity().findViewById(R.id.back_imagebutton);
        backbutton.setVisibility(View.VISIBLE);
        AppCompatTextView titleView = (AppCompatTextView)getActivity().findViewById(R.id.main_textview_title);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The station's viewTitle is used unless it is empty or the literal text "null";
                // otherwise the generic podcast title is shown, 200 ms after resume.
                if (station != null && !station.viewTitle.equals("") && !station.viewTitle.equals("null"))
                    titleView.setText(station.viewTitle);
                else
                    titleView.setText(R.string.podcast);
            }
        }, 200);
    }
}
