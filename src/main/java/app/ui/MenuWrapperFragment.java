/*
 * Hosts the menu tab's content in one child container and picks its first child from the theme's
 * layout type and from whether the device is a television. The child fragment manager of this
 * fragment owns that container. Other screens, such as NewsCategoryFragment, look this wrapper up
 * by tab and swap their own fragments into the same anchor, so the back stack built here is shared
 * with them.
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
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

public class MenuWrapperFragment extends Fragment {
    public static final String TAG = MenuWrapperFragment.class.getSimpleName();

    View rootView = null;

    private RadioXdevelInterface callback;

    private String category;
    private String subtitle;

    public MenuWrapperFragment() {
    }

    public static MenuWrapperFragment newInstance() {
        return new MenuWrapperFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement RadioXdevelInterface; any other host fails at attach
        // time with a RuntimeException naming the context.
        if (context instanceof RadioXdevelInterface) {
            callback = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioXdevelInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional: newInstance sets none, so both fields stay null unless a caller
        // supplies a bundle with these keys.
        if (getArguments() != null) {
            category = getArguments().getString("param1");
            subtitle = getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu_wrapper, container, false);
        // a view created again (tabs refreshed) keeps the child shown and its back stack
        if (getChildFragmentManager().findFragmentById(R.id.menu_wrapper_anchor) != null) {
            return rootView;
        }

        // The theme's layout type picks the first child. Values 1, 2, 3 and 5 give
        // DashboardFragment2 when MainActivity.isTelevision() is false and MenuFragment when it is
        // true. Value 4 gives DashboardFragment3, and any other value falls back to MenuFragment.
        int layoutType = RadioTelveniaApplication.getRadioResult().getTheme().layoutType;
        Fragment fragment;


        switch (layoutType) {
            case 1:
            case 2:
            case 3:
            case 5:
                if (!MainActivity.isTelevision()) {
                    fragment = DashboardFragment2.newInstance();
                    // Each branch commits a replace into the anchor and adds it to the child back
                    // stack, using the class simple name as both tag and back stack name, so later
                    // lookups or pops by that name can reach it.
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.menu_wrapper_anchor, fragment, fragment.getClass().getSimpleName())
                            .addToBackStack(fragment.getClass().getSimpleName())
                            .commit();
                } else {
                    fragment = MenuFragment.newInstance();
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.menu_wrapper_anchor, fragment, fragment.getClass().getSimpleName())
                            .addToBackStack(fragment.getClass().getSimpleName())
                            .commit();
                }
                break;
            case 4:
                fragment = DashboardFragment3.newInstance();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.menu_wrapper_anchor, fragment, fragment.getClass().getSimpleName())
                        .addToBackStack(fragment.getClass().getSimpleName())
                        .commit();
                break;
            default:
                fragment = MenuFragment.newInstance();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.menu_wrapper_anchor, fragment, fragment.getClass().getSimpleName())
                        .addToBackStack(fragment.getClass().getSimpleName())
                        .commit();
                break;
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the activity it has left.
        callback = null;
    }
}
