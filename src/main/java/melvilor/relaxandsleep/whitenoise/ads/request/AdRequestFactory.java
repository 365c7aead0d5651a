/*
 * Builds the ordered request lists for each ad slot. Each public load method appends an "h"
 * request and then an "r" request for two unit id keys to adRequestList. Native and banner
 * requests are tagged with a layout id. The list then goes to a shared AdRequestBuilder for
 * reordering. That builder is created lazily on first use and kept in a static field.
 */
package melvilor.relaxandsleep.whitenoise.ads.request;

import android.content.Context;
import android.text.TextUtils;

import com.zjsoft.baseadlib.a.c_2;
import com.zjsoft.baseadlib.a.d;

import melvilor.relaxandsleep.whitenoise.R;

public class AdRequestFactory {

  private static AdRequestBuilder builder;
  /**
   * No code here assigns these, so each keeps "[]" and the add methods take the branch that reads
   * config through the builder's load methods.
   */
  private static String interstitialConfig = "[]", bannerConfig = "[]", nativeConfig = "[]";

  private static AdRequestBuilder getBuilder() {
    if (builder == null) {
      builder = new AdRequestBuilder();
    }

    return builder;
  }

  /**
   * 初始化插页广告的广告列表。列表中添加的顺序具有一定的规则，排在靠前位置的广告将相对优先显示。
   * @param adRequestList 广告列表
   * @return 返回已经创建好的广告列表。
   */
  public static d loadInterstitialAds(Context context, d adRequestList) {
    return addInterstitialRequests(context, adRequestList, "ADMOB_INTERSTITIAL_UNIT_ID_H", "ADMOB_INTERSTITIAL_UNIT_ID_R", "");
  }

  public static d loadSoundCardAds(Context context, d adRequestList) {

    return addNativeRequests(context, adRequestList, "ADMOB_SOUND_CARD_UNIT_ID_H", "ADMOB_SOUND_CARD_UNIT_ID_R", "", "", R.layout.layout_ad_sound_card);
  }

  public static d loadFunnyCardAds(Context context, d adRequestList) {
    return addNativeRequests(context, adRequestList, "ADMOB_FUNNY_CARD_UNIT_ID_H", "ADMOB_FUNNY_CARD_UNIT_ID_R", "", "", R.layout.layout_ad_funny_native_card);
  }

  public static d loadBottomBannerAds(Context context, d adRequestList) {
    return addBannerRequests(context, adRequestList, "ADMOB_BOTTOM_BANNER_UNIT_ID_H", "ADMOB_BOTTOM_BANNER_UNIT_ID_R", R.layout.layout_ad_native_bottom_banner);
  }

  /**
   * 为广告列表添加广告请求，并将列表按照配置中获得的顺序进行解析
   */
  private static d addBannerRequests(Context context, d adRequestList,
                                                      String bannerAdH, String bannerAdR,
                                                      int layoutId) {
    /* 创建广告请求对象 */
    com.zjsoft.baseadlib.a.a_2 adRequest = new com.zjsoft.baseadlib.a.a_2(bannerAdH);
    // The layout id is stored on each of the two requests through b().putInt under "layout_id".
    adRequest.b().putInt("layout_id", layoutId);
    /* 将广告请求添加到请求列表中 */
    adRequestList.add(new c_2(
        com.zjsoft.admob.a_2.b,
        "h", adRequest));

    adRequest = new com.zjsoft.baseadlib.a.a_2(bannerAdR);
    adRequest.b().putInt("layout_id", layoutId);
    adRequestList.add(new c_2(
        com.zjsoft.admob.a_2.b,
        "r", adRequest));

    /* 如果配置中获取到信息则调用builder中的解析现有广告的方法，没有获得则解析新广告配置。*/
    if (!TextUtils.isEmpty(bannerConfig) && !bannerConfig.equals("[]")) {
      return getBuilder().parseInterstitialAds(bannerConfig, adRequestList);
    } else {
      return getBuilder().loadInterstitialAds(context, adRequestList);
    }
  }

  private static d addNativeRequests(Context context, d adRequestList,
                                                      String nativeAdH, String nativeAdR,
                                                      String nativeHomeH, String nativeHomeR,
                                                      int layoutId) {
    com.zjsoft.baseadlib.a.a_2 adRequest = new com.zjsoft.baseadlib.a.a_2(nativeAdH);
    // A layoutId of 0 leaves "layout_id" unset on both requests.
    if (layoutId != 0) {
      adRequest.b().putInt("layout_id", layoutId);
    }
    // The builder takes the first match, so any entries already in adRequestList with the same
    // type and placement win over the ones appended here.
    adRequestList.add(new c_2(
        com.zjsoft.admob.a_2.c,
        "h", adRequest));

    adRequest = new com.zjsoft.baseadlib.a.a_2(nativeAdR);
    if (layoutId != 0) {
      adRequest.b().putInt("layout_id", layoutId);
    }
    adRequestList.add(new c_2(
        com.zjsoft.admob.a_2.c,
        "r", adRequest));

    // Native requests use type a_2.c, which parseNativeAds and loadNativeAds look up.
    if (!TextUtils.isEmpty(nativeConfig) && !nativeConfig.equals("[]")) {
      return getBuilder().parseNativeAds(nativeConfig, adRequestList);
    } else {
      return getBuilder().loadNativeAds(context, adRequestList);
    }
  }

  /**
   * 为广告列表添加广告请求，并将列表按照配置中获得的顺序进行解析
   */
  private static d addInterstitialRequests(Context context, d adRequestList,
                                                         String interstitialAdH, String interstitialAdR,
                                                         String interstitialHomeH) {
    // Interstitial requests carry no layout id; their type a_2.d is what the "a-i-*" tokens in
    // parseNativeFallbackAds find.
    adRequestList.add(new c_2(
        com.zjsoft.admob.a_2.d,
        "h", new com.zjsoft.baseadlib.a.a_2(interstitialAdH)));

    adRequestList.add(new c_2(
        com.zjsoft.admob.a_2.d,
        "r", new com.zjsoft.baseadlib.a.a_2(interstitialAdR)));

    // With null or empty config, the list keeps the order built above, h before r. A config of
    // ["a-i-r"] would instead leave only the r request.
    if (!TextUtils.isEmpty(interstitialConfig) && !interstitialConfig.equals("[]")) {
      return getBuilder().parseNativeFallbackAds(interstitialConfig, adRequestList);
    } else {
      return getBuilder().loadNativeFallbackAds(context, adRequestList);
    }
  }
}
