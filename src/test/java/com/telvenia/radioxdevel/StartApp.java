/*
 * Starts the app from its launcher activity under Robolectric on a fixed 360×640 dp screen, acting
 * as the host by building every activity the app asks to start and running the services it starts,
 * until MainActivity appears or 60 seconds pass. It then waits for loading to settle, prints the
 * texts on the screen and writes a PNG of the window's decor view. The PNG is drawn by the Android
 * canvas where native graphics exist, and otherwise by paint, a small java.awt renderer that
 * handles only colour backgrounds, bitmaps and text.
 */
package com.telvenia.radioxdevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test (Surefire's default includes don't match its name):
 * <pre>mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * starts the app as its host does, from the launcher activity SplashActivity, against the station stand-in server
 * on 127.0.0.1; once MainActivity shows, prints the texts on its screen and writes a PNG screenshot of it.
 */
@RunWith(StartApp.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    /** Robolectric ships its native graphics runtime for every platform but Linux arm64: there the views are painted with java.awt. */
    static final boolean NATIVE_GRAPHICS = !(System.getProperty("os.name").startsWith("Linux") && System.getProperty("os.arch").equals("aarch64"));

    /**
     * Robolectric reads the graphics mode while its runner is built, so the property must be set
     * first; a static call inside the super argument is the only code that can run before the
     * super constructor.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(graphicsMode(testClass));
        }

        private static Class<?> graphicsMode(Class<?> testClass) {
            // LEGACY mode is used where the native runtime is missing, and the screenshot is then
            // painted by paint.
            System.setProperty("robolectric.graphicsMode", NATIVE_GRAPHICS ? "NATIVE" : "LEGACY");
            return testClass;
        }
    }

    @Test
    public void start() throws Exception {
        // the launcher starts the app's launcher activity; the host starts the activities and services the app asks for
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = null;
        // Each pass idles, then handles at most one started activity.
        for (long end = System.currentTimeMillis() + 60000; main == null && System.currentTimeMillis() < end; ) {
            idle(100);
            Intent intent = shadowOf(app()).getNextStartedActivity();
            // Intents without a component are skipped, since there is no class to build.
            if (intent != null && intent.getComponent() != null) {
                // Built with its own intent so the activity sees its extras; activities other than
                // MainActivity are set up and the loop goes on.
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                main = activity instanceof MainActivity ? (MainActivity) activity : null;
            }
            runStartedServices();
        }
        assertNotNull("MainActivity did not show", main);
        // The extra idles and service run let posted loads such as images finish before the
        // capture.
        idle(4000);
        runStartedServices();
        idle(1000);

        System.out.println("Texts on the main screen:");
        for (String text : texts(main)) {
            System.out.println("  " + text);
        }
        View decor = main.getWindow().getDecorView();
        // Relative to the working directory, whose parent folders are created if missing.
        File png = new File("target/start/main-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        if (NATIVE_GRAPHICS) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } else {
            BufferedImage image = new BufferedImage(decor.getWidth(), decor.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            paint(decor, g);
            ImageIO.write(image, "png", png);
        }
        System.out.println("Screenshot of the main screen: " + png);
    }

    /** Paints a view tree's background colours, bitmaps and texts. */
    private static void paint(View view, Graphics2D g) {
        int w = view.getWidth();
        int h = view.getHeight();
        // Views that are hidden or not laid out are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE || w == 0 || h == 0) {
            return;
        }
        int[] at = new int[2];
        // Window coordinates are absolute, so children need no translation from their parents.
        view.getLocationInWindow(at);
        if (view.getBackground() instanceof ColorDrawable) {
            // The true flag keeps the alpha byte of the Android ARGB colour.
            g.setColor(new Color(((ColorDrawable) view.getBackground()).getColor(), true));
            g.fillRect(at[0], at[1], w, h);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            // Both APIs use packed ARGB ints, so the pixels copy across unchanged.
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            image.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
            // The image is stretched to the view's bounds, whatever its scale type.
            g.drawImage(image, at[0], at[1], w, h, null);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            g.setColor(new Color(textView.getCurrentTextColor(), true));
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(textView.getTextSize())));
            FontMetrics metrics = g.getFontMetrics();
            // Only exact horizontal centring is honoured; every other gravity starts at the left
            // padding. With width 200 and text width 80 a centred text starts 60 pixels in.
            boolean centred = (textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
            g.drawString(text, at[0] + (centred ? (w - metrics.stringWidth(text)) / 2 : textView.getPaddingLeft()),
                    at[1] + (h - metrics.getHeight()) / 2 + metrics.getAscent());
        }
        if (view instanceof ViewGroup) {
            // A copy is clipped to the group's bounds so children cannot paint outside it, and
            // disposing it leaves the parent's clip untouched.
            Graphics2D clipped = (Graphics2D) g.create();
            clipped.clipRect(at[0], at[1], w, h);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                paint(((ViewGroup) view).getChildAt(i), clipped);
            }
            clipped.dispose();
        }
    }
}
