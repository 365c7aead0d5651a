/*
 * Preloads one sound-card native view in a shared manager and places it into a container on
 * showAd. preloadAd starts a load only when no view is held and none is running. A loaded non-null
 * view is kept and reported to the ReadyListener set by setListener. showAd reuses that view, so
 * one load serves repeated calls until release.
 */
package melvilor.relaxandsleep.whitenoise.ads.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zjsoft.baseadlib.a.b_2;
import com.zjsoft.baseadlib.a.d;

import melvilor.relaxandsleep.whitenoise.ads.request.AdRequestFactory;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;

public class SoundCardAdManager {

  private static SoundCardAdManager instance;

  private View adView;
  private boolean loading = false;
  private ReadyListener listener;

  public static synchronized SoundCardAdManager getInstance() {
    if (instance == null) {
      instance = new SoundCardAdManager();
    }

    return instance;
  }

  public void preloadAd(final Activity activity) {
    d adRequestList = AdRequestFactory.loadSoundCardAds(activity, new d());
    // Blocks a second concurrent load; the request list above is built even when this returns.
    if (adView != null || loading) {
      return;
    }

    if (adRequestList == null) {
      DebugLog.log("adRequestList == null");
      return;
    }
    DebugLog.log("preLoadAd");
    loading = true;
    adRequestList.a(new com.zjsoft.baseadlib.a.b.d() {
      @Override
      public void c(Context context) {

      }

      @Override
      public void a(Context context, b_2 error) {
        DebugLog.log("onAdLoadFailed " + error);
        // Clearing loading on failure lets the next preloadAd or showAd try again.
        loading = false;
      }

      @Override
      public void a(Context context, View view) {
        DebugLog.log("onAdLoad");
        if (view != null) {
          adView = view;
          loading = false;
          if (listener != null) {
            listener.onAdReady();
          }
        }
      }
    });
    new com.zjsoft.baseadlib.a.a.c(activity, adRequestList);
  }

  public void setListener(ReadyListener listener) {
    this.listener = listener;
  }

  public interface ReadyListener {
    void onAdReady();
  }

  public boolean showAd(Activity activity, ViewGroup container) {
    boolean has = false;
    if (activity == null) {
      DebugLog.log("showAd false");
      return false;
    }

    if (adView == null) {
      // With no view yet, this starts a load and returns false; call showAd again after onAdReady.
      preloadAd(activity);
    } else {
      has = true;
      DebugLog.log("showAd");

      container.removeAllViews();
      ViewGroup parent = (ViewGroup) adView.getParent();
      if (parent != null) {
        // Only adView leaves its old parent, since addView needs it detached; other children of
        // that parent stay.
        parent.removeView(adView);
      }
      container.addView(adView);
    }

    return has;
  }

  public void release() {
    adView = null;
    // Nulling instance makes the next getInstance return a new, empty manager.
    instance = null;
    listener = null;
  }
}
