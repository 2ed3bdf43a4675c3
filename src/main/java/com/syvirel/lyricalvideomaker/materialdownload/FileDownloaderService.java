/*
 * Background service that runs material downloads one at a time. onStart takes the DownloadTask
 * from the intent, attaches this service as its notification and the application's download
 * listener, wraps it in a FileDownloadThread and submits it to a single-thread executor. It then
 * records the task in the database, the task list and the download-id list. Failures reported
 * through onError become a message for the handler, which shows a short toast.
 */
package com.syvirel.lyricalvideomaker.materialdownload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloaderService extends Service implements DownloadListener2 {

    private ExecutorService executor = null;
    private Handler handler = null;
    /**
     * When true, onError drops failures without marking the task or posting a message.
     */
    public static boolean stopped = false;
    public static int activeCount = -1;

    @Override
    public void onCreate() {

        // A single worker thread, so submitted downloads run one after another in submission
        // order.
        executor = Executors.newFixedThreadPool(1);

        // The no-argument Handler binds to the looper of the thread running onCreate, so the toast
        // is shown on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 3:

                        String name = msg.getData().getString("materialName");
                        String errorMsg = msg.getData().getString("msg");

                        // A null or empty message shows nothing; otherwise the toast text is the
                        // material name followed directly by the message.
                        if (errorMsg != null && !errorMsg.equals(""))
                            ResourceToastHelper.showWithDuration(name + errorMsg, -1, Toast.LENGTH_SHORT);

                        break;
                }
            }
        };

        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {

        if (intent != null) {
            final DownloadTask bean = (DownloadTask) intent.getSerializableExtra("download_bean");

            DebugLog.logInfo("FileDownloaderService", "bean" + bean.state
                    + (bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId)
                    + bean.materialIcon + bean.materialName + bean.downloadLength
                    + "  " + bean.downloadstateHeader
                    + "  " + bean.fileSize
                    + "  " + bean.nSplitter
                    + "  " + bean.place + "  " + bean.sFileName
                    + "  " + bean.sFilePath);
            bean.notification = this;
            bean.state = -1;

            if(VideoEditorApplication.getInstance().downloadListener != null) {
                bean.listener = VideoEditorApplication.getInstance().downloadListener;
            }
            FileDownloadThread downloader = new FileDownloadThread(bean);

            // A thread that is already completed when constructed is never run, and the task is
            // then neither saved nor added to the task list.
            if (downloader.completed == true)
                return;

            bean.siteFileFecth = downloader;

            executor.execute(downloader);

            DebugLog.logInfoWithContext("cxs", FileDownloaderService.this, "MATERIAL_DOWNLOAD_START");

	        // Only category-0 materials are saved to the download database. Every started task is
	        // put in the task list under its key, and the key is added to the download-id list
	        // only if absent.
	        if (bean.materialCategory == 0)
                VideoEditorApplication.getInstance().getDownloadManager().database.saveDownload(bean);
	        VideoEditorApplication.getInstance().getTaskList().put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, bean);
	        if (!VideoEditorApplication.getInstance().getDownloadMaterialIds().contains(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId)) {
                VideoEditorApplication.getInstance().getDownloadMaterialIds().add(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId);
            }
        }
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @Override
    public void onPrepare(Object result) {


    }

    @Override
    public synchronized void onError(Exception ex, final String msg, final Object task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    DownloadTask bean = (DownloadTask) task;
                    bean.state = 6;
                    Message message = new Message();
                    message.what = 3;
                    message.getData().putString("materialName", bean.materialName);
                    message.getData().putInt("materialID", bean.materialCategory == 0 ? Integer.parseInt(bean.materialID) : 0);
                    message.getData().putString("msg", msg);
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    @Override
    public void onFinish(Object result) {

        DebugLog.logInfo("FileDownloaderService", "updateFinish");
        activeCount--;
    }

}
