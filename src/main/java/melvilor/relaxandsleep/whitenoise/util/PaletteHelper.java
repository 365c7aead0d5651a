package melvilor.relaxandsleep.whitenoise.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;

/**
 * Swatch colours of a bitmap through palette-v7, used to tint the ad card.
 */
public class PaletteHelper {

    /**
     * Returned by pickColor when no colour is set.
     */
    private static final int DEFAULT_COLOR = Color.GRAY;

    /**
     * Handed the swatch colours in the order vibrant, dark vibrant, light vibrant, muted, dark
     * muted, light muted; 0 stands for a swatch the image does not have.
     */
    public interface PaletteCallback {
        void onColorsExtracted(int[] colors);
    }

    private PaletteHelper() {
    }

    public static PaletteHelper create() {
        return new PaletteHelper();
    }

    /**
     * Generates the palette on the calling thread and calls back before returning. A missing or
     * recycled bitmap gives all zeros.
     */
    public void extractColors(Bitmap bitmap, PaletteCallback callback) {
        int[] colors = new int[6];
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                Palette palette = Palette.from(bitmap).generate();
                colors[0] = palette.getVibrantColor(0);
                colors[1] = palette.getDarkVibrantColor(0);
                colors[2] = palette.getLightVibrantColor(0);
                colors[3] = palette.getMutedColor(0);
                colors[4] = palette.getDarkMutedColor(0);
                colors[5] = palette.getLightMutedColor(0);
            } catch (RuntimeException e) {
                DebugLog.log("extractColors error " + e.toString());
            }
        }
        if (callback != null) {
            callback.onColorsExtracted(colors);
        }
    }

    /**
     * colors[index] when it is set (not 0); otherwise the nearest set colour after it, or before
     * it when fromEnd is true; grey when there is none in that direction.
     */
    public static int pickColor(int[] colors, int index, boolean fromEnd) {
        if (colors == null || index < 0 || index >= colors.length) {
            return DEFAULT_COLOR;
        }
        int step = fromEnd ? -1 : 1;
        for (int i = index; i >= 0 && i < colors.length; i += step) {
            if (colors[i] != 0) {
                return colors[i];
            }
        }
        return DEFAULT_COLOR;
    }
}
