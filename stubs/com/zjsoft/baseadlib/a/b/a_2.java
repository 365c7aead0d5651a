// Stand-in for an outside ad library that is not served: the listener of a banner loader, told
// the loaded ad view or the failure.
package com.zjsoft.baseadlib.a.b;

import android.content.Context;
import android.view.View;

import com.zjsoft.baseadlib.a.b_2;

public interface a_2 {

    /** The ad is loaded as this view. */
    void a(Context context, View view);

    /** The ad was clicked (never reported here: no real ads). */
    void c(Context context);

    /** Loading failed. */
    void a(Context context, b_2 error);
}
