package melvilor.relaxandsleep.whitenoise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import melvilor.relaxandsleep.whitenoise.ads.AdShowPolicy;
import melvilor.relaxandsleep.whitenoise.ads.manager.BannerAdManager;
import melvilor.relaxandsleep.whitenoise.ads.manager.BottomBannerManager;
import melvilor.relaxandsleep.whitenoise.ads.manager.SoundCardAdManager;
import melvilor.relaxandsleep.whitenoise.analytics.AnalyticsHelper;
import melvilor.relaxandsleep.whitenoise.config.FullScreenAdConfig;
import melvilor.relaxandsleep.whitenoise.debug.DebugSettings;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.sound.SoundSelection;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/**
 * The host's part for tests: the app keeps process-wide singletons in static fields, which a real
 * process loses on restart but Robolectric keeps between tests, and Robolectric has no service
 * manager, so bindService is handed the app's own SoundService binder here.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts every test as a fresh process would: no singletons, no EventBus subscribers. */
    public static void freshProcess() throws Exception {
        Class<?>[] holders = {SoundManager.class, SoundSelection.class, AdShowPolicy.class,
                FullScreenAdConfig.class, AnalyticsHelper.class, BannerAdManager.class,
                BottomBannerManager.class, SoundCardAdManager.class, PrefsManager.class,
                EventBus.class};
        for (Class<?> holder : holders) {
            for (Field field : holder.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // The singleton itself, and every list SoundManager fills on first use.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && (field.getType() == holder || holder == SoundManager.class)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        DebugSettings.overrideEnabled = false;
        DebugSettings.overrideDuration = 5;
    }

    /** Creates the real SoundService and registers its binder for bindService. */
    public static SoundService bindSoundService() {
        Application app = RuntimeEnvironment.getApplication();
        SoundService service = Robolectric.buildService(SoundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SoundService.class),
                service.onBind(new Intent(app, SoundService.class)));
        return service;
    }

    /** Runs the main looper for the given time, as the device would while the user waits. */
    public static void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
