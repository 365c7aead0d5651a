/*
 * Application subclass whose startup only runs the platform's default onCreate.
 */
package melvilor.relaxandsleep.whitenoise;

import android.app.Application;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
