/*
 * Holds the podcast screen as a container: its child fragment manager shows PodcastFragment in
 * podcast_wrapper_anchor, added only when the anchor is still empty. Attaching requires a
 * RadioXdevelInterface host, which is kept until detach.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;

public class PodcastWrapperFragment extends Fragment {

    public static final String TAG = PodcastWrapperFragment.class.getSimpleName();

    View rootView;

    private String firstParam;
    private String secondParam;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private RadioXdevelInterface listener;

    public static PodcastWrapperFragment newInstance() {
        return new PodcastWrapperFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host makes attaching fail with a RuntimeException.
        if (context instanceof RadioXdevelInterface) {
            listener = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read from the "param1" and "param2" arguments only when arguments exist.
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        rootView = inflater.inflate(R.layout.podcast_fragment_wrapper, container, false);
        // a view created again (tabs refreshed) keeps the child shown and its back stack
        if (getChildFragmentManager().findFragmentById(R.id.podcast_wrapper_anchor) != null) {
            return rootView;
        }
        PodcastFragment podcastFragment = PodcastFragment.newInstance();

        // The fragment is tagged PodcastFragment.TAG, but the back-stack entry is named
        // MenuFragment.TAG. A lookup by tag and a pop by name must therefore use different
        // strings.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.podcast_wrapper_anchor, podcastFragment, PodcastFragment.TAG)
                .addToBackStack(MenuFragment.TAG)
                .commit();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "OnResume");

    }

}
