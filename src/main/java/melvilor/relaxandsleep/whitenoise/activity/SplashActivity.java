/*
 * Displays a full-screen animated splash, starts the sound service, and then moves to the main
 * screen either when a splash ad is shown or after a delay. initServicesAndAds runs first in
 * onCreate. It chooses the delay and, when the ad policy allows, preloads an ad with a callback
 * that opens the main screen and records the show time. A Handler then posts a delayed step that
 * opens the main screen only if adShown is still false. onDestroy cancels that step and releases
 * the ad manager.
 */
package melvilor.relaxandsleep.whitenoise.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import melvilor.relaxandsleep.whitenoise.MainActivity;
import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.ads.AdCallback;
import melvilor.relaxandsleep.whitenoise.ads.AdShowPolicy;
import melvilor.relaxandsleep.whitenoise.ads.manager.BannerAdManager;
import melvilor.relaxandsleep.whitenoise.analytics.AnalyticsEvents;
import melvilor.relaxandsleep.whitenoise.base.BindSoundServiceActivity;
import melvilor.relaxandsleep.whitenoise.config.FullScreenAdConfig;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;

/**
 * Show a splash image and decide whether to show an ad.
 */
public class SplashActivity extends BindSoundServiceActivity {

    private AdCallback adListener;

    private Handler handler;
    private Runnable delayedRunnable;
    /**
     * Wait before the fallback navigation: the configured splash show time when a splash ad may be
     * shown, otherwise 1500 ms.
     */
    private int delayMillis;
    /**
     * Read by the delayed step to avoid opening the main screen a second time once the ad callback
     * has already done so.
     */
    private boolean adShown = false;

    @Override
    protected void onServiceBound() {
        // The binder seeds only an idle service with no sounds loaded. A service that already
        // holds sounds keeps its current state.
        soundService.setDefaultCustomSound(SoundManager.getInstance(this).getCustomSounds(this));
    }

    private void initServicesAndAds(){
        SoundManager.getInstance(getContext());
        AdShowPolicy.getInstance(this);
        FullScreenAdConfig.getInstance(this);

        delayMillis = FullScreenAdConfig.getInstance(this).getSplashShowTime();
        startService(new Intent(this, SoundService.class));

        if (AdShowPolicy.getInstance(this).canShowSplashAd(this)) {
            BannerAdManager.getInstance().preloadAd(this);
            adListener = new AdCallback() {
                @Override
                public void onAdShown() {
                   Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();

                    // adShown follows whether the banner manager reports a loaded ad, which
                    // decides whether the pending delayed step will still navigate.
                    adShown = BannerAdManager.getInstance().isLoaded();
                    AdShowPolicy.getInstance(SplashActivity.this)
                            .setSplashAdShowTime(SplashActivity.this, System.currentTimeMillis());
                    AnalyticsEvents.logEvent(getContext(), "广告", "showSplashAd");
                }

                @Override
                public void onAdClosed() {
                }
            };
            BannerAdManager.getInstance().setListener(adListener);
        } else {
            delayMillis = 1500;
        }
    }

    private void setupSplashAnimation(){
        View splashAnim = this.findViewById(R.id.splash_bg_layout);
        Animation splashAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_anim);
        splashAnim.setAnimation(splashAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initServicesAndAds();

        // Window features must be requested before setContentView, which is why this block comes
        // before the layout is set below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_splash);

        setupSplashAnimation();

        // Go on to the main screen after the delay unless an ad took over
        handler = new Handler();
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                // The Handler was created on the main thread, so this already runs there;
                // runOnUiThread then executes the inner block at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!adShown) {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        };

        handler.postDelayed(delayedRunnable, delayMillis);
    }

    @Override
    protected String getScreenName() {
        return "SplashActivity";
    }

    @Override protected void onDestroy() {
        adListener = null;

        // remove any callbacks
        handler.removeCallbacks(delayedRunnable);
        // The pending delayed step was removed just above, so it cannot start MainActivity after
        // this screen is gone; the ad manager is then given this activity to release.
        BannerAdManager.getInstance().release(this);

        super.onDestroy();
    }
}
