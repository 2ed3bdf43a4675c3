/*
 * Keeps a repeating wake-up alarm that broadcasts to BadgesTaskReceiver, and works in a pair with
 * BadgesServiceProt so that each can start the other. onCreate and onTrimMemory both start the
 * partner service when its process is not reported running, and then reset the alarm. onLowMemory
 * only starts the partner. onDestroy cancels the alarm by rebuilding the same PendingIntent.
 */
package com.syvirel.lyricalvideomaker.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.syvirel.lyricalvideomaker.materialdownload.DeviceUtils;
import com.syvirel.lyricalvideomaker.receiver.BadgesTaskReceiver;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.obsavel.videoeditor.activity.Tools;

/**
 * 定时触发BadgesTaskReceiver的任务服务
 */
public class BadgesService extends Service {

    private final String TAG = "BadgesService";
    /**
     * BadgesBinder declares no methods, so a bound client gets nothing to call.
     */
    private final IBinder binder = new BadgesBinder();

    public BadgesService() {
    }

    @Override
    public void onCreate() {
        DebugLog.logInfo(TAG, "BadgesService onCreate begin~");
        startProtService();
        scheduleBadgesCheck();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        DebugLog.logInfo(TAG, "BadgesService onStart begin~");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.logInfo(TAG, "BadgesService onBind begin~");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.logInfo(TAG, "BadgesService onUnbind begin~");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logInfo(TAG, "BadgesService onStartCommand begin~");
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public synchronized void onDestroy() {
        DebugLog.logError(TAG, "BadgesService onDestroy begin~");
        Intent alarmIntent = new Intent(this, BadgesTaskReceiver.class);
        // Same intent and request code 0 as scheduleBadgesCheck, so this PendingIntent matches and
        // cancels that alarm.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        startProtService();
        scheduleBadgesCheck();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        startProtService();
    }

    /**
     * Starts BadgesServiceProt when DeviceUtils.isProcessRunning reports no process named by the
     * package plus ":servicebadgesprot".
     */
    private void startProtService() {
        //判断android后台保活服务进程是否已经开启
        boolean res = DeviceUtils.isProcessRunning(this, getPackageName() + ":servicebadgesprot");
        if (!res) {
            Intent intent = new Intent(getBaseContext(), BadgesServiceProt.class);
            getBaseContext().startService(intent);
            DebugLog.logInfo(TAG, "BadgesService BadgesServiceProt is starting...");
        } else {
            DebugLog.logInfo(TAG, "BadgesService BadgesServiceProt has started");
        }
    }

    public class BadgesBinder extends Binder { // 写个类继承Binder

    }

    /**
     * setBadgesChecking
     * 设置服务定时刷新
     */
    public void scheduleBadgesCheck() {
        Intent alarmIntent = new Intent(this, BadgesTaskReceiver.class);
        // 设置Alarm
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        long selectTime = System.currentTimeMillis();
        // 将第一次的启动时间设为当前时间
        long systemTime = selectTime;
        long startTime = selectTime;
        //每隔多少毫秒
        long intervalTime = Tools.isDebuggable(this) ? 30000 : 10 * 60 * 1000;//十分钟
        try {
            // 得到系统的Alarm服务
            AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
            // Cancelling first removes any alarm already set for this PendingIntent before the new
            // schedule is set.
            am.cancel(pi);
            // 使用setRepeating每隔一段时间执行一次Alarm执行的相应操作
            am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, intervalTime, pi);
            DebugLog.logInfo(TAG, "BadgesService setBadgesChecking selectTime:" + selectTime + " systemTime:" + systemTime);
        } catch (Exception e) {
            DebugLog.logWarn(TAG, "================e:" + e);
            e.printStackTrace();
        }
    }
}
