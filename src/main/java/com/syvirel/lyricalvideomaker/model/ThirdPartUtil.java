/*
 * Hands exported videos back to an external app that launched the editing. The caller's parameters
 * live in a Bundle on the application singleton (thirdPartBundle). returnToThirdPartApp reads it,
 * builds a result Intent with fixed extra keys, deletes the caller's temp directory, registers the
 * video locally and launches the caller. Other helpers send a fixed success result to one fixed
 * package, check whether that package is installed, recent enough and able to receive the result
 * action, and clear the bundle while finishing every activity.
 */
package com.syvirel.lyricalvideomaker.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.syvirel.lyricalvideomaker.ActivityStack;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.fileio.MediaScanner;
import com.syvirel.lyricalvideomaker.slideshow.activity.MyStudioActivity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 三方参数工具类
 */

public class ThirdPartUtil {

    private static final String TAG_THIRD_PART_PARAM = "ThirdPartParam";

    /**
     * Adds the file to the studio list, flags MyStudioActivity to refresh, and scans the file so
     * the media store sees it. Exceptions are only printed, so a failure here never reaches the
     * caller.
     */
    public static void saveToGalleryVault(Context context, String filePath) {
        try {
            VideoEditorApplication.getInstance().getStudioManager().addVideo(filePath);
            MyStudioActivity.needRefresh = true;
            new MediaScanner(context, new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends result code 1 and "video export ok" to one fixed package with request code
     * 1000. If no activity in that package handles the action, startActivityForResult throws
     * ActivityNotFoundException.
     */
    public static void sendVideoToGalleryVault(Activity activity,
                                               String outputFilePath) {
        DebugLog.logInfo(TAG_THIRD_PART_PARAM,
                "saveVideoToThirdPartAppGalleryVault outPutFilePath:"
                        + outputFilePath);
        String packageName = "com.thinkyeah.galleryvault";
        Intent intent = new Intent();
        intent.setAction("com.obsavel.videoeditor.param.action.THIRD_PART_EDIT_RESULT");
        // 发送视频路径
        intent.putExtra("com.obsavel.videoeditor.param.reback_output_file_path",
                outputFilePath);
        // 发送结果吗
        intent.putExtra("com.obsavel.videoeditor.param.reback_result_code", 1);
        // 发送返回结果消息
        intent.putExtra("com.obsavel.videoeditor.param.reback_result_msg",
                "video export ok");
        intent.setPackage(packageName);
        activity.startActivityForResult(intent, 1000);
    }


    public static void resetThirdPartBundle(Context context) {
        // Once cleared, isNoThirdPartBundle returns true; every activity on the stack is then
        // finished.
        VideoEditorApplication.getInstance().thirdPartBundle = null;
        ActivityStack.getInstance().finishAll(context);
    }

    /**
     * 三方编辑的返回里的部分
     *
     * @param outputFilePath
     * @param resultCode
     * @param resultMsg
     */
    public static void returnToThirdPartApp(Activity activity,
                                            String outputFilePath, int resultCode, String resultMsg) {
        // Needs thirdPartBundle to be set; with it null the next line throws NullPointerException.
        Bundle bundle = VideoEditorApplication.getInstance().thirdPartBundle;
        String action = bundle.getString("com.obsavel.videoeditor.param.back_result_action");

        DebugLog.logInfo(TAG_THIRD_PART_PARAM,
                "returnThirdPartApp outPutFilePath:" + outputFilePath);
        String packageName = bundle
                .getString("com.obsavel.videoeditor.param.package_name");
        DebugLog.logInfo(TAG_THIRD_PART_PARAM,
                "returnThirdPartApp thirdpart_action:" + action
                        + " thirdpart_package:" + packageName);

        Intent intent = new Intent();
        // The default action is used when the caller supplied none, so a reply is still sent.
        if (action == null) {
            action = "com.obsavel.videoeditor.param.action.THIRD_PART_EDIT_RESULT";
        }
        intent.setAction(action);
        // 发送结果吗
        intent.putExtra("com.obsavel.videoeditor.param.reback_result_code",
                resultCode);
        // 发送返回结果消息
        intent.putExtra("com.obsavel.videoeditor.param.reback_result_msg", resultMsg);
        // 发送视频路径
        intent.putExtra("com.obsavel.videoeditor.param.reback_output_file_path",
                outputFilePath);
        // 将参数原样返回
        intent.putExtra("com.obsavel.videoeditor.param.data", bundle);
        // Without a package the intent stays implicit and any activity declaring the action may
        // receive it.
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        // 清空临时文件
        String tempDirPath = bundle
                .getString("com.obsavel.videoeditor.param.temp_dir_path");
        // The caller's temp directory is deleted before the result is sent, and the exported video
        // is registered locally before the caller is launched.
        if (tempDirPath != null) {
            FileUtils.deleteAll(tempDirPath);
        }
        // 将视频添加到我的保险箱
        saveToGalleryVault(activity, outputFilePath);
        // 发送返回结果消息
        activity.startActivityForResult(intent, 1000);
    }

    public static boolean isNoThirdPartBundle() {
        return VideoEditorApplication.getInstance().thirdPartBundle == null;
    }

    public static boolean isGalleryVaultInstalled(Context context) {
        return VideoEditorApplication.isAppInstalled(context, "com.thinkyeah.galleryvault");
    }

    /**
     * Returns true when no activity resolves the result action, or when the external package's
     * version code is below 102. Example: version 101 gives true even if the action resolves, and
     * version 102 with a resolving action gives false.
     */
    public static boolean isThirdPartEditSupported(Context context) {
        final int MIN_SUPPORTED_VERSION = 102;
        int version = DeviceInfo.getVersionCode(context, "com.thinkyeah.galleryvault");
        return !hasActivityForAction(context,
                "com.obsavel.videoeditor.param.action.THIRD_PART_EDIT_RESULT")
                || version < MIN_SUPPORTED_VERSION;
    }

    public static boolean hasActivityForAction(Context context, String action) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, the ones an
        // implicit startActivity could reach.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return resInfo.size() > 0;
    }

}
