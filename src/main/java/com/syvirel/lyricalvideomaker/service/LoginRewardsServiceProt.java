package com.syvirel.lyricalvideomaker.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.syvirel.lyricalvideomaker.materialdownload.DeviceUtils;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

/**
 * Watchdog companion for LoginRewardsService. It checks on creation and on every system memory
 * callback, and starts that service whenever the ":servicerewards" process is not found.
 */
public class LoginRewardsServiceProt extends Service {
    private final String TAG = "LoginRewardsServiceProt";

    public LoginRewardsServiceProt() {
    }

    /*
     * Initializes the service binder
     */
    private final IBinder binder = new LoginRewardsBinder();

    /**
     * Has no methods. Binding only gives clients a connection, which keeps this service alive
     * while they stay bound.
     */
    public class LoginRewardsBinder extends Binder {

    }

    // Lifecycle: When Android starts the service, it calls this method
    @Override
    public void onCreate() {
        DebugLog.logInfo(TAG, "LoginRewardsServiceProt onCreate begin~");
        this.ensureRewardsServiceRunning();
    }

    // Lifecycle: After it starts, it allows a client to bind to the service
    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.logInfo(TAG, "LoginRewardsServiceProt onBind begin~");
        return binder;
    }

    // Lifecycle: After it starts, it allows to unbind to the service
    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.logInfo(TAG, "LoginRewardsServiceProt onUnbind begin~");
        return super.onUnbind(intent);
    }

    // Lifecycle: Called each time a client starts the service
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logInfo(TAG, "LoginRewardsServiceProt onStartCommand begin~");
        // If killed, the system recreates the service once resources are available.
        return Service.START_STICKY;
    }

    // Lifecycle: When the service is done and about to be terminated
    @Override
    public synchronized void onDestroy() {
        DebugLog.logInfo(TAG, "LoginRewardsServiceProt onDestroy begin~");
    }

    /**
     * Called on API 14+ when the system asks the process to trim memory.
     * Makes sure the rewards service is still running.
     */
    @Override
    @TargetApi(14)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Memory pressure is when the other process is most likely to have been killed, so each
        // memory callback checks it again.
        this.ensureRewardsServiceRunning();
    }

    /**
     * Called when the system is running low on memory.
     * Makes sure the rewards service is still running.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.ensureRewardsServiceRunning();
    }

    /**
     * Starts LoginRewardsService if its process is not running
     */
    private void ensureRewardsServiceRunning() {
        // CHECK IF SERVICE IS RUNNING
        String packageName = getPackageName() + ":servicerewards";
        // The check is by process name, so it only holds while LoginRewardsService is declared in
        // the ":servicerewards" process. A start sent to an already running service only delivers
        // another onStartCommand.
        boolean isRunning = DeviceUtils.isProcessRunning(this, packageName) ;
        if ( ! isRunning) {
            // NEED TO START SERVICE

            // INITIALIZE THE INTENT
            Context context = this.getBaseContext();
            Intent intent = new Intent(context, LoginRewardsService.class);

            // START THE SERVICE
            context.startService(intent);

            DebugLog.logInfo(TAG, "LoginRewardsServiceProt LoginRewardsService is starting...");

        } else {
            // LOG THAT IT HAS STARTED
            DebugLog.logInfo(TAG, "LoginRewardsServiceProt LoginRewardsService has started");
        }
    }
}
