/*
 * Schedules one wake-up alarm for the next selected weekday at the stored bedtime, and posts or
 * clears the reminder notification. rescheduleAll cancels the pending alarm, then runs
 * scheduleNextAlarm, which asks computeAlarmTime for the target moment and registers a broadcast
 * carrying that time as an extra. cancelAlarm and scheduleNextAlarm build the same action with
 * request code 0, so they refer to one PendingIntent. showReminderNotification and
 * cancelNotification share notification id 2021, so a new reminder replaces an old one and the
 * cancel removes it.
 */
package melvilor.relaxandsleep.whitenoise.bed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import melvilor.relaxandsleep.whitenoise.MainActivity;
import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.bed.settings.BedReminderSettings;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.DateUtils;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;

/**
 * Description: 睡觉提醒
 */

public class BedReminderScheduler {

    // 重新设置所有闹钟
    public static void rescheduleAll(final Context context) {
        // Runs on a new thread, off the caller's thread. Cancelling first means that when no
        // weekday is selected, no earlier alarm is left behind.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cancelAlarm(context);
                scheduleNextAlarm(context);
            }
        }).start();
    }

    private static void scheduleNextAlarm(Context context) {
        Intent intent = new Intent();
        // 设置活动
        intent.setAction("melvilor.relaxandsleep.whitenoise.bedreminder");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);

        // Runs once, with index 1, so only the first upcoming occurrence is requested.
        for (int i = 0; i < 1; i++) {
            if (alarmManager != null) {
                long timeInMillis = computeAlarmTime(context, i + 1);
                // computeAlarmTime returns -1 when no weekday is selected, and then nothing is
                // registered.
                if (timeInMillis > 0) {
                    intent.putExtra("extra_bedremind_time", timeInMillis);

                    // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the
                    // receiver gets the latest time.
                    alarmManager.set(
                            AlarmManager.RTC_WAKEUP,
                            timeInMillis,
                            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    DebugLog.log(DateUtils.formatDateTime(timeInMillis));
                }
            }
        }
    }

    public static void cancelAlarm(Context context) {
        Intent intent = new Intent();
        intent.setAction("melvilor.relaxandsleep.whitenoise.bedreminder");

        // AlarmManager.cancel matches on the intent's action and the request code, not on extras,
        // so this rebuilt PendingIntent cancels the one that scheduleNextAlarm registered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    // 显示通知
    public static void showReminderNotification(Context context, long remindTime) {

        String time = DateUtils.formatTime(remindTime);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_bed_layout);

        contentView.setTextViewText(R.id.bed_time, time);
        contentView.setTextViewText(R.id.bed_remind_tv, context.getResources().getString(R.string.bedtime_reminder));
        contentView.setTextViewText(R.id.bed_remind_hint_tv, context.getResources().getString(R.string.it_s_time_for_bed));

        // Tapping the notification opens MainActivity with extra_bedremind set to 1.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra_bedremind", 1);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 2021, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final Notification notification;

        // setGroup exists only from API 20, so older devices get the same notification without a
        // group. The vibration waits 0 ms, vibrates for 200, pauses for 300, then vibrates for
        // 200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) { // API 20 及以上的设备
            notification = new Notification.Builder(context)
                    .setGroup("asleepsound.bedremind")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(contentIntent)
                    .setContent(contentView)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0, 200, 300, 200})
                    .build();
        } else {
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(contentIntent)
                    .setContent(contentView)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0, 200, 300, 200})
                    .build();
        }

        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(2021, notification);
        }
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(2021);
        }
    }

    /**
     * Returns the epoch milliseconds of the index-th future selected weekday at hour:minute, or -1
     * when no day is selected. Today counts only if its time is still ahead; otherwise the scan
     * starts tomorrow and wraps around the week.
     */
    private static long computeAlarmTime(Context context, final int index) {
        long timeWithChange = -1;
        BedReminderSettings bedReminderSettings = SoundManager.getInstance(context).getBedRemindModel();
        boolean[] weeks = bedReminderSettings.getRepeatDays();
        int hour = bedReminderSettings.getHour();
        int minute = bedReminderSettings.getMinute();
        boolean repeat = false;

        for (boolean b : weeks) {
            if (b) {
                repeat = true;
                break;
            }
        }

        // 处于循环状态中
        if (repeat) {
            int countFuture = index;
            long timeNow = System.currentTimeMillis();
            long timeToday = 0;
            // 表示今天是否处于被选择状态
            int dayIndex = DateUtils.getDayOfWeek();
            // timeToday stays 0 when today is not selected, and 0 never exceeds the current time,
            // so today is skipped.
            if (weeks[dayIndex]) {
                timeToday = DateUtils.getTimeOfDayMillis(hour, minute);
            }

            // 如果今天还处于选择状态，并且时间没有过，今天的闹钟被设置
            if (timeToday > timeNow) {
                countFuture--;
                timeWithChange = timeToday;
            }

            dayIndex++;
            int oneRoundIndex = dayIndex % weeks.length;
            int days = 0;

            // Steps forward one day at a time and counts down on each selected day. Example: only
            // weeks[3] is set and today is index 1, so countFuture stays 1 and the scan starts at
            // 2. days becomes 1 on an unselected day, then 2 on a selected one, so the alarm falls
            // two days ahead. If only today is selected and its time has passed, days reaches 7.
            while (countFuture > 0) {
                days++;
                if (weeks[oneRoundIndex]) {
                    countFuture--;
                }
                oneRoundIndex++;
                oneRoundIndex %= weeks.length;
            }

            // days stays 0 only when today's time already met the request, and then timeToday is
            // returned.
            if (days != 0) {
                String date = DateUtils.getDateAfterDays(days) + " "
                        + hour + ":" + minute + ":0";
                timeWithChange = DateUtils.parseDateTimeMillis(date);
            }
        }

        return timeWithChange;
    }

}
