/*
 * Holds the schedule screen: when its view is first created, it puts a PlanningFragment in its own
 * child container and records it on the back stack under PlanningFragment.TAG. When the view is
 * created again while a child already fills the container, it leaves the child fragments
 * untouched. The host reference is required at attach time and cleared at detach.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;

public class PlanningWrapperFragment extends Fragment {

    public static final String TAG = PlanningWrapperFragment.class.getSimpleName();

    private RadioXdevelInterface host;

    private String mParam1;
    private String mParam2;

    View rootView;

    public PlanningWrapperFragment() {
        // Required empty public constructor
    }

    public static PlanningWrapperFragment newInstance() {
        return new PlanningWrapperFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement RadioXdevelInterface fails attachment with a
        // RuntimeException.
        if (context instanceof RadioXdevelInterface) {
            host = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.planning_fragment_wrapper, container, false);
        // a view created again (tabs refreshed) keeps the child shown and its back stack
        if (getChildFragmentManager().findFragmentById(R.id.planning_wrapper_anchor) != null) {
            return rootView;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        PlanningFragment planningFragment = PlanningFragment.newInstance();

        // The PlanningFragment is added to the back stack even though it is the first child, so
        // back navigation can remove it from the container.
        transaction.replace(R.id.planning_wrapper_anchor,
                planningFragment, PlanningFragment.TAG)
                .addToBackStack(PlanningFragment.TAG).commit();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

}
