/*
 * Exercises the media tab's cards: the photo card opens the selfie screen, and the chat card opens
 * either the store or a chat link, depending on whether the app's package is installed. The selfie
 * test registers the app's FileProvider by hand. It then plays the camera by writing a JPEG to the
 * output uri the capture intent asks for, and plays the gallery by answering with a content uri
 * for a file. Each time it reads the helper's result through reflection, to check that its file
 * and path hold exactly the same bytes.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.AppTestBase;
import com.telvenia.radioxdevel.MainActivity;

import app.integrations.PhotoHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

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
        // Without the chat app installed, the card opens the app's store page.
        assertEquals("market://details?id=com.whatsapp", shadowOf(main).getNextStartedActivity().getDataString());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // The card is tapped again after the install, and this time it gets a view intent for the
        // station's chat link.
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
        tap(tab, main.getString(R.string.media_whatsapp));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The pattern accepts one or two plus signs before the number.
        assertTrue(chat.getDataString(), chat.getDataString().matches("https://api\\.whatsapp\\.com/send\\?phone=\\+\\+?39333000000"));
    }

    /** The camera and the gallery answer with content uris: the selfie's result names a file on disk holding the photo. */
    @Test
    public void selfieFromTheCameraOrTheGalleryIsKeptInAFile() throws Exception {
        // a device keeps the public folders in its external storage (Robolectric keeps them apart); FileProvider keeps its
        // folders in a static, which Robolectric keeps across tests: set it up as a new process does
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The field is private, so it is read through reflection. Its name must match the
        // library's, or getDeclaredField throws.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        // Creating the provider for the app's authority lets the content resolver open its uris.
        // The same authority string is used when the gallery's answer is built below.
        Robolectric.buildContentProvider(FileProvider.class).create(app().getPackageManager().resolveContentProvider("com.mumble.nooko.radioreggio.provider", 0));
        MainActivity main = startMain();
        tap(openTab(main, MainActivity.mediaTabId), main.getString(R.string.media_photo));
        PhotoHelper helper = ((PhotoFragment) shown(main, MainActivity.mediaTabId, R.id.media_wrapper_anchor)).photoHelper;
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 64 by 48 image compressed as JPEG at quality 90. The result files are compared byte
        // for byte, so the helper must copy the photo as is rather than encode it again.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);

        helper.captureImage();
        // captureImage starts a camera intent carrying the output uri. Writing the bytes there
        // does what a camera app would do.
        Uri output = shadowOf(main).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(photo.toByteArray());
        }
        // The camera answers with no data intent, since the photo already sits at the output uri.
        assertHolds(photo.toByteArray(), helper.handleActivityResult(PhotoHelper.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null));

        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picked.jpg");
        Files.write(picked.toPath(), photo.toByteArray());
        // The gallery answer carries only a content uri, for a file in the public Pictures folder.
        Intent answer = new Intent().setData(FileProvider.getUriForFile(main, "com.mumble.nooko.radioreggio.provider", picked));
        assertHolds(photo.toByteArray(), helper.handleActivityResult(PhotoHelper.REQUEST_PICK_IMAGE, Activity.RESULT_OK, answer));
    }

    /** The result's file and path (it has no getters for them) both hold the photo. */
    private static void assertHolds(byte[] photo, Object result) throws Exception {
        for (String name : new String[]{"file", "path"}) {
            Field field = result.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // Both fields are turned into a path with toString, which works whether the field
            // holds a File or a String.
            assertArrayEquals(name, photo, Files.readAllBytes(new File(field.get(result).toString()).toPath()));
        }
    }
}
