/*
 * Answers the free-version checks: each method returns true exactly when
 * VideoEditorApplication.isProVersion() is false, so ads, the interstitial and the watermark
 * always switch together.
 */
package com.syvirel.lyricalvideomaker.util;

import android.content.Context;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;

/** What the free version shows that the pro version does not: ads and the watermark. */
public class ProVersion {

    public static boolean canShowAds(Context context) {
        return !VideoEditorApplication.isProVersion();
    }

    public static boolean canShowInterstitial(Context context) {
        return !VideoEditorApplication.isProVersion();
    }

    public static boolean isWatermarkEnabled(Context context) {
        return !VideoEditorApplication.isProVersion();
    }
}
