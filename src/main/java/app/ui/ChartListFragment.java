/*
 * Shows the songs of one chart category as a vertical list in a RecyclerView. The category map and
 * the selected position arrive through the argument Bundle built by newInstance and are read back
 * in onCreate. onCreateView fills the items list from them before building the adapter over that
 * list. The first load and pull to refresh both run updateChartList, which only re-reads the map
 * the fragment already holds and shows a title bar unless the key is "charts". The activity's back
 * button is shown on resume when more than one category exists and hidden again on pause.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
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

import app.adapters.ListDividerDecoration;
import app.adapters.ChartListAdapter;
import app.radio.model.Song;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ChartListFragment extends Fragment {
    public static final String logTag = ChartListFragment.class.getSimpleName();

    private static final long refreshIntervalMs = Long.valueOf("60") * 1000L;
    private int columnCount = 1;
    private View rootView;
    private RadioXdevelInterface listener;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private AppCompatTextView categoryTitle;
    /**
     * Category name to its songs; iteration follows insertion order, which selectedIndex relies on
     * to pick a category by position.
     */
    private LinkedHashMap<String, ArrayList<Song>> categoryMap;
    /**
     * Position of the shown category among the map's keys; it stays null only when the fragment
     * was given no arguments.
     */
    private Integer selectedIndex;
    /**
     * The list handed to the adapter; updateChartList clears and refills this same instance rather
     * than replacing it.
     */
    private ArrayList<Song> items = new ArrayList<Song>();

    /**
     * Stores the map as a Serializable under param1 and the position under param2; onCreate reads
     * them back with the same keys, so both sides must change together.
     */
    public static ChartListFragment newInstance(LinkedHashMap<String, ArrayList<Song>> categoryMap, int selectedIndex) {
        ChartListFragment fragment = new ChartListFragment();
        Bundle args = new Bundle();

        args.putSerializable("param1", categoryMap);

        args.putInt("param2", selectedIndex);

        fragment.setArguments(args);
        return fragment;
    }

    public ChartListFragment() {
        // Required empty public constructor
    }

    /**
     * Stops the pull-to-refresh spinner; before onCreateView binds swipeRefresh this does nothing.
     */
    private void hideRefreshing(){
        if(swipeRefresh != null)
            try {
                swipeRefresh.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(logTag, e.toString());
            }
    }

    private void updateChartList(){

        // Hidden first so it stays hidden for a null or empty map, a missing index, or the
        // "charts" key.
        rootView.findViewById(R.id.podcast_list_category_title_layout).setVisibility(View.GONE);
        if(this.categoryMap != null) {
            // Cleared before the checks, so an empty map leaves the list empty rather than stale.
            items.clear();

            if (!this.categoryMap.isEmpty() && selectedIndex != null) {
                // Picks the key by position in insertion order: with keys "charts" and "rock",
                // index 1 gives "rock" and shows its title, while index 0 gives "charts" and keeps
                // the title hidden. An index at or past the key count throws
                // ArrayIndexOutOfBoundsException.
                String category = (String) this.categoryMap.keySet().toArray()[selectedIndex];
                items.addAll(this.categoryMap.get(category));
                if (!category.equals("charts")) {
                    rootView.findViewById(R.id.podcast_list_category_title_layout).setVisibility(View.VISIBLE);
                    categoryTitle.setText(category);
                }
                Log.d(logTag, "updateChartListFromMap " + this.categoryMap.keySet().toArray()[selectedIndex] + " " + selectedIndex);
            }
        }

        // Runs on every path, so a pull to refresh always ends its spinner even when nothing was
        // loaded.
        hideRefreshing();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching activity must implement the interface; the reference is kept as listener
        // and passed to the adapter.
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
            categoryMap = (LinkedHashMap<String, ArrayList<Song>>) getArguments().getSerializable("param1");

            // getInt returns 0 when the key is missing, so the first category is the default.
            selectedIndex = getArguments().getInt("param2");
            if(getArguments().getSerializable("param3") != null)
                items = (ArrayList<Song>) getArguments().getSerializable("param3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_list, container, false);
        categoryTitle = ((AppCompatTextView) rootView.findViewById(R.id.podcast_list_category_title_textview));
        categoryTitle.setTextColor(MainActivity.listTextColor);
        Context context = rootView.getContext();
        LinearLayoutManager layout;
        if(columnCount <= 1)
            layout = new LinearLayoutManager(context);
        else
            layout = new GridLayoutManager(context, columnCount);

        // Called before the adapter and swipeRefresh exist, so the items are ready when the
        // adapter is built and hideRefreshing skips the still-null spinner.
        updateChartList();

        adapter = new ChartListAdapter(items, listener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_list_recycler_view);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.podcast_list_swipe_refresh_layout);
        // A refresh fetches nothing; it rebuilds the list from the map already held.
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        updateChartList();
                    }
                }
        );

        recyclerView.setLayoutManager(layout);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        layout.scrollToPosition(0);

        // The adapter is attached 50 ms later through a Handler on this thread's looper, so the
        // list shows nothing until that message runs.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        recyclerView.setAdapter(adapter);
                    }
                },
                50);
        recyclerView.addItemDecoration(new ListDividerDecoration());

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

        RadioTelveniaApplication.logEvent("CHARTS_display");

        // The back button appears only when the map holds more than one category; onPause hides it
        // again.
        if(categoryMap.size() > 1)
            ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton)).setVisibility(View.VISIBLE);
    }
}
