/*
 * Shows chart categories in a vertical list or a two-column grid, filled from a JSON request whose
 * results sit in a static map that every instance of this fragment shares. onCreateView builds the
 * views and calls loadCharts, which calls fetchCharts. fetchCharts sends a request only when the
 * cache is empty, when a swipe forces it, or when five minutes of uptime have passed; otherwise it
 * reuses the cache. chartsListener copies parsed results into that map and either hands them to
 * the adapter or, when there is exactly one category, opens the chart list directly inside the
 * chart wrapper fragment. The host activity must implement RadioXdevelInterface, which onAttach
 * checks and onDetach clears.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.ChartCategoryAdapter;
import app.adapters.ListDividerDecoration;
import core.RadioXdevelInterface;
import app.radio.model.RadioView;
import app.radio.model.Song;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartCategoryFragment extends Fragment {

    public static final String TAG = ChartCategoryFragment.class.getSimpleName();

    // Volley request results
    private static LinkedHashMap<String, ArrayList<Song>> charts = new LinkedHashMap<String, ArrayList<Song>>();

    /**
     * Uptime in milliseconds of the last request, or null before the first one; being static, the
     * five-minute window is shared by all instances.
     */
    private static Long lastRefreshTime;

    /**
     * Read from the "param1" and "param2" arguments in onCreate; newInstance sets no arguments, so
     * instances it creates keep both null.
     */
    private String param1;
    private String param2;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Held as the base type and cast to ChartCategoryAdapter when new results arrive.
     */
    private RecyclerView.Adapter adapter;

    private RadioXdevelInterface radioInterface;
    private View rootView;

    /**
     * Starts at 1 and is overwritten in onCreateView from MainActivity.uiMode or forced to 2 for
     * grid mode.
     */
    private int columns = 1; // grid columns

    public ChartCategoryFragment() {
        // Required empty public constructor
    }

    public static ChartCategoryFragment newInstance() {
        return new ChartCategoryFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast at attach time, so every later use of radioInterface can assume the host's
        // type.
        if (!(context instanceof RadioXdevelInterface)) {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }

        radioInterface = (RadioXdevelInterface) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_podcast_category_list, container, false);
        Context context = rootView.getContext();

        RadioView radioView = RadioTelveniaApplication.getRadioResult().getChartItem();

        // Example: with uiMode 1, showGrid true and not a television, columns becomes 2 and a
        // GridLayoutManager is used; on a television uiMode is kept even when showGrid is set.
        columns = MainActivity.uiMode;
        if (radioView.showGrid && !MainActivity.isTelevision()) {
            columns = 2;
        }

        LinearLayoutManager layoutManager;

        // GridLayoutManager extends LinearLayoutManager, so one variable can hold either and the
        // orientation call below works for both.
        if ((columns) <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, columns);
        }

        // The adapter wraps the static charts map itself, so results cached by an earlier instance
        // show without a new request.
        adapter = new ChartCategoryAdapter(charts, radioInterface);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_category_list_recycler_view);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing true skips the five-minute check, so a swipe always sends a request.
                fetchCharts(true);

            }
        });

        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        // set adapter after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);

        // Dividers are added only in list mode on non-television devices.
        if (!radioView.showGrid && !MainActivity.isTelevision()) {
            recyclerView.addItemDecoration(new ListDividerDecoration());
        }

        // HTTP request - download chart categories
        loadCharts();

        return rootView;
    }

    /**
     * Parses into a local map first, so a parse failure leaves the previous cache intact; clear
     * and putAll keep the same map object the adapter already holds. The spinner is stopped in the
     * finally block on both success and failure. The outer catch covers callbacks arriving after
     * detach, when getActivity or radioInterface may be null.
     */
    private Response.Listener<JSONObject> chartsListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                try {
                    LinkedHashMap<String, ArrayList<Song>> parsed = Song.parseCharts(response);
                    charts.clear();
                    charts.putAll(parsed);
                } catch (JSONException | NullPointerException e) {
                    Log.e(TAG, e.toString());
                } finally {
                    stopRefreshing();
                }
                // This check runs even after a parse failure, then on whatever the cache held
                // before.
                if(charts.size() == 1) {
                    if(radioInterface.getCurrentTab() == MainActivity.chartTabId) {
                        AppCompatTextView textViewTitle = (AppCompatTextView) getActivity().findViewById(R.id.main_textview_title);
                        textViewTitle.setText(R.string.tab_chart_name_1);
                    }

                    showChartList();
                } else {
                    try {
                        ((ChartCategoryAdapter) adapter).setCharts(charts);
                    } catch (NullPointerException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
            catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * getString needs an attached fragment and throws IllegalStateException otherwise, which is
     * caught here; the spinner is stopped either way.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            }
            finally {
                stopRefreshing();
            }
        }
    };

    /**
     * Callable before the view exists, because the field is checked for null first.
     */
    private void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            try {
                swipeRefreshLayout.setRefreshing(false); // stop refreshing
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private void loadCharts() {
        fetchCharts(false);
    }

    /**
     * forceRefresh is unboxed in the comparison, so it must not be null. Example: with the last
     * request at 1,000,000 ms and now 1,200,000 ms, a non-empty cache and no swipe, 1,200,000 is
     * not above 1,300,000, so the else branch runs and no request is sent.
     */
    private void fetchCharts(Boolean forceRefresh) {
        // get device uptime in miliseconds
        long currentTime = SystemClock.uptimeMillis();

        // refresh every 5 minutes = 300000ms or on swipe gesture
        if (charts.isEmpty() || forceRefresh==true || (lastRefreshTime == null || currentTime > (lastRefreshTime + 300000))) {
            // Stored before the URL checks, so a missing view or URL still starts a new
            // five-minute window.
            lastRefreshTime = currentTime;

            RadioView radioView = RadioTelveniaApplication.getRadioResult().getChartItem();
            if(radioView != null) {
                if(radioView.url != null) {
                    Log.d(TAG, "GetUrl " + radioView.url);

                    // show swipe refresh layout
                    if(charts.isEmpty()) {
                        // The spinner is shown only when nothing is cached; a refresh over cached
                        // data stays silent unless started by a swipe.
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    // The response arrives later, on chartsListener or errorListener.
                    RadioTelveniaApplication.sendJsonRequest(radioView.url, chartsListener, errorListener);
                }
            }
        } else {
            // if only one category skip this level
            if(charts.size() == 1) {
                // getActivity and radioInterface are used here without the catch the listener has,
                // so this path assumes the fragment is attached.
                if(radioInterface.getCurrentTab() == MainActivity.chartTabId) {
                    AppCompatTextView textViewTitle = (AppCompatTextView) getActivity().findViewById(R.id.main_textview_title);
                    textViewTitle.setText(R.string.tab_chart_name_1);
                }

                showChartList();
            }
        }
    }

    /**
     * Finds the chart wrapper by tab, pops its top back-stack entry, then replaces the wrapper's
     * anchor with a list of the cached charts starting at index 0, added to the back stack.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state. A missing wrapper shows up as a NullPointerException, which is logged.
     */
    private void showChartList() {
        // show chart list
        try {
            // get chart wrapper fragment
            ChartWrapperFragment cwr = (ChartWrapperFragment) radioInterface.findFragmentByTab(MainActivity.chartTabId);
            // add fragment
            FragmentManager fm = cwr.getChildFragmentManager();
            try {
                fm.popBackStack(); // clear back stack
            } catch (IllegalStateException e) {
                Log.e(TAG, e.toString());
            }
            // add fragment
            FragmentTransaction ft = fm.beginTransaction();
            // The static charts map is passed as is, together with index 0.
            ft.replace(R.id.chart_wrapper_anchor, ChartListFragment.newInstance(charts, 0), ChartListFragment.logTag)
                    .addToBackStack(ChartListFragment.logTag)
                    .commitAllowingStateLoss();
        } catch (IllegalStateException | NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity; callbacks after this
        // meet a null interface.
        radioInterface = null;
    }
}
