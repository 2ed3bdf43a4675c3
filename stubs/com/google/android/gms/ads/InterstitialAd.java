// Stand-in for Google Mobile Ads' InterstitialAd: never loaded (no ad network here), so show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdLoads.failLater(adListener);
    }

    /**
     * Always false; the real ad reports true once loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
