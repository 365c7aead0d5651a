/*
 * Holds one sound mix, either a catalog preset or a user-made custom mix, together with its
 * component sounds and a sort level. toJson writes only what is needed to rebuild it: custom mixes
 * (state 1) keep their name and custom cover index, presets keep only their mix id, and the sound
 * list is stored as a nested JSON string. fromJson reverses this. It takes the name and cover from
 * SoundCatalog for presets and from the custom cover table for custom mixes. compareTo orders
 * mixes by level.
 */
package melvilor.relaxandsleep.whitenoise.base.item;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melvilor.relaxandsleep.whitenoise.base.sounds.SoundCatalog;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;

public class MixSoundModel implements Comparable {
    private int mixSoundId;
    private int customCoverId;
    private String name;
    private int coverResId;
    /**
     * Starts at -1 until it is set or restored from JSON; it is the sort key used by compareLevel.
     */
    private int level = -1;
    private int state; // 1 = custom, otherwise prefab
    private List<SoundModel> soundList = new ArrayList<>();

    public int getMixSoundId() {
        return mixSoundId;
    }

    public void setMixSoundId(int mixSoundId) {
        this.mixSoundId = mixSoundId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCustomCoverId() {
        return customCoverId;
    }

    public void setCustomCoverId(int customCoverId) {
        this.customCoverId = customCoverId;
    }


    public int getCoverResId() {
        return coverResId;
    }

    public void setCoverResId(int coverResId) {
        this.coverResId = coverResId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<SoundModel> getSoundList() {
        return soundList;
    }

    public void setSoundList(List<SoundModel> soundList) {
        this.soundList = soundList;
    }

    public JSONObject toJson() {
        JSONObject mixSoundJson;
        JSONArray soundArray = new JSONArray();
        for (SoundModel soundModel : soundList) {
            soundArray.put(soundModel.toJson());
        }
        mixSoundJson = new JSONObject();
        try {
            mixSoundJson.put("state", state);
            mixSoundJson.put("level", level);
            // Presets leave out name and cover because fromJson rebuilds both from SoundCatalog
            // using mixSoundId.
            if (state == 1) {
                mixSoundJson.put("name", name);
                mixSoundJson.put("customCoverId", customCoverId);
            } else {
                mixSoundJson.put("mixSoundId", mixSoundId);
            }
            // Written as a string rather than a nested array, so fromJson has to parse it again
            // with new JSONArray.
            mixSoundJson.put("soundList", soundArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.log("JSONException " + e.toString());
        }
        return mixSoundJson;
    }

    public static MixSoundModel fromJson(Context context, JSONObject jsonObject) {
        MixSoundModel mixSoundModel = new MixSoundModel();
        List<SoundModel> soundList = new ArrayList<>();
        try {
            // Entries whose soundId is not in the catalog come back null from SoundModel.fromJson
            // and are skipped, so the restored list can be shorter than the saved one.
            String jsonStr = jsonObject.getString("soundList");
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject soundJsonObj = jsonArray.getJSONObject(j);
                SoundModel soundModel = SoundModel.fromJson(context, soundJsonObj);
                if (soundModel != null) {
                    soundList.add(soundModel);
                }
            }
            mixSoundModel.soundList = soundList;
            // If any getter from here on throws, the catch returns a partly filled model:
            // soundList is already set, but fields such as level can keep defaults like -1.
            mixSoundModel.state = jsonObject.getInt("state");
            mixSoundModel.level = jsonObject.getInt("level");
            if (mixSoundModel.state == 1) {
                mixSoundModel.name = jsonObject.getString("name");
                mixSoundModel.customCoverId = jsonObject.getInt("customCoverId");
                // customCoverId is used directly as an index into the 8-entry customCoverResIds,
                // so the indexes run from 0 to 7.
                mixSoundModel.coverResId = SoundCatalog.customCoverResIds[mixSoundModel.customCoverId];
            } else {
                mixSoundModel.mixSoundId = jsonObject.getInt("mixSoundId");
                // Turns the stored id into a position in the parallel catalog arrays; for example,
                // id 203 gives index 2, which selects the beach name and cover.
                int mixSoundIndex = SoundCatalog.indexOfMixSoundId(mixSoundModel.mixSoundId);
                mixSoundModel.name = context.getString(SoundCatalog
                        .mixSoundNameResIds[mixSoundIndex]);
                mixSoundModel.coverResId = SoundCatalog.mixSoundCoverResIds[mixSoundIndex];
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mixSoundModel;
    }

    public int compareLevel(MixSoundModel mixSoundModel) {
        // Plain subtraction; for example, levels 3 and 5 give -2, so the first mix sorts before
        // the second.
        return this.level - mixSoundModel.level;
    }

    @Override
    public int compareTo(Object o) {
        // The cast is unchecked, so comparing with an object that is not a MixSoundModel throws
        // ClassCastException.
        return compareLevel((MixSoundModel) o);
    }

    @Override
    public String toString() {
        return "MixSoundModel{" +
                "mixSoundId=" + mixSoundId +
                ", customCoverId=" + customCoverId +
                ", name='" + name + '\'' +
                ", coverResId=" + coverResId +
                ", level=" + level +
                ", state=" + state +
                ", soundList=" + soundList +
                '}';
    }
}
