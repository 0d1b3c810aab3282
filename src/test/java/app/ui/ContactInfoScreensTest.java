/*
 * Checks where each row and button of the contacts tab and of the toolbar's info page leads, using
 * the intents the shadowed activity records. Every link is built from the test server's base URL,
 * so expected values join that base to a page path. Without the social apps installed, the buttons
 * fall back to web or store links, or to a toast. Once their packages are put into the shadow
 * package manager before startup, they open app-specific links. The mail row does not start an
 * activity; it opens an in-app article page instead.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts tab (layout 6) and the info page of the toolbar. */
public class ContactInfoScreensTest extends ScreensTestBase {

    /**
     * Static so other screen tests can reach the contacts fragment. It waits until the contacts
     * tab's fragment is a ContactFragment and returns it typed.
     */
    static ContactFragment openContacts(MainActivity main) throws InterruptedException {
        openTab(main, MainActivity.contactsTabId);
        return awaitShown(() -> main.findFragmentByTab(MainActivity.contactsTabId), ContactFragment.class);
    }

    /**
     * The 300 ms idle lets the click's handler run before the next started intent is read. Callers
     * usually compare only that intent's data string.
     */
    static Intent click(View screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        idle(300);
        return nextStarted();
    }

    @Test
    public void contactRowsAndSocialButtonsOpenTheStationsPages() throws Exception {
        // layout(6) starts the activity with the layout that has a contacts tab.
        MainActivity main = startMain(layout(6));
        View contacts = openContacts(main).getView();
        String base = server.getBaseUrl();
        assertEquals(base + "/pages/home.html", click(contacts, R.id.contact_site_layout).getDataString());
        assertEquals(base + "/pages/home2.html", click(contacts, R.id.contact_site_layout2).getDataString());
        assertEquals(base + "/pages/home.html", click(contacts, R.id.contact_radio_logo_image_view).getDataString());
        Intent dial = click(contacts, R.id.contact_phone_layout);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The pattern accepts any number of leading plus signs, so the check does not depend on
        // how many the code puts before the number.
        assertTrue(dial.getDataString(), dial.getDataString().matches("tel:\\+*39060000000"));
        assertEquals("https://twitter.com/radiodemo", click(contacts, R.id.contact_twitter_image_button).getDataString());
        assertEquals("https://youtube.com/@radiodemo", click(contacts, R.id.contact_youtube_image_button).getDataString());
        assertEquals("https://tiktok.com/@radiodemo", click(contacts, R.id.contact_tiktok_image_button).getDataString());
        // With no messaging app installed, this row sends the user to the store page for the app
        // instead.
        assertEquals("market://details?id=com.whatsapp", click(contacts, R.id.contact_whatsapp_layout).getDataString());
        // A missing app here gives a toast and starts no activity, so the click helper, which
        // reads a started intent, is not used.
        contacts.findViewById(R.id.contact_telegram_image_button).performClick();
        assertEquals("Telegram is not Installed.", ShadowToast.getTextOfLatestToast());
        // This station has no link for this button, so the button is hidden rather than left dead.
        assertEquals(View.GONE, contacts.findViewById(R.id.contact_facebook_image_button).getVisibility());

        contacts.findViewById(R.id.contact_mail_layout).performClick();
        // The mail row opens the contact form in an in-app page, so the test waits for the page
        // fragment instead of reading an intent.
        ArticleFragment form = awaitShown(() -> page(main), ArticleFragment.class);
        // The shadowed WebView reports the last URL it was asked to load, which here is the form
        // page on the test server.
        assertEquals(base + "/pages/contact.html", shadowOf((WebView) form.getView().findViewById(R.id.article_webview)).getLastLoadedUrl());
    }

    @Test
    public void socialButtonsOpenTheAppsWhenInstalled() throws Exception {
        // The packages must be installed before startMain so that each button chooses its in-app
        // branch.
        for (String app : Arrays.asList("com.whatsapp", "com.twitter.android", "com.zhiliaoapp.musically", "org.telegram.messenger")) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
        MainActivity main = startMain(layout(6));
        View contacts = openContacts(main).getView();
        // With the app present, the same row opens a web chat link for the station's number
        // instead of the store page.
        assertTrue(click(contacts, R.id.contact_whatsapp_layout).getDataString().matches("https://api\\.whatsapp\\.com/send\\?phone=\\+*39333000000"));
        assertEquals("twitter://user?screen_name=radiodemo", click(contacts, R.id.contact_twitter_image_button).getDataString());
        Intent tiktok = click(contacts, R.id.contact_tiktok_image_button);
        // This one keeps the web address but targets the app's package, so package and data are
        // checked together.
        assertEquals("com.zhiliaoapp.musically https://tiktok.com/@radiodemo", tiktok.getPackage() + " " + tiktok.getDataString());
        assertEquals("tg://resolve?domain=radiodemo", click(contacts, R.id.contact_telegram_image_button).getDataString());
    }

    @Test
    public void infoButtonOpensTheStationsInfoAndPolicies() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.info_imagebutton).performClick();
        View info = awaitShown(() -> page(main), InfoFragment.class).getView();
        // texts(info) returns the page's texts in order, so the version line and every row label
        // must match exactly.
        assertEquals(Arrays.asList("Radio Demo", "Versione 3.1.0:456:207", "Privacy policy", "Cookie policy", "Preferenze privacy", "Powered by"), texts(info));
        String base = server.getBaseUrl();
        assertEquals(base + "/pages/privacy.html", click(info, R.id.info_privacy_layout).getDataString());
        assertEquals(base + "/pages/cookie.html", click(info, R.id.info_cookie_layout).getDataString());
        assertEquals(base + "/pages/home.html", click(info, R.id.info_radio_logo).getDataString());
    }
}
