/*
 * Lazy singleton holding one AdView. pause and destroy pass straight to it and do nothing while
 * none is held.
 */
package com.syvirel.lyricalvideomaker.ads;

import com.google.android.gms.ads.AdView;

public class BannerAdManager {
    private static BannerAdManager instance = null;
    private AdView adView;
    private boolean enabled = true;
    private boolean paused = false;

    /**
     * Created on first call. Every later call returns that same object.
     */
    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }

        return instance;
    }

    public void pause() {
        if (this.adView != null) {
            this.adView.pause();
        }

    }

    public void destroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }

    }
}
