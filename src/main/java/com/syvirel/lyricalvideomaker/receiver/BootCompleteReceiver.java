/*
 * On a broadcast, restarts the badge service if it is not running, then schedules badge work
 * through BadgeTaskManager. All of this is gated on one device manufacturer and one package name,
 * so other devices and builds ignore the broadcast. The two scheduling steps are independent. A
 * device with no stored first interval gets handleFirstRun, and one without a successful badge
 * request gets scheduleRepeat. A single broadcast can therefore trigger both, one, or neither.
 */
package com.syvirel.lyricalvideomaker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.BadgeTaskManager;
import com.syvirel.lyricalvideomaker.service.BadgesService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.obsavel.videoeditor.activity.Tools;

public class BootCompleteReceiver extends BroadcastReceiver {

    private final String tag = "BootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The manufacturer match ignores case, but the package name comparison is exact.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung") &&
                VideoEditorApplication.packageName.equals("com.obsavel.videoeditorlite")) {
            DebugLog.logInfo("cxs", "BGS_RECEIVE_SYS_BROADCAST");
            DebugLog.logInfo(tag, tag + " Action:" + intent.getAction() + "----" + BadgesService.class.getName());
            // The service is looked up by its class name, so startService is called only when this
            // check reports it is absent.
            boolean badgeServiceIsRunning = VideoEditorApplication.isServiceRunning(context, BadgesService.class.getName());
            if (!badgeServiceIsRunning) {
                context.startService(new Intent(context, BadgesService.class));
                DebugLog.logInfo("cxs", "BGS_RESTART_BADGE_SERVICE");
                DebugLog.logInfo(tag, tag + " starting！");
            } else {
                DebugLog.logInfo("cxs", "BGS_NOT_RESTART_BADGE_SERVICE");
                DebugLog.logInfo(tag, tag + " has started！");
            }
            if (UserInfoPreferences.getAppIconFirstBadgeIntervalTime(context) == 0) {
                // The toast appears only in debuggable builds, while the log line below is written
                // either way.
                if (Tools.isDebuggable(context)) {
                    ResourceToastHelper.showWithGravity("------广播获取第一次间隔------", 3000);
                }
                DebugLog.logInfo(tag, "=====广播获取第一次间隔=====");
                BadgeTaskManager badgeTaskManager = new BadgeTaskManager();
                badgeTaskManager.handleFirstRun(context, intent);
            }
            if (!UserInfoPreferences.isAppIconBadgeRequestSuccess(context)) {
                if (Tools.isDebuggable(context)) {
                    ResourceToastHelper.showWithGravity("------广播获取重复时间间隔------", 3000);
                }
                DebugLog.logInfo(tag, "=====广播获取重复时间间隔=====");
                BadgeTaskManager badgeTaskManager = new BadgeTaskManager();
                badgeTaskManager.scheduleRepeat(context, intent);
            }
        }
    }

}
