package app.ui;

import android.graphics.Bitmap;
import android.util.Log;

import imaging.ImageLoader;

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
                    if (ChannelListFragment.currentRadioChannel.layoutType.equals("bgOnair")) {
                        channelListAnimationListener.channelListFragment.backgroundImageView.setImageBitmap(channelListAnimationListener.channelListFragment.defaultBackground);
                    } else {
                        ImageLoader.with(channelListAnimationListener.channelListFragment.getActivity())
                                .setWidth(ChannelListFragment.targetWidth)
                                .setHeight(ChannelListFragment.targetHeight)
                                .build()
                                .load(channelListAnimationListener.bitmap)
                                .into(channelListAnimationListener.channelListFragment.backgroundImageView);
                    }
                } catch (Exception | OutOfMemoryError outOfMemoryError) {
                    Log.e(ChannelListFragment.TAG, outOfMemoryError.toString());
                }
            Log.d(ChannelListFragment.TAG, "rotateLogo 6 bitmap not null");
        } else {
            channelListAnimationListener.channelListFragment.loadCoverImage(null);
            channelListAnimationListener.channelListFragment.logoTagView.setTag("radioLogoTag");
            channelListAnimationListener.channelListFragment.coverImageView.setImageBitmap(ChannelListFragment.defaultLogo);
            if (!channelListAnimationListener.isCached)
                try {
                    if (ChannelListFragment.currentRadioChannel.layoutType.equals("bgOnair")) {
                        channelListAnimationListener.channelListFragment.backgroundImageView.setImageBitmap(channelListAnimationListener.channelListFragment.defaultBackground);
                    } else {
                        ImageLoader.with(channelListAnimationListener.channelListFragment.getActivity())
                                .setWidth(ChannelListFragment.targetWidth)
                                .setHeight(ChannelListFragment.targetHeight)
                                .build()
                                .load(channelListAnimationListener.channelListFragment.defaultBackground)
                                .into(channelListAnimationListener.channelListFragment.backgroundImageView);
                    }
                } catch (Exception | OutOfMemoryError outOfMemoryError) {
                    Log.e(ChannelListFragment.TAG, outOfMemoryError.toString());
                }
            Log.d(ChannelListFragment.TAG, "rotateLogo 7 bitmap null");
        }
    }
}
