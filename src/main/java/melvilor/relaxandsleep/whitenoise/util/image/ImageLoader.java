package melvilor.relaxandsleep.whitenoise.util.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows drawable resources in image views.
 */
public class ImageLoader {

    /**
     * Told once the image is set.
     */
    public interface ImageLoadCallback {
        void onLoadSuccess();
    }

    private ImageLoader() {
    }

    public static void load(Context context, int resId, ImageView imageView) {
        load(context, resId, imageView, null);
    }

    /**
     * Sets the image right away, then calls callback.onLoadSuccess().
     */
    public static void load(Context context, int resId, ImageView imageView,
                            ImageLoadCallback callback) {
        imageView.setImageResource(resId);
        if (callback != null) {
            callback.onLoadSuccess();
        }
    }

    /**
     * The cover behind a screen, set like any other image.
     */
    public static void loadBackground(Context context, int resId, ImageView imageView) {
        load(context, resId, imageView, null);
    }
}
