/*
 * Hosts the media tab as a container whose child manager owns the media wrapper anchor. The media
 * screens, and the photo and contest screens they open, all replace one another in that anchor. On
 * the first view creation it picks the dashboard or the card screen from the theme's layout type
 * and commits that child with a back stack entry named after its class.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

public class MediaWrapperFragment extends Fragment {

    public static final String TAG = MediaWrapperFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View rootView;
    private RadioXdevelInterface listener;
    private String mParam1;
    private String mParam2;

    public MediaWrapperFragment() {
        // Required empty public constructor
    }

    public static MediaWrapperFragment newInstance() {
        return new MediaWrapperFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioXdevelInterface) {
            this.listener = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context
                    .toString() + " must implement RadioXdevelInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_media_wrapper, container, false);
        // a view created again (tabs refreshed) keeps the child shown and its back stack
        if (getChildFragmentManager().findFragmentById(R.id.media_wrapper_anchor) != null) {
            return rootView;
        }

        Fragment fragment;

        // Layout type 4 selects the dashboard of buttons; any other value selects the two-card
        // media screen.
        if (RadioTelveniaApplication.getRadioResult().getTheme().layoutType != 4) {
            fragment = MediaFragment.newInstance();
        } else {
            fragment = DashboardKissFragment.newInstance();
        }

        // The simple class name is both the tag and the back stack name. Because this first child
        // is on the back stack too, popping it leaves the anchor empty until the view is created
        // again.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.media_wrapper_anchor, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

}
