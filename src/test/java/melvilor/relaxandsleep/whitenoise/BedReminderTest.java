/*
 * Robolectric tests of the bedtime reminder. They drive BedReminderActivity and SetBedTimeActivity
 * by clicks, then check the stored preferences, the alarm the scheduler sets, notification 2021,
 * the started intents and the analytics log lines. Alarms are set on another thread, so each check
 * polls through awaitAlarm. Expected trigger times come from at(), relative to the current day.
 * Days are indexed from Sunday as 0, and the same index serves DAYS, today and the repeat bitmask.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import melvilor.relaxandsleep.whitenoise.bed.BedReminderActivity;
import melvilor.relaxandsleep.whitenoise.bed.BedReminderScheduler;
import melvilor.relaxandsleep.whitenoise.bed.SetBedTimeActivity;
import melvilor.relaxandsleep.whitenoise.bed.settings.BedReminderSettings;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;

/** The bedtime reminder screens, its alarm and notification, and the settings' rules. */
@RunWith(RobolectricTestRunner.class)
public class BedReminderTest {

    /**
     * Day toggles, Sunday first, so DAYS[i] corresponds to bit i of the stored repeat mask.
     */
    private static final int[] DAYS = {R.id.bed_remind_day_1, R.id.bed_remind_day_2, R.id.bed_remind_day_3,
            R.id.bed_remind_day_4, R.id.bed_remind_day_5, R.id.bed_remind_day_6, R.id.bed_remind_day_7};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the reminder settings are stored in, read directly to check what save
     * wrote.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("white_noise_prefs", Context.MODE_PRIVATE);
    /**
     * 0 for Sunday through 6 for Saturday; a Wednesday, for example, gives 4 − 1 = 3.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void saveStoresSettingsSchedulesNextSelectedDayAndOpensMain() throws Exception {
        BedReminderActivity screen = TestSupport.start(BedReminderActivity.class, null);
        screen.findViewById(R.id.bed_remind_switch).performClick();
        // Opens the time picker for a result, which is captured so it can be run and answered by
        // hand.
        screen.findViewById(R.id.bed_remind_set_time_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        SetBedTimeActivity picker = TestSupport.start(SetBedTimeActivity.class, request.intent);
        ((NumberPicker) picker.findViewById(R.id.set_time_np_hour)).setValue(22);
        ((NumberPicker) picker.findViewById(R.id.set_time_np_minute)).setValue(45);
        picker.findViewById(R.id.save_view).performClick();
        // The picker's result is passed back as the system would, which updates the shown time.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertEquals("22:45", ((TextView) screen.findViewById(R.id.bed_reminder_time_tv)).getText().toString());

        // Two days ahead, wrapping past Saturday: today 5 (Friday) gives day 0 (Sunday).
        int day = (today + 2) % 7;
        // A different day toggled twice must end unselected, leaving only day in the mask.
        View other = screen.findViewById(DAYS[(today + 4) % 7]);
        other.performClick(); // on and off again
        other.performClick();
        screen.findViewById(DAYS[day]).performClick();
        // Saving stores the settings, schedules the alarm and opens Main.
        screen.findViewById(R.id.bed_remind_select).performClick();

        assertTrue(prefs.getBoolean("share_pref_bed_remind_is_open", false));
        assertEquals(22, prefs.getInt("share_pref_bed_remind_hour", 0));
        assertEquals(45, prefs.getInt("share_pref_bed_remind_minute", 0));
        // Only the selected day's bit is set; for day 0 the mask is 1.
        assertEquals(1 << day, prefs.getInt("share_pref_bed_remind_repeat", 0));
        assertOpensMainWithSetSuccess();
        assertTrue(screen.isFinishing());
        // The next selected day is two days ahead, so the alarm is set for then at 22:45.
        assertEquals(at(2, 22, 45), awaitAlarm().triggerAtTime);

        screen = TestSupport.start(BedReminderActivity.class, null);
        screen.findViewById(R.id.bed_remind_switch).performClick(); // off, and save
        screen.findViewById(R.id.bed_remind_select).performClick();
        awaitAlarm().operation.send(); // the alarm that save left set fires
        TestSupport.idle();
        // Firing while the reminder is disabled shows no reminder and sets no further alarm.
        assertNull(reminder());
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
    }

    @Test
    public void backAfterEditAsksThenDiscardsOrSaves() {
        BedReminderActivity screen = TestSupport.start(BedReminderActivity.class, null);
        screen.findViewById(R.id.bed_remind_switch).performClick();
        // Back after an edit asks first, and the negative button leaves without saving or starting
        // anything.
        answerBack(screen, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        assertFalse(prefs.contains("share_pref_bed_remind_is_open"));
        assertNull(TestSupport.nextStarted());

        screen = TestSupport.start(BedReminderActivity.class, null);
        screen.findViewById(R.id.bed_remind_switch).performClick();
        // The positive button saves as the save button does and opens Main.
        answerBack(screen, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("share_pref_bed_remind_is_open", false));
        assertOpensMainWithSetSuccess();
    }

    @Test
    public void firedAlarmShowsReminderReschedulesAndItsTapOpensMain() throws Exception {
        // Stored directly: enabled, 07:05, repeating tomorrow only.
        prefs.edit().putBoolean("share_pref_bed_remind_is_open", true).putInt("share_pref_bed_remind_hour", 7)
                .putInt("share_pref_bed_remind_minute", 5)
                .putInt("share_pref_bed_remind_repeat", 1 << ((today + 1) % 7)).commit();
        SoundManager.getInstance(app); // app start reschedules an enabled reminder
        ScheduledAlarm alarm = awaitAlarm();
        // at(1, 7, 5), because tomorrow is the only repeat day.
        assertEquals(at(1, 7, 5), alarm.triggerAtTime);
        SoundService service = TestSupport.bindSoundService();
        SoundService.SoundBinder binder = (SoundService.SoundBinder) service.onBind(null);
        binder.addSound(SoundManager.getInstance(app).getSoundList().get(3)); // its notification opens main too
        binder.startTimer(600);

        // Firing the alarm posts the reminder and reschedules.
        alarm.operation.send();
        TestSupport.advance(1000); // a timer tick updates the playback notification
        Notification shown = reminder();
        // Inflates the notification's RemoteViews into a throwaway parent to read the time text,
        // which is zero-padded as 07:05.
        TextView time = shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.bed_time);
        assertEquals("07:05", time.getText().toString());
        assertTrue(logged("到达"));
        // The rescheduling works from the current clock, so the next trigger is still tomorrow at
        // 07:05.
        assertEquals(at(1, 7, 5), awaitAlarm().triggerAtTime);

        // Tapping the reminder opens Main with extra_bedremind set to 1.
        shown.contentIntent.send();
        TestSupport.idle();
        Intent opened = TestSupport.nextStarted();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("extra_bedremind", -1));
        // The playback notification also opens Main but without extra_bedremind, so only reminder
        // taps carry the flag.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        TestSupport.idle();
        assertEquals(-1, TestSupport.nextStarted().getIntExtra("extra_bedremind", -1));
        // Starting Main with the reminder's intent logs the tap and cancels notification 2021.
        TestSupport.start(MainActivity.class, opened);
        assertTrue(logged("点击"));
        assertNull(reminder());
    }

    @Test
    public void repeatDaysRoundTripAndNextAlarmWhetherTodaysTimePassed() throws Exception {
        SoundManager.getInstance(app); // loads the saved (empty) reminder once, as the app does
        BedReminderSettings settings = new BedReminderSettings();
        boolean[] sunTueSat = {true, false, true, false, false, false, true};
        settings.setRepeatDays(sunTueSat.clone());
        // Sunday, Tuesday and Saturday are bits 0, 2 and 6: 1 + 4 + 64 = 69.
        settings.save(app);
        assertEquals(1 | 4 | 64, prefs.getInt("share_pref_bed_remind_repeat", 0));
        settings.setRepeatDays(new boolean[7]);
        // load replaces the cleared array with the saved days.
        settings.load(app);
        assertArrayEquals(sunTueSat, settings.getRepeatDays());

        boolean[] todayOnly = new boolean[7];
        todayOnly[today] = true;
        settings.setRepeatDays(todayOnly);
        settings.setHour(0);
        settings.setMinute(0);
        // Midnight today has already passed, so the only repeat day comes round again in seven
        // days.
        BedReminderScheduler.rescheduleAll(app);
        assertEquals(at(7, 0, 0), awaitAlarm().triggerAtTime); // passed today: next week
        settings.setHour(23);
        settings.setMinute(59);
        BedReminderScheduler.rescheduleAll(app);
        assertEquals(at(0, 23, 59), awaitAlarm().triggerAtTime); // still ahead today
    }

    private static void answerBack(BedReminderActivity screen, int button) {
        // Idling after back lets the confirmation dialog show, and idling after the click lets its
        // handler finish before the caller checks.
        screen.onBackPressed();
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle();
    }

    private static void assertOpensMainWithSetSuccess() {
        Intent main = TestSupport.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // This extra tells Main that the reminder was set.
        assertEquals(MainActivity.ACTION_SET_SUCCESS, main.getIntExtra(MainActivity.EXTRA_ACTION, -1));
    }

    private static boolean logged(String itemId) {
        // Matches reminder entries in the analytics log by their content_type and item_id
        // substrings.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(
                item -> item.msg.contains("content_type=睡眠提醒") && item.msg.contains("item_id=" + itemId));
    }

    private Notification reminder() {
        // Null when no notification with id 2021 is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2021);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** Takes the alarm the scheduler's thread sets, waiting up to 2 s. */
    private ScheduledAlarm awaitAlarm() throws InterruptedException {
        // Peeking leaves the alarm queued; 40 polls × 50 ms give the 2 s limit.
        for (int i = 0; i < 40 && shadowOf(alarms()).peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(50);
        }
        // getNextScheduledAlarm removes the alarm, so the next call waits for a newly set one. If
        // nothing is set within 2 s it returns null.
        return shadowOf(alarms()).getNextScheduledAlarm();
    }

    /** Epoch millis of hour:minute, days after today. */
    private static long at(int days, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        // add rolls over month and year ends.
        day.add(Calendar.DAY_OF_MONTH, days);
        // set does not clear milliseconds, so the next line drops them: 22:45:00.731 becomes
        // 22:45:00.000.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        return day.getTimeInMillis() / 1000 * 1000;
    }
}
