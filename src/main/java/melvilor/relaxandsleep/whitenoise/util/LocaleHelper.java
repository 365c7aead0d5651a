package melvilor.relaxandsleep.whitenoise.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * The app languages of the debug language screen. The chosen index is stored under
 * "pref_key_app_lan_index" and BaseActivity applies it to every screen it creates.
 */
public class LocaleHelper {

    /**
     * Each name in its own language, parallel to LOCALES.
     */
    public static String[] languageNames = {
            "English",
            "Deutsch",
            "Español",
            "Français",
            "日本語",
            "中文"
    };

    private static final Locale[] LOCALES = {
            Locale.ENGLISH,
            Locale.GERMAN,
            new Locale("es"),
            Locale.FRENCH,
            Locale.JAPANESE,
            Locale.CHINESE
    };

    private static final String PREF_KEY_LANGUAGE_INDEX = "pref_key_app_lan_index";

    private LocaleHelper() {
    }

    /**
     * Stores index and applies its locale to the default locale and to context's resources. An
     * index outside the list falls back to 0, English.
     */
    public static void setLanguage(Context context, int index) {
        if (index < 0 || index >= LOCALES.length) {
            index = 0;
        }
        PrefsManager.getInstance(context).saveInt(PREF_KEY_LANGUAGE_INDEX, index);

        Locale locale = LOCALES[index];
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        DebugLog.log("setLanguage " + locale);
    }
}
