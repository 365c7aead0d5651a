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
     * Generates the palette on the calling thread and calls back before returning.
     */
    public void extractColors(Bitmap bitmap, PaletteCallback callback) {
        Palette palette = Palette.from(bitmap).generate();
        callback.onColorsExtracted(new int[]{
                palette.getVibrantColor(0),
                palette.getDarkVibrantColor(0),
                palette.getLightVibrantColor(0),
                palette.getMutedColor(0),
                palette.getDarkMutedColor(0),
                palette.getLightMutedColor(0)});
    }

    /**
     * colors[index] when it is set (not 0); otherwise the nearest set colour after it, or before
     * it when fromEnd is true; grey when there is none in that direction.
     */
    public static int pickColor(int[] colors, int index, boolean fromEnd) {
        int step = fromEnd ? -1 : 1;
        for (int i = index; i >= 0 && i < colors.length; i += step) {
            if (colors[i] != 0) {
                return colors[i];
            }
        }
        return DEFAULT_COLOR;
    }
}
