/*
 * Hosts the chart screens inside a child fragment container. When its view is first created, it
 * places a ChartCategoryFragment in the anchor and records that on the child back stack. Later
 * view creations keep whatever child is already there. The attaching activity must implement the
 * app interface, and that reference is dropped on detach.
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

public class ChartWrapperFragment extends Fragment {
    public static final String logTag = ChartWrapperFragment.class.getSimpleName();

    private RadioXdevelInterface listener;
    View rootView;

    public static ChartWrapperFragment newInstance() {
        return new ChartWrapperFragment();
    }

    public ChartWrapperFragment() {
        // Required empty public constructor
    }

    private String argOne;
    private String argTwo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioXdevelInterface) {
            listener = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argOne = getArguments().getString("param1");
            argTwo = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chart_fragment_wrapper, container, false);
        // a view created again (tabs refreshed) keeps the child shown and its back stack
        if (getChildFragmentManager().findFragmentById(R.id.chart_wrapper_anchor) != null) {
            return rootView;
        }

        ChartCategoryFragment initialFragment = ChartCategoryFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace removes anything already in the anchor. The transaction goes on the child back
        // stack under MenuFragment.TAG, so the child manager can pop even this first screen.
        transaction.replace(R.id.chart_wrapper_anchor, initialFragment, ChartCategoryFragment.TAG).addToBackStack(MenuFragment.TAG).commit();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        listener = null;
    }
}
