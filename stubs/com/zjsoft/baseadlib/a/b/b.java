// Stand-in for an outside ad library that is not served: the listener of an interstitial loader.
package com.zjsoft.baseadlib.a.b;

import android.content.Context;

import com.zjsoft.baseadlib.a.b_2;

public interface b {

    /** Loading failed. */
    void a(Context context, b_2 error);

    /** The ad is loaded. */
    void a(Context context);

    /** The ad was clicked (never reported here: no real ads). */
    void c(Context context);

    /** The ad was closed (never reported here: nothing is shown). */
    void b(Context context);
}
