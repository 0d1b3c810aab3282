/*
 * Lists podcast categories grouped into sections, filled from a JSON request whose results sit in
 * a static nested sorted map that every instance shares. The no-argument newInstance uses the
 * app's podcast view; the other passes a RadioView whose URL and title take over and which always
 * forces a fresh request. loadCategories sends the request when the cache is empty, when a request
 * is forced, or after five minutes of uptime; otherwise it reuses the cache. categoriesListener
 * replaces the map, drops the divider for short lists, and either updates the section adapter or,
 * when there is only one top-level category, opens that category's fragment in the podcast or menu
 * wrapper. onResume shows the back button and sets the title.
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
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.ListDividerDecoration;
import app.adapters.PodcastCategoryAdapter;
import app.adapters.PodcastSectionAdapter;
import core.RadioXdevelInterface;
import app.radio.model.Podcast;
import app.radio.model.RadioView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastFragment extends Fragment {

    /**
     * Used as the log tag for caught exceptions.
     */
    public static final String TAG = PodcastFragment.class.getSimpleName();
    /**
     * Set to 2 in onCreateView when the app's podcast view asks for a grid.
     */
    private int columns = 1; // grid columns

    // podcast categories loaded from the API

    private static TreeMap<String, TreeMap<String, ArrayList<Podcast>>> categories = new TreeMap<String, TreeMap<String, ArrayList<Podcast>>>();
    /**
     * Uptime in milliseconds of the last request, or null before the first; static, so the window
     * is shared by all instances.
     */
    private static Long lastRefreshTime;

    /**
     * Set only through newInstance(RadioView); when null, the app's podcast view supplies the URL
     * and the title falls back to a string resource.
     */
    private RadioView category;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Kept in a field so categoriesListener can remove it once the result size is known.
     */
    private ListDividerDecoration spacingDecoration;

    private RadioXdevelInterface radioInterface;
    private View rootView;

    public PodcastFragment() {
        // Required empty public constructor
    }

    public static PodcastFragment newInstance() {
        return new PodcastFragment();
    }

    public static PodcastFragment newInstance(RadioView category) {
        PodcastFragment fragment = new PodcastFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", category);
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
            category = (RadioView) getArguments().getSerializable("param1");
        }
    }

    /**
     * Adds nothing to outState, so this fragment saves no state of its own.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_podcast_category_list, container, false);
        Context context = rootView.getContext();

        RadioView rv = RadioTelveniaApplication.getRadioResult().getPodcastItem();

        // Grid mode depends only on the app's podcast view, not on the category passed in.
        if(rv.showGrid) {
            columns = 2;
        }

        LinearLayoutManager layoutManager;

        if ((columns) <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, columns);
        }

        spacingDecoration = new ListDividerDecoration();

        // clear cached data
        if(MainActivity.isNotEnabled()) {
            categories.clear();
        }

        // set adapter
        adapter = new PodcastSectionAdapter(categories, radioInterface);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_category_list_recycler_view);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing true skips the five-minute check, so a swipe always sends a request.
                loadCategories(true);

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

        // The divider is added only in list mode; categoriesListener may remove it again.
        if(!rv.showGrid) {
            // add item decoration for list layout
            recyclerView.addItemDecoration(spacingDecoration);
        }

        // HTTP request - download podcast categories
        loadCategories(MainActivity.isNotEnabled() || category != null);

        return rootView;
    }

    /**
     * Parsing assigns a new map to the static field; on a parse error the old map stays. The
     * divider is removed when fewer sections than PodcastCategoryAdapter.GRID_THRESHOLD arrive,
     * and the spinner is stopped in the finally block either way. The adapter still holds the old
     * map until setSections runs, which the single-category branch skips.
     */
    private Response.Listener<JSONObject> categoriesListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                categories = Podcast.parseMainCategoryMap(response);
            } catch (JSONException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                if(spacingDecoration != null) {
                    if (categories.size() < PodcastCategoryAdapter.GRID_THRESHOLD) {
                        recyclerView.removeItemDecoration(spacingDecoration);
                    }
                }
                stopRefreshing();
            }

            // This check runs even after a parse failure, then on the previous cache.
            if(categories.size() == 1) {
                // if only one category skip this level
                showFirstCategory();
            } else {
                // update Podcast categories
                try {
                    ((PodcastSectionAdapter) adapter).setSections(categories);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    };

    /**
     * getString throws IllegalStateException when the fragment is not attached, which is caught
     * here; the spinner is stopped either way.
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

    private void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            try {
                swipeRefreshLayout.setRefreshing(false); // stop refreshing
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * forceRefresh is unboxed in the comparison, so it must not be null. Example: last request at
     * 500,000 ms, now 900,000 ms: 900,000 is above 800,000, so a request is sent even with a full
     * cache.
     */
    private void loadCategories(Boolean forceRefresh) {
        // get device uptime in miliseconds
        long currentTime = SystemClock.uptimeMillis();

        // refresh every 5 minutes = 300000ms or on swipe gesture
        if (categories.isEmpty() || forceRefresh==true || (lastRefreshTime == null || currentTime > (lastRefreshTime + 300000))) {
            // Stored before the URL checks, so a missing view or URL still starts a new
            // five-minute window.
            lastRefreshTime = currentTime;

            // An explicit category wins; only without one is the app's podcast view used.
            RadioView radioView = category;

            if(category == null) {
                // get radio view
                radioView = RadioTelveniaApplication.getRadioResult().getPodcastItem();
            }

            if(radioView != null) {
                if(radioView.url != null) {
                    Log.d(TAG, "volleyGetMainPodcastCategories GetUrl " + radioView.url);

                    // show swipe refresh layout
                    if(categories.isEmpty()) {
                        // The spinner is shown only when nothing is cached; refreshes over cached
                        // data stay silent unless started by a swipe.
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    // The response arrives later, on categoriesListener or errorListener.
                    RadioTelveniaApplication.sendJsonRequest(radioView.url, categoriesListener, errorListener);
                }
            }
        } else {
            // if only one category skip this level
            if(categories.size() == 1) {
                // With a single cached category, the fragment jumps straight to it without sending
                // a request.
                showFirstCategory();
            }
        }
    }

    /**
     * Picks the podcast wrapper when MainActivity reports the podcast version, otherwise the menu
     * wrapper. In both cases it pops the top back-stack entry and replaces the wrapper's anchor
     * with PodcastCategoryFragment4 built from the first category's map, added to the back stack.
     * commitAllowingStateLoss allows the commit after state has been saved; a missing wrapper or
     * interface surfaces as a logged NullPointerException.
     */
    private void showFirstCategory() {
        // inject list fragment in main wrapper fragment
        try {
            if (MainActivity.isPodcastVersion()) {
                // get podcast wrapper fragment
                PodcastWrapperFragment pwf = (PodcastWrapperFragment) radioInterface.findFragmentByTab(MainActivity.podcastTabId);

                // open first subcategory
                FragmentManager fm = pwf.getChildFragmentManager();
                try {
                    fm.popBackStack(); // clear back stack
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }
                // get first category from list
                String cat = (String) categories.keySet().toArray()[0];

                // create transaction
                FragmentTransaction ft = fm.beginTransaction();

                // inject fragment
                ft.replace(R.id.podcast_wrapper_anchor, PodcastCategoryFragment4.newInstanceWithCategories(categories.get(cat)), PodcastCategoryFragment4.TAG)
                        .addToBackStack(PodcastCategoryFragment4.TAG)
                        .commitAllowingStateLoss();
            } else {
                // get menu wrapper fragment
                MenuWrapperFragment mwf = (MenuWrapperFragment) radioInterface.findFragmentByTab(MainActivity.menuTabId);

                // open first subcategory
                FragmentManager fm = mwf.getChildFragmentManager();
                try {
                    fm.popBackStack(); // clear back stack
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }
                // get first category from list
                String cat = (String) categories.keySet().toArray()[0];

                // create transaction
                FragmentTransaction ft = fm.beginTransaction();

                // inject fragment
                ft.replace(R.id.menu_wrapper_anchor, PodcastCategoryFragment4.newInstanceWithCategories(categories.get(cat)), PodcastCategoryFragment4.TAG)
                        .addToBackStack(PodcastCategoryFragment4.TAG)
                        .commitAllowingStateLoss();
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // getActivity must be non-null and the layout must contain the back button, or a
        // NullPointerException is thrown.
        AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        backImageButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including returns from the back stack.
        RadioTelveniaApplication.logEvent("PODCAST_display");

        AppCompatImageButton backImageButton = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        backImageButton.setVisibility(View.VISIBLE);

        AppCompatTextView textViewTitle = (AppCompatTextView) getActivity().findViewById(R.id.main_textview_title);
        // The category's own title is used unless it is empty or the literal text "null";
        // otherwise the podcast string resource is shown.
        if(category != null && !category.viewTitle.equals("") && !category.viewTitle.equals("null")) {
            textViewTitle.setText(category.viewTitle);
        } else {
            textViewTitle.setText(R.string.podcast);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detached activity; later callbacks meet a null interface.
        radioInterface = null;
    }
}
