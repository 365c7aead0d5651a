/*
 * Exercises the sleep timer from the set-time screens down to SoundService's countdown. setUp
 * builds a real service and adds one sound, so the countdown has something to fade and pause. The
 * tests step the main looper's clock through TestSupport and collect the IntHolder ticks posted on
 * EventBus through onTick. outputVolume reads the first player's actual ExoPlayer volume by
 * reflection, to check the fade and its restoring.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import melvilor.relaxandsleep.whitenoise.base.playback.SoundPlayer;
import melvilor.relaxandsleep.whitenoise.holder.IntHolders.IntHolder;
import melvilor.relaxandsleep.whitenoise.mix.settime.SetCustomTimeActivity;
import melvilor.relaxandsleep.whitenoise.mix.settime.SetTimeActivity;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/** The timer screens and the service's countdown, fade-out and pause at zero. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SoundService service;
    private SoundService.SoundBinder binder;
    private float stored;
    private final List<Integer> ticks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        service = TestSupport.bindSoundService();
        binder = (SoundService.SoundBinder) service.onBind(null);
        binder.addSound(SoundManager.getInstance(app).getSoundList().get(0));
        // The model keeps volume on a 0 to 100 scale while the player uses 0 to 1, so a stored
        // volume of 50 compares as 0.5.
        stored = binder.getSounds().get(0).getVolume() / 100f;
    }

    @Test
    public void setTimeScreenStartsPresetAndCustomTimers() {
        SetTimeActivity screen = TestSupport.start(SetTimeActivity.class, null);
        screen.findViewById(R.id.set_time_tv2).performClick();
        assertEquals(1800, binder.getRemainingTime());
        assertEquals(1800, PrefsManager.getInstance(app).getInt("pref_key_mix_set_timer", 0));

        binder.pause();
        TestSupport.start(SetTimeActivity.class, null).findViewById(R.id.set_time_tv1).performClick();
        assertEquals(900, binder.getRemainingTime());
        // After the pause, the first preset still puts 900 seconds on the binder, but the
        // remembered timer stays at 1800.
        assertEquals(1800, PrefsManager.getInstance(app).getInt("pref_key_mix_set_timer", 0));

        screen = TestSupport.start(SetTimeActivity.class, null);
        screen.findViewById(R.id.set_time_custom_tv).performClick();
        // The custom screen is started for a result, so the test runs it itself and then hands its
        // result back to the set-time screen.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SetCustomTimeActivity.class.getName(), request.intent.getComponent().getClassName());
        SetCustomTimeActivity custom = TestSupport.start(SetCustomTimeActivity.class, request.intent);
        ((NumberPicker) custom.findViewById(R.id.set_time_np_hour)).setValue(1); // minutes open at 30
        custom.findViewById(R.id.save_view).performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(custom).getResultCode(),
                shadowOf(custom).getResultIntent());
        // One hour plus the 30 preset minutes gives 3600 + 1800 = 5400 seconds.
        assertEquals(5400, binder.getRemainingTime());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void countdownTicksFadesInLastTenSecondsAndPausesAtZero() throws Exception {
        // freshProcess in setUp drops the EventBus instance, so only this test's subscriber
        // receives these ticks.
        EventBus.getDefault().register(this);
        binder.startTimer(12);
        long started = SystemClock.uptimeMillis();
        TestSupport.idle();
        assertEquals(11, binder.getRemainingTime());

        // The target is measured from started, so it lands exactly 6 s after startTimer whatever
        // clock the earlier steps used; one tick per second gives 11 down to 5.
        TestSupport.advance((int) (started + 6000 - SystemClock.uptimeMillis()));
        assertEquals(Arrays.asList(11, 10, 9, 8, 7, 6, 5), ticks);
        assertEquals(5, binder.getRemainingTime());
        assertTrue(binder.isPlaying());
        // With 5 seconds left the player is at 60 percent of the stored volume, for example 0.5
        // stored gives 0.3.
        assertEquals(stored * 0.6f, outputVolume(), 0.01f);
        // The countdown text is read by applying the last foreground notification's RemoteViews
        // into a throwaway FrameLayout.
        assertEquals("00:00:05", ((TextView) shadowOf(service).getLastForegroundNotification().contentView
                .apply(app, new FrameLayout(app)).findViewById(R.id.count_down_tv)).getText().toString());

        TestSupport.advance((int) (started + 12000 - SystemClock.uptimeMillis()));
        assertFalse(binder.isPlaying());
        assertEquals(0, binder.getRemainingTime());
        assertEquals(Integer.valueOf(0), ticks.get(ticks.size() - 1));
        // Once the timer reaches 0 and playback pauses, the player is back at the stored volume,
        // not the faded one.
        assertEquals(stored, outputVolume(), 0.001f);
    }

    @Test
    public void newTimeOrOffDuringFadeRestoresVolumeAndOffClosesScreen() throws Exception {
        binder.startTimer(5);
        TestSupport.idle();
        // The 5 second timer sits inside the fade window; replacing it with 60 seconds must bring
        // the volume back.
        binder.startTimer(60);
        TestSupport.idle();
        assertEquals(stored, outputVolume(), 0.001f);
        binder.startTimer(5);
        TestSupport.idle();

        SetTimeActivity screen = TestSupport.start(SetTimeActivity.class, null);
        // Off sets the remaining time to -1 and closes the screen, while playback continues at the
        // full stored volume despite the fade under way.
        screen.findViewById(R.id.set_time_off_tv).performClick();
        assertEquals(-1, binder.getRemainingTime());
        assertTrue(screen.isFinishing());
        assertTrue(binder.isPlaying());
        assertEquals(stored, outputVolume(), 0.001f);
    }

    /** The first player's output volume, 0..1. */
    private static float outputVolume() throws Exception {
        // A null owner reads the static soundMixer field, and the chain ends at the
        // SimpleExoPlayer whose getVolume is the volume actually applied.
        Object mixer = field(SoundService.class, null, "soundMixer");
        Object player = ((List<?>) field(mixer.getClass(), mixer, "players")).get(0);
        return ((SimpleExoPlayer) field(SoundPlayer.class, player, "player")).getVolume();
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField only finds fields declared on that exact class, so type must be the
        // declaring class, not a subclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Records the service's countdown events. */
    @Subscribe
    public void onTick(IntHolder holder) {
        ticks.add(holder.value);
    }
}
