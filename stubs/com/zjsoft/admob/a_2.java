// Stand-in for an outside ad library that is not served: the ad type names the app files its
// requests under. The values only need to tell the three types apart.
package com.zjsoft.admob;

public class a_2 {

    public static final String b = "banner";
    public static final String c = "native";
    public static final String d = "interstitial";
}
