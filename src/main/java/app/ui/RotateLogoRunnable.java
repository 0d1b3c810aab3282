/*
 * Performs the mid-rotation image swap on a PlayFragment for RotateLogoAnimationListener. With a
 * bitmap it shows that bitmap as the cover; without one it falls back to the default logo. Unless
 * the image was cached, it also replaces the background.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.Log;

import app.integrations.AppUtils;

class RotateLogoRunnable implements Runnable {
    final RotateLogoAnimationListener animationListener;

    RotateLogoRunnable(RotateLogoAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public void run() {
        if (animationListener.bitmap != null) {
            animationListener.playFragment.loadCoverImage(animationListener.bitmap);
            // The tag records what the logo view now shows: the bitmap itself, or the radioLogoTag
            // marker in the null branch.
            animationListener.playFragment.logoTagView.setTag(animationListener.bitmap);
            animationListener.playFragment.coverImageView.setImageBitmap(animationListener.bitmap);
            // isCached is unboxed here, so it must not be null; a cached image leaves the
            // background as it is.
            if (!animationListener.isCached)
                try {
                    // The bgOnair layout uses the unblurred default background; other layouts blur
                    // the new image.
                    if (PlayFragment.currentChannel.layoutType.equals("bgOnair")) {
                        animationListener.playFragment.backgroundImageView.setImageBitmap(animationListener.playFragment.defaultBackground);
                    } else {
                        animationListener.playFragment.backgroundImageView.setImageBitmap(AppUtils.applyBlur(animationListener.bitmap));
                    }
                } catch (Exception | OutOfMemoryError outOfMemoryError) {
                    Log.e(PlayFragment.TAG, outOfMemoryError.toString());
                }
            Log.d(PlayFragment.TAG, "rotateLogo 6 bitmap not null");
        } else {
            animationListener.playFragment.loadCoverImage(null);
            animationListener.playFragment.logoTagView.setTag("radioLogoTag");
            animationListener.playFragment.coverImageView.setImageBitmap(PlayFragment.defaultLogo);
            if (!animationListener.isCached)
                try {
                    if (PlayFragment.currentChannel.layoutType.equals("bgOnair")) {
                        animationListener.playFragment.backgroundImageView.setImageBitmap(animationListener.playFragment.defaultBackground);
                    } else {
                        animationListener.playFragment.backgroundImageView.setImageBitmap(AppUtils.applyBlur(animationListener.playFragment.defaultBackground));
                    }
                } catch (Exception | OutOfMemoryError outOfMemoryError) {
                    Log.e(PlayFragment.TAG, outOfMemoryError.toString());
                }
            Log.d(PlayFragment.TAG, "rotateLogo 7 bitmap null");
        }
    }
}
