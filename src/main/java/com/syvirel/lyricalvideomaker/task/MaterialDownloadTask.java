/*
 * Fetches a music material's audio on demand and then starts its preview. In the background it
 * returns the path of the material's audio.mp3, downloading and unzipping the material's archive
 * only when that file is absent. Back on the UI thread, a non-null path starts a new
 * AudioPreviewTask, while a null result or a cancellation goes through reset. The material's
 * startOffset serves as a status value: 1 while running, 3 after success, 0 after failure or
 * reset. Progress values are stored in endOffset.
 */
package com.syvirel.lyricalvideomaker.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.FileDownloader;
import com.syvirel.lyricalvideomaker.util.FileCopyUtil;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;

import java.io.File;

import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialDownloadTask extends AsyncTask<String, Integer, String> {
    private MusicMaterial material;
    private final String tag = "DownloadAsyncTask";
    private ImageView thumbView;
    private ImageView animView;
    private View button;
    private Context context;
    /**
     * The preview started by the last successful run. onPostExecute cancels an earlier one before
     * replacing it, and reset cancels, stops and clears it.
     */
    private AudioPreviewTask previewTask;

    public MaterialDownloadTask(Context context, MusicMaterial classNoMask, View view, ImageView checkmark, ImageView animationIndicator) {
        this.context = context;
        this.material = classNoMask;
        this.button = view;
        this.thumbView = checkmark;
        this.animView = animationIndicator;
    }

    /**
     * Replaces the stored image views and, when a preview exists, rebinds it to them, with
     * thumbView passed first and animView second, so the new views show its current state.
     */
    public void setImageViews(ImageView checkmark, ImageView animationIndicator){
        thumbView = checkmark;
        animView = animationIndicator;
        if(previewTask != null){
            previewTask.bindViewsWithoutButton(thumbView, animView);
        }
    }

    /**
     * Returns the path of the material's audio.mp3, or null only when the download reports a
     * result other than 1. If the file already exists, no request is made. For example, id 42
     * gives <audioMaterialDir>/42material/audio.mp3, with the zip at <audioMaterialDir>/42material.zip:
     * the folder where MusicMaterial.getAudioFilePath, which the preview plays, looks for it.
     */
    protected String downloadMaterial(String... params) {
        String previewMusicFilePath = StoragePaths.getAudioMaterialDir() + File.separator
                + this.material.getId() + "material" + File.separator
                + "audio.mp3";
        boolean hasMaterialMusic = new File(previewMusicFilePath).exists();
        if (!hasMaterialMusic) {
            String path_zip = ConfigServer.getZoneUrl() + "/soundClient/downloadMaterial.htm?";
            // Worked example: material id 42 with category 5 gives a query ending in
            // &materialId=42&verCode=0&newVerCode=5, after the lang and osType=1 pairs.
            String zipUrl = path_zip + "&lang=" + VideoEditorApplication.language
                    + "&osType=" + 1 + "&materialId=" + this.material.getId()
                    + "&verCode=" + 0 + "&newVerCode="
                    + this
                    .material.getCategory();
            // 显示日志数据
            DebugLog.logInfo(tag, "path_zip:" + path_zip + "\n zipUrl:"
                    + zipUrl + "\n");

            String savePath = StoragePaths.getAudioMaterialDir()
                    + File.separator + this.material.getId()
                    + "material.zip";

            // Only a result of 1 is treated as success. The zip is written beside the extraction
            // folder, named by the id followed by material.zip.
            int result = FileDownloader.download(zipUrl, savePath);
            if (result == 1) {
                try {
                    // 创建文件夹
                    String filePathTo = StoragePaths.getAudioMaterialDir() + File.separator
                            + this.material.getId() + "material";

                    FileUtils.makeDirs(filePathTo);

                    // 显示日志数据
                    DebugLog.logInfo(tag, "savePath:" + savePath + "\n filePathTo:"
                            + filePathTo + "\n");
                    // Extracts into the id-named folder, which is where previewMusicFilePath
                    // expects audio.mp3.
                    FileCopyUtil.unzip(savePath, filePathTo, true);

                    // Deleting the zip leaves only the extracted folder. The next run then finds
                    // audio.mp3 and makes no request.
                    FileUtils.deleteFile(savePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return previewMusicFilePath;
            }else{
                return null;
            }
        }
        return previewMusicFilePath;
    }

    @Override
    protected String doInBackground(String... url) {
        return downloadMaterial(url);
    }

    /**
     * Both cancel forms call reset, so cancellation re-enables the button and tears down any
     * preview.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        reset();
    }

    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
        reset();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A non-null path starts a fresh preview. The status becomes 3, any older preview is
        // cancelled, and the path is stored through setArtist. The new task runs on the shared
        // thread pool so it does not queue behind other AsyncTasks on the serial executor.
        if(result != null) {
            material.setStartOffset(3);
            if(previewTask != null){
                previewTask.cancel(true);
            }
            material.setArtist(result);
            previewTask = new AudioPreviewTask(material, button, thumbView, animView);
            previewTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
        }else{
            // Download failed. The status goes back to 0, and reset sets it to 0 again and
            // re-enables the button.
            material.setStartOffset(0);
            reset();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Status 1 marks the material as in progress while the task runs.
        material.setStartOffset(1);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Only the first progress value is kept, as the material's endOffset.
        int p = progress[0];
        System.out.println("progress:" + p);
        material.setEndOffset(p);
    }

    /**
     * Returns the material and button to idle. stopPlayback is called directly as well as cancel,
     * because cancel does not run onCancelled on a task that has already finished, and the
     * preview's doInBackground returns at once.
     */
    public void reset(){
        button.setEnabled(true);
        material.setStartOffset(0);
        if(previewTask != null) {
            previewTask.cancel(true);
            previewTask.stopPlayback();
            previewTask = null;
        }
    }

}
