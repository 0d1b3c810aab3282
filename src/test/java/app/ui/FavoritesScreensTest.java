/*
 * Covers the user tab's favourite songs list and the song detail page reached from it.
 * openFavourites stores the given songs as favourites, then starts the activity and opens the user
 * tab, so the list is built from them. It waits until the last song's title is shown before
 * returning. The tests change the list by swipe, by a confirmed long press, and by the heart on
 * the detail page. Each checks both the stored favourites and the rows on screen.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.radio.model.Song;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.AppTestBase;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

public class FavoritesScreensTest extends AppTestBase {

    /**
     * The builder takes the artist and then the title: the title is what the list shows and what
     * openFavourites waits for.
     */
    private static final Song FIRST = Song.SongBuilder.create("Luna Park", "Summer Lights").build();
    private static final Song SECOND = Song.SongBuilder.create("The Nightjars", "Open Road").build();

    /**
     * Set by openFavourites; the tests use it for the toolbar, the detail page and the snackbar.
     */
    private MainActivity main;

    /** The user tab with these favourite songs, as stored from an earlier run. */
    private FavoriteListFragment openFavourites(Song... songs) throws InterruptedException {
        // Arrays.asList has a fixed size, so it is wrapped in an ArrayList that can grow and
        // shrink. The store must be set before startMain.
        RadioTelveniaApplication.setFavoriteSongs(new ArrayList<>(Arrays.asList(songs)), app());
        main = startMain();
        openTab(main, MainActivity.userTabId);
        FavoriteListFragment list = (FavoriteListFragment) shown(main, MainActivity.userTabId, R.id.user_wrapper_anchor);
        // Needs at least one song: with none, the index is -1 and the lookup throws.
        awaitText(list.getView(), songs[songs.length - 1].title);
        return list;
    }

    private static RecyclerView.ViewHolder firstRow(FavoriteListFragment list) {
        // Gives the holder of the top row, or null if that row has not been laid out yet.
        return ((RecyclerView) list.getView().findViewById(R.id.favorite_list_recycler_view)).findViewHolderForAdapterPosition(0);
    }

    @Test
    public void swipingAFavouriteLeftRemovesItAndTheSnackbarUndoPutsItBack() throws Exception {
        FavoriteListFragment list = openFavourites(FIRST, SECOND);
        // The swipe callback is called directly with LEFT, which needs no touch gesture.
        list.swipeCallback.onSwiped(firstRow(list), ItemTouchHelper.LEFT);
        idle(300);
        assertEquals(Arrays.asList(SECOND), RadioTelveniaApplication.getFavoriteSongs());
        assertNull(find(list.getView(), "Summer Lights"));

        // The snackbar belongs to the activity's window, not to the list, so its undo action is
        // searched for from the decor view.
        tap(main.getWindow().getDecorView(), main.getString(R.string.undo_snack_msg));
        // Undo puts the song back at its old place, so the order is FIRST then SECOND again.
        assertEquals(Arrays.asList(FIRST, SECOND), RadioTelveniaApplication.getFavoriteSongs());
        awaitText(list.getView(), "Summer Lights");
    }

    @Test
    public void aConfirmedLongPressDeletesTheLastFavouriteAndTheEmptyMessageShows() throws Exception {
        FavoriteListFragment list = openFavourites(FIRST);
        View message = list.getView().findViewById(R.id.favorite_msg_card_view);
        assertEquals(View.GONE, message.getVisibility());

        firstRow(list).itemView.performLongClick();
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(RadioTelveniaApplication.getFavoriteSongs().isEmpty());
        // The empty message, hidden while a favourite was listed, shows once the list is empty.
        assertEquals(View.VISIBLE, message.getVisibility());
    }

    @Test
    public void aFavouriteOpensItsDetailWhoseHeartTakesItOffTheList() throws Exception {
        FavoriteListFragment list = openFavourites(FIRST, SECOND);
        tap(list.getView(), "Open Road");
        assertTrue(page(main) instanceof SongDetailFragment);
        assertNotNull(find(page(main).getView(), "The Nightjars"));

        main.findViewById(R.id.song_detail_favorite_imagebutton).performClick();
        idle(300);
        assertEquals(Arrays.asList(FIRST), RadioTelveniaApplication.getFavoriteSongs());
        main.findViewById(R.id.back_imagebutton).performClick();
        openTab(main, MainActivity.userTabId);
        // The list updates after going back, so the test polls for up to 3000 ms instead of
        // checking at once.
        assertTrue(await(() -> find(list.getView(), "Open Road") == null, 3000));
        assertNotNull(find(list.getView(), "Summer Lights"));
    }
}
