/*
 * Extends PodcastAdapter. When MainActivity reports the podcast version, the wrapper fragment is
 * taken from the podcast tab and new fragments are placed in the podcast wrapper's anchor.
 * Otherwise both come from the base adapter.
 */
package app.adapters;

import androidx.fragment.app.Fragment;

import app.radio.model.Podcast;
import app.ui.PodcastWrapperFragment;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;

import java.util.ArrayList;

/**
 * PodcastAdapter for the podcast tab: opens the podcast in the podcast wrapper when the app has one
 */
public class PodcastAdapter2 extends PodcastAdapter {

    public PodcastAdapter2(ArrayList<Podcast> items, RadioXdevelInterface navigator) {
        super(items, navigator);
    }

    @Override
    Fragment wrapperFragment() {
        if (MainActivity.isPodcastVersion()) {
            // The cast expects the fragment found for the podcast tab to be a
            // PodcastWrapperFragment; any other type throws ClassCastException, while null passes
            // through.
            return (PodcastWrapperFragment) navigator.findFragmentByTab(MainActivity.podcastTabId);
        }
        return super.wrapperFragment();
    }

    @Override
    int wrapperAnchor() {
        return MainActivity.isPodcastVersion() ? R.id.podcast_wrapper_anchor : super.wrapperAnchor();
    }

    public void updatePodcasts(ArrayList<Podcast> items) {
        updateItems(items);
    }
}
