// Stand-in for an outside ad library that is not served. A native loader: it behaves as the
// banner loader does, answering on the main thread with a view inflated from the first request's
// "layout_id", or with a failure.
package com.zjsoft.baseadlib.a.a;

import android.app.Activity;

import com.zjsoft.baseadlib.a.d;

public class c extends a_2 {

    public c(Activity activity, d requests) {
        super(activity, requests);
    }
}
