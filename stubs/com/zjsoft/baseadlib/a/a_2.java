// Stand-in for an outside ad library that is not served: an ad request, which here only carries
// the Bundle of extras the app fills (such as "layout_id", the app's own ad layout).
package com.zjsoft.baseadlib.a;

import android.os.Bundle;

public class a_2 {

    private final Bundle extras = new Bundle();

    public a_2(String adUnitId) {
        // The unit id would address an ad server; no ads are served, so it is not kept.
    }

    public Bundle b() {
        return extras;
    }
}
