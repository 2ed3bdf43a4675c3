/*
 * Runs the file scan from FileScanReceiver at most once per calendar day, and only when a
 * broadcast arrives at or after 20:00 local time. Any exception from the scan is printed and
 * swallowed.
 */
package com.syvirel.lyricalvideomaker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.TimeUtil;

import java.util.Calendar;

public class BusinessTimeTaskReceiver extends BroadcastReceiver {

    private final String tag = "BusinessTimeTaskReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        DebugLog.logInfo(tag, "LoginRewardsReceiver Action:" + intent.getAction() + " | hours:" + hours);
        String dateStr = TimeUtil.formatCurrentTime("yyyy-MM-dd");
        // HOUR_OF_DAY runs 0 to 23, so a broadcast at 21:15 proceeds and one at 19:59 does
        // nothing.
        if (hours >= 20) {
            try {
                String timetaskFileScanCurExecDate = VideoEditorPrefs.getTimetaskFileScanCurExecDate(context, "");
                if (!timetaskFileScanCurExecDate.equals(dateStr)) {
                    // The date is saved before the scan runs. A later broadcast the same evening
                    // finds today's date and is skipped, even if the scan threw.
                    VideoEditorPrefs.setTimetaskFileScanCurExecDate(context, dateStr);
                    FileScanReceiver fileScanReceiver = new FileScanReceiver();
                    fileScanReceiver.onReceive2(context, intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
