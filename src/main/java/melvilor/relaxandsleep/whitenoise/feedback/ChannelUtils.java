package melvilor.relaxandsleep.whitenoise.feedback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import melvilor.relaxandsleep.whitenoise.util.DebugLog;

/**
 * The distribution channel the build was made for.
 */
public class ChannelUtils {

    private static final String META_DATA_CHANNEL = "channel";

    private ChannelUtils() {
    }

    /**
     * The application's meta-data value under "channel", or "" when there is none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // A numeric value in the manifest is read back as a number, so it goes through
                // String.valueOf.
                Object channel = metaData.get(META_DATA_CHANNEL);
                if (channel != null) {
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log("getChannel error " + e.toString());
        }
        return "";
    }
}
