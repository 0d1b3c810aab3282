/*
 * Loads the video podcast categories from the URL that the app's radio result provides, keeps them
 * in a map shared by every instance, and lists them in a RecyclerView. onCreateView builds the
 * layout and adapter over the shared map, then asks for categories. fetchCategories either sends a
 * JSON request through the application or, while the cached map is fresh, uses it as is. The
 * response handler replaces the map and either hands it to the adapter or, when there is only one
 * category, swaps this screen for that category's list inside the menu tab's child container. Pull
 * to refresh forces a new request.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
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

import app.adapters.ListDividerDecoration;
import app.adapters.PodcastCategoryAdapter;
import app.radio.model.Podcast;
import app.radio.model.RadioView;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PodcastCategoryFragment2 extends Fragment {
    public static final String logTag = PodcastCategoryFragment2.class.getSimpleName();

    private int columnCount = 1;
    private View rootView;
    private RadioXdevelInterface listener;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    /**
     * Static, so the categories outlive this fragment and are reused by the next instance until
     * they go stale.
     */
    private static TreeMap<String, ArrayList<Podcast>> categoryMap = new TreeMap<String, ArrayList<Podcast>>();
    /**
     * Uptime in ms of the last request; null until the first one.
     */
    private static Long lastLoadTime;

    private String argOne;
    private String argTwo;


    public static PodcastCategoryFragment2 newInstance() {
        return new PodcastCategoryFragment2();
    }

    public PodcastCategoryFragment2() {
        // Required empty public constructor
    }

    private void hideRefreshing(){
        if(swipeRefresh != null)
            try {
                swipeRefresh.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(logTag, e.toString());
            }
    }

    // Reloads at most every five minutes unless the cache is ignored or empty
    private void fetchCategories(Boolean ignoreCache){
        // uptimeMillis stops during deep sleep, so the five-minute window counts only time the
        // device was awake.
        long currentTime = SystemClock.uptimeMillis();
        if(categoryMap.isEmpty() || ignoreCache || lastLoadTime == null || currentTime > (lastLoadTime + 1000 * 60 * 5)) {
            // Stamped before the request is sent, so a failed request still counts as a load while
            // the map is non-empty. Example: stamped at 1,000,000 ms, a call at 1,200,000 ms is
            // 200,000 ms later, which is under 300,000 ms, so the cache is used.
            lastLoadTime = currentTime;

            // With no view or no URL nothing is requested, but the time stamp above has already
            // moved.
            RadioView view = RadioTelveniaApplication.getRadioResult().getVideoPodcastItem();
            if (view != null && view.url != null) {
                Log.d(logTag, "GetUrl " + view.url);
                // The spinner is shown only when nothing is cached to display.
                if (categoryMap.isEmpty())
                    swipeRefresh.setRefreshing(true);

                RadioTelveniaApplication.sendJsonRequest(view.url, responseListener, errorListener);
            }
        }
        else if(categoryMap.size() == 1)
                openCategoryPage();
    }

    /**
     * Finds the menu tab's wrapper through the listener and works on its child manager, whose
     * anchor holds this screen.
     */
    private void openCategoryPage(){
        try {
            MenuWrapperFragment fragment = (MenuWrapperFragment) listener.findFragmentByTab(MainActivity.menuTabId);
            FragmentManager manager = fragment.getChildFragmentManager();

            try {
                // Pops the top entry so the category list replaces this screen instead of stacking
                // above it; popBackStack throws IllegalStateException once the state has been
                // saved.
                manager.popBackStack();
            } catch (IllegalStateException e) {
                Log.e(logTag, e.toString());
            }

            FragmentTransaction transaction = manager.beginTransaction();
            // Index 0 is the only category in the single-entry map.
            PodcastListFragment2 nextFragment = PodcastListFragment2.newInstance(categoryMap, 0);

            // commitAllowingStateLoss lets this run from a network callback even after the
            // activity has saved its state.
            transaction.replace(R.id.menu_wrapper_anchor, nextFragment, PodcastListFragment2.TAG).addToBackStack(PodcastListFragment2.TAG).commitAllowingStateLoss();
        }catch (NullPointerException e)
        {
            // Reached when the listener is null after detach or no wrapper fragment is found for
            // the tab.
            Log.e(logTag, e.toString());
        }
    }

    private void loadCategories(){
        // Normal load that honours the cache window.
        fetchCategories(false);
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            try {
                // The static map is swapped for the parsed one; when parsing fails, the previous
                // map stays in place.
                categoryMap = Podcast.parseDefaultCategoryMap(response);
            } catch (JSONException e) {
                Log.e(logTag, e.toString());
            } catch (IllegalStateException e){
                Log.e(logTag, e.toString());
            } finally {
                // Hides the spinner whether parsing worked or not.
                hideRefreshing();
            }

            // Decided on the map as it stands after parsing, so after a failed parse a cached
            // single category still opens its list.
            if (categoryMap.size() == 1)
                openCategoryPage();
            else
                try {
                    ((PodcastCategoryAdapter) adapter).setCategories(categoryMap);
                } catch (NullPointerException e) {
                    Log.e(logTag, e.toString());
                }
        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

                try {
                    // getString throws IllegalStateException once the fragment is detached; in
                    // every case the spinner is hidden and the cached map stays.
                    Log.d(logTag, (getString(R.string.connection_error_msg) + error.toString()));
                } catch (NullPointerException e) {
                    Log.e(logTag, e.toString());
                } catch (IllegalStateException e) {
                    Log.e(logTag, e.toString());
                } finally {
                    hideRefreshing();
                }
            }
        };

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argOne = getArguments().getString("param1");
            argTwo = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_category_list, container, false);
        Context context = rootView.getContext();

        RadioView view = RadioTelveniaApplication.getRadioResult().getVideoPodcastItem();
        // Two columns when the radio view asks for a grid outside TV mode; otherwise the column
        // count comes from MainActivity.uiMode.
        if(view.showGrid && !MainActivity.isTelevision())
            columnCount = 2;
        else
            columnCount = MainActivity.uiMode;

        LinearLayoutManager layout;
        if(columnCount <= 1)
            layout = new LinearLayoutManager(context);
        else
            layout = new GridLayoutManager(context, columnCount);

        // The adapter receives the column count along with the current shared map.
        adapter = new PodcastCategoryAdapter(categoryMap, listener, this.columnCount);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_category_list_recycler_view);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        fetchCategories(true);
                    }
                }
        );

        recyclerView.setLayoutManager(layout);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        layout.scrollToPosition(0);

        // The adapter is attached 50 ms later on this thread's looper.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        recyclerView.setAdapter(adapter);
                    }
                },
                50);
        // Dividers are added only for the plain list outside TV mode.
        if(!view.showGrid && !MainActivity.isTelevision())
            recyclerView.addItemDecoration(new ListDividerDecoration());

        // Runs last, because fetchCategories may switch on the spinner and needs swipeRefresh
        // already bound.
        loadCategories();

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

        ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton)).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // After logging the display event, shows the back button and sets the screen title;
        // onPause hides the button again.
        RadioTelveniaApplication.logEvent("PODCAST_video_display");

        ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton)).setVisibility(View.VISIBLE);
        ((AppCompatTextView) getActivity().findViewById(R.id.main_textview_title)).setText(R.string.video_podcast);
    }
}
