/*
 * Adds helpers for screens in the menu tab: locating and awaiting the shown screen, pressing the
 * toolbar's back button, taking the next started activity, and running a list's refresh listener.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.AppTestBase;
import com.telvenia.radioxdevel.MainActivity;

import org.junit.After;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import static org.robolectric.Shadows.shadowOf;

/** Opens screens as a user does: tabs, taps on what they show, the toolbar's back button (a tall screen shows whole lists). */
@Config(qualifiers = "h1600dp")
abstract class ScreensTestBase extends AppTestBase {

    @After
    public void clearEdits() {
        // Drops server edits so that one test's reshaped answers never reach the next test.
        server.clearEdits();
    }

    static UnaryOperator<String> layout(int type) {
        // Replaces only the exact text "LayoutType":1, so a config spaced differently or holding
        // another value stays unchanged.
        return c -> c.replace("\"LayoutType\":1,", "\"LayoutType\":" + type + ",");
    }

    static Fragment menu(MainActivity main) {
        return shown(main, MainActivity.menuTabId, R.id.menu_wrapper_anchor);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T awaitShown(Supplier<Fragment> where, Class<T> type) throws InterruptedException {
        // Both checks matter, because the fragment may already be attached before it is resumed.
        if (!await(() -> type.isInstance(where.get()) && where.get().isResumed(), 10000)) {
            throw new AssertionError("expected " + type.getSimpleName() + ", shown: " + where.get());
        }
        // A short idle lets the newly resumed screen run its first work before callers read or tap
        // its view.
        idle(200);
        return (T) where.get();
    }

    static void back(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.back_imagebutton).performClick();
        idle(300);
    }

    /** The activity the app starts next (a link, a dial...). */
    static Intent nextStarted() throws InterruptedException {
        // Waits up to 5 s, then takes the intent off Robolectric's record, and gives null if none
        // came.
        await(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Pulls a list down as the swipe gesture does; returns its layout. */
    static SwipeRefreshLayout pullToRefresh(Fragment screen) throws Exception {
        SwipeRefreshLayout layout = screen.getView().findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Unlike AppTestBase's drag, this sets the spinner and calls the private listener directly
        // with no idle, so callers see at once the state the listener leaves.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return layout;
    }
}
