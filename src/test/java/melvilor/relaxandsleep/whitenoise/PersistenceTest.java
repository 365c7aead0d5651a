/*
 * Writes state through the app's own APIs, calls freshProcess, then checks that newly obtained
 * SoundManager, AdShowPolicy and PrefsManager instances return the same values. The first test
 * covers mix order after an adapter move, a custom mix and its cover, custom sounds, the bed
 * reminder, and the timer picked on SetTimeActivity. The second covers the first-open flag and the
 * exit and splash ad times. names and ids reduce lists to values that can be compared after the
 * restart.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melvilor.relaxandsleep.whitenoise.ads.AdShowPolicy;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.bed.settings.BedReminderSettings;
import melvilor.relaxandsleep.whitenoise.mix.MixSoundAdapter;
import melvilor.relaxandsleep.whitenoise.mix.settime.SetTimeActivity;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/** Mixes, their order, custom sounds, reminder, timer, ad times, first open survive a restart. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

    /**
     * Milliseconds in an hour, used to place the ad times relative to now.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void mixesCustomSoundsReminderAndTimerComeBackAfterRestart() throws Exception {
        SoundManager sounds = SoundManager.getInstance(app);
        List<SoundModel> all = sounds.getSoundList();
        sounds.addCustomMixSound(app, "My night", 2,
                new ArrayList<>(Arrays.asList(new SoundModel(all.get(1)), new SoundModel(all.get(4)))));
        // The adapter is used only for moveItem, and it works on the manager's list: after the
        // move the custom mix sits at index 1.
        MixSoundAdapter grid = new MixSoundAdapter(app, null);
        grid.setItems(sounds.getMixSoundList());
        grid.moveItem(0, 1);
        List<String> order = names(sounds.getMixSoundList());
        assertEquals(17, order.size());
        assertEquals("My night", order.get(1));
        // The custom sounds saved are entries 2 and 6, which are later checked by id.
        sounds.saveCustomSounds(app, new ArrayList<>(Arrays.asList(all.get(2), all.get(6))));

        BedReminderSettings reminder = sounds.getBedRemindModel();
        reminder.setOpen(true);
        reminder.setHour(6);
        reminder.setMinute(45);
        reminder.setRepeatDays(new boolean[] {false, true, false, false, false, true, false});
        reminder.save(app);

        SoundService.SoundBinder binder =
                (SoundService.SoundBinder) TestSupport.bindSoundService().onBind(null);
        binder.playMixSound(sounds.getMixSoundList().get(0));
        SetTimeActivity setTime =
                TestSupport.start(SetTimeActivity.class, new Intent(app, SetTimeActivity.class));
        // This option stores 30 * 60 seconds under pref_key_mix_set_timer; the read below defaults
        // to 1200, so a missing key fails the check.
        setTime.findViewById(R.id.set_time_tv2).performClick();

        // The reminder keeps its values in statics that freshProcess does not clear; a dead
        // process would lose them.
        reminder.setOpen(false);
        reminder.setHour(0);
        reminder.setMinute(0);
        reminder.setRepeatDays(new boolean[7]);
        // The reminder statics were zeroed just before, so the values checked below must come from
        // storage.
        TestSupport.freshProcess();

        sounds = SoundManager.getInstance(app);
        assertEquals(order, names(sounds.getMixSoundList()));
        MixSoundModel custom = sounds.getMixSoundList().get(1);
        // State 1 marks the custom mix, and cover id 2 is the one passed when it was added.
        assertEquals(1, custom.getState());
        assertEquals(2, custom.getCustomCoverId());
        assertEquals(Arrays.asList(all.get(1).getSoundId(), all.get(4).getSoundId()),
                ids(custom.getSoundList()));
        assertEquals(Arrays.asList(all.get(2).getSoundId(), all.get(6).getSoundId()),
                ids(sounds.getCustomSounds(app)));
        BedReminderSettings loaded = sounds.getBedRemindModel();
        assertTrue(loaded.isOpen());
        assertEquals(6, loaded.getHour());
        assertEquals(45, loaded.getMinute());
        assertArrayEquals(new boolean[] {false, true, false, false, false, true, false},
                loaded.getRepeatDays());
        assertEquals(30 * 60, PrefsManager.getInstance(app).getInt("pref_key_mix_set_timer", 1200));
    }

    @Test
    public void adShowTimesAndFirstOpenFlagComeBackAfterRestart() throws Exception {
        long now = System.currentTimeMillis();
        AdShowPolicy policy = AdShowPolicy.getInstance(app);
        // On a fresh install, counting as a first open, the exit ad is refused.
        assertFalse(policy.canShowExitAd(app));
        policy.setFirstOpen(app, false);
        policy.setExitAdShowTime(app, now - 9 * HOUR);
        policy.setSplashAdShowTime(app, now - 60 * 1000L);
        TestSupport.freshProcess();

        policy = AdShowPolicy.getInstance(app);
        // Not a first open any more, and the last exit ad is past the 8-hour gap.
        assertTrue(policy.canShowExitAd(app));
        // The splash ad a minute ago is inside the 10-minute gap: no random draw lets one through.
        for (int i = 0; i < 40; i++) {
            assertFalse(policy.canShowSplashAd(app));
        }
        // One hour ago is inside the 8-hour gap, so after another restart the exit ad is refused
        // again.
        policy.setExitAdShowTime(app, now - HOUR);
        TestSupport.freshProcess();

        assertFalse(AdShowPolicy.getInstance(app).canShowExitAd(app));
    }

    private static List<String> names(List<MixSoundModel> mixes) {
        List<String> names = new ArrayList<>();
        for (MixSoundModel mix : mixes) {
            names.add(mix.getName());
        }
        return names;
    }

    private static List<Integer> ids(List<SoundModel> list) {
        List<Integer> ids = new ArrayList<>();
        for (SoundModel sound : list) {
            ids.add(sound.getSoundId());
        }
        return ids;
    }
}
