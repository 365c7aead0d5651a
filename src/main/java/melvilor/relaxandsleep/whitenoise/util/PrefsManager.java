package melvilor.relaxandsleep.whitenoise.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings in one SharedPreferences file of the application context. The preferences
 * are fetched on each call; only the application context is kept.
 */
public class PrefsManager {

    private static final String PREFS_NAME = "white_noise_prefs";

    private static PrefsManager instance;

    private final Context context;

    private PrefsManager(Context context) {
        this.context = context;
    }

    public static synchronized PrefsManager getInstance(Context context) {
        if (instance == null) {
            // An activity passed in is never kept, so it cannot leak through the singleton.
            Context appContext = context.getApplicationContext();
            instance = new PrefsManager(appContext != null ? appContext : context);
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public void saveLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public void saveInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public void saveString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }
}
