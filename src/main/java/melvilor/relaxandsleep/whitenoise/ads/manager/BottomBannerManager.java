/*
 * Keeps one preloaded bottom banner view in a shared manager and moves it into whatever container
 * showAd receives. preloadAd starts a load only when no view is held and none is in progress. The
 * load callback stores the view and tells the AdReadyListener last passed to showAd, so a caller
 * that got false can call showAd again on that signal.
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

public class BottomBannerManager {

  private static BottomBannerManager instance;
  private View adView;
  private AdReadyListener listener;
  private boolean loading = false;

  public static synchronized BottomBannerManager getInstance() {
    if (instance == null) {
      instance = new BottomBannerManager();
    }

    return instance;
  }

  /**
   * 预加载广告
   * @param activity
   */
  public void preloadAd(final Activity activity) {
    // The request list is built even when the guard below returns early.
    d adRequestList = AdRequestFactory.loadBottomBannerAds(activity, new d());
    /* 已经载入了广告或正在载入广告时不能重复载入 */
    if (adView != null || loading) {
      return;
    }

    if (adRequestList == null) {
      DebugLog.log("adRequestList == null");
      return;
    }

    DebugLog.log("preLoadAd");

    loading = true;
    /* 为广告请求附加监听器 */
    adRequestList.a(new com.zjsoft.baseadlib.a.b.a_2() {
      @Override
      public void a(Context context, View view) {
        // loading is cleared on success and on failure, so after a failed load the next preloadAd
        // or showAd can try again.
        loading = false;
        adView = view;
        if (listener != null) {
          listener.onAdReady();
        }
      }

      @Override
      public void c(Context context) {

      }

      @Override
      public void a(Context context, b_2 error) {
        loading = false;
      }
    });

    new com.zjsoft.baseadlib.a.a.a_2(activity, adRequestList);
  }

  public interface AdReadyListener {
    void onAdReady();
  }

  public boolean showAd(Activity activity, ViewGroup container, AdReadyListener listener) {
    boolean has = false;
    // The listener is stored before the null check, so it is kept even when this returns false.
    this.listener = listener;
    if (activity == null) {
      return false;
    }
    if (adView == null) {
      preloadAd(activity);
    } else {
      has = true;
      container.removeAllViews();
      /* 清空广告视图原来所在的父布局 */
      ViewGroup parent = (ViewGroup) adView.getParent();
      if (parent != null) {
        // Removes every child of the old parent, not only adView; Android requires a view to be
        // detached before addView accepts it.
        parent.removeAllViews();
      }

      container.addView(adView);
    }

    return has;
  }

  public void release() {
    adView = null;
    listener = null;
    // Nulling instance makes the next getInstance create a new manager with no view, so the next
    // showAd loads again.
    instance = null;
  }
}
