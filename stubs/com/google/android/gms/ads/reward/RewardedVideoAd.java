// Stand-in for Google Mobile Ads' RewardedVideoAd: never loaded (no ad network here), so show() has nothing to show.
package com.google.android.gms.ads.reward;

public final class RewardedVideoAd {

    /**
     * Always false; the real ad reports true once loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
