/*
 * Decides whether a material download can start and hands it to FileDownloaderService.
 * prepareDownload first calls checkTaskState, which may load saved tasks and replace a tracked
 * state-3 entry. It then checks the network, turns storage error codes into messages, reconciles
 * the request with any tracked task and queues it through addTask. Tasks are keyed by materialID
 * when materialCategory is 0 and by materialGiphyId otherwise, in both the task list and the
 * material-state map. The result is a two-element array of a user message and a code string.
 */
package com.syvirel.lyricalvideomaker.materialdownload;

import android.content.Context;
import android.content.Intent;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.SdCardUtils;

import org.dradelor.videoeditor.database.ConfigServer;

public class DownloadUtils {

    /**
     * Codes -1, -3, -6, -7 and -8 return early with their own code. Every other path returns code
     * "0", with an already-exists message when taskstate ended at 0 and a started message
     * otherwise.
     */
    public static String[] prepareDownload(DownloadTask bean,Context context) {
        String[] result = null;
        int taskstate = DownloadUtils.checkTaskState(bean,context);
        DebugLog.logDebug("DownloadUtils", "taskState" + taskstate);
        // The network check runs after checkTaskState, so a tracked state-3 task has already been
        // replaced in the task list even when this returns the network error.
        if (!DeviceUtils.isNetworkAvailable(context)) {
            result = new String[] { "网络错误，请检查网络状态",
                    -1 + "" };
            return result;
        }
        if (taskstate == -3) {
            result = new String[] { "您的SD不存在，或插入不正确", -3 + "" };
            return result;
        } else if (taskstate == -6) {
            result = new String[] { "SD卡空间已满", -6 + "" };
            return result;
        } else if (taskstate == -7) {
            result = new String[] { "内存空间已满", -7 + "" };
            return result;
        } else if (taskstate == -8) {
            result = new String[] { "存储空间已满", -8 + "" };
            return result;
        }
        DownloadTask trackedTask = VideoEditorApplication.getInstance().getTaskList()
                .get(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId);
        if (trackedTask != null) {
            // A tracked entry in state 3 is swapped for the incoming bean. Any other tracked entry
            // replaces bean here, so its saved progress and path are reused.
            if(trackedTask.state == 3) {
                VideoEditorApplication.getInstance().getTaskList().remove(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId);
                VideoEditorApplication.getInstance().getTaskList().put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, bean);
            } else {
                bean = trackedTask;
            }
            DebugLog.logDebug("DownloadUtils", "bean.state" + bean.state);
            if (bean.state == 1) {
                VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialCategory == 0 ?
                        bean.materialID : bean.materialGiphyId, 1);
                taskstate = 1;
            } else if (bean.state == 2) {
                // The expected file is the tracked path plus the file name, with the last four
                // characters removed: "/m" + "/" + "a.tmp" gives "/m/a". If that file is missing,
                // progress restarts from zero and the task is re-queued. If it exists, the
                // download is reported as already present.
                String downPath = trackedTask.sFilePath + "/" + bean.sFileName;
                downPath = downPath.substring(0, downPath.length() - 4);
                if (!DeviceUtils.fileExists(downPath)) {
                    trackedTask.downloadLength = 0;
                    taskstate = 2;
                } else {
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, 1);
                    taskstate = 0;

                }
            } else if (bean.state == 0
                    || bean.state == -1) {
                VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, 1);
                taskstate = 0;

            }
            // Re-queues every tracked task whose state is not resolved to 0; -2 is queued below.
            if (taskstate != 0 && taskstate != -2)
                addTask(bean,context);
        }
        // -2 is the checkTaskState default. It means either there is no tracked task and there is
        // enough SD space, or the tracked task's state matched none of the branches above.
        if (taskstate == -2) {
            DebugLog.logInfo("DownloadUtils", "bean.materialID" + (bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId) + "bean.sFilePath" + bean.sFilePath);
            addTask(bean,context);
            VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialCategory == 0 ? bean.materialID :
                    bean.materialGiphyId, 1);
        }
        if (taskstate == 0) {
            result = new String[] { bean.materialName + "下载已存在!", "0" };
        } else {
            result = new String[] { bean.materialName + "已开始下载!", "0" };
        }
        return result;
    }

    /**
     * Prepares a task for the service. It rewrites old download URLs for material types 5 and 10
     * and storage directories for types 5, 10 and 12, resets the task to state -1, sends it by
     * intent, and saves its progress record.
     */
    public static void addTask(DownloadTask bean,Context context) {
        DebugLog.logDebug("DownloadUtils", "taskstate == -2"
                + "addDownloadTask"
                + "bean" + bean.state + "," + bean.materialID + ","
                + bean.materialIcon + "," + bean.materialName + ","
                + bean.downloadLength + "," + bean.downloadstateHeader
                + "," + bean.fileSize + "," + bean.nSplitter + ","
                + bean.place + "," + bean.sFileName + "," + bean.sFilePath);
        if (bean.materialType == 5) {
            // Only URLs containing the material URL followed by downMaterialItem& are rewritten;
            // other URLs pass through unchanged.
            if (bean.zipUrl
                    .contains(ConfigServer.getMaterialUrl() + "downMaterialItem&")) {
                bean.zipUrl = bean.zipUrl.replace(ConfigServer.getMaterialUrl()
                        + "downMaterialItem&", ConfigServer.getZoneUrl() + "/themeClient/downloadMaterial.htm?");
            }
            if (bean.sFilePath
                    .contains(StoragePaths.getMaterialDir())) {
                bean.sFilePath = bean.sFilePath.replace(
                        StoragePaths.getMaterialDir(),
                        StoragePaths.getThemeMaterialDir());
            }
        } else if (bean.materialType == 10) {
            if (bean.zipUrl
                    .contains(ConfigServer.getMaterialUrl() + "downMaterialItem&")) {
                bean.zipUrl = bean.zipUrl.replace(ConfigServer.getMaterialUrl()
                        + "downMaterialItem&", ConfigServer.getZoneUrl() + "/fxClient/downloadMaterial.htm?");
            }
            if (bean.sFilePath
                    .contains(StoragePaths.getMaterialDir())) {
                bean.sFilePath = bean.sFilePath.replace(
                        StoragePaths.getMaterialDir(),
                        StoragePaths.getFxMaterialDir());
            }
        } else if (bean.materialType == 12) {
            if (bean.sFilePath
                    .contains(StoragePaths.getMaterialDir())) {
                bean.sFilePath = bean.sFilePath.replace(
                        StoragePaths.getMaterialDir(),
                        StoragePaths.getFxMaterialDir());
            }
        }

        bean.state = -1;
        bean.downloadstateHeader = 2;

        Intent intent = new Intent();
        intent.setClass(context, FileDownloaderService.class);

        // These runtime links are cleared before the bean goes into the intent.
        // FileDownloaderService.onStart sets the notification, listener and fetcher again on the
        // bean it receives.
        bean.notification = null;
        bean.listener = null;
        bean.siteFileFecth = null;

        intent.putExtra("download_bean", bean);

        context.startService(intent);

        VideoEditorApplication.getInstance().getDownloadManager().database.updateDownloadProgress(bean);
    }

    /**
     * Returns -2 when the download may proceed. Returns -8 when an untracked task does not fit on
     * external storage, -3 when a task stored there (place 0) finds no SD card, -6 when it does
     * not fit there, and -7 when an internally stored task does not fit. For example, a new
     * 5,000,000-byte task with 3,000,000 free SD bytes yields -8.
     */
    public static int checkTaskState(DownloadTask bean,Context context) {
        int code = -2;
        if(VideoEditorApplication.getInstance().getTaskList().size() == 0) {
            VideoEditorApplication.getInstance().getDownloadManager().loadTasks();
        }
        DownloadTask trackedTask = VideoEditorApplication.getInstance().getTaskList()
                .get(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId);
        if (null == trackedTask) {
            // New tasks are always placed on external storage (place 0). The comparison is strict,
            // so free space exactly equal to fileSize also gives -8.
            if (DeviceUtils.getSdFreeBytes() > bean.fileSize) {
                bean.place = 0;
                code = -2;
            } else
                code = -8;
        } else {
            // As in prepareDownload, a tracked entry in state 3 is replaced by the incoming bean,
            // whose place and fileSize then drive the space checks.
            if(trackedTask.state == 3) {

                VideoEditorApplication.getInstance().getTaskList().remove(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId);
                VideoEditorApplication.getInstance().getTaskList().put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, bean);
                trackedTask = bean;
            }
            if (trackedTask.place == 0) {
                if (!SdCardUtils.isSdCardAvailable()) {
                    code = -3;
                } else if (DeviceUtils.getSdFreeBytes() < trackedTask.fileSize)
                    code = -6;//sd卡空间不足
            } else if (DeviceUtils.getInternalFreeBytes() < trackedTask.fileSize)
                code = -7;//内置存储空间不足
        }
        return code;
    }
}
