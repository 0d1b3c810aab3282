package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import interfaces.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import app.adapters.CategoryAdapter;
import app.adapters.ListDividerDecoration;
import app.radio.model.Podcast;
import app.radio.model.RadioView;

import s1.p_2;
import s1.u_2;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastCategoryFragment3 extends Fragment {
    public static final String TAG = PodcastCategoryFragment3.class.getSimpleName();
    private static Long lastRequestTime;
    private static TreeMap<String, ArrayList<Podcast>> categories = new TreeMap<>();
    private RadioXdevelInterface listener;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private View rootView;
    private int columnCount = 1;
    private RadioView station;
    private ListDividerDecoration decoration;

    private p_2.b_2<JSONObject> responseListener = new p_2.b_2<JSONObject>() {
        @Override
        public void a(JSONObject response) {
            try {
                categories = Podcast.parseDefaultCategoryMap(response);
            } catch (JSONException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                if (decoration != null && categories.size() < CategoryAdapter.listLimit)
                    recyclerView.e1(decoration);
                hideRefreshing();
            }

            if (categories.size() == 1) {
                showCategoryList();
            } else try {
                ((CategoryAdapter) adapter).updateCategories(categories);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    };
    private p_2.a_2 errorListener = new p_2.a_2() {
        @Override
        public void a(u_2 error) {
            try {
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                hideRefreshing();
            }
        }
    };
    private SwipeRefreshLayout swipeRefreshLayout;

    public PodcastCategoryFragment3() {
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

    private void fetchCategories(Boolean force) {
        long uptime = SystemClock.uptimeMillis();
        // Cached categories are reused for five minutes unless a refresh is forced
        if (categories.isEmpty() || force || lastRequestTime == null || uptime > (lastRequestTime + 300000L)) {
            lastRequestTime = uptime;
        } else {
            if (categories.size() == 1) {
                showCategoryList();
            }
            return;
        }
        RadioView radioView = station != null ? station : RadioTelveniaApplication.getInstance().getRadioView();
        if (radioView == null || radioView.url == null) {
            return;
        }

        Log.d(TAG, "GetUrl " + radioView.url);

        if (categories.isEmpty())
            swipeRefreshLayout.setRefreshing(true);

        RadioTelveniaApplication.sendJsonRequest(radioView.url, responseListener, errorListener);
    }

    private void showCategoryList() {
        try {
            Fragment menuWrapperFragment = listener.findFragmentByTab(MainActivity.menuTabId);
            FragmentManager childFragmentManager = ((MenuWrapperFragment)menuWrapperFragment).getChildFragmentManager();
            try {
                childFragmentManager.T0();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.toString());
            }
            FragmentTransaction transaction = childFragmentManager.l();

            PodcastListFragment fragment = PodcastListFragment.newInstance(categories, 0);
            transaction.s(R.id.menu_wrapper_anchor, fragment, PodcastListFragment.TAG).g(PodcastListFragment.TAG).j();
        } catch (NullPointerException | IllegalStateException e) {
            Log.e(TAG, e.toString());
        }
    }


    public static PodcastCategoryFragment3 newInstance(RadioView station) {
        PodcastCategoryFragment3 fragment = new PodcastCategoryFragment3();
        Bundle args = new Bundle();
        args.putSerializable("param1", station);
        fragment.setArguments(args);
        return fragment;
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
            station = (RadioView) getArguments().getSerializable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_category_list, container, false);

        Context context = rootView.getContext();
        LinearLayoutManager layoutManager;
        RadioView radio = RadioTelveniaApplication.getInstance().getRadioView();
        if (radio.showGrid)
            columnCount = 2;
        if (columnCount <= 1) {
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
            layoutManager = layoutManager1;
        } else {
            layoutManager = new GridLayoutManager(context, columnCount);
        }
        decoration = new ListDividerDecoration();

        categories.clear();

        adapter = new CategoryAdapter(categories, listener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_category_list_recycler_view);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchCategories(true);
            }
        });


        recyclerView.setLayoutManager(layoutManager);
        layoutManager.K2(1);
        layoutManager.H1(0);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {                recyclerView.setAdapter(adapter);
            }
        }, 50);

        if (!radio.showGrid)
            recyclerView.h(decoration);

        fetchCategories(station != null);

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
        backbutton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        RadioTelveniaApplication.logEvent("PODCAST_display");

        AppCompatImageButton backbutton = (AppCompatImageButton)getActivity().findViewById(R.id.back_imagebutton);
        backbutton.setVisibility(View.VISIBLE);
        AppCompatTextView titleView = (AppCompatTextView)getActivity().findViewById(R.id.main_textview_title);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (station != null && !station.viewTitle.equals("") && !station.viewTitle.equals("null"))
                    titleView.setText(station.viewTitle);
                else
                    titleView.setText(R.string.podcast);
            }
        }, 200);
    }
}
