/*
 * Holds one sound within a mix: its catalog id, display name, raw audio and icon resources,
 * playback volume and sort level. toJson persists only soundId and volume. fromJson looks the id
 * up in SoundCatalog to restore the name, resources and level, and returns null when the id is
 * unknown. The copy constructor duplicates all six fields, and compareTo orders sounds by level.
 */
package melvilor.relaxandsleep.whitenoise.base.item;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import melvilor.relaxandsleep.whitenoise.base.sounds.SoundCatalog;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;

public class SoundModel implements Comparable {
    private int soundId;
    private String name;
    private int soundResId;
    private int iconResId;
    private int volume;
    private int level;

    public int getSoundId() {
        return soundId;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSoundResId() {
        return soundResId;
    }

    public void setSoundResId(int soundResId) {
        this.soundResId = soundResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * New sounds start at volume 50 and level 1; fromJson overwrites volume with the saved value
     * and level with the catalog value.
     */
    public SoundModel() {
        volume = 50;
        level = 1;
    }

    /**
     * Every field is an int or a String, so the copy shares no mutable state with its source.
     */
    public SoundModel(SoundModel soundModel) {
        this.soundId = soundModel.soundId;
        this.name = soundModel.name;
        this.soundResId = soundModel.soundResId;
        this.iconResId = soundModel.iconResId;
        this.volume = soundModel.volume;
        this.level = soundModel.level;
    }

    @Override
    public String toString() {
        return "SoundModel{" +
                "soundId=" + soundId +
                ", name='" + name + '\'' +
                ", soundResId=" + soundResId +
                ", iconResId=" + iconResId +
                ", volume=" + volume +
                ", level=" + level +
                '}';
    }

    public JSONObject toJson() {
        JSONObject soundJson = new JSONObject();
        try {
            soundJson.put("soundId", soundId);
            soundJson.put("volume", volume);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.log("JSONException = " + e.toString());
        }
        return soundJson;
    }

    public static SoundModel fromJson(Context context, JSONObject jsonObject) {
        SoundModel soundModel = new SoundModel();
        try {
            int soundId = jsonObject.getInt("soundId");
            int volume = jsonObject.getInt("volume");
            int index = SoundCatalog.indexOfSoundId(soundId);
            // An unknown id yields null rather than a half-filled model, and
            // MixSoundModel.fromJson drops those nulls.
            if (index < 0) {
                DebugLog.log("ERROR soundId = " + soundId);
                soundModel = null;
            } else {
                soundModel.setVolume(volume);
                soundModel.setSoundId(soundId);
                // The catalog arrays are parallel. For example, soundId 103 is index 2, which
                // gives level 2 and the storm name, audio and icon.
                soundModel.setLevel(SoundCatalog.soundLevels[index]);
                soundModel.setName(context.getString(SoundCatalog.soundNameResIds[index]));
                soundModel.setSoundResId(SoundCatalog.soundResIds[index]);
                soundModel.setIconResId(SoundCatalog.soundIconResIds[index]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.log("JSONException = " + e.toString());
        }
        return soundModel;
    }

    public int compareLevel(SoundModel soundModel) {
        // For example, levels 4 and 2 give 2, so the first sound sorts after the second.
        return this.level - soundModel.level;
    }

    @Override
    public int compareTo(Object o) {
        return compareLevel((SoundModel) o);
    }
}
