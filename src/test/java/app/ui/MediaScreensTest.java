package app.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.AppTestBase;
import com.telvenia.radioxdevel.MainActivity;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MediaScreensTest extends AppTestBase {

    @Test
    public void mediaTabPhotoCardOpensTheSelfieScreen() throws Exception {
        MainActivity main = startMain();
        tap(openTab(main, MainActivity.mediaTabId), main.getString(R.string.media_photo));
        assertTrue(shown(main, MainActivity.mediaTabId, R.id.media_wrapper_anchor) instanceof PhotoFragment);
    }

    @Test
    public void whatsAppCardOpensTheStoreWithoutTheAppAndTheStationChatWithIt() throws Exception {
        MainActivity main = startMain();
        View tab = openTab(main, MainActivity.mediaTabId);
        tap(tab, main.getString(R.string.media_whatsapp));
        assertEquals("market://details?id=com.whatsapp", shadowOf(main).getNextStartedActivity().getDataString());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
        tap(tab, main.getString(R.string.media_whatsapp));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString(), chat.getDataString().matches("https://api\\.whatsapp\\.com/send\\?phone=\\+\\+?39333000000"));
    }
}
