// Stand-in for an outside ad library that is not served: screen size helpers (pixels).
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class b_2 {

    /** Screen width in pixels. */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int b(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
