package util;

import android.graphics.Bitmap;

import app.integrations.AppUtils;

public class ImageUtils {

    // blocking download of an image, null on failure
    public static Bitmap loadImage(String url) {
        return AppUtils.getBitmapFromUrl(url);
    }
}
