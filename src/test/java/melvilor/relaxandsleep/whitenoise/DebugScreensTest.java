/*
 * Covers three debug screens under Robolectric: the timer override, the language picker and the
 * test strip. The timer test types 7 into the debug screen, follows the intent it starts into the
 * main screen and taps the first mix to see the service timer set to about seven seconds. The
 * language test picks an entry, steps the clock to bracket the delayed restart, then simulates the
 * next process with English forced so that German on the restarted splash screen can only come
 * from the stored index. layOut gives RecyclerViews a fixed size so their view holders can be
 * fetched.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Process;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import melvilor.relaxandsleep.whitenoise.activity.SplashActivity;
import melvilor.relaxandsleep.whitenoise.activity.TestActivity;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.debug.DebugActivity;
import melvilor.relaxandsleep.whitenoise.debug.DebugLanguageActivity;
import melvilor.relaxandsleep.whitenoise.mix.play.PlayActivity;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/** The debug timer override, the debug language screen and the test strip screen. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @After
    public void tearDown() {
        // The language test changes the default locale; restoring English keeps later tests
        // independent of it.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void debugTimerOverrideMakesTappedMixRunSevenSeconds() {
        SoundService.SoundBinder binder =
                (SoundService.SoundBinder) TestSupport.bindSoundService().onBind(null);
        DebugActivity debug =
                TestSupport.start(DebugActivity.class, new Intent(app, DebugActivity.class));
        ((EditText) debug.findViewById(R.id.debug_sound_et)).setText("7");
        // Applying the override starts the main screen and finishes the debug screen; the started
        // intent is reused to open that main screen.
        debug.findViewById(R.id.debug_sound_bt).performClick();
        Intent toMain = TestSupport.nextStarted();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(debug.isFinishing());

        MainActivity main = TestSupport.start(MainActivity.class, toMain);
        RecyclerView mixes = main.findViewById(R.id.fragment_mixes_rcv);
        // Without a layout pass the mix list binds no holders and findViewHolderForAdapterPosition
        // would return null.
        layOut(mixes);
        mixes.findViewHolderForAdapterPosition(0).itemView.performClick();
        int remaining = binder.getRemainingTime();
        // A range of 6 to 7 allows the remaining time to be read a moment after the seven-second
        // timer began.
        assertTrue("remaining " + remaining, remaining >= 6 && remaining <= 7);
        assertEquals(PlayActivity.class.getName(),
                TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void languagePickIsStoredRestartsThroughSplashAndAppliesAfterRestart() throws Exception {
        TestSupport.start(DebugLanguageActivity.class, new Intent(app, DebugLanguageActivity.class));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Six languages are offered, with Deutsch at index 1; position 0 is checked while nothing
        // has been picked yet.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Deutsch", list.getAdapter().getItem(1).toString());
        assertEquals(0, list.getCheckedItemPosition());

        // Picking position 1 stores index 1 at once; the restart only follows after a delay.
        list.performItemClick(null, 1, 1);
        long picked = SystemClock.uptimeMillis();
        assertEquals(1, PrefsManager.getInstance(app).getInt("pref_key_app_lan_index", 0));
        // The subtraction allows for time that has already passed, so the clock stands exactly 290
        // ms after the pick and nothing has started; 20 ms more reaches 310 ms, when the restart
        // has happened, so the delay lies between the two.
        TestSupport.advance((int) (picked + 290 - SystemClock.uptimeMillis()));
        assertNull(TestSupport.nextStarted());
        TestSupport.advance(20);
        Intent restart = TestSupport.nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart targets the splash screen in a new task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Robolectric's killProcess only records the pid; the test goes on as the next process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Both the default locale and the resources' configuration are reset to English, so German
        // can only reach the splash screen through the stored index.
        TestSupport.freshProcess();
        Locale.setDefault(Locale.ENGLISH);
        Resources resources = app.getResources();
        Configuration english = new Configuration(resources.getConfiguration());
        english.setLocale(Locale.ENGLISH);
        resources.updateConfiguration(english, resources.getDisplayMetrics());
        TestSupport.bindSoundService();
        SplashActivity splash =
                Robolectric.buildActivity(SplashActivity.class, restart).create().get();
        assertEquals(Locale.GERMAN, splash.getResources().getConfiguration().locale);
    }

    @Test
    public void testScreenStripShowsFirstThreeSoundsAndButtonsChangeIt() {
        TestActivity test =
                TestSupport.start(TestActivity.class, new Intent(app, TestActivity.class));
        RecyclerView strip = test.findViewById(R.id.custom_sounds_rcv);
        layOut(strip);
        List<SoundModel> sounds = SoundManager.getInstance(app).getSoundList();
        // The strip opens with the first three sounds of the sound list, in list order.
        assertEquals(3, strip.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View item = strip.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(sounds.get(i).getName(),
                    ((TextView) item.findViewById(R.id.sound_name)).getText().toString());
        }
        // The add button appends one entry (3 to 4) and cancel empties the strip (to 0).
        test.findViewById(R.id.add).performClick();
        assertEquals(4, strip.getAdapter().getItemCount());
        test.findViewById(R.id.cancel).performClick();
        assertEquals(0, strip.getAdapter().getItemCount());
    }

    private static void layOut(RecyclerView rcv) {
        // Robolectric runs no layout pass by itself; an exact 1080 x 4000 px measure and layout
        // gives the RecyclerView room to bind holders for its visible rows.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 1080, 4000);
    }
}
