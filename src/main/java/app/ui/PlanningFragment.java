/*
 * Shows the station's schedule as a row of day labels above a list of that day's programs. The
 * schedule sits in the static planningItems map, keyed by day code in the order the parser
 * returns, so it outlives this fragment. loadPlanning fetches it through the application's JSON
 * request helper at most once per minute of uptime. Each response replaces the map's whole content
 * and, while the fragment is added, redraws labels and list through showDays. Clicking a label
 * stores its day as selectedDay and redraws.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PlanningAdapter;
import app.radio.model.PlanningItem;
import app.radio.model.RadioView;
import core.RadioXdevelInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedule of the station, one day at a time
 */
public class PlanningFragment extends Fragment {
    public static final String TAG = PlanningFragment.class.getSimpleName();

    // Programs by day code, shared with the dashboards
    public static final LinkedHashMap<String, ArrayList<PlanningItem>> planningItems = new LinkedHashMap<>();
    /**
     * Uptime in milliseconds when the last request was started; null until the first one, which
     * forces a fetch.
     */
    public static Long lastPlanningFetch;

    private RadioXdevelInterface listener;
    private LinearLayout daysLayout;
    private RecyclerView recyclerView;
    /**
     * Day code whose programs are listed; showDays resets it to today's code when it is null or
     * missing from the map.
     */
    private String selectedDay;

    public PlanningFragment() {
    }

    public static PlanningFragment newInstance() {
        return new PlanningFragment();
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Parsing into a separate map first means a JSONException leaves the previous
                // schedule in place instead of clearing it.
                LinkedHashMap<String, ArrayList<PlanningItem>> parsed = PlanningItem.parseSchedule(response);
                planningItems.clear();
                planningItems.putAll(parsed);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }

            // The response can arrive after the fragment is detached; showDays needs
            // requireContext and the inflated views, so it only runs while added.
            if (isAdded()) {
                showDays();
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, error.toString());
        }
    };

    // The planning is downloaded again after one minute
    private void loadPlanning() {
        long now = SystemClock.uptimeMillis();

        // Example: a fetch at uptime 100000 ms blocks new requests until uptime passes 160000 ms,
        // unless the map is still empty. The time is stored before sending, so a request that
        // fails or is never sent still starts the one-minute wait.
        if (planningItems.isEmpty() || lastPlanningFetch == null || now > lastPlanningFetch + 60 * 1000) {
            lastPlanningFetch = now;

            RadioView planningView = RadioTelveniaApplication.getRadioResult().getPlanningItem();
            // Nothing is requested when the configuration has no planning entry or that entry has
            // no URL.
            if (planningView != null && planningView.url != null) {
                RadioTelveniaApplication.sendJsonRequest(planningView.url, responseListener, errorListener);
            }
        }
    }

    // One label per day, the programs of the selected day (today at first) below
    private void showDays() {
        // A selected day that disappeared after a refresh also falls back to today.
        if (selectedDay == null || !planningItems.containsKey(selectedDay)) {
            selectedDay = PlayFragment.getCurrentDayCode();
        }

        // All labels are rebuilt on every call so that only the selected one carries the accent
        // colour.
        daysLayout.removeAllViews();
        for (String day : planningItems.keySet()) {
            AppCompatTextView dayView = new AppCompatTextView(requireContext());
            dayView.setPadding(32, 24, 32, 24);
            dayView.setText(day.toUpperCase());
            dayView.setTextColor(day.equals(selectedDay) ? MainActivity.accentColor : MainActivity.listTextColor);
            // The lambda captures this label's own day code; the click calls showDays again, which
            // rebuilds the labels and sets a new adapter.
            dayView.setOnClickListener(v -> {
                selectedDay = day;
                showDays();
            });
            daysLayout.addView(dayView);
        }

        // When the day has no entry, for example before the first response arrives, the adapter
        // gets an empty list instead of null.
        ArrayList<PlanningItem> items = planningItems.get(selectedDay);
        recyclerView.setAdapter(new PlanningAdapter(items != null ? items : new ArrayList<>(), listener, selectedDay));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is handed to each PlanningAdapter, so attaching to an activity without the
        // interface fails at once.
        if (context instanceof RadioXdevelInterface) {
            listener = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioXdevelInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_planning, container, false);

        daysLayout = rootView.findViewById(R.id.planning_days_layout);
        recyclerView = rootView.findViewById(R.id.planning_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        // showDays runs first with whatever schedule is cached, so a return visit shows it at
        // once; loadPlanning then refreshes it if it is stale.
        showDays();
        loadPlanning();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        RadioTelveniaApplication.logEvent("PLANNING_display");

        // The title view belongs to the activity's layout, not to this fragment's view.
        AppCompatTextView title = getActivity().findViewById(R.id.main_textview_title);
        title.setText(R.string.tab_planning_name);
    }
}
