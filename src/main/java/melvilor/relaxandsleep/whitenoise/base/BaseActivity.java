package melvilor.relaxandsleep.whitenoise.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import melvilor.relaxandsleep.whitenoise.util.LocaleHelper;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/**
 * Base of every screen: applies the stored app language before the screen is created, and names
 * the screen for logs and analytics.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, so everything inflated from here on uses the language
        // picked on the debug language screen (index 0, English, when none was picked).
        LocaleHelper.setLanguage(this,
                PrefsManager.getInstance(this).getInt("pref_key_app_lan_index", 0));
        super.onCreate(savedInstanceState);
    }

    public Context getContext() {
        return this;
    }

    /**
     * Lets the content set by setContentView run under a translucent status bar, for screens whose
     * background image fills the whole window.
     */
    protected void setupContentView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The screen's name in logs and analytics events.
     */
    protected abstract String getScreenName();
}
