// Stand-in for an outside ad library that is not served: the request list a loader works on. It
// also keeps the listener the loaders report to (one for ads delivered as a view, one for
// full-screen ads); setting one replaces the previous one of that kind.
package com.zjsoft.baseadlib.a;

import java.util.ArrayList;

public class d extends ArrayList<c_2> {

    private com.zjsoft.baseadlib.a.b.a_2 viewListener;
    private com.zjsoft.baseadlib.a.b.b fullScreenListener;

    public void a(com.zjsoft.baseadlib.a.b.a_2 listener) {
        viewListener = listener;
    }

    public void a(com.zjsoft.baseadlib.a.b.b listener) {
        fullScreenListener = listener;
    }

    /** The listener of banner and native loaders, or null. */
    public com.zjsoft.baseadlib.a.b.a_2 b() {
        return viewListener;
    }

    /** The listener of the interstitial loader, or null. */
    public com.zjsoft.baseadlib.a.b.b c() {
        return fullScreenListener;
    }
}
