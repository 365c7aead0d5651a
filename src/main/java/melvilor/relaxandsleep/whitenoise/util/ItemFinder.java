package melvilor.relaxandsleep.whitenoise.util;

import java.util.List;

import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;

/**
 * Looks sounds up in a list; each lookup returns the first match, or null.
 */
public class ItemFinder {

    private ItemFinder() {
    }

    /**
     * The sound whose raw resource id is soundResId.
     */
    public static SoundModel findByCode(List<SoundModel> sounds, int soundResId) {
        for (SoundModel sound : sounds) {
            if (sound.getSoundResId() == soundResId) {
                return sound;
            }
        }
        return null;
    }

    /**
     * The sound whose id is soundId.
     */
    public static SoundModel findById(List<SoundModel> sounds, int soundId) {
        for (SoundModel sound : sounds) {
            if (sound.getSoundId() == soundId) {
                return sound;
            }
        }
        return null;
    }
}
