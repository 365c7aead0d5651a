/*
 * Drives the save-custom screen under Robolectric and checks what a simulated restart reads back
 * from storage. Each test clears the process-wide singletons and prepares either a selection or an
 * existing mix. It then starts SaveCustomActivity and calls save(), which enters a name, picks a
 * cover, confirms and returns the intent meant for MainActivity. firstMixAfterRestart() clears the
 * singletons again, so SoundManager rebuilds its mixes from what was persisted, and renders the
 * first mix as one comparable string.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.save.SaveCustomActivity;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/** Saving the selection as a new custom mix, and renaming or re-covering one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp") // shows all eight covers
public class SaveCustomTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SoundService.SoundBinder binder;
    private SaveCustomActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        binder = (SoundService.SoundBinder) TestSupport.bindSoundService().onBind(null);
    }

    /** Types the name, taps the cover, saves; returns the intent for the main screen. */
    private Intent save(String name, int cover) {
        ((EditText) screen.findViewById(R.id.mix_sound_name_et)).setText(name);
        RecyclerView covers = screen.findViewById(R.id.mix_sound_cover_rcv);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // cover must be one of the covers the screen actually lays out.
        covers.findViewHolderForAdapterPosition(cover).itemView.findViewById(R.id.mix_sound_cover_iv).performClick();
        screen.findViewById(R.id.select_iv).performClick();
        assertTrue(screen.isFinishing());
        Intent main = TestSupport.nextStarted();
        // The main screen must be the very next activity started; a short class name beginning
        // with a dot means it sits in the app's own package.
        assertEquals(".MainActivity", main.getComponent().getShortClassName());
        return main;
    }

    /** After a restart: the first mix (name level state cover: sounds) of how many. */
    private String firstMixAfterRestart() throws Exception {
        TestSupport.freshProcess();
        // Because the singletons were just cleared, this list is loaded again from storage rather
        // than taken from memory.
        MixSoundModel mix = SoundManager.getInstance(app).getMixSoundList().get(0);
        String text = mix.getName() + " " + mix.getLevel() + " " + mix.getState() + " " + mix.getCustomCoverId() + ":";
        for (SoundModel sound : mix.getSoundList()) {
            text += " " + sound.getName();
        }
        return text + " of " + SoundManager.getInstance(app).getMixSoundList().size();
    }

    @Test
    public void newMixFromSelectionGoesFirstAndMainShowsSavedToast() throws Exception {
        SoundManager sounds = SoundManager.getInstance(app);
        binder.addSound(sounds.getSoundList().get(1));
        binder.addSound(sounds.getSoundList().get(17));
        sounds.saveCustomSounds(app, binder.getSounds()); // as the custom tab does
        screen = TestSupport.start(SaveCustomActivity.class, new Intent(app, SaveCustomActivity.class));

        Intent main = save("Night mix", 5);
        assertEquals(MainActivity.ACTION_SAVE_SUCCESS, main.getIntExtra(MainActivity.EXTRA_ACTION, -1));
        // Saving a new mix leaves the stored custom selection as an empty string; null is only the
        // fallback for a missing key, so the key must still exist.
        assertEquals("", PrefsManager.getInstance(app).getString("pref_key_custom_sounds", null));
        // Sound list entries 1 and 17 come back as Rain and Fire, cover 5 is kept, and the new mix
        // is first of 17.
        assertEquals("Night mix 0 1 5: Rain Fire of 17", firstMixAfterRestart());

        // After the simulated restart a SoundService binder is registered again before
        // MainActivity starts with the returned intent, whose action extra leads to the toast.
        TestSupport.bindSoundService();
        TestSupport.start(MainActivity.class, main);
        assertEquals(app.getString(R.string.save_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void function11RenamesAndRecoversExistingMix() throws Exception {
        SoundManager sounds = SoundManager.getInstance(app);
        // The custom mix is built from a new list holding mix 4's sounds, and, like the new mix in
        // the first test, it lands at position 0.
        sounds.addCustomMixSound(app, "My mix", 2, new ArrayList<>(sounds.getMixSoundList().get(4).getSoundList()));
        // Function 11 with position 0 opens the screen to edit that existing mix instead of saving
        // the current selection.
        screen = TestSupport.start(SaveCustomActivity.class, new Intent(app, SaveCustomActivity.class)
                .putExtra("extra_function", 11).putExtra("extra_mixsound_position", 0));

        Intent main = save("Evening", 6);
        assertEquals(MainActivity.ACTION_UPDATE_SUCCESS, main.getIntExtra(MainActivity.EXTRA_ACTION, -1));
        // The sounds stay those of mix 4 while the name and cover change, and the total is still
        // 17, so the edit replaced the mix instead of adding one.
        assertEquals("Evening 0 1 6: Train Rain on roof of 17", firstMixAfterRestart());
    }
}
