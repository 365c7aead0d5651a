package melvilor.relaxandsleep.whitenoise.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes from the context's DisplayMetrics, and sizes derived from them.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = getMetrics(context);
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static int getScreenHeightDp(Context context) {
        DisplayMetrics metrics = getMetrics(context);
        return (int) (metrics.heightPixels / metrics.density);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * getMetrics(context).density + 0.5f);
    }

    /**
     * The smaller of widthPercent % of the screen width and heightPercent % of the screen
     * height, so a square of this size fits both ways. 1080 x 1920 with 70 and 41 gives
     * min(756, 787.2) = 756.
     */
    public static int getScaledSize(Context context, float widthPercent, float heightPercent) {
        float width = getScreenWidth(context) * widthPercent / 100f;
        float height = getScreenHeight(context) * heightPercent / 100f;
        return (int) Math.min(width, height);
    }

    /**
     * percent % of the screen height: 1920 px with 0.8 gives 15.
     */
    public static int scaleHeight(Context context, float percent) {
        return (int) (getScreenHeight(context) * percent / 100f);
    }
}
