/*
 * Launches PlayActivity for mix position 6 against a bound SoundService and checks the title, the
 * notification, the sound tiles, play/pause toggling, the countdown, the more button and closing.
 * setUp lowers one sound's volume to 30 before launch, so the tile text shows that the screen
 * reads volumes from the model. root is the window's decor view, so every lookup searches the
 * whole screen.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import melvilor.relaxandsleep.whitenoise.mix.play.PlayActivity;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;

/** The play screen plays a mix, shows it, toggles, counts down, opens more and closes. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SoundService service;
    private SoundService.SoundBinder binder;
    private PlayActivity play;
    private View root;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        service = TestSupport.bindSoundService();
        binder = (SoundService.SoundBinder) service.onBind(null);
        // Must run before the activity starts so the screen picks up the 30.
        SoundManager.getInstance(app).getMixSoundList().get(6).getSoundList().get(1).setVolume(30);
        play = TestSupport.start(PlayActivity.class, // Cold winter: three sounds
                new Intent(app, PlayActivity.class).putExtra("extra_mixsound_position", 6));
        root = play.getWindow().getDecorView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int controlIcon() {
        return shadowOf(((ImageView) root.findViewById(R.id.play_control_view)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsMixAndShowsNameSoundsAndEditTileAndTogglesPlayback() {
        assertEquals("Cold winter", text(root, R.id.sound_name));
        assertTrue(binder.isPlaying());
        View notice = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals("Cold winter", text(notice, R.id.sound_name));

        RecyclerView sounds = root.findViewById(R.id.sound_rcv);
        // Lays the list out at 2000 by 600 so every tile has a holder to read.
        sounds.layout(0, 0, 2000, 600);
        String shown = "";
        for (int i = 0; i < sounds.getAdapter().getItemCount(); i++) {
            View tile = sounds.findViewHolderForAdapterPosition(i).itemView;
            // Each tile adds its volume text, plus its count in parentheses when the count view is
            // shown; the expected string has two volume tiles and then the edit tile with count 3.
            shown += text(tile, R.id.sound_volume_tv) + (tile.findViewById(R.id.sound_count_tv).isShown()
                    ? "(" + text(tile, R.id.sound_count_tv) + ") " : " ");
        }
        assertEquals("50% 30% Edit(3) ", shown);

        // Each click flips playback, and the icon follows: play while paused, pause while playing.
        root.findViewById(R.id.play_control_view).performClick();
        assertFalse(binder.isPlaying());
        assertEquals(R.drawable.vector_ic_play, controlIcon());
        root.findViewById(R.id.play_control_view).performClick();
        assertTrue(binder.isPlaying());
        assertEquals(R.drawable.vector_ic_pause, controlIcon());
    }

    @Test
    public void countdownFollowsTimerMoreOpensSwitcherAndCloseEndsService() {
        View setTime = root.findViewById(R.id.play_set_time_tv);
        assertTrue(setTime.isShown());
        // A 90-second timer hides the set-time label and, after idling, shows 00:01:29; stopTimer
        // brings the label back with no idle needed.
        binder.startTimer(90);
        TestSupport.idle();
        assertFalse(setTime.isShown());
        assertEquals("00:01:29", text(root, R.id.play_count_time_tv));
        binder.stopTimer();
        assertTrue(setTime.isShown());

        root.findViewById(R.id.more_view).performClick();
        // More starts AdjustMixActivity for a result, with request code 1013.
        ShadowActivity.IntentForResult more = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(".mix.adjust.AdjustMixActivity", more.intent.getComponent().getShortClassName());
        assertEquals(1013, more.requestCode);

        // Close stops the binder, makes the service stop itself and finishes the activity.
        root.findViewById(R.id.close_view).performClick();
        assertTrue(binder.isStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(play.isFinishing());
    }
}
