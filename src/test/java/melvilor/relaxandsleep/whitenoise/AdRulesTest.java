/*
 * Robolectric tests of the ad rules, driven by a shadow that replaces two static methods of the ad
 * library's config class with settable strings. Each test writes JSON into those strings and then
 * reads the outcome through AdShowPolicy, FullScreenAdConfig, AdRequestBuilder or
 * AdRequestFactory. Small helpers build the config text and the request lists, and flatten lists
 * into comparable strings. tearDown restores the full-screen defaults, and AdsTest calls the same
 * reset, because a parse keeps any key its input lacks.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import com.zjsoft.baseadlib.a.c_2;
import com.zjsoft.baseadlib.a.d;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import melvilor.relaxandsleep.whitenoise.ads.AdShowPolicy;
import melvilor.relaxandsleep.whitenoise.ads.request.AdRequestBuilder;
import melvilor.relaxandsleep.whitenoise.ads.request.AdRequestFactory;
import melvilor.relaxandsleep.whitenoise.config.FullScreenAdConfig;

/** The ad rules: splash/exit ad policy, full-screen ad config, request order from config. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdRulesTest.ShadowRemoteConfig.class, instrumentedPackages = {"com.zjsoft"})
public class AdRulesTest {

    /** The ad library's remote config. */
    @Implements(com.zjsoft.baseadlib.b.a_2.class)
    public static class ShadowRemoteConfig {
        /**
         * Returned by the shadowed l. Tests put full_screen_ad_config JSON here before
         * FullScreenAdConfig parses it. Being static, it persists across tests until resetAdConfig
         * blanks it.
         */
        static String fullScreen = "";
        /**
         * Returned by the shadowed m. AdRequestFactory.loadInterstitialAds builds its request
         * order from this text, so setting it changes what loads.
         */
        static String interstitial = "";

        @Implementation
        public static String l(Context c) {
            return fullScreen;
        }

        @Implementation
        public static String m(Context c) {
            return interstitial;
        }
    }

    // Three request types from the ad library, used only as opaque strings that tag requests and
    // appear in the compared results.
    private static final String B = com.zjsoft.admob.a_2.b;
    private static final String N = com.zjsoft.admob.a_2.c;
    private static final String I = com.zjsoft.admob.a_2.d;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AdRequestBuilder builder = new AdRequestBuilder();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @After
    public void tearDown() {
        resetAdConfig();
    }

    /** No remote config, built-in full-screen defaults. */
    static void resetAdConfig() {
        // Every key is given explicitly because a parse leaves keys missing from its input at
        // their earlier values (see the second test). This restores all four, for example putting
        // the splash interval back to 10 after a test set 20.
        ShadowRemoteConfig.fullScreen = config("'splash_show_time':4000,'splash_show_ad_rate':50,"
                + "'splash_show_ad_interval':10,'exit_app_show_ad_interval':8");
        // A null context works here because the shadow never reads its Context argument.
        FullScreenAdConfig.parseConfig(null);
        // Blanked after parsing so that later reads find no remote config at all.
        ShadowRemoteConfig.fullScreen = "";
        ShadowRemoteConfig.interstitial = "";
    }

    @Test
    public void firstOpenShowsNoAdAndIntervalsBlockUntilPassedAndAllNinesTurnsExitAdOff() {
        // With rate 100 the splash check passes once first open and the interval allow it.
        ShadowRemoteConfig.fullScreen = config("'splash_show_ad_rate':100");
        AdShowPolicy policy = AdShowPolicy.getInstance(app);
        // First open blocks both ads, even at rate 100.
        assertFalse(policy.canShowSplashAd(app));
        assertFalse(policy.canShowExitAd(app));

        policy.setFirstOpen(app, false);
        long now = System.currentTimeMillis();
        // The splash interval of 10 counts in minutes, so 10 × 60 000 = 600 000 ms. A show 599 s
        // ago still blocks the ad, and one 601 s ago allows it.
        policy.setSplashAdShowTime(app, now - 600_000 + 1000);
        assertFalse(policy.canShowSplashAd(app));
        policy.setSplashAdShowTime(app, now - 600_000 - 1000);
        assertTrue(policy.canShowSplashAd(app));
        // The exit interval of 8 counts in hours, 8 × 3 600 000 ms, tested one second on either
        // side.
        policy.setExitAdShowTime(app, now - 8 * 3600_000 + 1000);
        assertFalse(policy.canShowExitAd(app));
        policy.setExitAdShowTime(app, now - 8 * 3600_000 - 1000);
        assertTrue(policy.canShowExitAd(app));

        // 999999 hours is about 3.6 × 10^12 ms, which is longer than the time since the epoch, so
        // even a show time of 0 keeps the exit ad blocked.
        ShadowRemoteConfig.fullScreen = config("'exit_app_show_ad_interval':999999");
        // A new config string takes effect only when it is parsed, hence the explicit call.
        FullScreenAdConfig.parseConfig(app);
        policy.setExitAdShowTime(app, 0);
        assertFalse(policy.canShowExitAd(app));
    }

    @Test
    public void configOverridesOnlyItsKeysAndBadValueKeepsTheKeysReadBeforeIt() {
        ShadowRemoteConfig.fullScreen = config("'splash_show_ad_interval':20");
        FullScreenAdConfig config = FullScreenAdConfig.getInstance(app);
        // Only the interval comes from this config; the other three keep their defaults.
        assertEquals("4000 50 20 8", values(config));

        ShadowRemoteConfig.fullScreen = config("'splash_show_time':3000,"
                + "'splash_show_ad_rate':'often','splash_show_ad_interval':30,'exit_app_show_ad_interval':2");
        FullScreenAdConfig.parseConfig(app);
        // Parsing stops at the non-numeric rate. splash_show_time 3000 was read before it and is
        // applied, while rate, interval 30 and exit 2 are dropped, giving 3000 50 20 8.
        assertEquals("3000 50 20 8", values(config));
    }

    @Test
    public void requestsAreOrderedByConfigCodesAndMatchedOnTypeAndPlacement() {
        // The three parsers share one shape, taking config text and a built request list and
        // returning an ordered list, so a single loop covers them.
        List<BiFunction<String, d, d>> parsers = Arrays.asList(builder::parseInterstitialAds,
                builder::parseNativeAds, builder::parseNativeFallbackAds);
        String[] types = {B, N, I};
        // Each config entry is a code, '-', then a placement. For the first parser, 'a-n-r'
        // selects type B with placement r.
        String[] codes = {"a-n", "a-n", "a-i"};
        for (int i = 0; i < 3; i++) {
            String t = types[i];
            // 'a-x-h' has an unknown code, so the config effectively names placement r and then h
            // of type t.
            String config = "['" + codes[i] + "-r','a-x-h','" + codes[i] + "-h']";
            // The built list holds a request of the next type plus t's h and r requests. The
            // result follows config order, r before h, and drops the other type's request.
            assertEquals(t + "r " + t + "h",
                    parse(parsers.get(i), config, types[(i + 1) % 3], "h", t, "h", t, "r"));
            // A config entry with no matching built request, r here, is skipped.
            assertEquals(t + "h", parse(parsers.get(i), config, t, "h"));
            // An empty string, null and unterminated JSON all fall back to the built list in its
            // own order.
            for (String bad : new String[]{"", null, "['" + codes[i] + "-r'"}) {
                assertEquals(t + "h " + t + "r", parse(parsers.get(i), bad, t, "h", t, "r"));
            }
            // A valid but empty array yields no requests at all, unlike the fallbacks above.
            assertEquals("", parse(parsers.get(i), "[]", t, "h", t, "r"));
        }

        ShadowRemoteConfig.interstitial = "['a-i-r','a-i-h']";
        // loadInterstitialAds builds its requests from the shadowed interstitial string, in that
        // order.
        assertEquals(I + "r " + I + "h", describe(AdRequestFactory.loadInterstitialAds(app, new d())));

        d requests = list(N, "h", B, "", B, "r", B, "h");
        // An exact type and placement match picks index 3 over index 2.
        assertSame(requests.get(3), builder.findAdRequest(B, "h", requests));
        // A null placement matches the request whose placement is empty, at index 1.
        assertSame(requests.get(1), builder.findAdRequest(B, null, requests));
        // N's only request has placement h, so an empty placement finds nothing.
        assertNull(builder.findAdRequest(N, "", requests));
    }

    static String config(String keys) {
        // Wraps the keys in single-quoted JSON under full_screen_ad_config. For example,
        // 'splash_show_ad_rate':100 becomes {'full_screen_ad_config':{'splash_show_ad_rate':100}}.
        return "{'full_screen_ad_config':{" + keys + "}}";
    }

    private static String values(FullScreenAdConfig c) {
        return c.getSplashShowTime() + " " + c.getSplashShowAdRate() + " "
                + c.getSplashShowAdInterval() + " " + c.getExitAppShowAdInterval();
    }

    private static String parse(BiFunction<String, d, d> parser, String config, String... built) {
        return describe(parser.apply(config, list(built)));
    }

    private static d list(String... typeAndPlacement) {
        d requests = new d();
        // Arguments come in type and placement pairs; an odd count indexes past the end of the
        // array.
        for (int i = 0; i < typeAndPlacement.length; i += 2) {
            requests.add(new c_2(typeAndPlacement[i], typeAndPlacement[i + 1],
                    new com.zjsoft.baseadlib.a.a_2("unit")));
        }
        return requests;
    }

    private static String describe(d requests) {
        StringBuilder text = new StringBuilder();
        // Each request becomes a() followed by c() with no separator, and requests are separated
        // by single spaces. This matches expected strings such as B + "r".
        for (c_2 request : requests) {
            text.append(' ').append(request.a()).append(request.c());
        }
        // trim drops the leading space, and an empty list gives an empty string.
        return text.toString().trim();
    }
}
