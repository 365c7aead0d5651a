// Stand-in for an outside ad library that is not served. An interstitial loader that fetches
// nothing: once built it reports "loaded" on the main thread (or a failure for an empty request
// list) unless it has been destroyed first. Nothing is ever shown.
package com.zjsoft.baseadlib.a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zjsoft.baseadlib.a.b_2;
import com.zjsoft.baseadlib.a.d;

public class b {

    private boolean loaded;
    private boolean failed;
    private boolean destroyed;

    public b(final Activity activity, final d requests) {
        // Answer after the constructor has returned, never inside it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishLoad(activity, requests);
            }
        });
    }

    private void finishLoad(Activity activity, d requests) {
        if (destroyed) {
            return;
        }
        com.zjsoft.baseadlib.a.b.b listener = requests == null ? null : requests.c();
        if (requests == null || requests.isEmpty()) {
            failed = true;
            if (listener != null) {
                listener.a(activity, new b_2("no ad request"));
            }
            return;
        }
        loaded = true;
        if (listener != null) {
            listener.a(activity);
        }
    }

    /** Whether an ad is loaded (and the loader not destroyed). */
    public boolean a() {
        return loaded && !destroyed;
    }

    /** Whether the loader is still loading or has loaded, i.e. neither failed nor destroyed. */
    public boolean b() {
        return !destroyed && !failed;
    }

    /** Destroys the loader: it reports nothing more and a() turns false. */
    public void a(Activity activity) {
        destroyed = true;
        loaded = false;
    }
}
