package melvilor.relaxandsleep.whitenoise.util;

import android.util.Log;

/**
 * Debug logging under the one app tag.
 */
public class DebugLog {

    private static final String TAG = "WhiteNoise";

    private DebugLog() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
