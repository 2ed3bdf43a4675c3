/*
 * Keeps a repeating wake-up alarm that broadcasts to BusinessTimeTaskReceiver, and starts
 * LoginRewardsServiceProt when that service's process is not running. onCreate and onTrimMemory do
 * both, onLowMemory only starts the companion service, and onDestroy cancels the alarm. Scheduling
 * first cancels any alarm for the same PendingIntent, so repeated calls leave a single alarm.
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
import com.syvirel.lyricalvideomaker.receiver.BusinessTimeTaskReceiver;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.activity.Tools;

public class LoginRewardsService extends Service{

    private final String logTag = "LoginRewardsService";

    private final IBinder binder = new LocalBinder();

    /**
     * Has no accessor, so binding gives clients no reference to the service.
     */
    public class LocalBinder extends Binder {
        public LocalBinder() {
        }
    }

    @Override
    public void onCreate() {
        DebugLog.logInfo(logTag,"LoginRewardsService onCreate begin~");
        startProtectService();

        scheduleLoginChecks();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        DebugLog.logInfo(logTag,"LoginRewardsService onStart begin~");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.logInfo(logTag,"LoginRewardsService onBind begin~");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.logInfo(logTag,"LoginRewardsService onUnbind begin~");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logInfo(logTag,"LoginRewardsService onStartCommand begin~");
        return START_STICKY;
    }
    @Override
    synchronized public void onDestroy() {
        DebugLog.logError(logTag,"LoginRewardsService onDestroy begin~");
        // An intent to the same receiver with request code 0 matches the PendingIntent used in
        // scheduleLoginChecks, so this cancel removes that alarm.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, new Intent(this, BusinessTimeTaskReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        startProtectService();
        scheduleLoginChecks();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        startProtectService();
    }

    // Starts the protecting service process unless it is already running
    private void startProtectService(){
        // The companion is found by process name: the package name followed by
        // :servicerewardsprot.
        boolean isProtServiceStart = DeviceUtils.isProcessRunning(this,
                this.getPackageName() + ":servicerewardsprot");
        if(!isProtServiceStart){
            Intent protService = new Intent(getBaseContext(), LoginRewardsServiceProt.class);
            getBaseContext().startService(protService);
            DebugLog.logInfo(logTag,"LoginRewardsService " +
                    "LoginRewardsServiceProt is starting...");
        }else{
            DebugLog.logInfo(logTag,"LoginRewardsService " +
                    "LoginRewardsServiceProt has started");
        }
    }


    public void scheduleLoginChecks(){
        // No alarm is set when the file-scan notification setting is 2 and the close-push
        // preference is true; in every other case the alarm is rescheduled.
        if(VideoEditorPrefs.getFileScanNotificationOpen(this) == 2
                && VideoEditorPrefs.getContinuousLoginRewardsClosePush(this, false)){
            DebugLog.logInfo(logTag,"========2========:");
        }else{
            Intent intent = new Intent(this, BusinessTimeTaskReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

            // 选择的定时时间
            long selectTime = System.currentTimeMillis();
            AlarmManager am;
            try {
                am = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Cancelling first replaces an earlier alarm instead of adding a second one.
                am.cancel(sender);
                // Repeats every 2 minutes (120000 ms), or every minute in a debuggable build, with
                // the first alarm due at the current time.
                int iLoopTime = 2 * 60 * 1000;
                if(Tools.isDebuggable(this)){
                    iLoopTime = 1 * 60 * 1000;
                }
                am.setRepeating(AlarmManager.RTC_WAKEUP, selectTime,
                        iLoopTime, sender);
                DebugLog.logInfo(logTag, "LoginRewardsService setLoginRewardsChecking "
                        + "selectTime:" + selectTime
                        + " systemTime:" + selectTime);
            } catch (Exception e) {
                // Failures from the alarm service are only logged, leaving no alarm set.
                DebugLog.logWarn(logTag, "================e:" + e);
                e.printStackTrace();
            }
        }
    }

}
