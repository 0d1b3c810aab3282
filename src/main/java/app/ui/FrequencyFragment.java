/*
 * Shows a list of radio frequencies fetched as JSON from the URL of the app's frequencies view,
 * with pull-to-refresh. onCreateView builds the list, attaches the adapter after a short delay and
 * calls loadFrequencies, which only sends a request when the cached data is stale. The response is
 * parsed and copied into the same frequencies list the adapter was built on, then handed to the
 * adapter again. The last fetch time is static, so the 60-second cache window is shared by every
 * instance, while each instance starts with its own empty list.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import app.adapters.FrequenceAdapter;
import app.adapters.ListDividerDecoration;
import app.radio.model.RadioFrequency;
import app.radio.model.RadioView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FrequencyFragment extends Fragment {
    public static final String TAG = FrequencyFragment.class.getSimpleName();
    private String title;
    private String subtitle;
    private RadioXdevelInterface listener;
    private ArrayList<RadioFrequency> frequencies = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    View rootView;
    private int columnCount = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Uptime in milliseconds of the last fetch attempt, shared by all instances; null until the
     * first fetch.
     */
    public static Long lastFetchTime;
    /**
     * 60 × 1000 = 60 000 ms of cache lifetime.
     */
    private static final long cacheTimeoutMs = Long.valueOf("60")*1000;

    public static FrequencyFragment newInstance() {
        return new FrequencyFragment();
    }

    /**
     * Guards against a null layout because callbacks can arrive before onCreateView or after the
     * view is gone.
     */
    private void hideRefreshing() {
        if (swipeRefreshLayout != null)
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (NullPointerException e)
            {
                Log.e(TAG, e.toString());
            }
    }

    private void loadFrequencies() {
        fetchFrequencies(false);
    }

    /**
     * Parses into a temporary list first, so a JSONException leaves the previous frequencies in
     * place instead of an emptied list.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                ArrayList<RadioFrequency> parsed = RadioFrequency.parseFrequencies(response);
                // Clear and refill rather than reassign, because the adapter holds this same list
                // object.
                frequencies.clear();
                frequencies.addAll(parsed);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            } finally {
                // The spinner stops whether parsing succeeded or not.
                hideRefreshing();
            }

            try {
                ((FrequenceAdapter)adapter).updateItems(frequencies);
            } catch (NullPointerException e) {
                // Reached when the response arrives before onCreateView has created the adapter.
                Log.e(TAG, e.toString());
            }
        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                // getString throws IllegalStateException if the fragment is no longer attached,
                // which is caught below so the spinner is still hidden.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                hideRefreshing();
            }
        }
    };

    private void fetchFrequencies(Boolean force) {
        long uptime = SystemClock.uptimeMillis();
        // Fetches when the list is empty, a refresh is forced, nothing was fetched yet, or more
        // than 60 000 ms have passed; e.g. last fetch at 10 000 and uptime 65 000 gives 65 000 >
        // 70 000, false, so a non-empty list is kept; at 70 001 it refetches. The time is recorded
        // before the request is sent.
        if (frequencies.isEmpty() || force || lastFetchTime == null || uptime > (lastFetchTime + cacheTimeoutMs)) {
            lastFetchTime = uptime;
        } else {
            return;
        }
        RadioView activeRadioView = RadioTelveniaApplication.getRadioResult().getFrequenciesItem();
        // Without a frequencies view or URL there is nothing to request, so any running spinner is
        // stopped.
        if (activeRadioView == null || activeRadioView.url == null) {
            hideRefreshing();
            return;
        }

        Log.d(TAG, "GetUrl " + activeRadioView.url);

        RadioTelveniaApplication.sendJsonRequest(activeRadioView.url, responseListener, errorListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is the click listener passed to the adapter, so attaching to any other
        // context fails fast.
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
            title = getArguments().getString("param1");
            subtitle = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frequence, container, false);

        // Setting logo
        AppCompatImageView logo = (AppCompatImageView)rootView.findViewById(R.id.frequence_radio_logo_image_view);
        logo.setImageBitmap(RadioTelveniaApplication.getRadioResult().getNavigationLogoBitmap());

        Context context = rootView.getContext();
        LinearLayoutManager layoutManager;
        // uiMode of 1 or less gives a single-column list; a larger value is used as the grid's
        // column count, which works because GridLayoutManager is a LinearLayoutManager.
        if (MainActivity.uiMode <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, MainActivity.uiMode);
        }

        adapter = new FrequenceAdapter(frequencies, listener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.frequence_list_recycler_view);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.frequence_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFrequencies(true);
            }
        });


        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        // The adapter is set 150 ms later on this thread's looper; the fetch below may complete
        // before or after that, and either way the adapter object already holds the list.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {                recyclerView.setAdapter(adapter);
            }
        }, 150);

        recyclerView.addItemDecoration(new ListDividerDecoration());

        loadFrequencies();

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
        // The back button belongs to the activity layout; it is hidden when this screen pauses and
        // shown again in onResume.
        AppCompatImageButton backbutton = (AppCompatImageButton)getActivity().findViewById(R.id.back_imagebutton);
        backbutton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatImageButton backbutton = (AppCompatImageButton)getActivity().findViewById(R.id.back_imagebutton);
        backbutton.setVisibility(View.VISIBLE);
        AppCompatTextView titleView = (AppCompatTextView)getActivity().findViewById(R.id.main_textview_title);
        titleView.setText(R.string.frequencies);
    }
}
