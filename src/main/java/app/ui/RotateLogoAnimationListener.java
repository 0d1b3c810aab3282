/*
 * Drives a logo rotation on a PlayFragment. At the start it schedules a RotateLogoRunnable to swap
 * the cover images partway through, and at the end it refreshes the fragment's title texts. The
 * bitmap and cached flag are kept only for that runnable to read.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;

class RotateLogoAnimationListener implements Animation.AnimationListener {
    final PlayFragment playFragment;
    final Bitmap bitmap;
    final Boolean isCached;
    final Animation rotateLogoAnimation;

    RotateLogoAnimationListener(PlayFragment playFragment, Bitmap bitmap, Boolean isCached, Animation rotateLogoAnimation) {
        this.playFragment = playFragment;
        this.bitmap = bitmap;
        this.isCached = isCached;
        this.rotateLogoAnimation = rotateLogoAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // swap the images once 70% of the rotation has elapsed
        new Handler().postDelayed(
                new RotateLogoRunnable(RotateLogoAnimationListener.this),
                (long) (rotateLogoAnimation.getDuration() * 0.7));
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d(PlayFragment.TAG, "rotateLogo 8a end");
        playFragment.refreshTitleTexts();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
