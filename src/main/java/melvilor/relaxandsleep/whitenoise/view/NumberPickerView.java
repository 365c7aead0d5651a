/*
 * A NumberPicker subclass with no behaviour of its own: each of its three constructors passes its
 * arguments unchanged to the matching NumberPicker constructor, so layouts can inflate it like the
 * platform picker.
 */
package melvilor.relaxandsleep.whitenoise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The hour and minute picker of the time screens.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
