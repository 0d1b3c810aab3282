/*
 * Shows one planning item with its image, title, and weekday plus time range, and lets the user
 * set a reminder for the next airing. The item and day code are read from the arguments in
 * onCreate. The reminder finds the next date at the item's start time whose English weekday name
 * matches the day code, then sets a wake-up alarm that broadcasts a prebuilt notification to
 * PlanningNotificationPublisher. onResume shows the activity's back button and puts the item's
 * title in the activity title.
 */
package app.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import app.radio.model.PlanningItem;

import com.mumble.nooko.radioreggio.R;
import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlanningNotificationPublisher;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One program of the planning
 */
public class PlanningDetailFragment extends Fragment {
    public static final String TAG = PlanningDetailFragment.class.getSimpleName();

    private PlanningItem item;
    /**
     * A weekday name, compared case-insensitively with English full day names such as monday.
     */
    private String dayCode;

    public PlanningDetailFragment() {
    }

    public static PlanningDetailFragment newInstance(PlanningItem item, String dayCode) {
        PlanningDetailFragment fragment = new PlanningDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", item);
        args.putString("param2", dayCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            item = (PlanningItem) getArguments().getSerializable("param1");
            dayCode = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_planning_detail, container, false);

        AppCompatImageView imageView = rootView.findViewById(R.id.planning_detail_imageview);
        AppCompatTextView titleView = rootView.findViewById(R.id.planning_detail_title_textview);
        AppCompatTextView timeView = rootView.findViewById(R.id.planning_detail_time_textview);

        // An empty image url skips loading, leaving the layout's default image.
        if (!item.imageUrl.equals("")) {
            Picasso.with(getContext()).load(item.imageUrl).into(imageView);
        }
        titleView.setText(item.title);
        titleView.setTextColor(MainActivity.listTextColor);
        // Shows the upper-cased day followed by the formatted start–end range.
        timeView.setText(dayCode.toUpperCase() + " " + getString(R.string.dashboard_date_range, item.startTime, item.endTime));
        timeView.setTextColor(MainActivity.listTextColor);
        AppCompatImageButton reminderButton = rootView.findViewById(R.id.planning_detail_reminder_imagebutton);
        reminderButton.setColorFilter(MainActivity.listTextColor, PorterDuff.Mode.SRC_IN);
        reminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleReminder();
            }
        });

        return rootView;
    }

    // a reminder at the program's next start: the alarm hands its notification to PlanningNotificationPublisher
    private void scheduleReminder() {
        Calendar start = Calendar.getInstance();
        String[] time = item.startTime.split(":");
        // startTime is split on the colon as hours then minutes. For example, 21:30 sets today at
        // 21:30. Seconds and milliseconds are cleared so the alarm lands on the whole minute.
        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        start.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The English locale makes day names compare equal to dayCode whatever the device language
        // is.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        // Moves forward one day at a time, up to 8 times, until the time is in the future and the
        // weekday matches. For example, on a Monday at 22:00 for a Monday 21:30 program, today has
        // passed, so seven steps reach the next Monday.
        for (int i = 0; i < 8 && (start.before(Calendar.getInstance()) || !dayFormat.format(start.getTime()).equalsIgnoreCase(dayCode)); i++) {
            start.add(Calendar.DAY_OF_YEAR, 1);
        }
        // The same day, time and title give the same id, so setting the reminder again matches the
        // same PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras, and the alarm replaces the
        // earlier one instead of adding a second.
        int id = (dayCode + item.startTime + item.title).hashCode();
        // The built Notification is Parcelable and travels inside the intent extras for the
        // receiver to post.
        Intent intent = new Intent(getContext(), PlanningNotificationPublisher.class)
                .putExtra("notification-id", id)
                .putExtra("notification", new NotificationCompat.Builder(getContext(), "456")
                        .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                        .setContentTitle(item.title)
                        .setContentText(getString(R.string.dashboard_date_range, item.startTime, item.endTime))
                        .setAutoCancel(true)
                        .build());
        AlarmManager alarmManager = getContext().getSystemService(AlarmManager.class);
        // RTC_WAKEUP fires at wall-clock time and wakes the device, though the system may defer an
        // inexact set alarm. FLAG_IMMUTABLE is required for PendingIntents on recent Android
        // releases.
        alarmManager.set(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(),
                PendingIntent.getBroadcast(getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        backButton.setVisibility(View.VISIBLE);
        AppCompatTextView title = getActivity().findViewById(R.id.main_textview_title);
        // The activity title shows this program's title while the detail screen is on top.
        title.setText(item.title);
    }
}
