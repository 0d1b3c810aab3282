/*
 * Collects two text entries and lets the user continue to a share screen built from them once both
 * hold non-blank text. Every path that can change the text calls updateContinueState: typing
 * through a shared TextWatcher, the keyboard's done or enter action, view creation and resume.
 * That method enables the continue button and hides its overlay only when both trimmed values are
 * non-empty. The click handler checks for blanks again, then replaces the parent fragment's
 * media_wrapper_anchor container with a ContestShareFragment made from the two values and adds it
 * to the back stack.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.RadioXdevelInterface;

import com.google.android.material.textfield.TextInputEditText;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;

public class ContestFormFragment extends Fragment {
    public static final String TAG = ContestFormFragment.class.getSimpleName();
    private String param1, param2;
    private RadioXdevelInterface listener;
    View rootView;
    TextInputEditText firstInput, secondInput;
    AppCompatButton continueButton;

    /**
     * Returns without navigating when either entry is empty or only whitespace, so this click path
     * never builds a share screen from a blank value, whatever state the button is in.
     */
    private void onContinueClick(View v) {
        String text1 = firstInput.getText().toString();
        String text2 = secondInput.getText().toString();
        if (text1.trim().equals("") || text2.trim().equals("")) {
            return;
        }

        Log.d(TAG, "onEditorAction 6");
        // Uses the parent fragment's child manager, so this fragment must be hosted inside another
        // fragment. The share screen replaces whatever sits in media_wrapper_anchor, and
        // addToBackStack lets back navigation return to this form.
        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
        ContestShareFragment shareFragment = ContestShareFragment.newInstance(text1, text2);
        transaction
            .replace(R.id.media_wrapper_anchor, shareFragment, ContestShareFragment.TAG)
            .addToBackStack(ContestShareFragment.TAG)
            .commit();
    }

    public static ContestFormFragment newInstance() {
        return new ContestFormFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement RadioXdevelInterface; otherwise attaching fails at once
        // with a RuntimeException.
        if (context instanceof RadioXdevelInterface) {
            listener = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance sets no arguments, so param1 and param2 stay null when the fragment is
        // created through it.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_kisskiss_a_te_contest, container, false);

        continueButton = rootView.findViewById(R.id.kisskiss_a_te_continue_button);
        // The background comes from the static MainActivity.textColor shared across screens.
        continueButton.setBackgroundColor(MainActivity.textColor);

        firstInput = rootView.findViewById(R.id.kisskiss_a_te_text1);
        secondInput = rootView.findViewById(R.id.kisskiss_a_te_text2);

        // Sets the initial state before any listener is attached, so an empty form starts with the
        // button disabled and its overlay visible.
        updateContinueState();

        firstInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                Log.d(TAG, "onEditorAction actionId " + actionId + " - event " + keyEvent);
                // Reacts to the IME done action or to a hardware enter key-down. The key-up of the
                // same press fails the ACTION_DOWN test, so it does not trigger a second update.
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    Log.d(TAG, "onEditorAction 2 " + firstInput.getText().toString() + " " + secondInput.getText().toString());
                    updateContinueState();
                }
                // Returning false leaves the event unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        secondInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                Log.d(TAG, "onEditorAction actionId " + actionId + " - event " + keyEvent);
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    Log.d(TAG, "onEditorAction 4 " + firstInput.getText().toString() + " " + secondInput.getText().toString());
                    updateContinueState();
                }
                return false;
            }
        });

        // One watcher serves both fields, and only afterTextChanged does any work. It re-evaluates
        // both fields together after every edit, whichever field changed.
        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateContinueState();
            }
        };
        firstInput.addTextChangedListener(inputWatcher);
        secondInput.addTextChangedListener(inputWatcher);

        continueButton.setOnClickListener(this::onContinueClick);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContinueState();
    }

    public void updateContinueState() {
        // Returns early while the input references are still null, that is, before onCreateView
        // has found them.
        if (firstInput == null || secondInput == null) {
            return;
        }

        String text1 = firstInput.getText().toString();
        String text2 = secondInput.getText().toString();

        // Example: "abc" and "  " gives false because the second value trims to empty; "a" and "b"
        // gives true.
        Boolean isEnabled = !text1.trim().equals("") && !text2.trim().equals("");

        setContinueEnabled(isEnabled);
    }

    public void setContinueEnabled(boolean shouldEnable) {
        // Looks up the button and its overlay again from rootView on each call, so rootView must
        // already be inflated. The overlay is shown over the disabled button and removed from
        // layout (GONE) once the button is enabled.
        AppCompatButton button = (AppCompatButton) rootView.findViewById(R.id.kisskiss_a_te_continue_button);
        AppCompatTextView overlay = (AppCompatTextView) rootView.findViewById(R.id.kisskiss_a_te_continue_button_overlay);
        button.setEnabled(shouldEnable);
        overlay.setVisibility(shouldEnable ? View.GONE : View.VISIBLE);
    }
}
