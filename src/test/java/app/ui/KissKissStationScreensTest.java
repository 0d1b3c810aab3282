/*
 * Runs the app as a station whose media tab is a contest dashboard, by editing the served config
 * once for the whole class. The edits are dropped again after the last test. The tests check that
 * the user tab then shows the contacts, and they walk the contest form. Its Continue button and
 * the overlay above it turn on only when both name fields hold non-blank text, whether the text is
 * ended with the keyboard's Done or just set. Continue then opens the share screen with its merged
 * image.
 */
package app.ui;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.AppTestBase;
import com.telvenia.radioxdevel.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** A station with layout type 4 (its media tab is the KissKiss dashboard) whose live radios send no song titles. */
public class KissKissStationScreensTest extends AppTestBase {

    @BeforeClass
    public static void kissKissStation() {
        // String replacement only changes the config if these exact key and value texts are
        // present. Otherwise the station silently keeps its default layout.
        server.edit("config.json", config -> config.replace("\"LayoutType\":1", "\"LayoutType\":4").replace("\"MetadataEnabled\":1", "\"MetadataEnabled\":0"));
    }

    @AfterClass
    public static void defaultStation() {
        // Runs after every test of the class, so the default config comes back for the other test
        // classes sharing the server.
        server.clearEdits();
    }

    @Test
    public void userTabShowsTheContactsInsteadOfTheFavourites() throws Exception {
        MainActivity main = startMain();
        openTab(main, MainActivity.userTabId);
        assertTrue(shown(main, MainActivity.userTabId, R.id.user_wrapper_anchor) instanceof ContactFragment);
    }

    private static Fragment media(MainActivity main) {
        // Looks up the fragment the media tab's anchor holds at the moment; it changes after each
        // tap, so it is called afresh each time.
        return shown(main, MainActivity.mediaTabId, R.id.media_wrapper_anchor);
    }

    /** Types into a field and ends with the keyboard's Done. */
    private static void type(View form, int field, String text) {
        TextView input = form.findViewById(field);
        input.setText(text);
        // The Done action reaches the field's editor action listener, as pressing the keyboard key
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void interactButtonOpensTheContestFormWhoseContinueWaitsForBothNames() throws Exception {
        MainActivity main = startMain();
        openTab(main, MainActivity.mediaTabId);
        assertTrue(media(main) instanceof DashboardKissFragment);
        // The dashboard shows this label in upper case, so the string is converted before tap
        // looks for it.
        tap(media(main).getView(), main.getString(R.string.media_interagisci).toUpperCase());
        assertTrue(media(main) instanceof ContestFormFragment);
        View form = media(main).getView();
        View next = form.findViewById(R.id.kisskiss_a_te_continue_button);
        assertFalse(next.isEnabled());
        // While Continue is off, the overlay stays visible over it.
        assertEquals(View.VISIBLE, form.findViewById(R.id.kisskiss_a_te_continue_button_overlay).getVisibility());

        type(form, R.id.kisskiss_a_te_text1, "Anna");
        // Whitespace only, which must count as an empty name.
        type(form, R.id.kisskiss_a_te_text2, "   ");
        assertFalse("a blank name keeps Continue off", next.isEnabled());
        type(form, R.id.kisskiss_a_te_text2, "Marco");
        assertTrue(next.isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.kisskiss_a_te_continue_button_overlay).getVisibility());

        next.performClick();
        idle(300);
        assertTrue(media(main) instanceof ContestShareFragment);
        // A drawable set on the merged image view shows the thank-you image was built.
        assertNotNull("the thank-you image", ((ImageView) media(main).getView().findViewById(R.id.kisskiss_merged_imageview)).getDrawable());
        assertTrue(media(main).getView().findViewById(R.id.kisskiss_a_te_share_bottom_button).isEnabled());
    }

    @Test
    public void continueTurnsOnWhenBothNamesAreTypedWithoutTheKeyboardsDone() throws Exception {
        MainActivity main = startMain();
        openTab(main, MainActivity.mediaTabId);
        tap(media(main).getView(), main.getString(R.string.media_interagisci).toUpperCase());
        View form = media(main).getView();
        ((TextView) form.findViewById(R.id.kisskiss_a_te_text1)).setText("Anna");
        ((TextView) form.findViewById(R.id.kisskiss_a_te_text2)).setText("Marco");
        assertTrue(form.findViewById(R.id.kisskiss_a_te_continue_button).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.kisskiss_a_te_continue_button_overlay).getVisibility());
    }
}
