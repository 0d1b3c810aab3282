/*
 * Shows the news categories for the app's default news entry or for one passed-in category,
 * fetching them over the network and caching the parsed result in a static map shared by every
 * instance. onCreateView builds the list, hands the shared map to NewsCategoryAdapter and calls
 * loadNews. loadNews either reuses the cached map or sends a request whose listener replaces the
 * map's contents and updates the adapter. When a response, or a fresh cache, holds exactly one
 * category, showCategoryFragment swaps this screen for a NewsListFragment inside the menu
 * wrapper's child container, so the user goes straight to that category's items.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.integrations.AppUtils;
import app.radio.model.NewsItem;
import app.radio.model.RadioView;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import app.adapters.ListDividerDecoration;
import app.adapters.NewsCategoryAdapter;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class NewsCategoryFragment extends Fragment {

    /**
     * Shared by all instances and outlives each fragment; it is passed to every adapter, so it is
     * cleared and refilled in place and never reassigned.
     */
    private static TreeMap<String, ArrayList<NewsItem>> cache = new TreeMap<String, ArrayList<NewsItem>>();
    /**
     * Uptime in milliseconds when the last request started; null until the first fetch in this
     * process.
     */
    private static Long lastFetchTime = null;

    public static final String TAG = NewsCategoryFragment.class.getSimpleName();
    private View rootView;

    private RadioXdevelInterface callback;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView.Adapter adapter;

    private RadioView selectedCategory;
    private RadioView newsCategory;

    private boolean clearFirst = false;
    private int pageNumber = 1;

    public NewsCategoryFragment() {
    }

    public static NewsCategoryFragment newInstance() {
        return new NewsCategoryFragment();
    }

    public static NewsCategoryFragment newInstance(RadioView radioView) {
        NewsCategoryFragment fragment = new NewsCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", radioView);
        fragment.setArguments(args);
        return fragment;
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
            newsCategory = (RadioView) getArguments().getSerializable("param1");
            clearFirst = getArguments().getBoolean("param2", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_category_list, container, false);

        Context context = rootView.getContext();
        LinearLayoutManager layoutManager;
        // A uiMode of 0 or 1 gives a single-column list; larger values become the column count of
        // a grid, so 3 gives three columns.
        if (MainActivity.uiMode <= 1)
            layoutManager = new LinearLayoutManager(context);
        else
            layoutManager = new GridLayoutManager(context, MainActivity.uiMode);

        String layoutType = "";
        // A passed-in category drops whatever another instance cached, so its adapter starts empty
        // and the load below is forced.
        if (newsCategory != null) {
            cache.clear();
            layoutType = newsCategory.layoutType;
        }

        adapter = new NewsCategoryAdapter(cache, callback, layoutType);
        // Without arguments, the category comes from the radio configuration's news entry.
        if (newsCategory == null)
            selectedCategory = RadioTelveniaApplication.getRadioResult().getNewsItem();
        else
            selectedCategory = newsCategory;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_category_list_recycler_view);
        swipeRefresh = rootView.findViewById(R.id.news_category_list_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews(true);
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

        // A reload is forced only for a passed-in category; the default entry may reuse the shared
        // cache.
        loadNews(newsCategory != null);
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

        AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        backImageButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        backImageButton.setVisibility(View.VISIBLE);
        AppCompatTextView titleTextView = (AppCompatTextView) getActivity().findViewById(R.id.main_textview_title);

        RadioTelveniaApplication.logEvent("NEWS_display");

        // The literal string "null" is treated like an empty title, so the generic news label is
        // shown instead.
        if (newsCategory != null &&
                !newsCategory.viewTitle.equals("") &&
                !newsCategory.viewTitle.equals("null"))
            titleTextView.setText(newsCategory.viewTitle);
        else
            titleTextView.setText(R.string.menu_news);
    }

    private void loadNews(Boolean forceReload) {
        // Uptime stops in deep sleep, so only awake time counts toward the five minutes. For
        // example, after a fetch at 1,000,000 ms, a call at 1,200,000 reuses the cache and a call
        // at 1,300,001 fetches again.
        long now = SystemClock.uptimeMillis();
        // cached categories younger than five minutes are reused unless a reload is forced
        if (cache.isEmpty() || forceReload ||
                lastFetchTime == null || now > lastFetchTime + 300000) {
            // The timestamp is set before sending, so a failed request still counts as fresh for
            // five minutes unless the cache is empty.
            lastFetchTime = now;
            if (selectedCategory != null && selectedCategory.url != null) {
                Log.d(TAG, "GetUrl " + selectedCategory.url);

                // The spinner is shown only when nothing cached is on screen; a swipe gesture
                // shows its own spinner.
                if (cache.isEmpty())
                    swipeRefresh.setRefreshing(true);

                // MainActivity.isNotEnabled() chooses a JSON request. Otherwise the body is
                // fetched as a string and parsed with AppUtils.parseJson before the same handling.
                if (MainActivity.isNotEnabled()) {
                    RadioTelveniaApplication.sendJsonRequest(
                            selectedCategory.url,
                            jsonListener,
                            errorListener);
                } else {
                    RadioTelveniaApplication.sendStringRequest(
                            selectedCategory.url,
                            stringListener,
                            errorListener);
                }
            }
        } else if (cache.size() == 1) {
            // A fresh cache holding a single category goes straight to that category, as a new
            // response with one category would.
            showCategoryFragment();
        }
    }

    private Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Parsing into a separate map first means a JSONException leaves the previous
                // cache contents in place, and the spinner stops either way.
                TreeMap<String, ArrayList<NewsItem>> parsed = NewsItem.parseCategories(response, clearFirst);
                cache.clear();
                cache.putAll(parsed);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            } finally {
                stopRefreshing();
            }

            // Exactly one category skips the category list; otherwise the adapter gets the whole
            // map, and a missing adapter is only logged.
            if (cache.size() == 1) {
                showCategoryFragment();
            } else {
                try {
                    ((NewsCategoryAdapter) adapter).updateCategories(cache);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    };

    private Response.Listener<String> stringListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String responseBody) {
            // Turns the body into a JSONObject, then follows the same flow as jsonListener.
            JSONObject response = AppUtils.parseJson(responseBody);
            try {
                TreeMap<String, ArrayList<NewsItem>> parsed = NewsItem.parseCategories(response, clearFirst);
                cache.clear();
                cache.putAll(parsed);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            } finally {
                stopRefreshing();
            }

            if (cache.size() == 1) {
                showCategoryFragment();
            } else {
                try {
                    ((NewsCategoryAdapter) adapter).updateCategories(cache);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                // getString needs an attached fragment and throws IllegalStateException after
                // detach, so the log line is guarded and the spinner is stopped in every case.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                stopRefreshing();
            }
        }
    };

    private void stopRefreshing() {
        if (swipeRefresh != null) {
            try {
                swipeRefresh.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private void showCategoryFragment() {
        try {
            // The wrapper is found through the host's tab lookup. After onDetach the callback is
            // null, and the resulting NullPointerException is caught below.
            MenuWrapperFragment menuWrapperFragment = (MenuWrapperFragment) callback.findFragmentByTab(MainActivity.menuTabId);
            FragmentManager fragmentManager = menuWrapperFragment.getChildFragmentManager();
            try {
                // Popping the top entry of the wrapper's child stack and then adding the list with
                // its own entry replaces that entry instead of stacking on it. The pop is queued
                // ahead of the transaction committed below, so it runs first.
                fragmentManager.popBackStack();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.toString());
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            NewsListFragment fragment;

            // Index 0 is the first key of the sorted map, which is the only key whenever this
            // method is reached.
            fragment = NewsListFragment.newInstance(cache, 0, selectedCategory.layoutType);

            // commitAllowingStateLoss lets the swap commit even when a network callback arrives
            // after the activity has saved its state.
            transaction.replace(R.id.menu_wrapper_anchor,
                            fragment,
                            NewsListFragment.TAG)
                    .addToBackStack(NewsListFragment.TAG)
                    .commitAllowingStateLoss();
        } catch (NullPointerException | IllegalStateException e) {
            Log.e(TAG, e.toString());
        }
    }
}
