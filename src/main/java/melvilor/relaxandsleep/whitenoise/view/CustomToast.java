package melvilor.relaxandsleep.whitenoise.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast whose setGravity returns the toast, so calls chain into show().
 */
public class CustomToast {

    private final Toast toast;

    private CustomToast(Toast toast) {
        this.toast = toast;
    }

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        return new CustomToast(Toast.makeText(context, text, duration));
    }

    public CustomToast setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    public void show() {
        toast.show();
    }
}
