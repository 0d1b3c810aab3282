/*
 * Shows a list or grid of podcast episodes for one category. The fragment is built either with a
 * ready episode list or with a sorted category map and an index. With a map, refreshList copies
 * the episodes of the key at that index into the list the adapter was built with and asks the
 * adapter to update. Swipe to refresh reruns refreshList from the same arguments, with no network
 * request, and then stops the spinner.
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

import app.radio.model.Podcast;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;

import app.adapters.ListDividerDecoration;
import app.adapters.PodcastAdapter2;

import java.util.ArrayList;
import java.util.TreeMap;

public class PodcastListFragment2 extends Fragment {

    public static final String TAG = PodcastListFragment2.class.getSimpleName();
    private static final long REFRESH_INTERVAL = Long.valueOf("60") * 1000;

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private AppCompatTextView categoryTitle;
    private RecyclerView.Adapter adapter;

    private RadioXdevelInterface callback;

    private TreeMap<String, ArrayList<Podcast>> categories;
    private Integer index;
    /**
     * Handed to PodcastAdapter2 in onCreateView; refreshList clears and refills this same list,
     * and onCreate swaps it only when episodes are passed directly.
     */
    private ArrayList<Podcast> episodes = new ArrayList<Podcast>();

    public PodcastListFragment2() {
    }

    public static PodcastListFragment2 newInstance(ArrayList<Podcast> episodes) {
        PodcastListFragment2 fragment = new PodcastListFragment2();
        Bundle args = new Bundle();
        args.putSerializable("param3", episodes);
        fragment.setArguments(args);
        return fragment;
    }

    public static PodcastListFragment2 newInstance(TreeMap<String, ArrayList<Podcast>> categories, int index) {
        PodcastListFragment2 fragment = new PodcastListFragment2();
        Bundle args = new Bundle();
        args.putSerializable("param1", categories);
        args.putInt("param2", index);
        fragment.setArguments(args);
        return fragment;
    }

    private void stopRefreshing() {
        if (swipeRefresh != null)
            try {
                swipeRefresh.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
    }

    private void refreshList() {
        String category;

        if (categories != null) {
            // The list is emptied whenever a map was given, even an empty one, but the adapter is
            // told to update only when a key is chosen.
            episodes.clear();
            if (!categories.isEmpty() && index != null) {
                // Keys follow the TreeMap's natural String order, so keys Audio and Podcast with
                // index 1 pick Podcast. An index at or past the key count throws
                // ArrayIndexOutOfBoundsException.
                category = (String) categories.keySet().toArray()[index];
                episodes.addAll(categories.get(category));

                // For "Podcast" (exact case) and "default" (any case), the title keeps its layout
                // text.
                if (!category.equals("Podcast") && !category.equalsIgnoreCase("default"))
                    categoryTitle.setText(category);

                try {
                    ((PodcastAdapter2) adapter).updatePodcasts(episodes);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }

        stopRefreshing();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioXdevelInterface) {
            callback = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioXdevelInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categories = (TreeMap<String, ArrayList<Podcast>>) getArguments().getSerializable("param1");
            // getInt returns 0 when the key is absent, so a list-only fragment gets index 0 but no
            // map, and refreshList leaves its episodes untouched.
            index = getArguments().getInt("param2");

            if (getArguments().getSerializable("param3") != null) {
                // Episodes passed directly replace the empty default list before the adapter is
                // built.
                episodes = (ArrayList<Podcast>) getArguments().getSerializable("param3");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_list, container, false);

        categoryTitle = (AppCompatTextView) rootView.findViewById(R.id.podcast_list_category_title_textview);
        categoryTitle.setTextColor(MainActivity.listTextColor);

        Context context = rootView.getContext();
        LinearLayoutManager layoutManager;
        // A uiMode of 0 or 1 gives a single column; larger values set the grid's column count.
        if (MainActivity.uiMode <= 1)
            layoutManager = new LinearLayoutManager(context);
        else
            layoutManager = new GridLayoutManager(context, MainActivity.uiMode);
        adapter = new PodcastAdapter2(episodes, callback);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_list_recycler_view);
        swipeRefresh = rootView.findViewById(R.id.podcast_list_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);

        // The adapter is attached 50 ms after the view is built, through a task posted to the main
        // thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);

        recyclerView.addItemDecoration(new ListDividerDecoration());
        // Runs right away, so with a map the adapter is updated before it is attached.
        refreshList();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The activity's shared back button is visible while this screen is resumed and hidden
        // when it pauses.
        AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        backImageButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        backImageButton.setVisibility(View.VISIBLE);

    }
}
