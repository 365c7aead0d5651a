// Stand-in for an outside crash-reporting library that is not served. Starting it with any kits
// does nothing: no crashes are collected or sent.
package a.a.a.a;

import android.content.Context;

public class c {

    public static void a(Context context, Object... kits) {
        // No crash reporting in this build.
    }
}
