/*
 * Handles its broadcast by writing a single log entry and nothing else: no state changes and no
 * work is scheduled.
 */
package com.syvirel.lyricalvideomaker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvirel.lyricalvideomaker.tool.DebugLog;

public class LocalPushDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logInfo("cxs", "NEWPUSH_LOCAL_MSG_IGNORE");
    }
}
