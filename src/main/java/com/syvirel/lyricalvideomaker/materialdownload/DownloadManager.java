/*
 * Owns the download log database and loads all saved tasks from it into the application's
 * savedTasks. It pauses a task by setting state 1, cancelling its fetcher if one is attached, and
 * writing its progress back to the database.
 */
package com.syvirel.lyricalvideomaker.materialdownload;

import android.content.Context;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database.FileDownLogDao;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;

public class DownloadManager {
    private final int threadCount = 1;
    public FileDownLogDao database;

    public DownloadManager(Context context) {
        database = new FileDownLogDao(context);
    }

    public void loadTasks() {
        VideoEditorApplication.getInstance().savedTasks = database.loadAllByMaterialId();
    }

    public void pauseTask(DownloadTask task) {
        if(task != null) {
            task.state = 1;
            if(task.siteFileFecth != null){
                task.siteFileFecth.cancel();
            }
            database.updateDownloadProgress(task);
        }
    }
}
