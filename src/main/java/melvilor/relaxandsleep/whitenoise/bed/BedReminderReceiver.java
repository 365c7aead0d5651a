package melvilor.relaxandsleep.whitenoise.bed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import melvilor.relaxandsleep.whitenoise.analytics.AnalyticsEvents;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;

/**
 * Receives the bedtime alarm that BedReminderScheduler sets, shows the reminder for the alarm's
 * time and schedules the next one, unless the stored reminder is off.
 */
public class BedReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SoundManager.getInstance(context).getBedRemindModel().isOpen()) {
            return;
        }
        long remindTime = intent.getLongExtra("extra_bedremind_time", System.currentTimeMillis());
        BedReminderScheduler.showReminderNotification(context, remindTime);
        AnalyticsEvents.logSleepReminderReached(context);
        BedReminderScheduler.rescheduleAll(context);
    }
}
