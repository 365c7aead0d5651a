/*
 * Holds the bedtime reminder's on/off flag, its hour and minute, and seven repeat-day flags, and
 * copies them to and from preferences. load decodes the repeat days from one integer bitmask, with
 * bit i for day i, and save encodes them back the same way.
 */
package melvilor.relaxandsleep.whitenoise.bed.settings;

import android.content.Context;

import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

public class BedReminderSettings {
    /**
     * The fields are static, so all instances and setters share one set of values; setRepeatDays
     * swaps out the shared array itself.
     */
    private static boolean open;
    private static int hour;
    private static int minute;
    private static boolean[] repeatDays;
    static {
        repeatDays = new boolean[7];
    }

    public void load(Context context) {
        open = PrefsManager.getInstance(context).getBoolean(
                "share_pref_bed_remind_is_open", false);
        hour = PrefsManager.getInstance(context).getInt(
                "share_pref_bed_remind_hour", 21);
        minute = PrefsManager.getInstance(context).getInt(
                "share_pref_bed_remind_minute", 0);
        // Defaults are off, 21:00 and no repeat days. Example: a stored 5 (binary 101) selects
        // days 0 and 2.
        int days = PrefsManager.getInstance(context).getInt(
                "share_pref_bed_remind_repeat", 0);

        for (int i = 0; i < repeatDays.length; i++) {
            repeatDays[i] = false;
        }

        for (int i = 0; i < repeatDays.length; i++) {
            repeatDays[i] = ((days >> i) & 0x1) == 1;
        }
    }

    public void save(Context context) {
        PrefsManager.getInstance(context).saveBoolean(
                "share_pref_bed_remind_is_open", open);
        PrefsManager.getInstance(context).saveInt(
                "share_pref_bed_remind_hour", hour);
        PrefsManager.getInstance(context).saveInt(
                "share_pref_bed_remind_minute", minute);
        // Rebuilds the bitmask; selecting days 1 and 4 gives 2 + 16 = 18.
        int repeat = 0;
        for (int i = 0; i < repeatDays.length; ++i) {
            if (repeatDays[i]) {
                repeat |= 1 << i;
            }
        }
        PrefsManager.getInstance(context).saveInt(
                "share_pref_bed_remind_repeat", repeat);
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean[] getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(boolean[] repeatDays) {
        this.repeatDays = repeatDays;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
