/*
 * Partner of BadgesService: on creation and on the memory-pressure callbacks, it starts
 * BadgesService when DeviceUtils.isProcessRunning reports no process named by the package plus
 * ":servicebadges". BadgesService does the same for this class, so either one can start the other
 * again.
 */
package com.syvirel.lyricalvideomaker.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.syvirel.lyricalvideomaker.materialdownload.DeviceUtils;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

/**
 * 后台长期运行任务保活服务进程
 */
public class BadgesServiceProt extends Service {

    private final String TAG = "BadgesServiceProt";
    /**
     * BadgesProtBinder declares no methods, so a bound client gets nothing to call.
     */
    private final IBinder binder = new BadgesProtBinder();

    public BadgesServiceProt() {
    }

    @Override
    public void onCreate() {
        DebugLog.logInfo(TAG, "BadgesServiceProt onCreate begin~");
        startBadgesService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.logInfo(TAG, "BadgesServiceProt onBind begin~");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.logInfo(TAG, "BadgesServiceProt onUnbind begin~");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logInfo(TAG, "BadgesServiceProt onStartCommand begin~");
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public synchronized void onDestroy() {
        // Only logs; it neither starts BadgesService nor cancels anything.
        DebugLog.logInfo(TAG, "BadgesServiceProt onDestroy begin~");
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        startBadgesService();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        startBadgesService();
    }

    /**
     * A false result from DeviceUtils.isProcessRunning starts BadgesService through the base
     * context; a true result only logs.
     */
    private void startBadgesService() {
        //判断android后台保活服务进程是否已经开启
        boolean res = DeviceUtils.isProcessRunning(this, getPackageName() + ":servicebadges");
        if (!res) {
            Intent intent = new Intent(getBaseContext(), BadgesService.class);
            getBaseContext().startService(intent);
            DebugLog.logInfo(TAG, "BadgesServiceProt BadgesService is starting...");
        } else {
            DebugLog.logInfo(TAG, "BadgesServiceProt BadgesService has started");
        }
    }

    public class BadgesProtBinder extends Binder { // 写个类继承Binder

    }
}
