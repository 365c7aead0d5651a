/*
 * Checks the launcher screen's startup: the custom selection saved in preferences is loaded into
 * the bound, idle service without playing, and the main screen is started after a delay that the
 * test brackets by stepping the clock.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melvilor.relaxandsleep.whitenoise.activity.SplashActivity;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/** The launcher screen seeds the service and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void splashSeedsIdleServiceWithSavedSoundsAndOpensMainAfterDelay() {
        // Two stored entries, so the service is expected to hold two sounds.
        PrefsManager.getInstance(app).saveString("pref_key_custom_sounds", "101,105");
        SoundService.SoundBinder binder = (SoundService.SoundBinder) TestSupport.bindSoundService().onBind(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        long created = SystemClock.uptimeMillis();
        TestSupport.idle(); // runs the splash animation's frames, which moves the clock on

        // The sounds are loaded, but playback is not started.
        assertEquals(2, binder.getSoundCount());
        assertFalse(binder.isPlaying());
        // The subtraction allows for the time idle has already used, putting the clock exactly
        // 1400 ms after create; nothing has started yet. 200 ms more reaches 1600 ms and the main
        // screen has started, so the delay lies between 1400 and 1600 ms.
        TestSupport.advance((int) (created + 1400 - SystemClock.uptimeMillis()));
        assertNull(TestSupport.nextStarted());
        TestSupport.advance(200);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
