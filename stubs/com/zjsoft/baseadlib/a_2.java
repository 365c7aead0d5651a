// Stand-in for an outside ad library that is not served. It serves no ads: initialisation only
// accepts the app's settings and does nothing with them.
package com.zjsoft.baseadlib;

import android.content.Context;

public class a_2 {

    /** The settings the app hands to initialisation. */
    public static class a_3 {
        public String c;
        public String d;
        public boolean e;
        public boolean f;
    }

    public static void a(Context context, a_3 config) {
        // Nothing to set up: no ad server is contacted.
    }
}
