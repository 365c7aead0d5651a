/*
 * Reorders and filters a prepared request list using a JSON array of tokens read from config. Each
 * load method fetches its config string through a baseadlib getter and passes it to the matching
 * parse method. Each parse method maps two tokens to one request type, with a placement of "h" or
 * "r". It finds each request with findAdRequest and rebuilds adRequestList from the matches in
 * token order, mutating and returning the list it was given.
 */
package melvilor.relaxandsleep.whitenoise.ads.request;

import android.content.Context;
import android.text.TextUtils;

import com.zjsoft.baseadlib.a.c_2;
import com.zjsoft.baseadlib.a.d;

import java.util.ArrayList;

import org.json.JSONArray;

public class AdRequestBuilder {

  public d loadInterstitialAds(Context context, d adRequestList) {
    /* 从配置中获取要赋予的信息 */
    String config = com.zjsoft.baseadlib.b.a_2.n(context);
    /* 解析配置信息并对广告请求排序 */
    return parseInterstitialAds(config, adRequestList);
  }

  /**
   * 通过解析配置信息来获得广告请求的列表。
   * 配置信息的格式：JSON 数组，如 ["a-n-h","a-n-r"]
   * @return 广告请求的列表。
   */
  public d parseInterstitialAds(String config, d adRequestList) {
    // A null or empty config returns the list untouched; any other text is parsed.
    if (config != null && !config.equals("")) {
      try {
        JSONArray array = new JSONArray(config);
        ArrayList<c_2> tempList = new ArrayList<>();
        // Example: list [h, r] with config ["a-n-r","a-n-h","x"] gives [r, h]. "x" matches no
        // branch and is skipped. A repeated token adds the same request twice, because
        // findAdRequest returns the first match each time.
        for (int i = 0; i < array.length(); i++) {
          c_2 adRequest = null;
          String ad = array.getString(i);
          if (ad.equals("a-n-h")) {
            adRequest = findAdRequest(com.zjsoft.admob.a_2.b, "h", adRequestList);
          } else if (ad.equals("a-n-r")) {
            adRequest = findAdRequest(com.zjsoft.admob.a_2.b, "r", adRequestList);
          }

          if (adRequest != null) {
            tempList.add(adRequest);
          }
        }

        // Clearing only after the loop means a JSON error leaves the list as passed in, while a
        // valid "[]" empties it.
        adRequestList.clear();
        adRequestList.addAll(tempList);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return adRequestList;
  }

  /**
   * 为普通广告创建新的广告请求的列表，并给出广告请求的顺序
   */
  public d loadNativeAds(Context context, d adRequestList) {
    String config = com.zjsoft.baseadlib.b.a_2.o(context);
    return parseNativeAds(config, adRequestList);
  }

  /**
   * 为获得的广告赋予优先级。
   * 何为优先级？优先级是指，当获得多个广告时，显示广告列表中排在前面的广告。
   * @param config 通过配置获得的广告顺序
   */
  public d parseNativeAds(String config, d adRequestList) {
    if (config != null && !config.equals("")) {
      try {
        JSONArray array = new JSONArray(config);
        ArrayList<c_2> tempList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
          c_2 adRequest = null;
          String ad = array.getString(i);
          if (ad.equals("a-n-h")) {
            // Uses the same tokens as parseInterstitialAds but looks them up under type a_2.c, the
            // type addNativeRequests uses.
            adRequest = findAdRequest(com.zjsoft.admob.a_2.c, "h", adRequestList);
          } else if (ad.equals("a-n-r")) {
            adRequest = findAdRequest(com.zjsoft.admob.a_2.c, "r", adRequestList);
          }

          if (adRequest != null) {
            tempList.add(adRequest);
          }
        }

        adRequestList.clear();
        adRequestList.addAll(tempList);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return adRequestList;
  }

  public d loadNativeFallbackAds(Context context, d adRequestList) {
    String config = com.zjsoft.baseadlib.b.a_2.m(context);
    return parseNativeFallbackAds(config, adRequestList);
  }


  /**
   * 为获得的广告赋予优先级。
   * 何为优先级？优先级是指，当获得多个广告时，显示广告列表中排在前面的广告。
   * @param config 通过配置获得的广告顺序
   */
  public d parseNativeFallbackAds(String config, d adRequestList) {
    if (config != null && !config.equals("")) {
      try {
        JSONArray array = new JSONArray(config);
        ArrayList<c_2> tempList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
          c_2 adRequest = null;
          String ad = array.getString(i);
          // Only "a-i-h" and "a-i-r" are recognised here, matching the a_2.d requests from
          // addInterstitialRequests.
          if (ad.equals("a-i-h")) {
            adRequest = findAdRequest(com.zjsoft.admob.a_2.d, "h", adRequestList);
          } else if (ad.equals("a-i-r")) {
            adRequest = findAdRequest(com.zjsoft.admob.a_2.d, "r", adRequestList);
          }

          if (adRequest != null) {
            tempList.add(adRequest);
          }
        }

        adRequestList.clear();
        adRequestList.addAll(tempList);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return adRequestList;
  }

  /**
   * Returns the first request whose a() equals adType and whose c() matches adPlacement, with null
   * and empty treated alike. Empty matches empty; otherwise the two strings must be equal. Returns
   * null when nothing matches.
   */
  public c_2 findAdRequest(String adType, String adPlacement,
                                            d adRequestList) {
    c_2 adRequest = null;
    for (c_2 request : adRequestList) {
      if (request.a().equals(adType)) {
        if ((TextUtils.isEmpty(adPlacement) && TextUtils.isEmpty(request.c())) ||
            (!TextUtils.isEmpty(adPlacement) && !TextUtils.isEmpty(request.c()) && adPlacement.equals(request.c()))) {
          adRequest = request;
          break;
        }
      }
    }
    return adRequest;
  }
}
