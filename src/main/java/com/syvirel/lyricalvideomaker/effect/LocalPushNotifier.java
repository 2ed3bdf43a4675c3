/*
 * Posts or cancels one status-bar notification with a file-scan title and message and an optional
 * bitmap icon. The constructor gets the system NotificationManager and creates an inner
 * LocalPushBuilder, and showNotification passes each call to that builder, which reuses one
 * Notification object. Each show rebuilds the custom layout and sets a tap intent plus a delete
 * broadcast to LocalPushDeleteReceiver. It plays sound and lights only from 9:00 to 20:59, and
 * only when more than a second has passed since the last sounded show, then records the show time
 * in preferences.
 */
package com.syvirel.lyricalvideomaker.effect;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.receiver.LocalPushDeleteReceiver;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;

import java.util.Calendar;

/**
 * 显示文件扫描的本地推送通知
 */
public class LocalPushNotifier {

    private LocalPushBuilder notifier = null;
    private NotificationManager notificationManager;
    private int pushCount = 0;
    /**
     * Every show and cancel uses this same id, so each show replaces the previous notification.
     */
    private int notifyId = 1002;
    /**
     * Holds the time in milliseconds of the last show allowed sound. Because it starts at 0, the
     * first show within the allowed hours always qualifies.
     */
    private long lastNotifyTime = 0;//最后一次通知时间
    private Context context = null;

    public LocalPushNotifier(Context context) {
        this.context = context;
        pushCount++;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notifier == null) {
            notifier = new LocalPushBuilder(context);//构造一个新的通知
        }
    }

    /**
     * 显示以及更新通知内容
     *
     * @param notifyIntent    通知点击时需要启动的Activity
     */
    public void showNotification(Intent notifyIntent, boolean needCancel, Bitmap bitmap) {
        // When needCancel is true, the notification is removed and the intent and bitmap are
        // ignored.
        notifier.showPushNotification(notifyIntent, (notifyId), needCancel, bitmap);//显示通知
    }

    class LocalPushBuilder {
        private Notification notification;
        private Context context;
        private RemoteViews remoteViews;

        public LocalPushBuilder(Context context) {
            this.context = context;
            initNotification();
        }

        private void initNotification() {
            // Built once with the launcher icon; later shows change this same object.
            notification = new Notification();
            notification.icon = R.mipmap.ic_launcher;
        }

        public void showPushNotification(Intent intent, int id, boolean needCancel, Bitmap bitmap) {

            if (needCancel) {
                cancelNotification(id);
            } else {
                try {
                    long curruntMillisecond = System.currentTimeMillis();
                    boolean canPlay = true;
                    // A new RemoteViews is built on each show, so the text comes fresh from
                    // resources each time; a null bitmap falls back to the launcher icon.
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_file_scan_notify_view);
                    if (bitmap != null) {
                        remoteViews.setImageViewBitmap(R.id.iv_login_rewards_notify_icon, bitmap);
                    } else {
                        remoteViews.setImageViewResource(R.id.iv_login_rewards_notify_icon, notification.icon);
                    }
                    remoteViews.setTextViewText(R.id.tv_login_rewards_notify_title, context.getResources().getString(R.string.file_scan_notification_title));
                    remoteViews.setTextViewText(R.id.tv_login_rewards_tip, context.getResources().getString(R.string.file_scan_notification_content));

                    notification.contentView = remoteViews;
                    notification.tickerText = context.getResources().getString(R.string.file_scan_notification_title);


                    // Using the uptime as the request code gives each show its own PendingIntent
                    // rather than updating the previous one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context,
                            (int) SystemClock.uptimeMillis(),
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // The same Notification object is reused, so flags accumulate.
                    // Defaults are cleared on shows where sound and lights are not allowed.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.contentIntent = pendingIntent;

                    Intent deleteIntent = new Intent(context, LocalPushDeleteReceiver.class);
                    // Request code 0 and flags 0 make each show reuse the same delete
                    // PendingIntent.
                    PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, 0);
                    notification.deleteIntent = deletePendingIntent;

                    int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    // Example: a show at 14:00, more than 1000 ms after the last sounded one,
                    // plays sound and lights. A show at 22:00, or one only 500 ms later, is silent
                    // and leaves lastNotifyTime unchanged.
                    if (curHour >= 9 && curHour <= 20 && curruntMillisecond - lastNotifyTime > 1000) {
                        canPlay = true;
                        lastNotifyTime = curruntMillisecond;
                    } else {
                        canPlay = false;
                    }
                    if (canPlay) {
                        notification.defaults |= Notification.DEFAULT_SOUND;
                        notification.defaults |= Notification.DEFAULT_LIGHTS;//呼吸
                    } else {
                        notification.defaults = 0;
                    }
                    postNotification(id);
                    //统计（未点击的情况下）显示
                    DebugLog.logInfo("cxs", "NEWPUSH_LOCAL_MSG_SHOW");
                    // Stores the wall-clock time of the latest post.
                    VideoEditorPrefs.putLongPref(context, "new_local_push_msg_show_date", System.currentTimeMillis());
                } catch (Exception e) {
                    // Failures are printed and not passed on to the caller.
                    e.printStackTrace();
                }
            }
        }

        private void postNotification(int id) {
            notificationManager.notify(id, notification);
        }

        private void cancelNotification(int id) {
            notificationManager.cancel(id);
        }

    }
}
