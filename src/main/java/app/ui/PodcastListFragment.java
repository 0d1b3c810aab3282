/*
 * Shows the podcasts of one category, chosen by position in a sorted category map passed through
 * its arguments. Nothing is fetched from the network: loadPodcasts copies the chosen category's
 * podcasts into the list the adapter shows, and pull-to-refresh just runs it again. The category
 * title view has to be found before loadPodcasts runs, because loadPodcasts sets its text.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

import app.adapters.PodcastAdapter;
import app.adapters.ListDividerDecoration;
import app.radio.model.Podcast;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A fragment representing a list of Items.
 * <p>
 * Activities containing this fragment MUST implement the {@link RadioXdevelInterface}
 * interface.
 */
public class PodcastListFragment extends Fragment {
    public static final String TAG = PodcastListFragment.class.getSimpleName();
    /**
     * 60 × 1000 = 60 000 ms.
     */
    private static final long cacheTimeoutMs = Long.valueOf("60")*1000;
    private AppCompatTextView categoryTitle;
    private RadioXdevelInterface listener;
    private TreeMap<String, ArrayList<Podcast>> categories;
    private Integer categoryIndex;
    private ArrayList<Podcast> podcasts = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private View rootView;
    private int columnCount = 1;
    private SwipeRefreshLayout swipeRefreshLayout;

    public PodcastListFragment() {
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

    /**
     * Index must be below the number of keys in categories; it is resolved against the map's
     * sorted key order in loadPodcasts.
     */
    public static PodcastListFragment newInstance(TreeMap<String, ArrayList<Podcast>> categories, int index) {
        PodcastListFragment fragment = new PodcastListFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", categories);
        args.putInt("param2", index);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadPodcasts() {
        // The list is cleared and refilled only when a map was passed, so a list passed under
        // "param3" without a map is shown unchanged.
        if (categories != null) {
            podcasts.clear();
            if (!categories.isEmpty() && categoryIndex != null) {
                // Keys follow TreeMap's sorted order, e.g. keys {"Music", "News", "Sport"} with
                // index 1 select "News".
                String category = (String)categories.keySet().toArray()[categoryIndex];
                podcasts.addAll(categories.get(category));
                // The header is left unchanged for the generic names "Podcast" and "default"
                // (case-insensitive for the latter).
                if (!category.equals("Podcast") && !category.equalsIgnoreCase("default"))
                    categoryTitle.setText(category);
                // On the first call from onCreateView the adapter is not created yet, so the
                // NullPointerException is caught and the adapter is then built over the
                // already-filled list.
                try {
                    ((PodcastAdapter) adapter).updateItems(podcasts);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        hideRefreshing();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
            //noinspection unchecked
            categories = (TreeMap<String, ArrayList<Podcast>>) getArguments().getSerializable("param1");
            // getInt returns 0 when no index was stored, so the first category is the fallback.
            categoryIndex = getArguments().getInt("param2");
            // An optional ready-made podcast list under "param3" replaces the empty starting list.
            if (getArguments().getSerializable("param3") != null)
                podcasts = (ArrayList<Podcast>) getArguments().getSerializable("param3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_list, container, false);

        categoryTitle = (AppCompatTextView)rootView.findViewById(R.id.podcast_list_category_title_textview);
        categoryTitle.setTextColor( MainActivity.listTextColor);

        Context context = rootView.getContext();
        LinearLayoutManager layoutManager;
        if (columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, columnCount);
        }

        // Runs before the adapter is created, so the adapter starts with the chosen category's
        // podcasts.
        loadPodcasts();

        adapter = new PodcastAdapter(podcasts, listener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_list_recycler_view);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.podcast_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only re-reads the map held in the arguments; no request is sent.
                loadPodcasts();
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
        AppCompatImageButton backbutton = (AppCompatImageButton)getActivity().findViewById(R.id.back_imagebutton);
        // The activity's back button is hidden while paused and shown again on resume; this screen
        // does not change the title.
        backbutton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatImageButton backbutton = (AppCompatImageButton)getActivity().findViewById(R.id.back_imagebutton);
        backbutton.setVisibility(View.VISIBLE);
    }
}
