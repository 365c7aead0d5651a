/*
 * Exercises the custom tab of the main screen under Robolectric. setUp binds the sound service,
 * builds the main activity and clicks over to the custom tab, and each test then taps cells in the
 * sound grid and checks both the views and the service binder. tapSound finds a cell by the
 * sound's name taken from SoundManager, not by grid position, and runs TestSupport.idle after each
 * tap so posted UI work has finished before anything is asserted. The first test covers select,
 * play/pause, save, timer and deselect; the second covers the eight-sound cap and the selection
 * stored on pause.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import melvilor.relaxandsleep.whitenoise.mix.settime.SetTimeActivity;
import melvilor.relaxandsleep.whitenoise.save.SaveCustomActivity;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/** The custom tab's sound grid, play/pause, timer, save and the 8-sound limit. */
@RunWith(RobolectricTestRunner.class)
public class CustomTabTest {

    /**
     * Binder returned by the bound service; the tests read sound count and play state from it
     * rather than from the views.
     */
    private SoundService.SoundBinder binder;
    private ActivityController<MainActivity> controller;
    private View page;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        // The service is bound before the activity is built, and onBind(null) hands its binder
        // straight to the test.
        binder = (SoundService.SoundBinder) TestSupport.bindSoundService().onBind(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        // Clicking the tab title moves the main pager to the custom page; idle lets that switch
        // finish before any of its views are looked up.
        controller.get().findViewById(R.id.main_custom_tab_tv).performClick();
        TestSupport.idle();
        page = controller.get().getWindow().getDecorView(); // the custom page's ids are its own
    }

    @Test
    public void tappingSoundsPlaysAndRemovesThemAndButtonsFollow() {
        ViewPager pages = page.findViewById(R.id.fragment_custom_vp);
        // Worked out: 29 sounds at 6 cells per page gives 4 full pages plus one page of 5 cells,
        // so 5 pages.
        assertEquals(5, pages.getAdapter().getCount()); // 29 sounds at 2 x 3 per page
        // The sum reaches 29 only if every page's grid is attached to the pager at once, which
        // tapSound also relies on to find any sound.
        int cells = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            cells += ((ViewGroup) pages.getChildAt(i)).getChildCount();
        }
        assertEquals(29, cells);
        View save = page.findViewById(R.id.custom_save_view);
        // With nothing selected the save entry starts hidden.
        assertEquals(View.INVISIBLE, save.getVisibility());

        // The cell is kept so its seek bar can be checked again after the second tap on the same
        // sound.
        View rain = tapSound(1);
        // One tap both selects and plays: the volume bar shows, the service holds one sound and
        // plays it, the icon turns to pause and save appears.
        assertEquals(View.VISIBLE, rain.findViewById(R.id.sound_seekbar).getVisibility());
        assertEquals(1, binder.getSoundCount());
        assertTrue(binder.isPlaying());
        assertIcon(R.drawable.vector_ic_pause);
        assertEquals(View.VISIBLE, save.getVisibility());

        // Each click on the play layout flips both the service state and the icon.
        page.findViewById(R.id.custom_play_layout).performClick();
        assertFalse(binder.isPlaying());
        assertIcon(R.drawable.vector_ic_play);
        page.findViewById(R.id.custom_play_layout).performClick();
        assertTrue(binder.isPlaying());
        assertIcon(R.drawable.vector_ic_pause);

        save.performClick();
        // nextStarted hands back the started intents one at a time, so the save and timer screens
        // are checked in turn.
        assertEquals(SaveCustomActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        page.findViewById(R.id.set_time_layout).performClick();
        assertEquals(SetTimeActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

        // A second tap on the same sound deselects it and undoes every change from the first tap.
        tapSound(1);
        assertEquals(View.INVISIBLE, rain.findViewById(R.id.sound_seekbar).getVisibility());
        assertEquals(0, binder.getSoundCount());
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertIcon(R.drawable.vector_ic_play);
    }

    @Test
    public void ninthSoundShowsLimitToastAndSelectionIsSavedOnPause() {
        // Indexes 0 to 7 fill the limit of eight.
        for (int i = 0; i < 8; i++) {
            tapSound(i);
        }
        View ninth = tapSound(8);
        // The expected text is the max_select_toast resource formatted with "8".
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.max_select_toast, "8"),
                ShadowToast.getTextOfLatestToast());
        // The rejected ninth cell stays unselected and the service count stays at 8.
        assertEquals(View.INVISIBLE, ninth.findViewById(R.id.sound_seekbar).getVisibility());
        assertEquals(8, binder.getSoundCount());

        // Pausing is what writes the selection: eight comma-separated entries, one for each sound
        // held.
        controller.pause();
        assertEquals("101,102,103,104,105,106,107,108", PrefsManager.getInstance(controller.get())
                .getString("pref_key_custom_sounds", ""));
    }

    /** Taps the icon of the cell labelled with the index-th sound; returns the cell. */
    private View tapSound(int index) {
        String name = SoundManager.getInstance(controller.get()).getSoundList().get(index).getName();
        ViewGroup pages = page.findViewById(R.id.fragment_custom_vp);
        for (int i = 0; i < pages.getChildCount(); i++) {
            ViewGroup grid = (ViewGroup) pages.getChildAt(i);
            for (int j = 0; j < grid.getChildCount(); j++) {
                View cell = grid.getChildAt(j);
                // contentEquals compares against the CharSequence label directly; the first
                // matching cell on any page is tapped.
                if (name.contentEquals(((TextView) cell.findViewById(R.id.sound_name)).getText())) {
                    cell.findViewById(R.id.sound_icon_iv).performClick();
                    TestSupport.idle();
                    return cell;
                }
            }
        }
        // Reached only when no attached page holds a cell labelled with the name.
        throw new AssertionError("no cell " + name);
    }

    private void assertIcon(int resId) {
        ImageView icon = page.findViewById(R.id.custom_play_iv);
        // The shadow reports which resource the drawable was created from, so icons are compared
        // by resource id rather than by pixels.
        assertEquals(resId, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
