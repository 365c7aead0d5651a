/*
 * Tests the mixing rules behind the SoundService binder: the result codes of addSound, removing
 * sounds, playing versus loading a mix, when default sounds are seeded, and how volume scaling
 * works. SoundSelection, the notification count and the pref_key_playback_is_playing flag are
 * checked as state the binder keeps in step. outputVolumes reads SoundService's static soundMixer,
 * its players list and each SoundPlayer's player through reflection, to see what each ExoPlayer
 * actually outputs.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.base.playback.SoundPlayer;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.sound.SoundSelection;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/** The SoundMixer rules behind the SoundService binder. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SoundService.SoundBinder binder;
    private List<SoundModel> sounds;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        binder = (SoundService.SoundBinder) TestSupport.bindSoundService().onBind(null);
        sounds = SoundManager.getInstance(app).getSoundList();
    }

    @Test
    public void addSoundTakesEightRejectsDuplicatesAndRemovingTheLastEndsPlayback() {
        // An added sound returns 1 and a duplicate returns 11.
        assertEquals(1, binder.addSound(sounds.get(0)));
        assertEquals(11, binder.addSound(sounds.get(0)));
        for (int i = 1; i < 8; i++) {
            assertEquals(1, binder.addSound(sounds.get(i)));
        }
        // With eight sounds held, any add returns 10, even a duplicate, so the full check comes
        // before the duplicate check.
        assertEquals(10, binder.addSound(sounds.get(8)));
        assertEquals(10, binder.addSound(sounds.get(0)));
        // However many sounds are added, only one notification is shown.
        assertEquals(1, notificationCount());

        // Removing sound 3 leaves seven and clears only its selection.
        binder.removeSound(sounds.get(3));
        assertEquals(7, binder.getSoundCount());
        assertFalse(SoundSelection.getInstance(app).isSelected(sounds.get(3)));
        assertTrue(SoundSelection.getInstance(app).isSelected(sounds.get(4)));
        assertEquals(1, notificationCount());

        // Removes all eight, including sound 3 again; once the last one goes, playback ends, the
        // notification is removed and the flag is saved as false, and the read's default of true
        // makes a missing key fail.
        for (int i = 0; i < 8; i++) {
            binder.removeSound(sounds.get(i));
        }
        assertFalse(binder.isPlaying());
        assertFalse(SoundSelection.getInstance(app).isSelected(sounds.get(0)));
        assertEquals(0, notificationCount());
        assertFalse(PrefsManager.getInstance(app).getBoolean("pref_key_playback_is_playing", true));
    }

    @Test
    public void presetPlaysOrLoadsAndDefaultSoundsSeedOnlyAnIdleEmptyService() {
        List<MixSoundModel> mixes = SoundManager.getInstance(app).getMixSoundList();
        // playMixSound starts the mix's three sounds and saves the playing flag.
        binder.playMixSound(mixes.get(6)); // cold winter: wind, snow, fire
        assertTrue(binder.isPlaying());
        assertEquals(3, binder.getSoundCount());
        assertTrue(PrefsManager.getInstance(app).getBoolean("pref_key_playback_is_playing", false));

        // loadMixSound swaps in mix 0's two sounds and marks them selected without starting
        // playback.
        binder.loadMixSound(mixes.get(0));
        assertFalse(binder.isPlaying());
        assertEquals(2, binder.getSoundCount());
        assertTrue(SoundSelection.getInstance(app).isSelected(mixes.get(0).getSoundList().get(1)));

        // The service already holds two sounds, so the default sounds are not added.
        binder.setDefaultCustomSound(sounds.subList(10, 15));
        assertEquals(2, binder.getSoundCount());
    }

    @Test
    public void scaledVolumeDoesNotCompoundAndPauseRestoresStoredVolumes() throws Exception {
        binder.addSound(sounds.get(7)); // wind: 75
        binder.addSound(sounds.get(0));
        binder.setVolume(0.5f);
        binder.setVolume(0.5f);
        // Both calls scale the stored volumes of 75 and 50; compounding would give about 0.19 and
        // 0.13 instead of roughly half of each.
        assertEquals("0.37 0.25", outputVolumes());

        binder.pause();
        // Pausing sets each player back to its stored volume, 0.75 and 0.5.
        assertEquals("0.75 0.5", outputVolumes());
    }

    private int notificationCount() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    /** What each ExoPlayer of the service's mixer outputs. */
    private String outputVolumes() throws Exception {
        // soundMixer is static, so get takes null.
        Object mixer = field(SoundService.class, "soundMixer").get(null);
        Field player = field(SoundPlayer.class, "player");
        StringBuilder text = new StringBuilder();
        for (Object each : (List<?>) field(mixer.getClass(), "players").get(mixer)) {
            float volume = ((SimpleExoPlayer) player.get(each)).getVolume();
            // Rounds to hundredths so the string does not depend on float noise.
            text.append(' ').append(Math.round(volume * 100) / 100f);
        }
        return text.toString().trim();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
