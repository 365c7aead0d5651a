// Stand-in for an outside ad library that is not served. There is no config server, so every
// remote-config read returns "" and the app keeps its built-in defaults.
package com.zjsoft.baseadlib.b;

import android.content.Context;

public class a_2 {

    public static String l(Context context) {
        return "";
    }

    public static String m(Context context) {
        return "";
    }

    public static String n(Context context) {
        return "";
    }

    public static String o(Context context) {
        return "";
    }
}
