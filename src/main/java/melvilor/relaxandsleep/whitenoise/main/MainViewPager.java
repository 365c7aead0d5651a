/*
 * Pager that stops its parent from intercepting a gesture on touch down, and hands control back to
 * the parent only for a rightward horizontal drag on the first page. This lets a swipe to the
 * right from page 0 move an enclosing container instead of this pager.
 */
package melvilor.relaxandsleep.whitenoise.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager {

  /**
   * Coordinates of the previous event, used to get movement between events; -1 until the first
   * event arrives.
   */
  private int lastX = -1;
  private int lastY = -1;

  public MainViewPager(Context context) {
    super(context);
  }

  public MainViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    int x = (int) ev.getX();
    int y = (int) ev.getY();
    switch (ev.getAction()) {
      case MotionEvent.ACTION_MOVE:
        // 第一页向右横滑时允许父布局拦截
        int offsetX = x - lastX;
        int offsetY = y - lastY;
        // Needs more than 20 px of rightward movement since the last event, on page 0, and mostly
        // horizontal; for example dx 25 and dy 10 qualifies.
        if (offsetX > 20 && getCurrentItem() == 0 && Math.abs(offsetX) > Math.abs(offsetY)) {
          getParent().requestDisallowInterceptTouchEvent(false);
        }
        break;
      case MotionEvent.ACTION_DOWN:
        getParent().requestDisallowInterceptTouchEvent(true);
        break;
    }

    // Updated on every action, so each move is compared with the event just before it.
    lastX = x;
    lastY = y;

    return super.dispatchTouchEvent(ev);
  }
}
