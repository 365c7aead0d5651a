/*
 * setViewPager stores the pager, reads its current page and registers a listener whose
 * onPageSelected updates currentPage and redraws. onMeasure sizes the view to the dot row plus
 * padding, and onDraw centres that row in the content area. The page count is read from the
 * adapter on every measure and draw, so with no pager or no adapter there are no dots and the
 * content width is zero.
 */
package melvilor.relaxandsleep.whitenoise.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, centred; the current page's dot is larger and
 * brighter.
 */
public class IndicatorView extends View {

    /**
     * Unselected dots are white at alpha 0x66 of 0xFF, so they show as translucent; the selected
     * dot is opaque white.
     */
    private static final int NORMAL_COLOR = Color.argb(0x66, 0xFF, 0xFF, 0xFF);
    private static final int SELECTED_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float normalRadius;
    private float selectedRadius;
    private float spacing;

    private ViewPager viewPager;
    private int currentPage;

    private final ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    invalidate();
                }
            };

    public IndicatorView(Context context) {
        super(context);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        normalRadius = 3f * density;
        selectedRadius = 4f * density;
        // Distance between the centres of two neighbouring dots.
        spacing = 14f * density;
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Follows pager from now on, reading the page count from its adapter.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        currentPage = pager.getCurrentItem();
        pager.addOnPageChangeListener(pageChangeListener);
        // requestLayout is needed because the width depends on the page count; invalidate alone
        // would keep the old size.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // The row spans from the first centre to the last, plus one selected radius on each side,
        // so the larger dot fits at either end. For 3 pages at density 2: spacing 28 and
        // selectedRadius 8 give 2 * 28 + 16 = 72 px.
        int contentWidth = count <= 0 ? 0
                : (int) Math.ceil((count - 1) * spacing + 2 * selectedRadius);
        int desiredWidth = contentWidth + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) Math.ceil(2 * selectedRadius) + getPaddingTop()
                + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count <= 0) {
            return;
        }
        int contentLeft = getPaddingLeft();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentTop = getPaddingTop();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        float rowWidth = (count - 1) * spacing;
        // Centres the row by its centre-to-centre width: with width 72, no padding and rowWidth
        // 56, startX = (72 - 56) / 2 = 8, one selected radius in from the edge.
        float startX = contentLeft + (contentWidth - rowWidth) / 2f;
        float centerY = contentTop + contentHeight / 2f;

        for (int i = 0; i < count; i++) {
            // A currentPage outside 0..count-1 leaves every dot drawn unselected.
            boolean selected = i == currentPage;
            paint.setColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawCircle(startX + i * spacing, centerY,
                    selected ? selectedRadius : normalRadius, paint);
        }
    }
}
