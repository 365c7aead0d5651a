/*
 * Keeps a set of looping sounds that play together as one mix. Each sound has a SoundPlayer, and a
 * matching SoundModel is kept in a second list in the same order; entries are paired by sound id.
 * playPreset, loadPreset and loadSoundModels each release the current set before building a new
 * one. addSoundModel and removeSoundModel change one sound and turn the mix into a custom one with
 * no preset. Listening time for the active preset is sent to analytics in seconds, counted from
 * lastUpdateTime, whenever the mix is paused, released or edited.
 */
package melvilor.relaxandsleep.whitenoise.base.playback;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import melvilor.relaxandsleep.whitenoise.analytics.AnalyticsEvents;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;

public class SoundMixer {

    /**
     * Holds a new SoundModel built from each added model, while each player keeps the model it was
     * given, so setSoundVolume has to update both lists.
     */
    private LinkedList<SoundModel> soundModels;
    private LinkedList<SoundPlayer> players;
    private boolean playing;
    private MixSoundModel preset;
    /**
     * Start of the interval reported as preset play duration; it is reset after each report and by
     * playAll.
     */
    private long lastUpdateTime;

    public SoundMixer() {
        soundModels = new LinkedList<>();
        players = new LinkedList<>();
        playing = false;
    }

    /**
     * Builds the players the same way as loadPreset, then starts them all; if the preset's sound
     * list is null, nothing is loaded or played but the preset is still recorded.
     */
    public void playPreset(Context context,MixSoundModel preset) {
        // releaseAll reports the old preset's time and clears preset, so it must run before
        // this.preset is assigned or the new preset would be wiped.
        releaseAll(context);

        lastUpdateTime = System.currentTimeMillis();
        this.preset = preset;
        List<SoundModel> sounds = preset.getSoundList();
        if (sounds != null) {
            soundModels.clear();
            players.clear();
            for (int i = 0; i < sounds.size(); i++) {
                DebugLog.log(sounds.get(i).toString());
                soundModels.addLast(new SoundModel(sounds.get(i)));
                SoundPlayer player = new SoundPlayer(context, sounds.get(i));
                // Applies the model's stored percent to the player, e.g. 60 becomes a gain of 0.6.
                player.setVolume(sounds.get(i).getVolume());
                players.addLast(player);
            }
            playAll();
        }
    }

    /**
     * Prepares the players without starting them; playing stays false from releaseAll until
     * playAll is called.
     */
    public void loadPreset(Context context,MixSoundModel preset) {
        releaseAll(context);

        lastUpdateTime = System.currentTimeMillis();
        this.preset = preset;
        List<SoundModel> sounds = preset.getSoundList();
        if (sounds != null) {
            soundModels.clear();
            players.clear();
            for (int i = 0; i < sounds.size(); i++) {
                DebugLog.log(sounds.get(i).toString());
                soundModels.addLast(new SoundModel(sounds.get(i)));
                SoundPlayer player = new SoundPlayer(context, sounds.get(i));
                player.setVolume(sounds.get(i).getVolume());
                players.addLast(player);
            }
        }
    }

    public void loadSoundModels(Context context, List<SoundModel> list) {
        // A null or empty list returns before releasing anything, so the current mix keeps
        // playing.
        if (list == null || list.size() == 0) {
            return;
        }
        releaseAll(context);
        soundModels.clear();
        players.clear();
        for (int i = 0; i < list.size(); i++) {
            DebugLog.log(list.get(i).toString());
            soundModels.addLast(new SoundModel(list.get(i)));
            SoundPlayer player = new SoundPlayer(context, list.get(i));
            player.setVolume(list.get(i).getVolume());
            players.addLast(player);
        }
    }

    public void removeSoundModel(Context context,SoundModel model) {
        DebugLog.log("removeSoundModel = " + model);

        // Any edit ends the preset: its time so far is reported and preset is cleared, so later
        // pauses report nothing for it.
        if (preset != null) {
            AnalyticsEvents.logMixPlayDuration(context,preset,(System.currentTimeMillis() - lastUpdateTime) / 1000L);
            lastUpdateTime = System.currentTimeMillis();
        }
        preset = null;
        for (SoundModel soundModel : soundModels) {
            if (soundModel.getSoundId() == model.getSoundId()) {
                // Only the first entry with a matching id is removed, and the break right after
                // remove stops the for-each before it touches the changed list again.
                soundModels.remove(soundModel);
                break;
            }
        }

        for (SoundPlayer player : players) {
            if (player.getSoundModel().getSoundId() == model.getSoundId()) {
                players.remove(player);
                // Released after it is taken out of the list; release also reports this sound's
                // time if it was playing.
                player.release(context);
                break;
            }
        }
        if (players.size() == 0) {
            playing = false;
        }
    }

    // 1 -- adds success and play
    // 10 -- already has 8 sounds playing, ignore
    // 11 -- already have this sound, no need to add
    public int addSoundModel(Context context, SoundModel model) {
        DebugLog.log("addSoundModel = " + model);

        // The preset time is reported and the preset cleared even when the add is then refused
        // with 10 or 11.
        if (preset != null) {
            AnalyticsEvents.logMixPlayDuration(context,preset,(System.currentTimeMillis() - lastUpdateTime) / 1000L);
            lastUpdateTime = System.currentTimeMillis();
        }
        preset = null;
        // At most 8 players: with 8 loaded, the call returns 10 without adding.
        if (players.size() < 8) {
            for (SoundModel soundModel : soundModels) {
                if (soundModel.getSoundId() == model.getSoundId()) {
                    DebugLog.log("addSoundAndPlay already have");
                    return 11;
                }
            }

            soundModels.addLast(new SoundModel(model));
            SoundPlayer player = new SoundPlayer(context, model);
            players.addLast(player);
            player.setVolume(model.getVolume());
            // Starts every player, not just the new one, so adding to a paused mix resumes the
            // whole mix; players already set to play are left alone.
            playAll();
            playing = true;
            return 1;
        } else {
            DebugLog.log("addSoundAndPlay >= 8");
            return 10;
        }
    }

    /**
     * volume is a percent; the player's setVolume also stores it in the player's own model.
     */
    public void setSoundVolume(SoundModel model, int volume) {
        DebugLog.log("setSoundVolume " + volume);
        for (SoundPlayer player : players) {
            if (player.getSoundModel().getSoundId() == model.getSoundId()) {
                player.setVolume(volume);
                break;
            }
        }

        for (SoundModel soundModel : soundModels) {
            if (soundModel.getSoundId() == model.getSoundId()) {
                soundModel.setVolume(volume);
                break;
            }
        }
    }

    /**
     * Temporary: applyVolume does not store the result, and each call scales the stored volume, so
     * calls do not compound. Example: stored 75, scale 0.5 gives (int) 37.5 = 37, a gain of 0.37.
     */
    public void scaleVolume(float scale) {
        for (SoundPlayer player : players) {
            player.applyVolume((int) (player.getVolume() * scale));
        }
    }

    public void playAll() {
        lastUpdateTime = System.currentTimeMillis();
        for (SoundPlayer player : players) {
            player.play();
        }
        if (players.size() > 0) {
            playing = true;
        }
    }

    public void pauseAll(Context context) {
        for (SoundPlayer player : players) {
            player.pause(context);
            // Restores each player's stored volume, undoing any scaleVolume.
            player.applyVolume(player.getSoundModel().getVolume());
        }
        playing = false;
        if (preset != null) {
            AnalyticsEvents.logMixPlayDuration(context,preset,(System.currentTimeMillis() - lastUpdateTime) / 1000L);
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    public void releaseAll(Context context) {
        // Each release reports that sound's time if it was set to play.
        for (SoundPlayer player : players) {
            player.release(context);
        }
        // Paused or never started: pauseAll has logged the time already, or none was played.
        if (preset != null && playing) {
            AnalyticsEvents.logMixPlayDuration(context,preset,(System.currentTimeMillis() - lastUpdateTime) / 1000L);
            lastUpdateTime = System.currentTimeMillis();
        }
        preset = null;
        players.clear();
        soundModels.clear();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The new list can be reordered without affecting the mixer, but it holds the same SoundModel
     * objects, so changing one changes the mixer's copy.
     */
    public List<SoundModel> getSoundModels() {
        return new ArrayList<SoundModel>(soundModels);
    }

    public int getPlayerCount() {
        return players.size();
    }

    /**
     * Null after any add, remove or release, or if no preset was loaded.
     */
    public MixSoundModel getPreset() {
        return preset;
    }
}
