/*
 * Inspects the install referrer. In the lite edition, a referrer beginning with a fixed source
 * marker unlocks pro by calling unlockPro with 0, and the intent is then always forwarded to the
 * analytics campaign receiver.
 */
package com.syvirel.lyricalvideomaker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

/**
 * 安装广播
 */
public class VideoTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logInfo("GAV3", "[xxw]com.android.vending.INSTALL_REFERRER");
        if (VideoEditorApplication.isLiteEdition()) {
            String referrer = intent.getStringExtra("referrer");
            // Both the plain form and the percent-encoded form (%3D for '=', %26 for '&') are
            // accepted. A missing referrer extra skips the unlock.
            if (referrer != null
                    && (
                    referrer.startsWith("utm_source=lite&")
                            || referrer.startsWith("utm_source%3Dlite%26"))
            ) {
                DebugLog.logInfo("cxs", "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER");
                VideoEditorApplication videoEditorApp =
                        (VideoEditorApplication) context.getApplicationContext();
                videoEditorApp.unlockPro(0);
            }
        }
        // Forwarding sits outside the lite check, so campaign tracking sees every referrer
        // broadcast, including ones that unlocked pro.
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(context, intent);
    }
}
