/*
 * Shows, updates and cancels one progress notification drawn from a custom RemoteViews layout. The
 * constructor fetches the NotificationManager and builds an inner ExportNotification whose tap
 * intent opens the Activity that created it. updateProgress passes work to showProgress only when
 * ThirdPartUtil.isNoThirdPartBundle() returns true. showProgress writes a LyricItem's title,
 * artist and duration into the layout and posts the notification, or cancels it once the work is
 * over. The tap intent is rebuilt whenever the item's category names a target other than the last
 * one used.
 */
package com.syvirel.lyricalvideomaker.effect;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.bean.LyricItem;
import com.syvirel.lyricalvideomaker.model.ThirdPartUtil;

public class BadgeNotifier{
    private NotificationManager notificationManager;
    private ExportNotification notifier = null;
    /**
     * Because this is a per-instance field, the constructor raises each new object's copy from 0
     * to 1, and that value is passed on as the notification ID.
     */
    private int instanceCount = 0;
    private Context context = null;

    public BadgeNotifier(Context context) {
        this.context = context;
        instanceCount++;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Builds the notification once per instance, so every later update edits the same
        // Notification and RemoteViews.
        if (notifier == null) {
            notifier = new ExportNotification(context);
        }
    }

    /**
     * 更新进度条
     *
     * @param lyricItem
     * @param isOvered
     */
    public void updateProgress(LyricItem lyricItem, boolean isOvered) {
        if(ThirdPartUtil.isNoThirdPartBundle()) {
            notifier.showProgress(lyricItem, instanceCount, isOvered);
        }
    }

    /**
     * 导出通知
     */
    class ExportNotification {
        private Context context;
        private Notification notification;// notify;
        private RemoteViews remoteViews;//notify view;
        private String targetClass;//target activity

        public ExportNotification(Context context) {
            this.context = context;
            buildNotification();
        }

        /**
         * 创建通知
         */
        private void buildNotification() {
            notification = new Notification();
            notification.icon = R.mipmap.ic_launcher;
            // The constructor's Context is cast to Activity here, so passing any other Context
            // type throws ClassCastException.
            String targetActivityName = ((Activity) context).getLocalClassName();
            PendingIntent mContentIntent = buildContentIntent(context, targetActivityName);
            notification.contentIntent = mContentIntent;
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_export_video_notify_view);
            // The notification object must exist before buildContentIntent runs, because that
            // method writes to notification.flags.
            notification.contentView = remoteViews;
        }

        /**
         * 通知触发目标
         *
         * @param context
         * @param targetActivityName
         * @return
         */
        public PendingIntent buildContentIntent(Context context, String targetActivityName) {
            // Records the last target name so showProgress can tell whether an item's category
            // needs a new intent.
            targetClass = targetActivityName;
            Intent appIntent = new Intent();
            // Names that do not contain the com.obsavel.videoeditor prefix are treated as
            // relative and get that prefix added before building the component.
            if (targetActivityName.contains("com.obsavel.videoeditor")) {
                appIntent.setComponent(new ComponentName(context.getPackageName(), targetActivityName));
            } else {
                // A relative name such as "ui.MainActivity" becomes
                // "com.obsavel.videoeditor.ui.MainActivity" inside the app's own package.
                appIntent.setComponent(new ComponentName(context.getPackageName(), "com.obsavel.videoeditor" + "." + targetActivityName));
            }
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // FLAG_AUTO_CANCEL dismisses the notification when the user taps it.
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            // The request code changes with uptime, so successive calls usually create separate
            // PendingIntents instead of reusing an earlier one.
            PendingIntent mContentIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            return mContentIntent;
        }

        public void showProgress(LyricItem lyricItem, int notifyID, boolean isOvered) {
            // The cancel check comes before the null check, so a finished state still cancels even
            // when lyricItem is null.
            if (isOvered == true) {
                // cancel notification
                cancelNotification(notifyID);
                return;
            }

            if (lyricItem == null) {
                return;
            }
            // set data
            remoteViews.setTextViewText(R.id.tv_export_video_notify_name, lyricItem.title);
            remoteViews.setTextViewText(R.id.tv_export_video_notify_speed, lyricItem.artist);
            // duration is treated as a percentage from 0 to 100. For example, 42 shows "42%" and
            // fills the bar to 42 of a 100 maximum.
            remoteViews.setTextViewText(R.id.tv_export_video_notify_progress, lyricItem.duration + "%");
            remoteViews.setImageViewResource(R.id.iv_export_video_notify_icon, notification.icon);
            remoteViews.setProgressBar(R.id.pb_export_video_notify_progress_datalen, 100, lyricItem.duration, false);
            notification.tickerText = lyricItem.title;

            // With no category, the current tap intent is kept.
            if (lyricItem.category == null) {
                postNotification(notifyID);
                return;
            }

            // The intent is rebuilt only when the category differs from the stored target, which
            // avoids creating a new PendingIntent on every update.
            if (targetClass == null || targetClass.equals(lyricItem.category)) {
                postNotification(notifyID);
                return;
            }

            PendingIntent mContentIntent = buildContentIntent(context, lyricItem.category);
            notification.contentIntent = mContentIntent;
           postNotification(notifyID);
        }

        private void postNotification(int notifyID) {
            notificationManager.notify(notifyID, notification);
        }

        private void cancelNotification(int notifyID) {
            notificationManager.cancel(notifyID);
        }
    }
}
