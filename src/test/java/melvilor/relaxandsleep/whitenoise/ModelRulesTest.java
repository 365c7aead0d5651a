/*
 * Checks MixSoundModel's JSON round trip, SoundManager's parsing of custom sounds, adding and
 * removing custom mixes, resetting a preset, and SoundCatalog's cover lookup. The mix and sound
 * helpers build bare models. describe flattens a mix to "state level name: id:volume:level:name
 * ...", so a single string comparison covers the fields fromJson fills from the catalog as well as
 * those it reads back. freshProcess in setUp and mid-test shows what the manager reloads from
 * storage.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.*;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.base.sounds.SoundCatalog;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/** The mix and sound models, their storage and covers. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void mixJsonRoundTripKeepsCustomAndPresetDropsUnknownSoundsAndFillsPartly() {
        // Sound 999 has no catalog entry and is dropped by fromJson; the others keep their volumes
        // and gain catalog level and name, e.g. 119:30 comes back as 119:30:18:Train.
        MixSoundModel custom = mix(1, 4, sound(119, 30), sound(999, 40), sound(105, 70));
        custom.setName("Night train");
        custom.setCustomCoverId(2);
        MixSoundModel back = MixSoundModel.fromJson(app, custom.toJson());
        assertEquals("1 4 Night train: 119:30:18:Train 105:70:4:Wind leaves", describe(back));
        // Custom cover id 2 resolves to custom_cover_3, one above the id.
        assertEquals(R.drawable.custom_cover_3, back.getCoverResId());

        MixSoundModel preset = mix(0, 2, sound(112, 60));
        preset.setMixSoundId(203);
        back = MixSoundModel.fromJson(app, preset.toJson());
        // The preset had no name set; the name Beach comes back from its mix id, and sound 112
        // keeps volume 60.
        assertEquals("0 2 Beach: 112:60:11:Waves", describe(back));

        JSONObject noState = custom.toJson();
        // Without "state" the mix comes back as state 0 with level -1 and a null name, while its
        // sounds still parse.
        noState.remove("state");
        assertEquals("0 -1 null: 119:30:18:Train 105:70:4:Wind leaves",
                describe(MixSoundModel.fromJson(app, noState)));
    }

    @Test
    public void customSoundsParseDropUnknownAndNewMixTakesLevelZeroAndRemovalClosesGap()
            throws Exception {
        // Ids are stored comma-separated; unknown 998 is skipped and the rest get volume 50 plus
        // catalog level and name.
        PrefsManager.getInstance(app).saveString("pref_key_custom_sounds", "103,998,128");
        SoundManager manager = SoundManager.getInstance(app);
        assertEquals("103:50:2:Storm 128:50:27:Cricket", describe(manager.getCustomSounds(app)));

        manager.addCustomMixSound(app, "Mine", 0, new ArrayList<>(Arrays.asList(sound(101, 50))));
        List<MixSoundModel> mixes = manager.getMixSoundList();
        assertEquals("Mine", mixes.get(0).getName());
        // The new mix takes level 0 and the 16 presets shift to 1–16, so each level equals its
        // index.
        assertLevelsFollowPositions(17, mixes);

        MixSoundModel removed = mixes.get(2);
        // Removal drops the mix from this same list and renumbers the remaining mixes 0–15; after
        // freshProcess the stored order gives the same levels.
        manager.removeMixSound(app, removed);
        assertEquals(-1, mixes.indexOf(removed));
        assertLevelsFollowPositions(16, mixes);

        TestSupport.freshProcess();
        assertLevelsFollowPositions(16, SoundManager.getInstance(app).getMixSoundList());
    }

    @Test
    public void resetRebuildsAPresetsSoundsWithItsOwnVolumes() {
        SoundManager manager = SoundManager.getInstance(app);
        MixSoundModel trainJourney = manager.getMixSoundList().get(4);
        String original = describe(trainJourney);
        // One sound is removed and another is added at volume 90; the reset must bring back the
        // catalog's sounds and volumes exactly.
        trainJourney.getSoundList().remove(1);
        trainJourney.getSoundList().add(sound(101, 90));

        manager.resetMixSound(app, trainJourney);
        assertEquals(original, describe(trainJourney));
    }

    @Test
    public void coverIsTheBigPresetOrCustomCoverAndMinusOneWhenOutOfRange() {
        MixSoundModel mix = mix(0, 0);
        mix.setMixSoundId(216);
        // State 0 looks up the cover by mix id: 216 finds a big cover, 217 gives -1.
        assertEquals(R.drawable.big_mix_light_rain, SoundCatalog.getCoverResId(mix));
        mix.setMixSoundId(217);
        assertEquals(-1, SoundCatalog.getCoverResId(mix));
        // State 1 switches the lookup to the custom cover id: 7 gives big_custom_cover_8 and 8
        // gives -1.
        mix.setState(1);
        mix.setCustomCoverId(7);
        assertEquals(R.drawable.big_custom_cover_8, SoundCatalog.getCoverResId(mix));
        mix.setCustomCoverId(8);
        assertEquals(-1, SoundCatalog.getCoverResId(mix));
    }

    private static MixSoundModel mix(int state, int level, SoundModel... sounds) {
        MixSoundModel mix = new MixSoundModel();
        mix.setState(state);
        mix.setLevel(level);
        mix.setSoundList(new ArrayList<>(Arrays.asList(sounds)));
        return mix;
    }

    private static SoundModel sound(int id, int volume) {
        SoundModel sound = new SoundModel();
        sound.setSoundId(id);
        sound.setVolume(volume);
        return sound;
    }

    private static String describe(MixSoundModel mix) {
        return mix.getState() + " " + mix.getLevel() + " " + mix.getName() + ": "
                + describe(mix.getSoundList());
    }

    private static String describe(List<SoundModel> sounds) {
        StringBuilder text = new StringBuilder();
        for (SoundModel s : sounds) {
            text.append(String.format(" %d:%d:%d:%s", s.getSoundId(), s.getVolume(), s.getLevel(),
                    s.getName()));
        }
        // Each sound adds " id:volume:level:name"; trim removes the leading space, and an empty
        // list yields "".
        return text.toString().trim();
    }

    private static void assertLevelsFollowPositions(int size, List<MixSoundModel> mixes) {
        assertEquals(size, mixes.size());
        for (int i = 0; i < size; i++) {
            assertEquals(i, mixes.get(i).getLevel());
        }
    }
}
