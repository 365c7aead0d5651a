/*
 * Drives MainActivity's mix grid under Robolectric: preset names shown in level order, what
 * tapping a card starts, a drag reorder through the app's ItemTouchHelper callback, and the edit
 * sheet of a custom mix. setUp calls freshProcess before every test. startMain then binds the
 * SoundService, launches the activity and idles, which must happen before card or name can read
 * view holders. The tall window qualifier keeps all 17 positions laid out. The preset helper turns
 * a level into its catalog name, and opened reduces the next started intent to one comparable
 * string.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.base.sounds.SoundCatalog;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/** The mix grid, tapping a mix, drag reorder and a custom mix's edit sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp") // shows the whole grid
public class MixListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SoundService.SoundBinder binder;
    private MainActivity main;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    private void startMain() {
        // The binder is kept so tests can read the timer and playback state that the screen
        // changes.
        binder = (SoundService.SoundBinder) TestSupport.bindSoundService().onBind(null);
        main = TestSupport.start(MainActivity.class, new Intent(app, MainActivity.class));
        grid = main.findViewById(R.id.fragment_mixes_rcv);
        // Runs pending looper work so the grid lays out its holders; without it
        // findViewHolderForAdapterPosition returns null.
        TestSupport.idle();
    }

    private View card(int position) {
        // Works only for a position that has a laid-out holder; any other position gives null here
        // and throws.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) card(position).findViewById(R.id.mix_sound_name_tv)).getText().toString();
    }

    private String preset(int level) {
        // Scans mixSoundOrder for the entry equal to level; the loop has no bound, so a level
        // missing from the array ends in ArrayIndexOutOfBoundsException.
        for (int i = 0; ; i++) {
            if (SoundCatalog.mixSoundOrder[i] == level) {
                return app.getString(SoundCatalog.mixSoundNameResIds[i]);
            }
        }
    }

    /** The last screen opened: class, function, position. */
    private static String opened() {
        // A missing extra shows as -1, so ".mix.play.PlayActivity -1 4" means no function extra
        // and position 4.
        Intent intent = TestSupport.nextStarted();
        return intent.getComponent().getShortClassName() + " " + intent.getIntExtra("extra_function", -1)
                + " " + intent.getIntExtra("extra_mixsound_position", -1);
    }

    @Test
    public void gridListsPresetsInLevelOrderAndTapStartsTimerAndOpensPlayScreen() {
        startMain();
        // 17 positions hold 16 presets plus one slot: positions 0–2 show levels 0–2, and each
        // later position p shows level p-1, so position 5 shows level 4.
        for (int position = 0; position < 17; position++) {
            if (position != 3) { // the ad slot
                assertEquals(preset(position < 3 ? position : position - 1), name(position));
            }
        }

        // The tap starts the timer from this saved value of 600 seconds, and after idling the
        // binder reports 599.
        PrefsManager.getInstance(app).saveInt("pref_key_mix_set_timer", 600);
        card(5).performClick();
        TestSupport.idle();
        // Card 5 holds level 4, and the intent carries 4, the list position without the grid's
        // extra slot.
        assertEquals(".mix.play.PlayActivity -1 4", opened());
        assertEquals(599, binder.getRemainingTime());
    }

    @Test
    public void dragSwapsLevelsSavesOrderAndGridFollows() throws Exception {
        startMain();
        // The app's MixItemTouchCallback, driven as ItemTouchHelper would.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(grid.getItemDecorationAt(1), "mCallback");
        RecyclerView.ViewHolder dragged = grid.findViewHolderForAdapterPosition(0);
        // The order copies ItemTouchHelper: select for drag, move onto the neighbour, then
        // clearView to end the drag, after which the list is re-sorted.
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        assertTrue(callback.onMove(grid, dragged, grid.findViewHolderForAdapterPosition(1))); // beside it
        callback.clearView(grid, dragged);

        MixSoundModel moved = SoundManager.getInstance(app).getMixSoundList().get(1); // re-sorted
        // Name and level are joined so that one assertion checks both, e.g. the first preset's
        // name followed by "1".
        assertEquals(preset(0) + 1, moved.getName() + moved.getLevel());
        TestSupport.freshProcess(); // the order was saved
        assertEquals(preset(1), SoundManager.getInstance(app).getMixSoundList().get(0).getName());
        TestSupport.idle(); // the window lays the grid out again: it shows that order
        // The first two presets have swapped places on screen and the third keeps position 2.
        assertEquals(preset(1) + preset(0) + preset(2), name(0) + name(1) + name(2));
    }

    @Test
    public void customMixSheetEditsSoundsNameAndCoverAndDeletes() throws Exception {
        List<MixSoundModel> mixes = SoundManager.getInstance(app).getMixSoundList();
        // A new custom mix takes level 0, so it becomes card 0 ahead of the slot, with cover 2 and
        // a new list holding mix 4's sounds.
        SoundManager.getInstance(app).addCustomMixSound(app, "My mix", 2,
                new ArrayList<>(mixes.get(4).getSoundList()));
        startMain();
        assertEquals("My mix", name(0));

        sheetEntry(R.id.edit_sounds_layout);
        assertEquals(".mix.custom.MixCustomActivity 11 0", opened());
        // Opening the sound editor leaves the service playing.
        assertTrue(binder.isPlaying());
        sheetEntry(R.id.edit_name_and_cover_layout);
        assertEquals(".save.SaveCustomActivity 11 0", opened());

        sheetEntry(R.id.delete_layout);
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // mixes is the manager's live list: after the delete it again holds levels 0–15 with no
        // gap.
        for (int level = 0; level < 16; level++) {
            assertEquals(level, mixes.get(level).getLevel());
        }
        TestSupport.idle();
        assertEquals(preset(0), name(0));
        TestSupport.freshProcess(); // the deletion was saved
        assertEquals(16, SoundManager.getInstance(app).getMixSoundList().size());
    }

    private void sheetEntry(int id) {
        // Always opens the sheet from card 0; the idle lets the fragment transaction commit before
        // the lookup by tag "EditMixSound".
        card(0).findViewById(R.id.mix_sound_edit_view).performClick();
        TestSupport.idle();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("EditMixSound");
        sheet.getDialog().findViewById(id).performClick();
        TestSupport.idle();
    }
}
