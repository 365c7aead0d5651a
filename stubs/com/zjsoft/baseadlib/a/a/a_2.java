// Stand-in for an outside ad library that is not served. A banner loader that fetches nothing:
// once built it answers on the main thread with a view inflated from the first request's
// "layout_id" (the app's own ad layout), or with a failure if there is no such request or layout.
package com.zjsoft.baseadlib.a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zjsoft.baseadlib.a.b_2;
import com.zjsoft.baseadlib.a.c_2;
import com.zjsoft.baseadlib.a.d;

public class a_2 {

    public a_2(final Activity activity, final d requests) {
        // Answer after the constructor has returned, never inside it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(activity, requests);
            }
        });
    }

    private static void deliver(Activity activity, d requests) {
        if (requests == null || requests.b() == null) {
            return;
        }
        com.zjsoft.baseadlib.a.b.a_2 listener = requests.b();
        c_2 entry = requests.isEmpty() ? null : requests.get(0);
        if (entry == null || entry.b() == null) {
            listener.a(activity, new b_2("no ad request"));
            return;
        }
        int layoutId = entry.b().b().getInt("layout_id", 0);
        if (layoutId == 0) {
            listener.a(activity, new b_2("ad request has no layout_id"));
            return;
        }
        View view;
        try {
            // A throwaway parent keeps the layout's own width and height.
            view = LayoutInflater.from(activity).inflate(layoutId, new FrameLayout(activity), false);
        } catch (RuntimeException e) {
            listener.a(activity, new b_2("cannot inflate ad layout: " + e));
            return;
        }
        listener.a(activity, view);
    }
}
