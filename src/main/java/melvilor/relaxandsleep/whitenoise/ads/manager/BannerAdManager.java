/*
 * Loads one full-screen ad through a shared manager. preloadAd builds the request order from
 * AdRequestFactory.loadInterstitialAds, attaches a callback and hands both to a new loader. The
 * callback forwards to the current AdCallback and, when b(Context) fires, calls onAdClosed and
 * then release, so the next preloadAd starts fresh.
 */
package melvilor.relaxandsleep.whitenoise.ads.manager;

import android.app.Activity;
import android.content.Context;

import com.zjsoft.baseadlib.a.d;

import melvilor.relaxandsleep.whitenoise.ads.AdCallback;
import melvilor.relaxandsleep.whitenoise.ads.request.AdRequestFactory;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;

public class BannerAdManager {

  private static BannerAdManager instance;
  private com.zjsoft.baseadlib.a.a.b loader;
  private AdCallback listener;

  public static synchronized BannerAdManager getInstance() {
    if (instance == null) {
      instance = new BannerAdManager();
    }

    return instance;
  }

  public void setListener(AdCallback listener) {
    this.listener = listener;
  }

  public void preloadAd(final Activity activity) {
    DebugLog.log("preLoadAd");
    d adRequestList =
        AdRequestFactory.loadInterstitialAds(activity, new d());
    // Skips when no list came back or an existing loader's b() returns true; otherwise any old
    // loader is dropped first.
    if (adRequestList != null && (loader == null || !loader.b())) {
      // release also nulls listener, so setListener must be called after preloadAd for the
      // callbacks below to reach it.
      release(activity);
      DebugLog.log("adRequestList = " + adRequestList.size());
      adRequestList.a(new com.zjsoft.baseadlib.a.b.b() {
        @Override
        public void a(Context context, com.zjsoft.baseadlib.a.b_2 error) {
          DebugLog.log("onAdLoadFailed = " + error);
        }

        @Override
        public void a(Context context) {
          if (listener != null) {
            listener.onAdShown();
          }
          DebugLog.log("onAdLoad");
        }

        @Override
        public void c(Context context) {

        }

        @Override
        public void b(Context context) {
          if (listener != null) {
            listener.onAdClosed();
          }
          release(activity);
        }
      });
      loader = new com.zjsoft.baseadlib.a.a.b(activity, adRequestList);
    }
  }

  public boolean isLoaded() {
    // Returns false when no loader exists, for example before preloadAd or after release.
    return loader != null ? loader.a() : false;
  }

  public void release(Activity activity) {
    if (loader != null) {
      loader.a(activity);
      loader = null;
    }
    listener = null;
  }

}
