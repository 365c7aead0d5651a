/*
 * Callbacks through which grid cells add sounds, remove them and set their volume.
 */
package melvilor.relaxandsleep.whitenoise.custom;

import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;

/**
 * Description: 音频的选择监听器
 */

public interface SoundSelectListener {
    int addSound(SoundModel model);
    void setSoundVolume(SoundModel model, int volume);
    void removeSound(SoundModel model);
}
