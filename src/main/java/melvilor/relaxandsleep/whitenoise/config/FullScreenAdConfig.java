/*
 * Holds four ad-timing settings in static fields with built-in defaults, and overwrites them from
 * the "full_screen_ad_config" object inside the JSON string returned by
 * com.zjsoft.baseadlib.b.a_2.l. getInstance creates the object and runs parseConfig only on its
 * first call, so later getInstance calls reuse the values without re-reading them, and a refresh
 * needs a direct parseConfig call. The getters are instance methods but read the shared static
 * fields, so every caller sees the values from the latest parse.
 */
package melvilor.relaxandsleep.whitenoise.config;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import melvilor.relaxandsleep.whitenoise.util.DebugLog;

public class FullScreenAdConfig {

    private static FullScreenAdConfig instance = null;
    private static int splashShowTime = 4000;
    private static int splashShowAdRate = 50;
    private static int splashShowAdInterval = 10;
    private static int exitAppShowAdInterval = 8;

    public static FullScreenAdConfig getInstance(Context context) {
        if (instance == null) {
            instance = new FullScreenAdConfig();
            parseConfig(context);
        }
        return instance;
    }

    /**
     * Each key is applied only when it is present, so a missing key keeps the current value. An
     * empty or null string leaves all four values as they are.
     */
    public static void parseConfig(Context context) {
        DebugLog.log("init");
        String data = com.zjsoft.baseadlib.b.a_2.l(context);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("full_screen_ad_config")) {
                    JSONObject config = jsonObject.getJSONObject("full_screen_ad_config");
                    if (config.has("splash_show_time")) {
                        splashShowTime = config.getInt("splash_show_time");
                        DebugLog.log("splashShowTime = " + config.getInt("splash_show_time"));
                    }
                    if (config.has("splash_show_ad_rate")) {
                        splashShowAdRate = config.getInt("splash_show_ad_rate");
                        DebugLog.log("splashShowAdRate = " + config.getInt("splash_show_ad_rate"));
                    }
                    if (config.has("splash_show_ad_interval")) {
                        splashShowAdInterval = config.getInt("splash_show_ad_interval");
                        DebugLog.log("splashShowAdInterval = " + config.getInt("splash_show_ad_interval"));
                    }
                    if (config.has("exit_app_show_ad_interval")) {
                        exitAppShowAdInterval = config.getInt("exit_app_show_ad_interval");
                        DebugLog.log("exitAppShowAdInterval = " + config.getInt("exit_app_show_ad_interval"));
                    }
                }
                DebugLog.log("ServerData.getExtendsData = " + jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.log("JSONException = " + e.toString() + " " + com.zjsoft.baseadlib.b.a_2.l(context));
            }
        }
    }


    public int getSplashShowTime() {
        return splashShowTime;
    }

    public int getSplashShowAdRate() {
        return splashShowAdRate;
    }

    public int getSplashShowAdInterval() {
        return splashShowAdInterval;
    }

    public int getExitAppShowAdInterval() {
        return exitAppShowAdInterval;
    }
}
