/*
 * Tests the mix editor screen under Robolectric, with a wide-screen qualifier. Each test binds the
 * service, has it play a mix as the editor's callers do, and opens the editor with a mix position
 * and an optional function extra. Helpers read the bottom strip as "name volume" strings and the
 * service's sounds in the same form, so strip() and service() can be compared directly, and tiles
 * in the paged grid are found by name. The tests cover adding and removing tiles, volume changes,
 * reset, cancel, save with and without a mix, and the back dialog's save or discard buttons.
 */
package melvilor.relaxandsleep.whitenoise;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.mix.custom.MixCustomActivity;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/** Editing a mix's sounds (functions 11, 12 and none), reset, save, cancel and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp") // the strip shows eight sounds
public class MixCustomTest {

    /**
     * Mix 4 as it is stored: train at volume 50 and rain on roof at 5; reset and discard must
     * bring back exactly this.
     */
    private static final List<String> TRAIN_JOURNEY = asList("Train 50", "Rain on roof 5"); // level 4

    private final Application app = RuntimeEnvironment.getApplication();
    private SoundService.SoundBinder binder;
    private MixCustomActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        binder = (SoundService.SoundBinder) TestSupport.bindSoundService().onBind(null);
    }

    /** Opens the editor as its callers do: the service already plays the mix. */
    private void open(int level, int function) {
        // The service plays the mix before the editor opens, so the screen starts from what the
        // service holds.
        binder.playMixSound(SoundManager.getInstance(app).getMixSoundList().get(level));
        Intent intent = new Intent(app, MixCustomActivity.class).putExtra("extra_mixsound_position", level);
        // A negative function leaves the extra out, for the case with no function.
        screen = TestSupport.start(MixCustomActivity.class, function < 0 ? intent : intent.putExtra("extra_function", function));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private View strip(int position, int id) {
        // Idling before each lookup lets pending adapter changes bind; a position past the last
        // entry has no holder and yields null.
        TestSupport.idle();
        RecyclerView.ViewHolder item = ((RecyclerView) screen.findViewById(R.id.custom_sounds_rcv))
                .findViewHolderForAdapterPosition(position);
        return item == null ? null : item.itemView.findViewById(id);
    }

    /** "name volume" of each strip entry, and below of each sound the service holds. */
    private List<String> strip() {
        List<String> entries = new ArrayList<>();
        // The loop stops at the first position with no holder; this counts every entry only
        // because the wide qualifier lets all eight show at once.
        for (int i = 0; strip(i, R.id.sound_name) != null; i++) {
            entries.add(((TextView) strip(i, R.id.sound_name)).getText() + " "
                    + ((SeekBar) strip(i, R.id.sound_seekbar)).getProgress());
        }
        return entries;
    }

    private List<String> service() {
        List<String> sounds = new ArrayList<>();
        for (SoundModel sound : binder.getSounds()) {
            sounds.add(sound.getName() + " " + sound.getVolume());
        }
        return sounds;
    }

    /** The grid tile showing the named sound, on any page. */
    private View tile(String name) {
        ViewGroup pager = screen.findViewById(R.id.custom_sounds_svp);
        // Pages hold up to 9 tiles: i / 9 picks the page and i % 9 the tile, so i = 10 is page 1,
        // tile 1; getChildAt returns null past a short last page, hence the null check.
        for (int i = 0; i < pager.getChildCount() * 9; i++) {
            View tile = ((ViewGroup) pager.getChildAt(i / 9)).getChildAt(i % 9);
            if (tile != null && name.contentEquals(((TextView) tile.findViewById(R.id.sound_name)).getText())) {
                return tile;
            }
        }
        throw new AssertionError(name);
    }

    /** Back, then the dialog's button1 (save) or button2 (discard). */
    private void back(int button) {
        screen.onBackPressed();
        TestSupport.idle();
        // In the confirm dialog, button1 saves and button2 discards.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        TestSupport.idle();
    }

    @Test
    public void gridAddsAndRemovesVolumeReachesServiceAndBackConfirmSavesMix() throws Exception {
        open(4, 12);
        assertEquals(TRAIN_JOURNEY, strip());
        // Tapping a grid tile appends its sound at volume 50 to both strip and service; tapping it
        // again removes it.
        tile("Rain").performClick();
        assertEquals(asList("Train 50", "Rain on roof 5", "Rain 50"), strip());
        assertEquals(strip(), service());
        tile("Rain").performClick();
        assertEquals(TRAIN_JOURNEY, service());
        ((SeekBar) strip(0, R.id.sound_seekbar)).setProgress(30);
        assertEquals(asList("Train 30", "Rain on roof 5"), service());

        // Fire is added third, after Train and Rain on roof, and confirming on back saves the mix,
        // which later reads back with Fire at index 2 and Train at 30.
        tile("Fire").performClick();
        back(android.R.id.button1);
        assertTrue(screen.isFinishing());
        TestSupport.freshProcess();
        List<SoundModel> saved = SoundManager.getInstance(app).getMixSoundList().get(4).getSoundList();
        assertEquals("Fire", saved.get(2).getName());
        assertEquals(30, saved.get(0).getVolume());
    }

    @Test
    public void resetRestoresPresetSoundsAndVolumes() {
        open(4, 12);
        View delete = strip(1, R.id.sound_delete_iv);
        delete.performClick();
        // The second click on the same delete view must do nothing, so only Rain on roof is
        // removed and Train remains.
        delete.performClick(); // again before the strip is laid out anew: its position is unknown
        assertEquals(asList("Train 50"), service());
        tile("Snow").performClick();

        // Reset drops the added Snow and brings back Rain on roof; a tile's tag is TRUE while it
        // is selected.
        click(R.id.custom_sounds_reset_layout);
        assertEquals(Boolean.TRUE, tile("Rain on roof").getTag());
        assertEquals(TRAIN_JOURNEY, strip());
        assertEquals(TRAIN_JOURNEY, service());
    }

    @Test
    public void function11CancelStopsAndSaveWritesMixStopsAndOpensMain() throws Exception {
        // A custom mix with a copy of mix 4's two sounds; later reads use position 0 for it, so
        // the test expects it at the head of the mix list.
        SoundManager.getInstance(app).addCustomMixSound(app, "My mix", 1, new ArrayList<SoundModel>(
                SoundManager.getInstance(app).getMixSoundList().get(4).getSoundList()));
        open(0, 11);
        // With function 11 the reset entry is hidden, and cancel stops the service.
        assertEquals(View.GONE, screen.findViewById(R.id.custom_sounds_reset_layout).getVisibility());
        click(R.id.custom_sounds_cancel_layout);
        assertTrue(binder.isStopped());

        open(0, 11);
        // Deleting one of the two sounds and saving stops the service, opens the main screen with
        // the edit-success action and stores a one-sound mix.
        strip(0, R.id.sound_delete_iv).performClick();
        click(R.id.custom_sounds_save_view);
        assertTrue(binder.isStopped());
        Intent main = TestSupport.nextStarted();
        assertEquals(".MainActivity", main.getComponent().getShortClassName());
        assertEquals(MainActivity.ACTION_EDIT_SUCCESS, main.getIntExtra(MainActivity.EXTRA_ACTION, -1));
        TestSupport.freshProcess();
        assertEquals(1, SoundManager.getInstance(app).getMixSoundList().get(0).getSoundList().size());
    }

    @Test
    public void withoutMixHidesResetSavesToSaveScreenAndDiscardKeepsSelection() {
        // No mix position is given: the service already holds the first sound, and reset is
        // hidden.
        binder.addSound(SoundManager.getInstance(app).getSoundList().get(0));
        screen = TestSupport.start(MixCustomActivity.class, new Intent(app, MixCustomActivity.class));
        assertEquals(View.GONE, screen.findViewById(R.id.custom_sounds_reset_layout).getVisibility());
        tile("Fire").performClick();
        click(R.id.custom_sounds_save_view);
        assertEquals(".save.SaveCustomActivity", TestSupport.nextStarted().getComponent().getShortClassName());

        // Discarding on back finishes the screen, and the strip still matches what the service
        // holds.
        back(android.R.id.button2);
        assertTrue(screen.isFinishing());
        assertEquals(strip(), service());
    }

    @Test
    public void ninthSoundGivesToastSaveOpensSaveScreenAndBackDiscardReloadsStoredMix() {
        // The mix is opened with no function extra.
        open(4, -1);
        // Mix 4 holds two sounds, so six taps reach the limit of eight and the seventh tap, Night,
        // is rejected.
        for (String name : new String[] {"Rain", "Storm", "Thunder", "Wind", "Snow", "Fire", "Night"}) {
            tile(name).performClick();
        }
        assertEquals(app.getString(R.string.max_select_toast, "8"), ShadowToast.getTextOfLatestToast());
        // The rejected tile keeps a FALSE tag, and the strip stays at eight.
        assertEquals(Boolean.FALSE, tile("Night").getTag());
        assertEquals(8, strip().size());
        click(R.id.custom_sounds_save_view);
        assertEquals(".save.SaveCustomActivity", TestSupport.nextStarted().getComponent().getShortClassName());

        back(android.R.id.button2);
        assertTrue(screen.isFinishing());
        // After discarding, nothing is written under the mix preference key, and the service is
        // back to mix 4's two sounds at their stored volumes.
        assertEquals("", PrefsManager.getInstance(app).getString("pref_key_mix_sounds_v6", ""));
        assertEquals(TRAIN_JOURNEY, service());
    }
}
