package app.ui;

import android.graphics.Bitmap;
import android.util.Log;

import app.integrations.AppUtils;

class RotateLogoRunnable implements Runnable {
    final RotateLogoAnimationListener channelListAnimationListener;

    RotateLogoRunnable(RotateLogoAnimationListener channelListAnimationListener) {
        this.channelListAnimationListener = channelListAnimationListener;
    }

    @Override
    public void run() {
        if (channelListAnimationListener.bitmap != null) {
            channelListAnimationListener.channelListFragment.loadCoverImage(channelListAnimationListener.bitmap);
            channelListAnimationListener.channelListFragment.logoTagView.setTag(channelListAnimationListener.bitmap);
            channelListAnimationListener.channelListFragment.coverImageView.setImageBitmap(channelListAnimationListener.bitmap);
            if (!channelListAnimationListener.isCached)
                try {
                    if (PlayFragment.currentChannel.layoutType.equals("bgOnair")) {
                        channelListAnimationListener.channelListFragment.backgroundImageView.setImageBitmap(channelListAnimationListener.channelListFragment.defaultBackground);
                    } else {
                        channelListAnimationListener.channelListFragment.backgroundImageView.setImageBitmap(AppUtils.applyBlur(channelListAnimationListener.bitmap));
                    }
                } catch (Exception | OutOfMemoryError outOfMemoryError) {
                    Log.e(PlayFragment.TAG, outOfMemoryError.toString());
                }
            Log.d(PlayFragment.TAG, "rotateLogo 6 bitmap not null");
        } else {
            channelListAnimationListener.channelListFragment.loadCoverImage(null);
            channelListAnimationListener.channelListFragment.logoTagView.setTag("radioLogoTag");
            channelListAnimationListener.channelListFragment.coverImageView.setImageBitmap(PlayFragment.defaultLogo);
            if (!channelListAnimationListener.isCached)
                try {
                    if (PlayFragment.currentChannel.layoutType.equals("bgOnair")) {
                        channelListAnimationListener.channelListFragment.backgroundImageView.setImageBitmap(channelListAnimationListener.channelListFragment.defaultBackground);
                    } else {
                        channelListAnimationListener.channelListFragment.backgroundImageView.setImageBitmap(AppUtils.applyBlur(channelListAnimationListener.channelListFragment.defaultBackground));
                    }
                } catch (Exception | OutOfMemoryError outOfMemoryError) {
                    Log.e(PlayFragment.TAG, outOfMemoryError.toString());
                }
            Log.d(PlayFragment.TAG, "rotateLogo 7 bitmap null");
        }
    }
}
