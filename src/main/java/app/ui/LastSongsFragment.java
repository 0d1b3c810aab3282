/*
 * Shows a list of recently played songs fetched as JSON from the current menu item's URL, with
 * pull-to-refresh. The adapter, the song list and lastRequestTime are static, so every instance
 * shares them and they outlive the view. Volley responses replace the list contents and push them
 * to the adapter. loadSongs skips the request while the cached list is non-empty and the last
 * request is under a minute old, unless a swipe forces it. onResume and onPause show and hide the
 * activity's back button, and onResume also sets the title.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.FavoritesAdapter;
import app.adapters.ListDividerDecoration;
import core.RadioXdevelInterface;
import app.radio.model.RadioView;
import app.radio.model.Song;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LastSongsFragment extends Fragment {
    public static final String TAG = LastSongsFragment.class.getSimpleName();
    /**
     * Shared by all instances; responses update whichever adapter was created most recently.
     */
    private static RecyclerView.Adapter adapter;
    private static ArrayList<Song> songs = new ArrayList<>();

    /**
     * Parsed from the string "60" and multiplied by 1000, giving 60 000 ms, one minute.
     */
    private static final long REFRESH_INTERVAL_MS = Long.valueOf("60") * 1000;

    private int page = 1;
    private String param1, param2;
    private RadioXdevelInterface listener;
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Uptime in milliseconds of the last request attempt; null until the first attempt, and static
     * so it carries over to new instances.
     */
    public static Long lastRequestTime;

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Parses before clearing, so a JSONException leaves the previous list untouched;
                // the finally block stops the spinner in every case.
                ArrayList<Song> parsed = Song.parseSongs(response);
                songs.clear();
                songs.addAll(parsed);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            } finally {
                hideRefreshing();
            }

            // The list is still pushed to the adapter after a parse error, and a null adapter is
            // only logged.
            try {
                ((FavoritesAdapter) adapter).setSongs(songs);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            try {
                // getString needs an attached fragment; if the error arrives after detach, the
                // resulting exception is only logged and the spinner is still stopped.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                hideRefreshing();
            }
        }
    };

    public static LastSongsFragment newInstance() {
        return new LastSongsFragment();
    }

    private void hideRefreshing() {
        // swipeRefresh is null until onCreateView has found it, so a response arriving before then
        // skips this step.
        if (swipeRefresh != null) {
            try {
                swipeRefresh.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private void refresh() {
        loadSongs(false);
    }

    private void loadSongs(Boolean force) {
        long now = SystemClock.uptimeMillis();

        // a cached list is reused until the refresh interval has passed, unless forced
        if (songs.isEmpty() || force || (lastRequestTime == null || now > (lastRequestTime + REFRESH_INTERVAL_MS))) {
            // Stamped before sending, so the window restarts even if the URL check below skips the
            // request. Example: at 100 000 with a non-empty list, a call at 150 000 sends nothing,
            // while one at 160 001 goes past 160 000 and sends.
            lastRequestTime = now;

            RadioView radioItem = RadioTelveniaApplication.getRadioResult().getMenuItem();
            // Without a menu item or a URL, no request is sent.
            if (radioItem != null && radioItem.url != null) {
                Log.d(TAG, "GetUrl " + radioItem.url);
                RadioTelveniaApplication.sendJsonRequest(radioItem.url, responseListener, errorListener);
            }
        }
    }

    public LastSongsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioXdevelInterface) {
            listener = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_last_song_list, container, false);

        Context context = rootView.getContext();
        LinearLayoutManager mLayoutManager;
        // uiMode 0 or 1 gives a single-column list; higher values become the grid's column count,
        // so 3 gives three columns. GridLayoutManager extends LinearLayoutManager, so one variable
        // can hold either.
        if (MainActivity.uiMode <= 1) {
            mLayoutManager = new LinearLayoutManager(context);
        } else {
            mLayoutManager = new GridLayoutManager(context, MainActivity.uiMode);
        }

        // Clearing the shared list first makes songs.isEmpty() true, so every new view sends a
        // request whatever the one-minute window says.
        songs.clear();
        refresh();
        // The third argument is true when there is no menu item or URL, or when the URL does not
        // start with the fixed API prefix. FavoritesAdapter decides what that flag means.
        adapter = new FavoritesAdapter(songs, listener, RadioTelveniaApplication.getRadioResult().getMenuItem() == null || RadioTelveniaApplication.getRadioResult().getMenuItem().url == null || !RadioTelveniaApplication.getRadioResult().getMenuItem().url.startsWith("https://api.platform.example"), false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.last_song_list_recycler_view);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.last_song_list_swipe_refresh_layout);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSongs(true);
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);

        // Attaches the adapter 50 ms later through a Handler on the thread running onCreateView.
        new Handler().postDelayed(new Runnable() {
                    @Override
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
        // Hides the activity's shared back button when leaving, since onResume shows it;
        // getActivity must be non-null here.
        AppCompatImageButton backImage = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        backImage.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a display event on every resume.
        RadioTelveniaApplication.logEvent("LASTSONGS_display");
        // setto ennesima volta immagine back e titolo
        AppCompatImageButton backImage = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        backImage.setVisibility(View.VISIBLE);
        // Sets the shared title on every resume, so returning to this screen restores the title.
        final AppCompatTextView navigationIconText = (AppCompatTextView) getActivity().findViewById(R.id.main_textview_title);
        navigationIconText.setText(R.string.last_songs);
    }
}
