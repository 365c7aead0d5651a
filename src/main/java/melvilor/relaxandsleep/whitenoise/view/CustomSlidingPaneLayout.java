package melvilor.relaxandsleep.whitenoise.view;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The main screen's menu pane. Touch sliding can be switched off, for example while a mix is
 * dragged in the grid; openPane and closePane still work then.
 */
public class CustomSlidingPaneLayout extends SlidingPaneLayout {

    /**
     * Told of each slide step; slideOffset runs from 0 (closed) to 1 (open).
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);
    }

    private boolean slideable = true;

    public CustomSlidingPaneLayout(Context context) {
        super(context);
    }

    public CustomSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelSlideListener(final CustomSlidingPaneLayout.PanelSlideListener listener) {
        if (listener == null) {
            super.setPanelSlideListener(null);
            return;
        }
        super.setPanelSlideListener(new SlidingPaneLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                listener.onPanelSlide(panel, slideOffset);
            }
        });
    }

    /**
     * While false, touches are neither intercepted nor handled here, so they reach the children
     * and cannot slide the pane.
     */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slideable) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
