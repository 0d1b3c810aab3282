/*
 * Checks the schedule screens, reached from the planning tab under layout 6 or from the
 * dashboard's Schedule button, and the reminder that a program's detail can set. Expected on-air
 * programs come from MenuScreensTest.onAirProgram on the Rome clock, and day names come from
 * java.time. The reminder test reads the alarm the app schedules through Robolectric's
 * AlarmManager shadow. It then hands that alarm's intent to PlanningNotificationPublisher directly
 * to check the posted notification.
 */
package app.ui;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlanningNotificationPublisher;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The station's schedule by day, from the planning tab (layout 6) or the dashboard's button. */
public class PlanningScreensTest extends ScreensTestBase {

    /**
     * The day headings in the order and upper case the screen shows them, which are also the
     * DayOfWeek names.
     */
    static final List<String> DAYS = Arrays.asList("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY");

    @Test
    public void planningTabShowsTodaysScheduleWithTheProgramOnAirAndOtherDaysOnTap() throws Exception {
        MainActivity main = startMain(layout(6));
        openTab(main, MainActivity.planningTabId);
        PlanningFragment planning = awaitShown(() -> shown(main, MainActivity.planningTabId, R.id.planning_wrapper_anchor), PlanningFragment.class);
        // Late Show ends the day, so its presence means today's list has loaded.
        assertTrue(await(() -> texts(planning.getView()).contains("Late Show"), 10000));
        List<String> today = texts(planning.getView());
        assertEquals(DAYS, today.subList(0, 7));
        // In today's list the program name is the second text after the on-air label.
        assertEquals(MenuScreensTest.onAirProgram(), today.get(today.indexOf(main.getString(R.string.planning_on_air)) + 2));

        boolean weekend = ZonedDateTime.now(ZoneId.of("Europe/Rome")).getDayOfWeek().getValue() >= DayOfWeek.SATURDAY.getValue();
        // A day of the other kind is chosen, so its morning program carries the other name. On a
        // Wednesday the test taps SUNDAY and expects Good Morning Demo Weekend.
        String day = weekend ? "MONDAY" : "SUNDAY";
        tap(planning.getView(), day);
        List<String> other = texts(planning.getView());
        // After the seven day headings, the texts alternate between start time and program name.
        assertEquals(Arrays.asList("00:00", "Night Flight", "06:00", weekend ? "Good Morning Demo" : "Good Morning Demo Weekend", "10:00", "Hits at Ten"),
                other.subList(7, 13));
        assertFalse(other.contains(main.getString(R.string.planning_on_air)));
        tap(planning.getView(), "Hits at Ten");
        PlanningDetailFragment detail = awaitShown(() -> shown(main, MainActivity.planningTabId, R.id.planning_wrapper_anchor), PlanningDetailFragment.class);
        // The detail shows the program's name, then the tapped day with the slot's start and end.
        assertEquals(Arrays.asList("Hits at Ten", day + " 10:00 - 13:00"), texts(detail.getView()));
    }

    @Test
    public void dashboardScheduleOpensAProgramInTheMenuTab() throws Exception {
        MainActivity main = startMain();
        tap(awaitShown(() -> menu(main), DashboardFragment2.class).getView(), "Schedule");
        tap(awaitShown(() -> menu(main), PlanningFragment.class).getView(), "Late Show");
        // DayOfWeek's toString is the upper-case name, matching the screen's heading for today.
        assertEquals(Arrays.asList("Late Show", ZonedDateTime.now(ZoneId.of("Europe/Rome")).getDayOfWeek() + " 22:00 - 23:59"),
                texts(awaitShown(() -> menu(main), PlanningDetailFragment.class).getView()));
    }

    @Test
    public void reminderOfAProgramPostsItsNotificationAtTheProgramsNextStart() throws Exception {
        MainActivity main = startMain();
        tap(awaitShown(() -> menu(main), DashboardFragment2.class).getView(), "Schedule");
        tap(awaitShown(() -> menu(main), PlanningFragment.class).getView(), "FRIDAY");
        tap(menu(main).getView(), "Hits at Ten");
        awaitShown(() -> menu(main), PlanningDetailFragment.class).getView().findViewById(R.id.planning_detail_reminder_imagebutton).performClick();

        // Uses the default zone, unlike the Rome clock of the other tests.
        ZonedDateTime now = ZonedDateTime.now();
        // Next Friday at 10:00, or today at 10:00 if today is Friday. If that moment is not after
        // now, the alarm is expected a week later. On a Friday at 11:00 the start is this morning,
        // so the expected trigger is next Friday at 10:00.
        ZonedDateTime start = now.with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY)).with(LocalTime.of(10, 0));
        AlarmManager alarmManager = app().getSystemService(AlarmManager.class);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals((start.isAfter(now) ? start : start.plusWeeks(1)).toInstant().toEpochMilli(), alarm.getTriggerAtMs());

        // The alarm's PendingIntent carries the intent the publisher receives, and it is handed
        // over directly instead of waiting for the alarm.
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        new PlanningNotificationPublisher().onReceive(app(), reminder);
        // The notification is looked up by the notification-id extra, or 0 when that extra is
        // absent.
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(reminder.getIntExtra("notification-id", 0));
        assertEquals("Hits at Ten", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("10:00 - 13:00", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
