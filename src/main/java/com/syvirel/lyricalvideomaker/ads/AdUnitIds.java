/*
 * Static, mutable ad unit IDs shared by the ad managers. InterstitialAdManager picks the high or
 * the default interstitial unit from here when it builds its ad.
 */
package com.syvirel.lyricalvideomaker.ads;

public class AdUnitIds {
    public static int requestCode = 0;
    public static int requestId = 0;
    public static String appId = "YOUR_ADMOB_APP_ID";
    public static String interstitialAdUnit = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String interstitialAdUnitBackup = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String defaultInterstitialAdUnit = "YOUR_DEFAULT_INTERSTITIAL_AD_UNIT_ID";
    public static String highInterstitialAdUnit = "YOUR_HIGH_INTERSTITIAL_AD_UNIT_ID";
    public static String placeholderAdUnit = "??????";
    public static String nativeAdUnit = "YOUR_NATIVE_AD_UNIT_ID";

    public AdUnitIds() {
    }
}
