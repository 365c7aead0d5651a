/*
 * Decides whether the launch ad and the exit ad may be shown. The last show times and the
 * first-open flag are kept in memory and mirrored to PrefsManager. getInstance builds one shared
 * object and reads the stored values only at that moment; later calls reuse the object and ignore
 * their context. The setters update the field and its preference together, so the two stay equal.
 */
package melvilor.relaxandsleep.whitenoise.ads;

import android.content.Context;

import melvilor.relaxandsleep.whitenoise.config.FullScreenAdConfig;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

public class AdShowPolicy {

  /**
   * Epoch milliseconds of the last recorded show, 0 until set, so the first interval check after
   * first open passes.
   */
  private long splashAdShowTime = 0;
  private long exitAdShowTime = 0;
  private boolean firstOpen = true;
  private static AdShowPolicy instance;

  public AdShowPolicy() {
  }

  public static AdShowPolicy getInstance(Context context) {
    if (instance == null) {
      instance = new AdShowPolicy();
      instance.loadPreferences(context);
    }

    return instance;
  }

  private void loadPreferences(Context context) {
    splashAdShowTime = PrefsManager.getInstance(context).getLong("pref_key_splash_ad_show_time", 0L);
    exitAdShowTime = PrefsManager.getInstance(context).getLong("pref_key_exit_ad_show_time", 0L);
    firstOpen = PrefsManager.getInstance(context).getBoolean("pref_key_is_first_open_app", true);
  }

  /**
   * Three gates in order: first open, then elapsed time, then a random draw. For example, an
   * interval of 10 becomes 600000 ms. With chance 30, cur in 0–99 passes only for 0–29, so about
   * three draws in ten show. A chance of 0 never shows, and 100 or more always shows once the time
   * gate allows.
   */
  public boolean canShowSplashAd(Context context) {

    /** 首次启动不显示启动广告 */
    if (firstOpen) {
      DebugLog.log("first open no ad");
      return false;
    }

    /** 当前时间 */
    long currentTimeMs = System.currentTimeMillis();
    /** 下次启动广告出现的间隔时间 */
    long interval = FullScreenAdConfig.getInstance(context).getSplashShowAdInterval() * 60 * 1000;
    /** 如果未超过启动广告的间隔时间，不显示广告 */
    if (currentTimeMs - splashAdShowTime < interval) {
      DebugLog.log("10min no ad " + FullScreenAdConfig.getInstance(context).getSplashShowAdInterval());
      return false;
    }
    /** 获取广告开关对应的概率 */
    int chance = FullScreenAdConfig.getInstance(context).getSplashShowAdRate();
    /** 在0-100中随机生成一个数 */
    int cur = (int) (Math.random() * 100);
    DebugLog.log("random = " + cur + "  chance = " + chance);
    /** 如果生成的数不小于广告开关对应的概率，不显示广告 */
    if (cur >= chance) {
      DebugLog.log("chance no ad " + " cur=" + (currentTimeMs % 100) + " chance=" + chance);
      return false;
    }

    DebugLog.log("show splash ad");
    return true;
  }

  /**
   * Uses the same first-open gate as the splash check, but the interval is multiplied by
   * 60*60*1000, so 8 gives 28800000 ms. There is no random draw here.
   */
  public boolean canShowExitAd(Context context) {
    if (firstOpen) {
      return false;
    }
    // A configured value of exactly 999999 returns false before the interval arithmetic runs.
    if (FullScreenAdConfig.getInstance(context).getExitAppShowAdInterval() == 999999) {
      return false;
    }
    /** 当前时间 */
    long currentTimeMs = System.currentTimeMillis();
    /** 获取两个出口广告之间的最小间隔时间*/
    long interval = FullScreenAdConfig.getInstance(context).getExitAppShowAdInterval() * 60 * 60 * 1000;
    /** 如果未超过出口广告的间隔时间，不显示广告 */
    if (currentTimeMs - exitAdShowTime < interval) {
      DebugLog.log("8h no ad " + FullScreenAdConfig.getInstance(context).getExitAppShowAdInterval());
      return false;
    }
    DebugLog.log("show exit ad");
    return true;
  }

  /**
   * The stored value is compared with System.currentTimeMillis() in the checks, so it must be
   * epoch milliseconds.
   */
  public void setSplashAdShowTime(Context context, long time) {
    splashAdShowTime = time;
    PrefsManager.getInstance(context).saveLong("pref_key_splash_ad_show_time", splashAdShowTime);
  }

  public void setExitAdShowTime(Context context, long time) {
    exitAdShowTime = time;
    PrefsManager.getInstance(context).saveLong("pref_key_exit_ad_show_time", exitAdShowTime);
  }

  /**
   * Until this is called with false, both checks return false.
   */
  public void setFirstOpen(Context context, boolean firstOpen) {
    this.firstOpen = firstOpen;
    PrefsManager.getInstance(context).saveBoolean("pref_key_is_first_open_app", this.firstOpen);
  }
}
