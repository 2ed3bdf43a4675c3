/*
 * Hands out the native ad unit id held in AdUnitIds.nativeAdUnit; the context argument plays no
 * part in the result.
 */
package com.syvirel.lyricalvideomaker.util;

import android.content.Context;

import com.syvirel.lyricalvideomaker.ads.AdUnitIds;

/** Parameters the ad pages of the app are started with. */
public class AdParams {

    /** The ad unit of the native ad the export screen's ad page shows. */
    public static String getAdUnitId(Context context) {
        return AdUnitIds.nativeAdUnit;
    }
}
