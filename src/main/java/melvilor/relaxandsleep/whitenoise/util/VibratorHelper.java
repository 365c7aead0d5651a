/*
 * Vibrates once for the given number of milliseconds through the system Vibrator service: a
 * one-shot VibrationEffect at default amplitude on API 26 and above, and the older vibrate(long)
 * call below that.
 */
package melvilor.relaxandsleep.whitenoise.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * One short vibration.
 */
public class VibratorHelper {

    private VibratorHelper() {
    }

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds,
                    VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
