/*
 * Shows the user's favorite songs in a list or grid whose column count comes from
 * MainActivity.uiMode, with a message card when there are none. The static favorites list is
 * refilled from RadioTelveniaApplication.getFavoriteSongs whenever it is shown or changed, and the
 * adapter is then told about the new items. Swiping a row left removes that song and offers an
 * undo that puts it back at the same position. After each change the radio tab's PlayFragment is
 * asked, 250 ms later, to refresh its favorite icon.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.RadioXdevelInterface;

import com.google.android.material.snackbar.Snackbar;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import app.adapters.FavoritesAdapter;
import app.adapters.ListDividerDecoration;
import app.radio.model.Song;

import java.util.ArrayList;

public class FavoriteListFragment extends Fragment {

    public static final String TAG = FavoriteListFragment.class.getSimpleName();

    private RadioXdevelInterface host;

    private String mParam1;
    private String mParam2;

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    private int columnCount = 1;
    /**
     * Both are static, so the list and adapter are shared by all instances and replaced each time
     * a view is created.
     */
    private static RecyclerView.Adapter favoritesAdapter;
    private static ArrayList<Song> favorites = new ArrayList<>();

    ItemTouchHelper itemTouchHelper;

    public FavoriteListFragment() {
        // Required empty public constructor
    }

    public static FavoriteListFragment newInstance() {
        return new FavoriteListFragment();
    }

    /**
     * Uses a Handler on the calling thread's looper; a missing PlayFragment or a null host raises
     * a NullPointerException, which is logged.
     */
    private void scheduleRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ((PlayFragment) host.findFragmentByTab(MainActivity.radioTabId)).updateFavoriteIcon();
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }, 250);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioXdevelInterface) {
            host = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);

        if (RadioTelveniaApplication.getFavoriteSongs().isEmpty()) {
            rootView.findViewById(R.id.favorite_msg_card_view).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.favorite_msg_card_view).setVisibility(View.GONE);
        }

        Context context = rootView.getContext();
        LinearLayoutManager layoutManager;
        // GridLayoutManager is a LinearLayoutManager, so one variable serves both cases; a uiMode
        // of 1 or less gives a single list, and 3 gives three columns.
        if (MainActivity.uiMode <= 1)
            layoutManager = new LinearLayoutManager(context);
        else
            layoutManager = new GridLayoutManager(context, MainActivity.uiMode);

        favorites.clear();
        favorites.addAll(RadioTelveniaApplication.getFavoriteSongs());
        favoritesAdapter = new FavoritesAdapter(favorites, host);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.favorite_list_recycler_view);
        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.favorite_list_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
                swipeRefresh.setRefreshing(false);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The adapter is attached 50 ms after the view is created, not during onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(favoritesAdapter);
            }
        }, 50);
        recyclerView.addItemDecoration(new ListDividerDecoration());

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * No drag directions and onMove returning false disable reordering, so left swipes are the
     * only gesture.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(
                RecyclerView recyclerView,
                RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
            removeFavorite(viewHolder);
        }

    };

    public void removeFavorite(RecyclerView.ViewHolder viewHolder) {
        try {
            // Song and position are read before removal, because refreshList changes the adapter
            // positions; undo uses the saved position. A holder with no adapter position gives an
            // index of -1, which is caught below.
            final Song song = favorites.get(viewHolder.getAdapterPosition());
            final Integer position = viewHolder.getAdapterPosition();

            // The list, snackbar and icon refresh run only when the store reports that the song
            // was actually removed.
            if (song.removeFromFavorites(getContext())) {
                refreshList();

                Snackbar snackbar = Snackbar
                        .make(getView(), getString(R.string.song_removed) + "        |", Snackbar.LENGTH_LONG);
                TextView snackText = (TextView) snackbar.getView()
                        .findViewById(R.id.snackbar_text);
                snackText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                snackbar.setAction(R.string.undo_snack_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The host is passed as the Context, so undo still works if the
                                // fragment's own context is gone by then.
                                if (song.addToFavoritesAt((Context) host, position)) {
                                    refreshList();

                                    scheduleRefresh();
                                }
                            }
                        }).show();
                scheduleRefresh();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void setSwipeEnabled(Boolean enabled) {
        // Attaching to null detaches the helper, which turns swiping off until it is attached
        // again.
        itemTouchHelper.attachToRecyclerView(enabled ? recyclerView : null);
    }

    public void refreshList() {
        favorites.clear();
        favorites.addAll(RadioTelveniaApplication.getFavoriteSongs());
        // The empty-message card follows the stored favorites, so it appears as soon as the last
        // song is removed.
        if (RadioTelveniaApplication.getFavoriteSongs().isEmpty()) {
            rootView.findViewById(R.id.favorite_msg_card_view).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.favorite_msg_card_view).setVisibility(View.GONE);
        }

        // The cast requires favoritesAdapter to be a FavoritesAdapter; a null adapter is logged
        // instead of crashing.
        try {
            ((FavoritesAdapter) favoritesAdapter).updateItems(favorites);
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }
}
