/*
 * Shows the video podcasts of one podcast category as a list or grid. newInstance stores a list of
 * categories and a selected index as arguments, and onCreate reads them back. updateVideoList
 * copies the selected category's videos into the items list before the adapter is built over it.
 * Pull to refresh reruns the same copy from the stored categories without any network request. The
 * category title is shown unless it equals "Podcast", and the activity's back button and title are
 * set on resume.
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

import app.adapters.PodcastVideoAdapter;
import app.radio.model.Podcast;
import app.radio.model.VideoPodcast;

import java.util.ArrayList;

public class PodcastVideoListFragment extends Fragment {
    public static final String logTag = PodcastVideoListFragment.class.getSimpleName();

    private static final long refreshIntervalMs = Long.valueOf("60") * 1000L;
    private int columnCount = 1;
    private View rootView;
    private RadioXdevelInterface listener;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private AppCompatTextView categoryTitle;
    /**
     * Categories passed in; selectedIndex picks one of them by list position.
     */
    private ArrayList<Podcast> categories;
    private Integer selectedIndex;
    /**
     * List given to the adapter; updateVideoList clears and refills this same instance.
     */
    private ArrayList<VideoPodcast> items = new ArrayList<VideoPodcast>();

    /**
     * Keys param1 and param2 must match the ones read in onCreate.
     */
    public static PodcastVideoListFragment newInstance(ArrayList<Podcast> subCategories, int selectedIndex) {
        PodcastVideoListFragment fragment = new PodcastVideoListFragment();
        Bundle args = new Bundle();

        args.putSerializable("param1", subCategories);

        args.putInt("param2", selectedIndex);

        fragment.setArguments(args);
        return fragment;
    }

    public PodcastVideoListFragment() {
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

    private void updateVideoList(){

        Log.d(logTag, "updatePodcastVideoListFromSubList 1");

        // Hidden first so it stays hidden for an empty category list, a missing index, or a
        // category titled "Podcast".
        rootView.findViewById(R.id.podcast_list_category_title_layout).setVisibility(View.GONE);
        Log.d(logTag, "updatePodcastVideoListFromSubList 2");
        {
            // Cleared before the checks, so an empty category list leaves no old videos behind.
            items.clear();

            if (!this.categories.isEmpty() && selectedIndex != null) {
                Log.d(logTag, "updatePodcastVideoListFromSubList 3");

                // Example: with categories A and B and index 1, B's videos are shown under the
                // title B. An index at or past the list size throws IndexOutOfBoundsException.
                Podcast podcast = this.categories.get(selectedIndex);
                items.addAll(podcast.getVideoPodcasts());
                if (!podcast.title.equals("Podcast")) {
                    rootView.findViewById(R.id.podcast_list_category_title_layout).setVisibility(View.VISIBLE);
                    categoryTitle.setText(podcast.title);
                }
            }
        }

        // Always ends the refresh spinner, including when nothing was added.
        hideRefreshing();
    }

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
            categories = (ArrayList<Podcast>) getArguments().getSerializable("param1");

            // getInt returns 0 when the key is absent, so the first category is the default.
            selectedIndex = getArguments().getInt("param2");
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
        // A value of 1 or less gives a plain list; a larger value gives a grid with that many
        // columns.
        int columnCount = MainActivity.uiMode;
        if(columnCount <= 1)
            layout = new LinearLayoutManager(context);
        else
            layout = new GridLayoutManager(context, columnCount);

        // Filled before the adapter is created; swipeRefresh is still null here, so hideRefreshing
        // does nothing.
        updateVideoList();

        adapter = new PodcastVideoAdapter(items, listener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_list_recycler_view);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.podcast_list_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh only rebuilds from the stored categories; it fetches nothing.
                        updateVideoList();
                    }
                }
        );

        recyclerView.setLayoutManager(layout);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        layout.scrollToPosition(0);

        // The adapter is attached 50 ms later through a Handler on this thread's looper.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        recyclerView.setAdapter(adapter);
                    }
                },
                50);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        // Hides the activity's back button while this page is not shown; onResume brings it back
        // along with the video podcast title.
        super.onPause();

        ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton)).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton)).setVisibility(View.VISIBLE);
        ((AppCompatTextView) getActivity().findViewById(R.id.main_textview_title)).setText(R.string.video_podcast);
    }
}
