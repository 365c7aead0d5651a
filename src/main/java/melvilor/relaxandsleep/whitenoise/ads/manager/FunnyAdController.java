/*
 * Shows one funny-ad page at a time in a given FrameLayout and reports each finish to a
 * FunnyAdListener. showFunnyAd builds the funnyad object with a provider. The provider supplies
 * the request list, the interval and two bubble effects. showFunnyAd then registers finish
 * callbacks and attaches the layout. The request list from loadRequests pushes each loaded view
 * back into funnyAd. Both the a() finish callback and release drop funnyAd, so a later showFunnyAd
 * can build a new one.
 */
package melvilor.relaxandsleep.whitenoise.ads.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.zjsoft.baseadlib.a.d;
import com.zjsoft.funnyad.effects.b_2;

import java.util.ArrayList;
import java.util.List;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.ads.request.AdRequestFactory;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;

public class FunnyAdController {

  private com.zjsoft.funnyad.a_2 funnyAd;
  /* 表示两次有趣广告页的显示之间的最小间隔 */
  private int intervalMillis = 60 * 1000;

  private FunnyAdListener listener;

  public FunnyAdController(FunnyAdListener listener) {
    this.listener = listener;
  }

  public interface FunnyAdListener {
    void onFunnyAdDone();
  }

  public void showFunnyAd(final Activity activity, FrameLayout adLayout) {
    // A second call while funnyAd is held, or a call with a null activity, does nothing.
    if (funnyAd != null || activity == null) {
      DebugLog.log("mFunnyAds != null");
      return;
    }

    funnyAd = new com.zjsoft.funnyad.a_2(activity, new com.zjsoft.funnyad.a_2.a_3() {
      /**
       * 获取广告请求列表
       *
       * @return 广告 request list
       */
      @Override
      public d a() {
        return loadRequests(activity);
      }

      @Override
      public d b() {
        // Only a() supplies a request list; b() gives none.
        return null;
      }

      /**
       * 两次全面广告显示的最小间隔
       *
       * @return 间隔多少毫秒
       */
      @Override
      public int c() {
        return intervalMillis;
      }

      /**
       * 获取动画
       *
       * @return 动画效果的列表
       */
      @Override
      public List<com.zjsoft.funnyad.effects.d> d() {
        List<com.zjsoft.funnyad.effects.d> effectList = new ArrayList<>();
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both effects share this Rect, the Paint and the bubbles object built from the three
        // drawables.
        Rect animRect = new Rect(0, 0, b_2.a(activity), b_2.b(activity));
        int[] resIds = new int[]{
            R.drawable.bubble_1,
            R.drawable.bubble_2,
            R.drawable.bubble_3
        };

        com.zjsoft.funnyad.effects.a_2 bubbles = new com.zjsoft.funnyad.effects.a_2(activity, resIds);
        com.zjsoft.funnyad.effects.d effect = new com.zjsoft.funnyad.effects.d(
            new com.zjsoft.funnyad.effects.a.c(activity, bubbles),
            animRect, bitmapPaint);
        effect.setRepeatCount(-1);
        effect.setRepeatMode(1);

        effectList.add(effect);

        effect = new com.zjsoft.funnyad.effects.d(
            new com.zjsoft.funnyad.effects.a.b(activity, bubbles),
            animRect, bitmapPaint);
        effect.setRepeatCount(-1);
        effect.setRepeatMode(1);
        effectList.add(effect);

        return effectList;
      }
    });

    // Both callbacks end in notifyListener, so onFunnyAdDone can fire from either. Only a() also
    // frees funnyAd with b(activity) and nulls it.
    funnyAd.a(new com.zjsoft.funnyad.a_2.c() {
      @Override
      public void a() {
        // funnyAd may already be null if release ran first.
        if (funnyAd != null) {
          funnyAd.b(activity);
          funnyAd = null;
        }
        notifyListener();
      }

      @Override
      public void b() {
        notifyListener();
      }
    });

    funnyAd.a(adLayout);
  }

  private void notifyListener() {
    if (listener != null) {
      listener.onFunnyAdDone();
    }
  }

  private d loadRequests(final Context context) {
    d adRequestList = new d();
    adRequestList = AdRequestFactory.loadFunnyCardAds(context, adRequestList);

    adRequestList.a(new com.zjsoft.baseadlib.a.b.d() {
      @Override
      public void a(Context context, View view) {
        // funnyAd may already be null after release or the a() callback, and then the loaded view
        // is dropped.
        if (funnyAd != null) {
          funnyAd.a(view);
        }
      }

      @Override
      public void c(Context context) {

      }

      @Override
      public void a(Context context, com.zjsoft.baseadlib.a.b_2 error) {

      }
    });

    return adRequestList;
  }

  public void release(Activity activity) {
    // Freeing here does not call notifyListener, unlike the a() finish path.
    if (funnyAd != null) {
      funnyAd.b(activity);
      funnyAd = null;
    }
  }


}
