/*
 * Shows the news items of one category chosen by index from a sorted category map passed in the
 * arguments; it makes no network request of its own. newInstance stores the map, index and type in
 * a Bundle, onCreate reads them back, and onCreateView builds the adapter and calls refreshNews.
 * refreshNews copies the chosen category's items into newsItems, hands them to the adapter, and
 * shows a heading for any category other than "News"; a swipe repeats the same copy. The
 * activity's back button is shown on resume and hidden on pause.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.ListDividerDecoration;
import app.adapters.NewsAdapter;
import core.RadioXdevelInterface;
import app.radio.model.NewsItem;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class NewsListFragment extends Fragment {

    /**
     * Used as the log tag for caught exceptions.
     */
    public static final String TAG = NewsListFragment.class.getSimpleName();
    // 60 seconds in milliseconds
    private static final long CACHE_DURATION_MS = Long.valueOf("60") * 1000;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RadioXdevelInterface radioInterface;
    private View rootView;

    private RecyclerView.Adapter newsAdapter;
    /**
     * The adapter is built on this same list, which refreshNews clears and refills.
     */
    private ArrayList<NewsItem> newsItems = new ArrayList<>();

    /**
     * getInt returns 0 when the key is missing, so a missing index selects the first category.
     */
    private Integer categoryIndex;
    /**
     * Keys come back in sorted order, so categoryIndex counts positions in that order.
     */
    private TreeMap<String, ArrayList<NewsItem>> categories;
    private String type;

    private int columns = 1; // grid columns

    public NewsListFragment() {
    }

    /**
     * The index must be below the number of categories, or refreshNews throws when it looks up the
     * key array.
     */
    public static NewsListFragment newInstance(TreeMap<String, ArrayList<NewsItem>> categories, int categoryIndex, String type) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", categories);
        args.putInt("param2", categoryIndex);
        args.putString("param3", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof RadioXdevelInterface)) {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }

        radioInterface = (RadioXdevelInterface) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Unchecked cast; the arguments must hold the map type written by newInstance.
            categories = (TreeMap<String, ArrayList<NewsItem>>) getArguments().getSerializable("param1");
            categoryIndex = getArguments().getInt("param2");
            type = getArguments().getString("param3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_news_list, container, false);
        Context context = rootView.getContext();

        // Four columns on televisions; every other device keeps the single-column list.
        if(MainActivity.isTelevision()) {
            columns = 4;
        }

        LinearLayoutManager layoutManager;

        if ((columns) <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, columns);
        }

        // init adapter
        newsAdapter = new NewsAdapter(newsItems, radioInterface, type);
        // Runs before recyclerView and swipeRefreshLayout are assigned; this works because
        // refreshNews only touches rootView and the adapter, and stopRefreshing skips a null
        // layout.
        refreshNews();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_list_recycler_view);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.news_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from the same argument map, so a swipe shows no new data unless that map
                // changed.
                refreshNews();

            }
        });

        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        // set adapter after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(newsAdapter);
            }
        }, 50);

        // Dividers are added only for the "event" type; other types, and a null type, get none.
        if(type != null && type.equals("event")) {
            // add custom divider between items
            recyclerView.addItemDecoration(new ListDividerDecoration());
        }

        return rootView;
    }

    private void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            try {
                // stop refreshing
                swipeRefreshLayout.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private void refreshNews() {
        // The heading is hidden first, so it stays hidden for "News", an empty map or missing
        // arguments.
        rootView.findViewById(R.id.news_list_category_title_layout).setVisibility(View.GONE);

        if(categories != null) {
            // refresh news list
            newsItems.clear();
            if(!categories.isEmpty()) {
                if(newsItems != null) {
                    // Example: with keys "Events", "News" and "Sport" and index 1, the category is
                    // "News", so no heading is shown.
                    String category = (String) categories.keySet().toArray()[categoryIndex];
                    // add all items for specified category
                    newsItems.addAll(categories.get(category));

                    // Any other name is shown as a heading in the list text color.
                    if(!category.equals("News")) {
                        rootView.findViewById(R.id.news_list_category_title_layout).setVisibility(View.VISIBLE);
                        AppCompatTextView tvCat = (AppCompatTextView) rootView.findViewById(R.id.news_list_category_title_textview);
                        tvCat.setText(category);
                        tvCat.setTextColor(MainActivity.listTextColor);
                    }

                    // The adapter is handed the refilled list; a null adapter is caught and
                    // logged.
                    try {
                        ((NewsAdapter) newsAdapter).updateItems(newsItems);
                    } catch (NullPointerException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }

        // Runs on every path, ending a swipe spinner even when there was nothing to load.
        stopRefreshing();
    }

    @Override
    public void onPause() {
        super.onPause();
        // getActivity must be non-null here, and the layout must contain the back button, or a
        // NullPointerException is thrown.
        AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        backImageButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including returns from the back stack.
        RadioTelveniaApplication.logEvent("NEWS_display_list");

        AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        backImageButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detached activity.
        radioInterface = null;
    }
}
