package melvilor.relaxandsleep.whitenoise.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting and parsing in the device's time zone. Formatters are made per call because
 * SimpleDateFormat is not thread safe and the bed reminder works on a worker thread; Locale.US
 * keeps the digits ASCII under any app language.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * "HH:mm": 21 and 5 give "21:05".
     */
    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * The local "HH:mm" of an epoch time.
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }

    /**
     * The local "yyyy-MM-dd HH:mm:ss" of an epoch time.
     */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * "HH:mm:ss" of a duration in seconds: 5400 gives "01:30:00". Hours are not wrapped at 24.
     */
    public static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * Today's day of the week, 0 = Sunday … 6 = Saturday.
     */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * Epoch millis of today at hour:minute:00.000.
     */
    public static long getTimeOfDayMillis(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The "yyyy-MM-dd" date the given number of days after today.
     */
    public static String getDateAfterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * Parses "yyyy-MM-dd H:m:s" (fields need not be zero-padded, "2024-03-01 21:5:0" works) in
     * the local time zone; -1 when the text does not parse.
     */
    public static long parseDateTimeMillis(String dateTime) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.US).parse(dateTime);
            return date.getTime();
        } catch (ParseException e) {
            DebugLog.log("parseDateTimeMillis error " + e.toString());
            return -1;
        }
    }
}
