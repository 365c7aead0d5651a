/*
 * Builds and keeps, in static fields, the app's sound list, its mix list, a custom sound selection
 * and the bed reminder settings, and persists the mixes and custom sounds to preferences.
 * getInstance runs initialize once: it loads the reminder settings and schedules or cancels
 * alarms, builds sorted SoundModels from the parallel SoundCatalog arrays, then loads saved mixes
 * or, when none are stored, builds the catalog mixes. Mix levels double as list positions, which
 * removeMixSound relies on. Each change to the mix list is written back as one JSON array under
 * "pref_key_mix_sounds_v6".
 */
package melvilor.relaxandsleep.whitenoise.sound;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import melvilor.relaxandsleep.whitenoise.analytics.AnalyticsEvents;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.base.sounds.SoundCatalog;
import melvilor.relaxandsleep.whitenoise.bed.BedReminderScheduler;
import melvilor.relaxandsleep.whitenoise.bed.settings.BedReminderSettings;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.util.ItemFinder;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

public class SoundManager {

    // Singleton.
    private static SoundManager instance;

    // sounds.
    private static List<SoundModel> soundList;
    private static List<MixSoundModel> mixSoundList;
    private static List<SoundModel> customSounds;
    private static List<Integer> customCoverResIds;
    // bed remind
    private static BedReminderSettings bedRemindModel;


    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager();
            instance.initialize(context);
        }
        return instance;
    }

    private void initialize(Context context) {

        // These static lists are replaced on every call, but getInstance calls initialize only
        // when it creates the first instance.
        soundList = new ArrayList<>();
        mixSoundList = new ArrayList<>();
        customCoverResIds = new ArrayList<>();
        bedRemindModel = new BedReminderSettings();
        bedRemindModel.load(context);
        if (bedRemindModel.isOpen()) { // Schedule the bed reminder alarms.
            BedReminderScheduler.rescheduleAll(context);
        } else { // Cancel the bed reminder alarm.
            BedReminderScheduler.cancelAlarm(context);
        }


        // Initialize the sound list from our catalog.
        SoundModel soundModel;
        // The SoundCatalog arrays are parallel: index i of soundIds, soundNameResIds,
        // soundIconResIds, soundResIds, soundLevels and soundVolumes describes the same sound, so
        // each array must be at least as long as soundIds.
        for (int i = 0; i < SoundCatalog.soundIds.length; i++) {
            soundModel = new SoundModel();
            soundModel.setSoundId(SoundCatalog.soundIds[i]);
            soundModel.setName(context.getString(SoundCatalog.soundNameResIds[i]));
            soundModel.setIconResId(SoundCatalog.soundIconResIds[i]);
            soundModel.setSoundResId(SoundCatalog.soundResIds[i]);
            soundModel.setLevel(SoundCatalog.soundLevels[i]);
            soundModel.setVolume(SoundCatalog.soundVolumes[i]);
            soundList.add(soundModel);
            DebugLog.log(soundModel.toString());
        }
        Collections.sort(soundList);

        for (int i= 0; i < SoundCatalog.customCoverResIds.length; i++){
            customCoverResIds.add(SoundCatalog.customCoverResIds[i]);
        }

        // Runs after soundList is filled, because getCustomSounds resolves saved ids against it;
        // with nothing saved the field stays null.
        customSounds = getCustomSounds(context);

        mixSoundList = loadMixSoundsFromPrefs(context);

        // Catalog mixes built here are not saved; they reach preferences only when a later change
        // calls saveMixSoundsToPrefs.
        if (mixSoundList == null || mixSoundList.size() <= 0) {
            // Initialize the mix sound list from our catalog.
            MixSoundModel mixSoundModel;
            for (int i = 0; i < SoundCatalog.mixSoundIds.length; i++) {
                mixSoundModel = new MixSoundModel();
                mixSoundModel.setMixSoundId(SoundCatalog.mixSoundIds[i]);
                mixSoundModel.setName(context.getString(SoundCatalog.mixSoundNameResIds[i]));
                mixSoundModel.setCoverResId(SoundCatalog.mixSoundCoverResIds[i]);
                mixSoundModel.setLevel(SoundCatalog.mixSoundOrder[i]);

                addCatalogSounds(mixSoundModel, i);
                mixSoundList.add(mixSoundModel);
            }

            if (mixSoundList != null) {
                Collections.sort(mixSoundList);
            }
        }
    }

    /**
     * The new mix takes level 0 and every existing mix moves down one; levels 0,1,2 become 1,2,3.
     * The list is then re-sorted and saved. customCoverId must be a valid index into
     * customCoverResIds.
     */
    public void addCustomMixSound(Context context,String name, int customCoverId, List<SoundModel> soundList) {

        DebugLog.log("addCustomMixSound soundList " + soundList.size());

        MixSoundModel mixSoundModel = new MixSoundModel();
        mixSoundModel.setName(name);
        mixSoundModel.setCustomCoverId(customCoverId);
        // The index and the cover resource it resolves to are both stored on the mix.
        mixSoundModel.setCoverResId(SoundCatalog.customCoverResIds[customCoverId]);
        mixSoundModel.setSoundList(soundList);
        DebugLog.log("soundList " + soundList.size());

        mixSoundModel.setState(1);
        mixSoundModel.setLevel(0);
        for (MixSoundModel model : mixSoundList){
            model.setLevel(model.getLevel() + 1);
        }

        AnalyticsEvents.logCustomMixSounds(context,mixSoundModel);

        mixSoundList.add(mixSoundModel);
        Collections.sort(mixSoundList);
        saveMixSoundsToPrefs(context);
    }

    /**
     * The mix argument is not read; a change to a mix already in the list is persisted by
     * rewriting the whole list.
     */
    public void refreshMixSound(Context context,MixSoundModel mixSoundModel){
        saveMixSoundsToPrefs(context);
    }

    /**
     * Adds the sounds of catalog mix pos. Codes with no matching sound are skipped. Each match is
     * copied so the mix volume does not change the shared sound.
     */
    private void addCatalogSounds(MixSoundModel mixSoundModel, int pos) {
        SoundModel sound;
        for (int j = 0; j < SoundCatalog.mixSoundResIds[pos].length; j++) {
            sound = ItemFinder.findByCode(soundList, SoundCatalog.mixSoundResIds[pos][j]);
            if (sound != null) {
                SoundModel soundCopy = new SoundModel(sound);
                soundCopy.setVolume(SoundCatalog.mixSoundVolumes[pos][j]);
                mixSoundModel.getSoundList().add(soundCopy);
            }
        }
    }

    /**
     * Mixes whose id is not in the catalog are left untouched. Otherwise the sound list is rebuilt
     * from catalog codes with the mix's own volumes, and the level is kept.
     */
    public void resetMixSound(Context context,MixSoundModel mixSoundModel){
        int pos = SoundCatalog.indexOfMixSoundId(mixSoundModel.getMixSoundId());
        if (pos == -1){
            DebugLog.log("resetMixSound"  + " " +  "position == -1");
            return;
        }

        // soundList
        mixSoundModel.getSoundList().clear();
        // Volumes come from SoundCatalog.mixSoundVolumes for this catalog position, so any volume
        // the user changed in the mix is replaced.
        addCatalogSounds(mixSoundModel, pos);

        //not change level.


        saveMixSoundsToPrefs(context);
    }

    public void sortMixSounds(){
        Collections.sort(mixSoundList);
    }

    /**
     * Uses the mix's level as its list index, so the list must be sorted with levels 0..n-1
     * matching positions. Example: with levels 0,1,2,3, removing level 1 makes the loop set
     * positions 1,2,3 to 0,1,2, and removing position 1 then leaves levels 0,1,2.
     */
    public void removeMixSound(Context context, MixSoundModel mixSoundModel) {
        int level = mixSoundModel.getLevel();
        for (int i= level; i < mixSoundList.size(); i++){
            mixSoundList.get(i).setLevel(i -1);
        }
        mixSoundList.remove(level);

        saveMixSoundsToPrefs(context);
    }

    /**
     * Stores the ids comma-joined, so ids 3 and 7 become "3,7", and an empty list stores "". The
     * cache then holds the caller's list object itself, so later changes to that list show up in
     * getCustomSounds.
     */
    public void saveCustomSounds(Context context, List<SoundModel> soundList) {
        int size = soundList.size();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                builder.append(soundList.get(i).getSoundId());
            } else {
                builder.append("," + soundList.get(i).getSoundId());
            }
        }
        if (builder.length() > 0) {
            PrefsManager.getInstance(context).saveString("pref_key_custom_sounds", builder.toString());
        } else {
            PrefsManager.getInstance(context).saveString("pref_key_custom_sounds", "");
        }
        customSounds = soundList;

        DebugLog.log("save custom = " + builder.toString());
    }

    /**
     * Returns the cached list when set. Otherwise it splits the saved string on commas, looks each
     * id up in soundList, drops ids with no match and caches the result. Returns null when nothing
     * is cached and the saved string is empty.
     */
    public List<SoundModel> getCustomSounds(Context context){
        List<SoundModel> soundModels = null;
        if (customSounds !=null){
            soundModels = customSounds;
        }else {
            String soundsId = PrefsManager.getInstance(context).getString("pref_key_custom_sounds" , "");
            DebugLog.log("soundsId = " + soundsId);
            if(!TextUtils.isEmpty(soundsId)){
                String[] soundIdsArr = soundsId.split(",");
                DebugLog.log("soundIds length = " + soundIdsArr.length);
                if (soundIdsArr.length > 0){
                    soundModels = new ArrayList<>();
                    for (String id  : soundIdsArr){
                        SoundModel soundModel = ItemFinder.findById(soundList,Integer.parseInt(id));
                        if (soundModel != null){
                            soundModels.add(soundModel);
                        }
                    }
                    DebugLog.log("soundModels length = " + soundModels.size());
                    customSounds = soundModels;
                }
            }
        }
        return soundModels;
    }

    /**
     * The cached list is emptied in place rather than set to null, so getCustomSounds then returns
     * that empty list without re-reading preferences. It is the same object last passed to
     * saveCustomSounds or built by getCustomSounds, so its holders see it emptied too.
     */
    public void clearCustomSounds(Context context){
        PrefsManager.getInstance(context).saveString("pref_key_custom_sounds","");
        if (customSounds != null){
            customSounds.clear();
        }
    }

    public List<Integer> getCustomCoverResIds() {
        return customCoverResIds;
    }

    /**
     * soundList is null only before initialize has run; the fallback is a new, unshared list, so
     * anything added to it is not kept.
     */
    public List<SoundModel> getSoundList() {
        if (soundList == null) {
            DebugLog.log("ERROR mSoundList == null");
            return new ArrayList<>();
        }
        return soundList;
    }

    public List<MixSoundModel> getMixSoundList() {
        return mixSoundList;
    }

    // 保存混音列表 -- 设置
    public  void saveMixSoundsToPrefs(Context context) {
        // The JSON is built a second time only for the log line.
        PrefsManager.getInstance(context).saveString("pref_key_mix_sounds_v6", toMixSoundJson());
        DebugLog.log("" + toMixSoundJson());
    }

    /**
     * A JSONException stops reading at the bad entry, while mixes read before it are kept and
     * sorted, so a partly damaged string yields a shorter list.
     */
    public List<MixSoundModel> loadMixSoundsFromPrefs(Context context){

        List<MixSoundModel> mixSounds = new ArrayList<>();
        String str = PrefsManager.getInstance(context).getString("pref_key_mix_sounds_v6" , "");
        DebugLog.log("generateMixSoundFromPref = " + str);
        if(!TextUtils.isEmpty(str)){
            try {
                JSONArray array = new JSONArray(str);
                for (int i= 0; i < array.length(); i++) {
                    mixSounds.add(MixSoundModel.fromJson(context, array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.log("JSONException " + e.toString());
            }
            Collections.sort(mixSounds);
        }
        return mixSounds;
    }



    // 保存混音为Json字符串
    private  String toMixSoundJson() {
        // Serializes the mixes in list order through MixSoundModel.toJson into one array, the
        // format that loadMixSoundsFromPrefs reads back with MixSoundModel.fromJson.
        JSONArray array = new JSONArray();
        DebugLog.log("mMixSoundList " + mixSoundList.size());
        for (MixSoundModel mixSound : mixSoundList) {
            array.put(mixSound.toJson());
        }
        return array.toString();
    }

    /**
     * When the field is null, it creates an empty settings object without loading it from a
     * context.
     */
    public BedReminderSettings getBedRemindModel() {
        if (bedRemindModel == null) {
            DebugLog.log("ERROR mBedRemindModel == null");
            bedRemindModel = new BedReminderSettings();
        }
        return bedRemindModel;
    }

    public void setBedRemindModel(BedReminderSettings bedRemindModel) {
        this.bedRemindModel = bedRemindModel;
    }

}
