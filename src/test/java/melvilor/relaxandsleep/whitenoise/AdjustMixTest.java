/*
 * Robolectric test of choosing another mix from the play screen. It opens PlayActivity and
 * captures the for-result intent that its more button starts, then runs AdjustMixActivity with
 * that intent. Playback is checked through the bound SoundService binder, and the result is handed
 * back to the play screen, which must show the new mix after restarting.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import melvilor.relaxandsleep.whitenoise.mix.adjust.AdjustMixActivity;
import melvilor.relaxandsleep.whitenoise.mix.play.PlayActivity;
import melvilor.relaxandsleep.whitenoise.service.SoundService;

/** Switching the playing mix from the play screen's mix grid. */
@RunWith(RobolectricTestRunner.class)
public class AdjustMixTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    /**
     * Reads the text of the TextView with the given id under a root view.
     */
    private static String name(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tapPlaysMixTogglesAndBackReturnsItToPlayScreen() {
        // This binder is queried later for play state and for the current sound list.
        SoundService.SoundBinder binder = (SoundService.SoundBinder) TestSupport.bindSoundService().onBind(null);
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class,
                new Intent(app, PlayActivity.class).putExtra("extra_mixsound_position", 0)).setup();
        PlayActivity play = controller.get();
        TestSupport.idle();
        play.findViewById(R.id.more_view).performClick();
        ShadowActivity.IntentForResult request = shadowOf(play).getNextStartedActivityForResult();
        // The play screen is paused and stopped as if covered by the adjust screen, so it can be
        // restarted at the end.
        controller.pause().stop();

        AdjustMixActivity adjust = TestSupport.start(AdjustMixActivity.class, request.intent);
        View root = adjust.getWindow().getDecorView();
        RecyclerView grid = adjust.findViewById(R.id.mix_sound_rcv);
        // Lays the grid out 12000 px tall so that all 16 items get view holders; without a layout,
        // findViewHolderForAdapterPosition returns null.
        grid.layout(0, 0, 1080, 12000);
        assertEquals(16, grid.getAdapter().getItemCount());
        // Tapping item 4 switches playback at once, and the binder's second sound confirms the
        // service now plays that mix.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("Train journey", name(root, R.id.mix_sound_name_tv));
        assertTrue(binder.isPlaying());
        assertEquals("Rain on roof", binder.getSounds().get(1).getName());

        // The control toggles playback: one click pauses and the next resumes.
        adjust.findViewById(R.id.mix_sound_control_layout).performClick();
        assertFalse(binder.isPlaying());
        adjust.findViewById(R.id.mix_sound_control_layout).performClick();
        assertTrue(binder.isPlaying());

        adjust.onBackPressed();
        // Back sets result code 1013 and puts the chosen grid position, 4, in
        // extra_mixsound_position.
        assertEquals(1013, shadowOf(adjust).getResultCode());
        Intent result = shadowOf(adjust).getResultIntent();
        assertEquals(4, result.getIntExtra("extra_mixsound_position", -1));
        // The result is delivered before restart so that the play screen resumes showing the new
        // mix.
        shadowOf(play).receiveResult(request.intent, 1013, result);
        controller.restart().start().resume();
        assertEquals("Train journey", name(play.getWindow().getDecorView(), R.id.sound_name));
    }
}
