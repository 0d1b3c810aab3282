/*
 * Fills the user tab when its view is created. It shows FavoriteListFragment if the app's radio
 * result has live audio with a flagged stream, and ContactFragment otherwise, placing the choice
 * in its own anchor through the child fragment manager.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import app.radio.model.RadioResult;

public class UserWrapperFragment extends Fragment {

    public static UserWrapperFragment newInstance() {
        return new UserWrapperFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_fragment_wrapper, container, false);

        // the user tab holds the favourite songs when a live radio sends song titles, the contacts otherwise
        RadioResult radioResult = RadioTelveniaApplication.getRadioResult();
        Fragment fragment;
        if (radioResult.hasAudioLive() && radioResult.hasAnyAudioLiveFlagged()) {
            fragment = FavoriteListFragment.newInstance();
        } else {
            fragment = ContactFragment.newInstance();
        }

        // replace rather than add, so the anchor holds a single child each time the view is built,
        // tagged with that child's simple class name.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.user_wrapper_anchor, fragment, fragment.getClass().getSimpleName())
                .commit();

        return rootView;
    }
}
