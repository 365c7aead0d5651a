// Stand-in for an outside ad library that is not served. The animated "funny" ad without its
// animation: it loads a native ad view through the request list its config gives, shows that
// view in the app's FrameLayout and reports closed when the view is tapped.
package com.zjsoft.funnyad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zjsoft.baseadlib.a.d;

import java.util.List;

public class a_2 {

    /** What the app supplies: request lists, the shortest interval between shows, effects. */
    public interface a_3 {
        d a();

        d b();

        int c();

        List<com.zjsoft.funnyad.effects.d> d();
    }

    /** Told when the ad is done. Only a() (closed by a tap) is reported here. */
    public interface c {
        void a();

        void b();
    }

    private final Activity activity;
    private final a_3 config;
    private c closeListener;
    private FrameLayout layout;
    private View adView;
    private boolean destroyed;
    private boolean shown;
    private int oldVisibility;
    private boolean oldClickable;

    public a_2(Activity activity, a_3 config) {
        this.activity = activity;
        this.config = config;
    }

    public void a(c listener) {
        closeListener = listener;
    }

    /** Remembers the layout and starts loading the ad; its view comes back through a(View). */
    public void a(FrameLayout adLayout) {
        if (destroyed || adLayout == null) {
            return;
        }
        layout = adLayout;
        d requests = config == null ? null : config.a();
        if (requests != null) {
            new com.zjsoft.baseadlib.a.a.c(activity, requests);
        }
    }

    /** Shows the loaded ad view in the layout; a tap on it reports closed. */
    public void a(View view) {
        if (destroyed || layout == null || view == null) {
            return;
        }
        if (adView != null && adView != view) {
            layout.removeView(adView);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams own = view.getLayoutParams();
        FrameLayout.LayoutParams params;
        if (own instanceof FrameLayout.LayoutParams) {
            params = (FrameLayout.LayoutParams) own;
        } else if (own != null) {
            params = new FrameLayout.LayoutParams(own);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (params.gravity == -1) {
            params.gravity = Gravity.CENTER;
        }
        adView = view;
        if (!shown) {
            // Kept so b() can give the layout back as it was.
            oldVisibility = layout.getVisibility();
            oldClickable = layout.isClickable();
            shown = true;
        }
        layout.addView(view, params);
        layout.setVisibility(View.VISIBLE);
        // Clickable, so taps around the ad do not reach the screen behind it.
        layout.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && closeListener != null) {
                    closeListener.a();
                }
            }
        });
    }

    /** Removes the ad view, gives the layout back as it was and stops for good. */
    public void b(Activity activity) {
        destroyed = true;
        if (layout != null) {
            if (adView != null) {
                adView.setOnClickListener(null);
                layout.removeView(adView);
            }
            if (shown) {
                layout.setVisibility(oldVisibility);
                layout.setClickable(oldClickable);
            }
        }
        adView = null;
        layout = null;
        closeListener = null;
    }
}
