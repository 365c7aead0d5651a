/*
 * Robolectric tests of where ads appear and which show times get recorded. Each test starts from a
 * fresh process with SoundService bound and drives screens through TestSupport. The checks cover
 * ad containers' child counts, the ad card's colours, started intents and the times in
 * PrefsManager. AdRulesTest's shadow supplies the ad config, and tearDown resets it so that config
 * set here does not reach other tests.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import melvilor.relaxandsleep.whitenoise.activity.SplashActivity;
import melvilor.relaxandsleep.whitenoise.mix.play.PlayActivity;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/** Banner, sound-card, lighthouse, splash and exit ads via the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdRulesTest.ShadowRemoteConfig.class, instrumentedPackages = {"com.zjsoft"})
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        TestSupport.bindSoundService();
    }

    @After
    public void tearDown() {
        AdRulesTest.resetAdConfig();
    }

    @Test
    public void bottomBannerShowsInCustomTabThenInPlayScreen() {
        // One child in the banner container means a banner view was attached.
        assertEquals(1, ((ViewGroup) startMain().findViewById(R.id.fragment_custom_bottom_ad))
                .getChildCount());

        PlayActivity play = TestSupport.start(PlayActivity.class,
                new Intent(app, PlayActivity.class).putExtra("extra_mixsound_position", 0));
        assertEquals(1, ((ViewGroup) play.findViewById(R.id.activity_play_bottom_ad)).getChildCount());
    }

    // NATIVE graphics mode renders real bitmap pixels, which the colour comparison below needs.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void soundCardAdTakesGridPositionThreeTintedFromItsCover() {
        RecyclerView grid = startMain().findViewById(R.id.fragment_mixes_rcv);
        // The count includes the ad card, which takes position 3.
        assertEquals(17, grid.getAdapter().getItemCount());

        View card = grid.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.VISIBLE, card.findViewById(R.id.mix_sound_ad_layout).getVisibility());
        Bitmap cover = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.ad_cover_imageview))
                .getDrawable()).getBitmap();
        // Light band on top, dark band at the bottom.
        assertNear(cover.getPixel(0, 0), card.findViewById(R.id.ad_sound_card_content));
        // The action text's swatch is compared with the cover's bottom-row pixel and the content
        // background with its top-row pixel.
        assertNear(cover.getPixel(0, cover.getHeight() - 1), card.findViewById(R.id.ad_action_textview));
    }

    @Test
    public void lighthouseShowsFunnyAdAndBackDismissesIt() {
        MainActivity main = startMain();
        ViewGroup adLayout = main.findViewById(R.id.main_funny_ad_layout);

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_appwall)
                .getActionView().performClick();
        // Idling lets the posted ad work finish before the container is checked.
        TestSupport.idle();
        assertEquals(1, adLayout.getChildCount());

        // Back first removes the ad instead of leaving the screen.
        main.onBackPressed();
        assertEquals(0, adLayout.getChildCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void loadedSplashAdOpensMainAndRecordsItsTime() {
        // Not a first open and rate 100, so the splash ad is allowed.
        prefs().saveBoolean("pref_key_is_first_open_app", false);
        AdRulesTest.ShadowRemoteConfig.fullScreen = AdRulesTest.config("'splash_show_ad_rate':100");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        long created = SystemClock.uptimeMillis();
        TestSupport.idle();
        // Idling must open Main in under 1.5 s of looper time.
        assertTrue(SystemClock.uptimeMillis() - created < 1500);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(prefs().getLong("pref_key_splash_ad_show_time", 0) > 0);
        // After 5 s more, no pending splash callback starts a second screen.
        TestSupport.advance(5000);
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void exitAdTimeIsRecordedOnlyWhenAllowedAndLoaded() throws Exception {
        // On first open the exit ad is refused, so back finishes and no time is stored.
        MainActivity firstOpen = startMain();
        firstOpen.onBackPressed();
        assertTrue(firstOpen.isFinishing());
        assertEquals(0, prefs().getLong("pref_key_exit_ad_show_time", 0));

        // The flag is saved before freshProcess, and the next MainActivity must still read it.
        prefs().saveBoolean("pref_key_is_first_open_app", false);
        TestSupport.freshProcess();
        // With an empty request array the ad never loads, so back records no time even though
        // showing is allowed.
        AdRulesTest.ShadowRemoteConfig.interstitial = "[]"; // nothing to load
        startMain().onBackPressed();
        assertEquals(0, prefs().getLong("pref_key_exit_ad_show_time", 0));

        // An empty string falls back to the built-in interstitial requests (see AdRulesTest),
        // which load, so back stores a show time.
        AdRulesTest.ShadowRemoteConfig.interstitial = "";
        TestSupport.freshProcess();
        startMain().onBackPressed();
        assertTrue(prefs().getLong("pref_key_exit_ad_show_time", 0) > 0);
    }

    private MainActivity startMain() {
        return TestSupport.start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private PrefsManager prefs() {
        return PrefsManager.getInstance(app);
    }

    /** A swatch averages its band's pixels. */
    private static void assertNear(int expected, View view) {
        // Reads the swatch's solid background colour; a background that is not a ColorDrawable
        // fails the cast.
        int actual = ((ColorDrawable) view.getBackground()).getColor();
        int distance = 0;
        // Sums the blue, green and red differences (shifts 0, 8 and 16) and ignores alpha. For
        // example, 0xFF102030 against 0xFF122A30 gives 0 + 10 + 2 = 12, under the limit of 40.
        for (int shift = 0; shift < 24; shift += 8) {
            distance += Math.abs((expected >> shift & 255) - (actual >> shift & 255));
        }
        // On failure the message shows both colours in hex.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), distance < 40);
    }
}
