/*
 * Tracks the currently selected sounds as a singleton, with a flag array indexed by each sound's
 * level for quick isSelected checks. setSelectedSounds rebuilds the flags, so selection is decided
 * by level, not by object identity.
 */
package melvilor.relaxandsleep.whitenoise.sound;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.base.sounds.SoundCatalog;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;

public class SoundSelection {
    private static SoundSelection instance;
    private List<SoundModel> selectedSounds;
    /**
     * There is one slot per catalog level plus one, so levels 0 through soundLevels.length fit;
     * higher levels are skipped when marking and read as not selected.
     */
    private int[] selectionFlags = new int[SoundCatalog.soundLevels.length + 1];

    private SoundSelection(Context applicationContext) { }

    public static SoundSelection getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new SoundSelection(applicationContext);
        }
        return instance;
    }

    public List<SoundModel> getSelectedSounds() {
        return selectedSounds == null ? new ArrayList<SoundModel>() : selectedSounds;
    }

    /**
     * Two sounds that share a level mark the same slot, so both report as selected.
     */
    public void setSelectedSounds(List<SoundModel> selectedSounds) {
        this.selectedSounds = selectedSounds;
        for (int i=0; i < selectionFlags.length; i++) {
            selectionFlags[i] = 0;
        }
        for (SoundModel selectedSound : this.selectedSounds) {
            if (selectedSound.getLevel() < selectionFlags.length) {
                selectionFlags[selectedSound.getLevel()] = 1;
            }
        }
    }

    public boolean isSelected(SoundModel sound) {
        if (sound.getLevel() < selectionFlags.length) {
            return selectionFlags[sound.getLevel()] == 1;
        } else {
            DebugLog.log("ERROR****************");
        }
        return false;
    }
}
