/*
 * Keeps one app-wide interstitial ad, all in static state, and moves it through load, show, close
 * and reload. loadAds starts a load or asks for a show. The AdListener callbacks update loadState
 * and adOpened and reload after a close. A show may wait behind a two-second progress dialog that
 * a Handler ends. A no-fill failure on the high unit rebuilds the ad on the default unit and
 * retries.
 */
package com.syvirel.lyricalvideomaker.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.slideshow.activity.MainActivity;

public class InterstitialAdManager {
    /**
     * Set only by showProgressDialog. The handler dismisses it before showing the ad.
     */
    private static ProgressDialog progressDialog;
    private static boolean adEnabled = true;
    private static InterstitialAd interstitialAd = null;
    private static InterstitialAdManager instance = null;
    /**
     * Used for the dialog, the preferences and the default-unit rebuild. updateContext can replace
     * it.
     */
    private static Context context;
    private static boolean adOpened = false;
    /**
     * 1 means show the ad once it has loaded; reloadAd sets it back to 0, so an ad loaded in the
     * background is only kept.
     */
    private static int loadMode = 0;
    /**
     * 0 idle, 1 load in progress, 2 loaded. While it is 1, loadAds starts nothing new.
     */
    private static int loadState = 0;
    /**
     * The wait thread only posts here, so the dismiss and the show run on the handler's thread,
     * not the sleeping one. Nothing happens if the dialog is gone or hidden.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Log.e("ADMOB", "Admob handleMessage test try catch");

            try {
                if (InterstitialAdManager.progressDialog != null && InterstitialAdManager.progressDialog.isShowing()) {
                    InterstitialAdManager.progressDialog.dismiss();
                    InterstitialAdManager.displayInterstitial();
                    Log.e("ADMOB", "Admob handleMessage displayInterstitial");
                }
            } catch (Exception e) {
                Log.e("ADMOB", "Exception " + e);
            }

        }
    };
    private static SharedPreferences prefs = null;

    public static InterstitialAdManager getInstance(Context appContext) {
        if (instance == null) {
            instance = new InterstitialAdManager(appContext);
        }

        return instance;
    }

    /**
     * Builds the ad with the high unit. createAd skips this if an ad already exists.
     */
    public InterstitialAdManager(Context appContext) {
        createAd(appContext, false);
    }

    public static void updateContext(Context newContext) {
        Log.e("ADMOB", "Admob updateContext");
        context = newContext;
    }

    /**
     * With useDefaultId false, an ad is built only when none exists. With true, a new ad on the
     * default unit always replaces the current one, with a new listener.
     */
    public static void createAd(Context adContext, boolean useDefaultId) {
        if (interstitialAd == null || useDefaultId) {
            Log.e("ADMOB", "Admob new InterstitialAd()");
            interstitialAd = new InterstitialAd(adContext);
            if (!useDefaultId) {
                Log.e("ADMOB", "Admob new InterstitialAd() load High Ad");
                interstitialAd.setAdUnitId(AdUnitIds.highInterstitialAdUnit);
            } else {
                Log.e("ADMOB", "Admob new InterstitialAd() load default Ad");
                interstitialAd.setAdUnitId(AdUnitIds.defaultInterstitialAdUnit);
            }

            context = adContext;
            AdListener listener = new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("ADMOB", "Admob onAdLoaded!:loadMode:" + InterstitialAdManager.loadMode);
                    Log.e("ADMOB", "Admob onAdLoaded!:isInAdActivity:" + MainActivity.activityVisible);
                    Log.e("ADMOB", "Admob onAdLoaded!:needLoadInterstitialAd:" + MainActivity.initialAdFlag);
                    if (InterstitialAdManager.interstitialAd != null && InterstitialAdManager.interstitialAd.getAdUnitId() == AdUnitIds.highInterstitialAdUnit) {
                    }

                    if (InterstitialAdManager.loadMode == 1) {
                        // When a show was asked for but MainActivity is not visible, the show is
                        // dropped and a fresh load starts with loadMode back at 0.
                        if (!MainActivity.activityVisible) {
                            Log.e("ADMOB", "skip this ad display!");
                            InterstitialAdManager.setAdOpened(false);
                            InterstitialAdManager.setLoadState(0);
                            InterstitialAdManager.reloadAd();
                            Log.e("ADMOB", "onAdLoaded set needLoadInterstitialAd false");
                            MainActivity.initialAdFlag = false;
                        } else {
                            InterstitialAdManager.showProgressDialog();
                            MainActivity.adInitialized = false;
                        }
                    }

                    InterstitialAdManager.setLoadState(2);
                }

                // A closed ad cannot be shown again, so state is cleared and the next ad is
                // fetched at once.
                public void onAdClosed() {
                    Log.e("ADMOB", "onAdClosed");
                    super.onAdClosed();
                    InterstitialAdManager.setAdOpened(false);
                    InterstitialAdManager.setLoadState(0);
                    InterstitialAdManager.reloadAd();
                }

                public void onAdFailedToLoad(int errorCode) {
                    Log.e("ADMOB", "Admob onAdFailedToLoad:" + errorCode);
                    Log.e("ADMOB", "Admob ERROR_CODE_INTERNAL_ERROR is 0");
                    Log.e("ADMOB", "Admob ERROR_CODE_INVALID_REQUEST is 1");
                    Log.e("ADMOB", "Admob ERROR_CODE_NETWORK_ERROR is 2");
                    Log.e("ADMOB", "Admob ERROR_CODE_NO_FILL is 3");
                    super.onAdFailedToLoad(errorCode);
                    InterstitialAdManager.setAdOpened(false);
                    InterstitialAdManager.setLoadState(0);
                    // Error code 3 (no fill) on a unit other than the default moves to the default
                    // unit. Once on the default unit, failures just leave the state idle.
                    if (errorCode == 3 && !AdUnitIds.defaultInterstitialAdUnit.equals(InterstitialAdManager.interstitialAd.getAdUnitId())) {
                        Log.e("ADMOB", "Admob onAdFailedToLoad: Bingo! Switch to default ID");
                        InterstitialAdManager.createAd(InterstitialAdManager.context, true);
                        // Keeps loadMode, so a pending show request still applies to the retried
                        // ad.
                        InterstitialAdManager.reloadAdWithoutReset();
                    }

                }

                public void onAdOpened() {
                    super.onAdOpened();
                    InterstitialAdManager.setAdOpened(true);
                }

                // adEnabled goes false here and back to true in displayInterstitial.
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    InterstitialAdManager.adEnabled = false;
                }
            };
            interstitialAd.setAdListener(listener);
            Log.e("ADMOB", "Admob new InterstitialAd() setAdListener");
        }

    }

    /**
     * Starts a new load with state 1. loadMode is cleared, so the loaded ad waits for the next
     * loadAds(1).
     */
    private static void reloadAd() {
        Log.e("ADMOB", "reLoad Ad");
        AdRequest request = (new AdRequest.Builder()).addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        setLoadState(1);
        interstitialAd.loadAd(request);
        Log.e("ADMOB", "try to load admob again");
        loadMode = 0;
    }

    private static void reloadAdWithoutReset() {
        Log.e("ADMOB", "reLoad Ad");
        AdRequest request = (new AdRequest.Builder()).addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        setLoadState(1);
        interstitialAd.loadAd(request);
        Log.e("ADMOB", "try to load admob again");
    }

    private static void setAdOpened(boolean opened) {
        adOpened = opened;
    }

    /**
     * Does nothing while an ad is open. Mode 1 asks for a show. Any other mode only loads.
     */
    public void loadAds(int mode) {
        Log.e("ADMOB", "loadAds：" + adOpened);
        if (!adOpened) {
            setLoadMode(mode);
            if (loadState == 1) {
                return;
            }

            // A loaded ad in mode 1 shows at once, or after the two-second dialog when
            // MainActivity.adInitialized is set; that flag is then cleared so the dialog appears
            // once.
            if (isAdLoaded()) {
                if (mode == 1) {
                    if (MainActivity.adInitialized) {
                        showProgressDialog();
                        MainActivity.adInitialized = false;
                    } else {
                        displayInterstitial();
                    }
                }
            } else {
                // With no loaded ad, a load starts. If loadMode is 1, onAdLoaded then shows it
                // through the dialog path.
                AdRequest request = (new AdRequest.Builder()).addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("32F995FBE35508C11B7F5DF4A0F010B0").addTestDevice("0435CE93DE35CA05C2A03369E01858F3").addTestDevice("C3C4018433C38479DF6562908DB9A97E").build();
                setLoadState(1);
                interstitialAd.loadAd(request);
                Log.e("ADMOB", "interstitial.loadAd start");
            }
        }

    }

    /**
     * Shows a spinner dialog (style 0) that cannot be cancelled. A worker thread sleeps 2000 ms
     * and then messages the handler, which dismisses it and shows the ad.
     */
    private static void showProgressDialog() {
        Log.e("ADMOB", "do this ad display!");
        progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.please_wait), true, false);
        Log.e("ADMOB", "showing dialog");
        progressDialog.setProgressStyle(0);
        progressDialog.setCancelable(false);
        Thread waitThread = new Thread() {
            public void run() {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                InterstitialAdManager.handler.sendEmptyMessage(0);
            }
        };
        waitThread.start();
    }

    /**
     * The current time is written to last_displayads_time on every call, even when no ad shows.
     * The gap since the last value is only logged.
     */
    private static void displayInterstitial() {
        Log.e("ADMOB", "displayInterstitial admob");
        prefs = context.getSharedPreferences("last_displayads_time", Context.MODE_PRIVATE);
        long lastDisplayTime = prefs.getLong("last_displayads_time", 0L);
        long currentTime = System.currentTimeMillis();
        Log.e("ADMOB", "last_displayads_time:" + lastDisplayTime);
        Log.e("ADMOB", "current_time:" + currentTime);
        Log.e("ADMOB", "duration:" + (currentTime - lastDisplayTime));
        Log.e("ADMOB", "displayInterstitial shouldDisplay is true!!!");
        prefs = context.getSharedPreferences("last_displayads_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_displayads_time", currentTime);
        editor.commit();
        Log.e("ADMOB", "save current_time:" + currentTime);
        // Shows only a loaded ad that is not already open. It then marks the ad open and clears
        // MainActivity.initialAdFlag.
        if (!adOpened && interstitialAd.isLoaded()) {
            Log.e("ADMOB", "show admob now!");
            interstitialAd.show();
            Log.e("ADMOB", "set needLoadInterstitialAd false");
            MainActivity.initialAdFlag = false;
            setAdOpened(true);
            adEnabled = true;
        }

    }

    private void setLoadMode(int mode) {
        loadMode = mode;
    }

    private static void setLoadState(int state) {
        loadState = state;
    }

    /**
     * False when no ad object exists yet.
     */
    public static boolean isAdLoaded() {
        return interstitialAd != null ? interstitialAd.isLoaded() : false;
    }
}
