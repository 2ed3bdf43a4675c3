/*
 * Shows and updates one status-bar notification per appId that reports export progress through a
 * custom RemoteViews layout. show must run first: it stores the context, the NotificationManager
 * and the Notification in static fields, and updateProgress and cancel then reuse them, so calling
 * either before show fails on a null field. Each update rebuilds the whole layout and posts it
 * again under the same appId, which replaces the notification already shown.
 */
package com.syvirel.lyricalvideomaker.fileio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

public class ExportNotification {
    /**
     * Shared by all calls and overwritten by each show, so later updates always act on the
     * notification from the most recent show.
     */
    private static NotificationManager notificationManager;
    private static Notification notification;
    private static Context context;

    /**
     * 显示状态栏通知
     *
     * @param appName
     * @param appId
     * @param con
     */
    public static void show(String appName, int appId, Context con) {

        context = con;
        notificationManager = (NotificationManager) con
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new Notification();
        notification.icon = R.drawable.main_title_save;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        RemoteViews contentView = new RemoteViews(con.getPackageName(),
                R.layout.export_notification_layout);

        // The bar starts at 0 of a fixed maximum of 100, the same scale updateProgress uses.
        contentView.setProgressBar(R.id.notification_progress, 100, 0, false);
        contentView.setTextViewText(R.id.notification_textview, con
                .getResources().getString(R.string.export_output_init));
        contentView.setTextViewText(R.id.notification_app_name, appName);

        notification.contentView = contentView;


        DebugLog.logInfo("cxs", "class name = " + String.valueOf(con.getClass()));

        // Tapping the notification relaunches the activity class of the passed context as a
        // launcher entry, with appId carried as a string extra.
        Intent intent = new Intent(context, con.getClass());
        intent.setData(Uri.parse("package:"));

        intent.putExtra("app_id", "" + appId);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // appId is both the PendingIntent request code and the notification id;
        // FLAG_UPDATE_CURRENT makes a later show with the same appId replace the extras of the
        // existing PendingIntent.
        PendingIntent pendIntent = PendingIntent.getActivity(con, appId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendIntent;
        notificationManager.notify(appId, notification);
    }

    /**
     * 更新导出进度
     *
     * @param appName
     * @param appId
     * @param progress
     */
    public static void updateProgress(String appName, int appId, int progress) {
        // A fresh RemoteViews is built instead of patching the old one, so every field, including
        // the app name, has to be set again here.
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.export_notification_layout);
        contentView.setProgressBar(R.id.notification_progress, 100, progress,
                false);

        contentView.setTextViewText(R.id.notification_app_name, appName);

        // 100 or more shows the success text, -1 shows the failure text, and any other value shows
        // as a percentage, e.g. 42 shows "42%".
        if (progress >= 100) {
            contentView.setTextViewText(R.id.notification_textview, context
                    .getResources().getString(R.string.export_output_success));
            notification.icon = R.drawable.main_title_save;
        } else if (progress == -1) {
            contentView.setTextViewText(R.id.notification_textview, context
                    .getResources().getString(R.string.export_output_faild));
        } else {
            contentView.setTextViewText(R.id.notification_textview, progress
                    + "%");
            DebugLog.logInfo("cxs", "progress update=" + progress);
        }

        notification.contentView = contentView;
        notificationManager.notify(appId, notification);
    }

    public static void cancel(int appId) {
        notificationManager.cancel(appId);
    }

}
