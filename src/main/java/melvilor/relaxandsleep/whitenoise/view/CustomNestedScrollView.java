/*
 * Subclasses NestedScrollView without changing its behaviour. The three constructors pass code,
 * XML-inflation and default-style arguments straight to the superclass, so the view can be
 * declared in layouts.
 */
package melvilor.relaxandsleep.whitenoise.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * The scrolling container of the switch-mix screen.
 */
public class CustomNestedScrollView extends NestedScrollView {

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
