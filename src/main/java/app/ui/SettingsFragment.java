/*
 * Shows the settings screen: a meter switch, an autoplay switch, a sleep-time switch and a label
 * with the sleep time. onAttach takes the host activity as the callback and opens the default
 * SharedPreferences, and onCreateView relies on both being set. onCreateView shows the callback's
 * current values, then saves each change under a key from the string resources. For sleep-time
 * changes it also asks the callback's navigation helper to reschedule scheduleAutoFinish. onDetach
 * drops the callback, so the listeners only work while the fragment is attached.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;

import java.util.Locale;

public class SettingsFragment extends Fragment {

    private RadioXdevelInterface callback;
    private SharedPreferences preferences;
    private AppCompatTextView sleepTimeTextView;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface, or attaching fails at once with a
        // RuntimeException, so later code can use callback without a null check until onDetach.
        if (context instanceof RadioXdevelInterface) {
            callback = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioXdevelInterface");
        }
        // The switch and time listeners write through this field, so it has to be set before
        // onCreateView attaches them.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        SwitchCompat meterSwitch = rootView.findViewById(R.id.settings_meter_switch);
        SwitchCompat autoplaySwitch = rootView.findViewById(R.id.settings_autoplay_switch);
        SwitchCompat sleepTimeSwitch = rootView.findViewById(R.id.settings_sleeptime_switch);
        sleepTimeTextView = rootView.findViewById(R.id.settings_sleeptime_textview);

        meterSwitch.setTextColor(MainActivity.listTextColor);
        autoplaySwitch.setTextColor(MainActivity.listTextColor);
        sleepTimeSwitch.setTextColor(MainActivity.listTextColor);
        sleepTimeTextView.setTextColor(MainActivity.listTextColor);

        // The states are set before any listener exists, so filling them in writes nothing back to
        // the preferences. The Boolean results are unboxed here, so each one must be non-null.
        meterSwitch.setChecked(callback.isMeterEnabled());
        autoplaySwitch.setChecked(callback.isAutoPlay());
        sleepTimeSwitch.setChecked(callback.isSleepTimeEnabled());
        sleepTimeTextView.setText(callback.getSleepTimeSetting());

        meterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(getString(R.string.sp_key_settings_meter), isChecked).apply();
                // Only turning the meter off acts on it at once; turning it on just saves the
                // flag, and nothing here starts the updates again.
                if (!isChecked) {
                    callback.stopMeterUpdates();
                }
            }
        });

        autoplaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(getString(R.string.sp_key_settings_autoplay), isChecked).apply();
            }
        });

        sleepTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(getString(R.string.sp_key_settings_sleeptime), isChecked).apply();
                // apply() updates the in-memory preferences before the call returns, so
                // scheduleAutoFinish runs after the new flag is stored, both when the switch is
                // turned on and when it is turned off.
                callback.getNavigationHelper().scheduleAutoFinish();
            }
        });

        // the sleep time "HH:mm" at which the app closes
        sleepTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog always opens at 00:00 in 24-hour mode, not at the saved time.
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Locale.US keeps ASCII digits, and %02d pads each part, so hour 7 and
                        // minute 5 become "07:05".
                        String sleepTime = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                        preferences.edit().putString(getString(R.string.sp_key_settings_sleeptime_value), sleepTime).apply();
                        sleepTimeTextView.setText(sleepTime);
                        // The new time is stored and shown first, so the rescheduled finish can
                        // read it from the preferences.
                        callback.getNavigationHelper().scheduleAutoFinish();
                    }
                }, 0, 0, true).show();
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This drops the reference to the detached activity; any listener that fires after this
        // point would find callback null.
        callback = null;
    }
}
