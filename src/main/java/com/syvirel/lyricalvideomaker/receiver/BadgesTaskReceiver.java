/*
 * Re-checks the app icon badge when this broadcast arrives, but only once a first badge interval
 * has been stored and an earlier badge request succeeded. Otherwise it does nothing.
 */
package com.syvirel.lyricalvideomaker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.effect.BadgeTaskManager;

public class BadgesTaskReceiver extends BroadcastReceiver {

    private final String tag = "BadgesTaskReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // BootCompleteReceiver treats a zero interval as first run, so no check is scheduled in
        // that state.
        if (UserInfoPreferences.getAppIconFirstBadgeIntervalTime(context) != 0) {
            if (UserInfoPreferences.isAppIconBadgeRequestSuccess(context)) {
                BadgeTaskManager badgeTaskManager = new BadgeTaskManager();
                badgeTaskManager.scheduleCheck(context, intent);
            }
        }
    }

}
