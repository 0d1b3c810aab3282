/*
 * Static helpers shared by the UI. They cover loading bitmaps over HTTP, shifting colours and
 * converting sizes, a cheap blur, sharing an image, package and network checks, JSON and HTML text
 * handling, and the image transformation and Glide cache choice used by the adapters. The only
 * state is one Picasso Transformation instance, which all three transformation getters return. The
 * network and JSON helpers report failure by logging and returning null or an empty object instead
 * of throwing checked exceptions.
 */
package app.integrations;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Transformation;
import com.telvenia.radioxdevel.MainActivity;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUtils {
    private static final String TAG = "AppUtils";

    // scales images larger than the screen down to the screen width, keeping the aspect ratio
    private static final Transformation imageTransformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // Uses the system display width in pixels, so the bound is the screen width, whatever
            // the size of the target view.
            int maxWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            if (source.getWidth() <= maxWidth) {
                return source;
            }
            // The product is computed in long so that height × maxWidth cannot overflow int. For
            // example, a 2160x1440 image on a 1080 px screen gives 1440*1080/2160 = 720.
            int height = (int) ((long) source.getHeight() * maxWidth / source.getWidth());
            // Math.max keeps at least 1 px for very wide, short images, since createScaledBitmap
            // rejects a zero height.
            Bitmap result = Bitmap.createScaledBitmap(source, maxWidth, Math.max(height, 1), true);
            // createScaledBitmap may hand back the source itself. Picasso expects the source to be
            // recycled whenever a different bitmap is returned, so it is recycled only when the
            // two differ.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso includes this key in its cache keys, so it must change whenever the output
            // of transform changes.
            return "scaleToScreenWidth";
        }
    };

    /**
     * Blocking HTTP fetch that must run off the main thread: Android rejects network access there
     * with a runtime exception that this catch does not cover. It returns null on IOException, and
     * also when the bytes cannot be decoded.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    public static Bitmap loadBitmap(String url) {
        return getBitmapFromUrl(url);
    }

    // factor < 1 darkens, factor > 1 lightens
    public static int adjustColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the HSV value (brightness) is scaled, capped at 1, and alpha is carried over. For
        // example, factor 0.8 on value 0.5 gives 0.4, and factor 3 on 0.5 gives 1.
        hsv[2] = Math.min(hsv[2] * factor, 1.0f);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int withAlpha(int color, float alpha) {
        // alpha is a fraction from 0 to 1 mapped to 0..255. For example, 0.5 gives
        // Math.round(127.5) = 128. Callers keep it within that range because it is not clamped.
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static float scaleByScreenWidth(Context context, int dp) {
        // Converts dp to pixels by display density. For example, 16 dp at density 2 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Bitmap applyBlur(Bitmap bitmap) {
        // Blurs by shrinking each side to a sixteenth and scaling back up with filtering. For
        // example, 800x600 goes to 50x37 and back to 800x600. Math.max keeps at least 1 px for
        // images under 16 px wide or tall.
        int width = Math.max(bitmap.getWidth() / 16, 1);
        int height = Math.max(bitmap.getHeight() / 16, 1);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    public static void setProgressStyle(ProgressBar progressBar, int progressColor, int backgroundColor) {
        progressBar.setProgressTintList(ColorStateList.valueOf(progressColor));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));
    }

    public static void shareBitmap(Context context, Bitmap bitmap, String text) {
        // insertImage writes the bitmap to the shared image store and returns its content uri as a
        // string, which the send intent then carries as the stream.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, text, null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title lets the system show its default one.
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any package info found means the package is installed. NameNotFoundException is the
            // only signal that it is not.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null info, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static JSONObject parseJson(String json) {
        try {
            // Malformed JSON gives an empty object, so callers can use the opt methods on the
            // result without a null check.
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return new JSONObject();
        }
    }

    public static String htmlToText(String html) {
        // Legacy mode separates block elements with blank lines, and toString drops the spans,
        // leaving plain text.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    public static String sanitize(String text) {
        // HTML entities are decoded first, then leading and trailing whitespace is trimmed.
        return StringEscapeUtils.unescapeHtml4(text).trim();
    }

    public static Transformation getImageTransformation() {
        return imageTransformation;
    }

    public static Transformation imageTransformation() {
        return imageTransformation;
    }

    public static Transformation getCoverTransformation() {
        return imageTransformation;
    }

    public static DiskCacheStrategy getCacheStrategy() {
        // ALL stores both the downloaded original and the resized result on disk.
        return DiskCacheStrategy.ALL;
    }

    public static Drawable getItemBackground() {
        // Builds a new drawable on each call, so a caller can change it without affecting other
        // views.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{MainActivity.accentLightColor, MainActivity.accentDarkColor});
    }

    public static Drawable getCardBackground() {
        // The cast holds because getItemBackground always builds a GradientDrawable. The 8 dp
        // radius uses system display metrics.
        GradientDrawable drawable = (GradientDrawable) getItemBackground();
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, Resources.getSystem().getDisplayMetrics()));
        return drawable;
    }
}
