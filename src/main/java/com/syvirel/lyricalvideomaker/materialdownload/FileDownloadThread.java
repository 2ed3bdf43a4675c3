/*
 * Downloads one material file over HTTP for a DownloadTask on its own thread, resuming from any
 * partial file already at the task's path. The constructor inspects the partial file and its
 * ".size" companion and may finish at once if the data is already complete. run then fetches the
 * total size, streams the remaining byte range into a FileSegmentWriter, and makes up to three
 * attempts when I/O fails. Progress flows into the shared task object and the application-wide
 * state map through addProgress. A finished zip is unzipped, recorded, reported to the server and
 * cleaned up by onDownloadFinished, while other categories are saved through addMaterialRecord.
 */
package com.syvirel.lyricalvideomaker.materialdownload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.calretor.community.request.RequestUtil;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.fileio.IoConstants;
import com.syvirel.lyricalvideomaker.fileio.ServerApi;
import com.syvirel.lyricalvideomaker.file.TextFileUtils;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.FileSegmentWriter;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.util.FileCopyUtil;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.VersionUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * One instance serves exactly one task, and the constructor links itself into task.siteFileFecth.
 * run checks the public cancelled flag after each written chunk, so a cancel from another thread
 * takes effect within one buffer read.
 */
public class FileDownloadThread extends Thread {

    /**
     * Caps the attempts counted in retryCount. fetchFileSize and writeSizeFile also read this
     * limit to decide whether their own failure should be reported through onError.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Resolved once, when the class loads, from the application's resources, so the application
     * instance must already exist when this class is first used.
     */
    private static final String sdFullMessage = VideoEditorApplication.getInstance().getResources().getString(R.string.download_sd_full_fail);
    private static final String failRetryMessage = VideoEditorApplication.getInstance().getResources().getString(R.string.download_fail_try_again);

    /**
     * Partial download at sFilePath/sFileName. Its length when the thread is built becomes the
     * resume offset.
     */
    private File tmpFile;
    /**
     * Companion file that holds the total size as the four-byte int written by writeSizeFile.
     */
    private File sizeFile;
    /**
     * Shared by all failure paths in run. Each failure that can be retried increments it once.
     */
    private int retryCount = 0;

    private DownloadTask task = null;

    /**
     * Running total of bytes received. addProgress copies it into task.downloadLength as an int,
     * so listeners see the same figure.
     */
    private long downloadedBytes;
    /**
     * Total size from fetchFileSize. -1 means unknown or failed, and -2 means the server answered
     * with status 400 or above. run rejects -1, 0 and -2.
     */
    private long fileLength = -1;

    /**
     * True only for a fresh download. run then fetches the size and writes the size file before
     * downloading. It stays true if that write fails, so the next pass repeats it.
     */
    private boolean fetchSizeFirst = true;

    public boolean ready = false;
    /**
     * Set by cancel and onError and read in the read loop of run. These public flags are written
     * without synchronisation.
     */
    public boolean cancelled = false;
    /**
     * Set when the constructor found the partial file already complete and finished the task
     * itself.
     */
    public boolean completed = false;

    private int initialFlag = 1;

    private FileSegmentWriter fileWriter = null;
    private DataOutputStream outputStream;

    private final Handler handler = new Handler();

    /**
     * Picks one of three starting points. Complete data finishes now. Stale data whose task
     * already shows 100 percent restarts. No data starts fresh.
     */
    public FileDownloadThread(DownloadTask resource) {
        task = resource;
        task.siteFileFecth = this;

        // For place 1 the two names are also opened through openFileOutput in private app storage,
        // which creates or truncates them there.
        if(resource.place == 1) {
            try {
                VideoEditorApplication.getInstance().openFileOutput(task.sFileName, Context.MODE_PRIVATE);
                VideoEditorApplication.getInstance().openFileOutput(task.sFileName + ".size", Context.MODE_PRIVATE);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        DebugLog.logInfo("SiteFileFetch", "tmpFile" + task.sFilePath + File.separator + task.sFileName);
        DebugLog.logInfo("SiteFileFetch", "sizeFile" + task.sFilePath + File.separator + task.sFileName + ".size");
        tmpFile = new File(task.sFilePath + File.separator + task.sFileName);
        sizeFile = new File(task.sFilePath + File.separator + task.sFileName + ".size");

        // Resume path: no size fetch is forced first, and the existing length becomes the offset
        // for the Range request.
        if (tmpFile.exists()) {
            //exist data content
            fetchSizeFirst = false;
            downloadedBytes = tmpFile.length();
            task.downloadLength = ((int) downloadedBytes);

            String file = task.sFilePath + File.separator + task.sFileName;
            try {
                // A positive cached size that is no larger than the file length means all the
                // bytes are present. For example, a cached size of 2048 with a 2048-byte file
                // finishes here without any network access.
                int fiszie = DeviceUtils.readCachedSize(task.sFilePath + File.separator + task.sFileName);
                DebugLog.logInfo("SiteFileFetch", "fiszie为" + fiszie);
                if(fiszie > 0 && tmpFile.length() >= fiszie){
                    String tmpfilePath = task.sFilePath+ File.separator + task.sFileName;
                    try {
                        // The zip is extracted into a sibling directory named by appending
                        // "material" to the file path, so "/dir/123" extracts to
                        // "/dir/123material".
                        String materialfile = tmpfilePath + "material";
                        try {
                            // Types 5 and 6 wipe the old extraction directory first, so files from
                            // an earlier copy do not remain beside the new ones.
                            if(task.materialType == 5 || task.materialType == 6) {
                                FileUtils.deleteDirectory(materialfile);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FileCopyUtil.unzip(tmpfilePath, materialfile, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // onDownloadFinished sets task.state to 3, so a later start of this thread
                    // returns at once from run.
                    onDownloadFinished(task, tmpfilePath);
                    completed = true;
                    return;
                } else if(task.getProgressPercent() >= 100){
                    // The task reports full progress but the file does not match the cached size.
                    // Both files are recreated empty and the download starts over from byte 0.
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    if (sizeFile.exists()) {
                        sizeFile.delete();
                    }
                    try {
                        tmpFile.createNewFile();
                        sizeFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    downloadedBytes = 0;
                    task.downloadLength = ((int) downloadedBytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A size file without its data file is stale, so it is removed before both files are
            // recreated.
            if (sizeFile.exists()) {
                sizeFile.delete();
            }
            try {
                tmpFile.createNewFile();
                sizeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloadedBytes = 0;
            task.downloadLength = ((int) downloadedBytes);
        }
    }

    /**
     * 下载完毕后调用此方法
     */
    private void onDownloadFinished(DownloadTask resource, String tmpfile) {
        // Marks the task finished (state 3) in the task, the database, the state map and the task
        // list, then notifies the listener. It copies bundled theme music into the music library,
        // reports success, and finally deletes the zip and its size file. The key for the state
        // map and the task list is materialID for category 0 and materialGiphyId otherwise.
        resource.state = 3;
        resource.siteFileFecth = null;
        resource.isFirstUrl = 1;
        // Only an unsorted category-0 task receives the next sort slot for its type, so a task
        // that already has a position keeps it.
        if(resource.materialSort == 0 && resource.materialCategory == 0) {
            resource.materialSort = VideoEditorApplication.getInstance().getDownloadManager().database.getNextMaterialSort(resource.materialType);
        }
        VideoEditorApplication.getInstance().getDownloadManager().database.updateDownloadProgress(resource);

        /**设置下载完成状态，下载完成还是失败均视为不下了**/
        VideoEditorApplication.getInstance().getMaterialStateMap().put(resource.materialCategory == 0 ? resource.materialID : resource.materialGiphyId, 3);
        // The task list entry is changed in place, so a list already on screen shows the finished
        // state without a reload.
        if(VideoEditorApplication.getInstance().getTaskList().get(resource.materialCategory == 0 ? resource.materialID : resource.materialGiphyId) != null) {
            VideoEditorApplication.getInstance().getTaskList().get(resource.materialCategory == 0 ? resource.materialID : resource.materialGiphyId).state = 3;
        }
        if(resource != null && resource.listener != null) {
            resource.listener.onFinish(resource);
            resource.siteFileFecth = null;
        }

        // Theme types 5 and 6 may bundle a music track. Its settings are read from config.json
        // inside the theme's extracted directory.
        if (resource.materialType == 5 ||
                resource.materialType == 6) {
            int path = Integer.parseInt(resource.materialID);

            String filePath = null;
            // The theme directory comes from FxManager when getThemeInfoInteger returns nonzero
            // for this ID. Otherwise it is the default theme directory plus the ID and
            // "material/".
            if (FxManager.getThemeInfoInteger(path, 1) != 0)
                filePath = FxManager.getThemeInfoString(path, 6);
            else filePath = StoragePaths.getThemeMaterialDir() + path + "material/";
            if (filePath == null) return;

            if (resource.musicID > 0) {

                try {
                    String value = TextFileUtils.readFileText(filePath + "config.json");
                    JSONObject obj = new JSONObject(value);

                    String config = "";
                    if (obj.has("musicConfig")) {
                        config = obj.getString("musicConfig");
                    }
                    // musicConfig is stored as a string that holds JSON, so it is parsed only when
                    // it looks like an object. An absent key leaves it empty and skips the music
                    // step.
                    if (config.startsWith("{") && config.endsWith("}")) {
                        JSONObject configobj = new JSONObject(config);
                        String sourceName = configobj.getString("path");
                        String type = FileUtils.getExtension(sourceName);

                        String path_ = filePath + sourceName;
                        File musicSource = new File(path_);
                        // The path from config.json is checked against the theme directory after
                        // canonicalisation. A name such as "../x.mp3" is refused and only logged.
                        if (!isInsideDir(filePath, musicSource)) {
                            DebugLog.logInfo("SiteFileFetch", "music path outside material dir: " + sourceName);
                        } else if (musicSource.exists()) {//case 1:本地存在该音乐，复制
                            // Case 1, the track is inside the theme. It is copied to the music
                            // directory under "<musicID>material/music.<ext>" and registered as a
                            // downloaded music item, unless that file already exists.
                            String newFileDir = StoragePaths.getMusicMaterialDir() + File.separator + resource.musicID + "material/";
                            String newFile = newFileDir + "music." + type;
                            File newFileFile = new File(newFile);
                            if (!newFileFile.exists() && isInsideDir(newFileDir, newFileFile)) {

                                FileUtils.copyFile(path_, newFile);

                                // The display name is looked up in configobj by the full locale
                                // key, then the language key, then "en". If all of these are
                                // missing or empty, the source file's base name is used.
                                String local = DeviceInfo.getLocaleString();
                                String localC = DeviceInfo.getLanguage();

                                String name = "";
                                if (!configobj.isNull(local)) {
                                    name = configobj.getString(local);
                                } else if (!configobj.isNull(localC)) {
                                    name = configobj.getString(localC);
                                } else if (!configobj.isNull("en")) {
                                    name = configobj.getString("en");
                                }
                                if (TextUtils.isEmpty(name)) {
                                    name = FileUtils.getBaseName(sourceName);
                                }

                                int materialSort = 0;
                                materialSort = VideoEditorApplication.getInstance().getDownloadManager().database.getNextMaterialSort(7);

                                // The new record has type 7, state 3 and no zip URL or file name.
                                // It therefore lists as a finished download that this class never
                                // fetched.
                                DownloadTask item = new DownloadTask();
                                item.zipUrl = "";
                                item.sFilePath = StoragePaths.getMusicMaterialDir();
                                item.materialIcon = "";
                                item.sFileName = "";
                                item.materialName = name;
                                item.materialID = "" + resource.musicID;
                                item.musicID = resource.musicID;
                                item.materialType = 7;
                                item.materialVerCode = 0;
                                item.materialPrice = 0;
                                item.materialPaper = "";
                                item.materialDetail = "";
                                item.materialPubTime = "";
                                item.materialIsNew = 0;
                                // materialPic points at the music package on the zone server, for
                                // example ".../music_package/42/music_42.mp3" for music ID 42 with
                                // an mp3 source.
                                item.materialPic = ConfigServer.getZoneFileUrl() + "music_package/" + resource.musicID + "/music_" + resource.musicID + "." + type;
                                item.materialSort = materialSort;
                                item.itemList = "";
                                item.fileSize = 0;
                                item.downloadLength = 0;
                                item.state = 3;
                                item.downloadstateHeader = 1;
                                item.isFirstUrl = 1;
                                item.logId = "";

                                VideoEditorApplication.getInstance().getDownloadManager().database.saveDownload(item);

                                // Marks the theme itself, not the new music item, as finished
                                // again after the save.
                                VideoEditorApplication.getInstance().getMaterialStateMap().put(resource.materialCategory == 0 ? resource.materialID : resource.materialGiphyId, 3);
                                if(VideoEditorApplication.getInstance().getTaskList().get(resource.materialCategory == 0 ? resource.materialID : resource.materialGiphyId) != null) {
                                    VideoEditorApplication.getInstance().getTaskList().get(resource.materialCategory == 0 ? resource.materialID : resource.materialGiphyId).state = 3;
                                }
                            }
                        } else {//case 2:本地不存在该音乐，通过ID查找已下载的音乐并复制
                            // Case 2, the track is missing from the theme. If that music was
                            // downloaded before, its local file is copied into the theme directory
                            // at the configured path.
                            DownloadTask musicItem = VideoEditorApplication.getInstance().getDownloadManager().database.findByMaterialId(resource.musicID);
                            if (musicItem != null) {
                                String localPath = musicItem.getMusicFilePath();
                                if (localPath != null && localPath.length() > 0) {
                                    FileUtils.copyFile(localPath, path_);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Types 5 and 1 also post an EventCenter event (6 and 1 respectively) before the server
        // report. Types 4, 6, 7, 8 and 10 only report, and other types do neither. materialID must
        // parse as an int for every reported type.
        if(resource.materialType == 5) {
            EventCenter.getInstance().post(6, null);
            this.reportDownloadSuccess(resource.materialType, resource.logId, Integer.parseInt(resource.materialID), resource.materialName);
        } else if(resource.materialType == 6 || resource.materialType == 4 ||
                resource.materialType == 7 || resource.materialType == 8 ||
                resource.materialType == 10) {
            this.reportDownloadSuccess(resource.materialType, resource.logId, Integer.parseInt(resource.materialID), resource.materialName);
        } else if(resource.materialType == 1) {
            EventCenter.getInstance().post(1, null);
            this.reportDownloadSuccess(resource.materialType, resource.logId, Integer.parseInt(resource.materialID), resource.materialName);
        }

        // Logs a per-type analytics event, then logs the generic success event for every type.
        switch (resource.materialType){
            case 1:
                DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "UBA_STICKER_DOWNLOAD_SUCCESS");
                break;
            case 4:
                DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "UBA_SOUNDEFFECTS_DOWNLOAD_SUCCESS");
                break;
            case 5:
            case 6:
                DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "UBA_THEME_DOWNLOAD_SUCCESS");
                break;
            case 7:
                DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "UBA_MUSIC_DOWNLOAD_SUCCESS");
                break;
            case 8:
                DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "UBA_TEXTEFFECTS_DOWNLOAD_SUCCESS");
                break;
            case 10:
                DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "UBA_FX_EFFECT_DOWNLOAD_SUCCESS");
                break;
            default:
                break;
        }
        DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "MATERIAL_DOWNLOAD_SUCCESS");

        // Removes the downloaded file and its size file. For category 0 the extracted directory
        // keeps the content.
        String tmpfile2 = tmpfile + ".size";
        File f2 = new File(tmpfile);
        if (f2.exists()) f2.delete();
        f2 = new File(tmpfile2);
        if (f2.exists()) f2.delete();
    }

    /**
     * Makes at most MAX_RETRY_COUNT passes. Each pass fetches or checks the size, requests the
     * remaining bytes with a Range header and streams them to disk. A pass that finishes, or fails
     * for good, returns or breaks; a retryable failure loops.
     */
    @Override
    public void run() {
        // A cancelled or already finished task ends the thread at once. Any Throwable from stop()
        // is ignored.
        if (cancelled || task.state == 3) {
            try {
                stop();
            } catch (Throwable e) {
            }
            return;
        }

        while (retryCount < MAX_RETRY_COUNT) {
            InputStream input = null;
            try {
                // A fresh download fetches the total and saves it. fetchSizeFirst is cleared only
                // once the size file has been written.
                if (fetchSizeFirst) {
                    DebugLog.logInfo("SiteFileFetch", "siteInfoBean.fileSize" + task.fileSize);
                    fileLength = fetchFileSize();
                    DebugLog.logInfo("SiteFileFetch", "nFileLength" + fileLength);
                    fetchSizeFirst = !writeSizeFile();
                } else {
                    // On resume the size is fetched only while it is still unknown.
                    if (fileLength == -1 || fileLength == 0) {
                        fileLength = fetchFileSize();
                    }

                    //判断是否下载完成
                    if (downloadedBytes == fileLength) {
                        // Already complete: addProgress(0) only refreshes the listener and the
                        // state map. The thread then ends without calling onDownloadFinished.
                        addProgress(0);//更新界面状态
                        return;
                    }
                }


                // Covers a failed fetch (-1), a zero-length reply (0) and an HTTP error (-2). All
                // three end the thread with the retry message and no further attempts.
                if (fileLength == -1 || fileLength == 0 || fileLength == -2) {//文件大小出错
                    onError(null, failRetryMessage);
                    return;
                }

                task.fileSize = ((int) fileLength);

                //开始下载前设置任务状态
                if (task.state != 1) {
                    // Runs only when task.state is not 1. Otherwise the whole transfer block is
                    // skipped and run returns at the end of the pass without writing anything.
                    task.state = 0;
                    if (task.listener == null) {
                        // Attaches the application-wide listener when the task has none, so
                        // progress reaches the UI.
                        task.listener = VideoEditorApplication.getInstance().downloadListener;//页面更新回掉
                    }

                    //重新计算下载进度，大于10则减去10
                    if (task.downloadLength > 10) {
                        // Moves the resume point back 10 bytes, so those bytes are requested and
                        // written again. A saved length of 5000 resumes at 4990, while lengths of
                        // 10 or below are left unchanged.
                        task.downloadLength = task.downloadLength - 10;
                    }
                    // For non-zero categories the data goes to sFileName + ".gif", and any old
                    // copy of that file is deleted first.
                    if (task.materialCategory != 0) {
                        // 删除 gif
                        File gifFile = new File(task.sFilePath, task.sFileName + ".gif");
                        if (gifFile.exists()) {

                            try {
                                FileUtils.deleteFile(gifFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The writer starts at task.downloadLength inside the target file, so new
                    // bytes land after the prefix that is kept.
                    fileWriter = new FileSegmentWriter(task.sFilePath + File.separator + (task.materialCategory == 0 ? task.sFileName : task.sFileName + ".gif")
                            , task.downloadLength);

                    URL url = null;
                    // Category 0 URLs get the client version and screen size appended with "&", so
                    // zipUrl must already contain a query string. Other categories use zipUrl as
                    // it is.
                    if (task.materialCategory == 0) {
                        url = new URL(task.zipUrl + "&versionCode=" + VideoEditorApplication.versionCode + "&versionName=" + VersionUtil.encodeVersionName(VideoEditorApplication.versionName)
                                + "&screenResolution=" + VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);
                    } else {
                        url = new URL(task.zipUrl);
                    }

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "NetFox");
                    //时间戳
                    conn.setRequestProperty("Timestamp", "" + System.currentTimeMillis());
                    //设置是否进行下载统计
                    conn.setRequestProperty("Downloadstate", "" + task.downloadstateHeader);
                    // For example, resuming at 4990 in a 20000-byte file sends "bytes=4990-20000".
                    String sProperty = "bytes=" + task.downloadLength + "-" + task.fileSize;
                    conn.setRequestProperty("RANGE", sProperty);//设置读取的开始读取的端点和结束端点
                    // Connecting and reading each time out after 20 seconds. The resulting
                    // IOException is handled by the retry branch below.
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    DebugLog.logInfo("SiteFileFetch", "sProperty为" + sProperty);

                    // The request is sent here. Failures from this point on go to the catch blocks
                    // below.
                    input = conn.getInputStream();

                    task.updateFlagProcess(1);//设置标记为已连接状态

                    byte[] buffer = new byte[1024];
                    int offset = 0;

                    long start = System.currentTimeMillis();
                    if (task.downloadLength <= task.fileSize) {
                        while (((offset = input.read(buffer, 0, buffer.length)) != -1)) {
                            DebugLog.logInfo("SiteFileFetch","nRead" + offset);
                            DebugLog.logInfo("SiteFileFetch","fileSize:" + task.fileSize + "  downloadLength:" + task.downloadLength);

                            // Each chunk is written before the cancel check, so the file already
                            // holds it when the thread stops.
                            fileWriter.write(buffer, 0, offset);

                            // Cancellation closes the input and ends the thread. The finally block
                            // still closes the writer, and the partial file stays for a later
                            // resume.
                            if (cancelled) {
                                // 已取消：关闭流并结束线程
                                try {
                                    if (input != null) {
                                        input.close();
                                    }
                                    stop();
                                } catch (Throwable e) {
                                }
                                return;
                            }
                            long now = System.currentTimeMillis();
                            if (now - start > 400) {
                                start = now;
                                // downloadedBytes grows by the chunk size, and listeners are
                                // notified on every chunk.
                                addProgress(offset);
                            } else {
                                addProgress(offset);
                            }
                            //表示下载已完成
                            if (task.fileSize == (task.downloadLength - 10)) {
                                cancelled = true;
                                String tmpfile = task.sFilePath + File.separator + task.sFileName;

                                // Category 0 payloads are zips and are extracted the same way as
                                // in the constructor. Other categories keep the raw file.
                                if (task.materialCategory == 0) {
                                    try {
                                        String materialfile = tmpfile + "material";
                                        try {
                                            if(task.materialType == 5 || task.materialType == 6) {
                                                FileUtils.deleteDirectory(materialfile);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        FileCopyUtil.unzip(tmpfile, materialfile, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Category 0 goes through the full finish and report. Other
                                // categories are only saved as a record, and the listener is told.
                                if (task.materialCategory == 0) {
                                   onDownloadFinished(task, tmpfile);
                                } else {
                                    addMaterialRecord();
                                }
                                return;
                            }
                        }
                    }

                    // Reached when the server has closed the stream.
                    if(input != null) input.close();

                    if(conn != null) conn.disconnect();

                    //表示下载有出现失败情况
                    if (task.fileSize > task.downloadLength) {
                        // A short stream counts as a failed attempt. The loop starts another pass
                        // that resumes from the bytes already counted, and a third short stream
                        // reports the retry message.
                        retryCount++;
                        if (retryCount < MAX_RETRY_COUNT) {
                            continue;
                        }
                        onError(null, FileDownloadThread.this.failRetryMessage);
                    }
                    String tmpfile = task.sFilePath + File.separator + task.sFileName;

                    if (task.materialCategory == 0) {
                        try {
                            String materialfile = tmpfile + "material";
                            try {
                                if(task.materialType == 5 || task.materialType == 6) {
                                    FileUtils.deleteDirectory(materialfile);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            FileCopyUtil.unzip(tmpfile, materialfile, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (task.materialCategory == 0) {
                        onDownloadFinished(task, tmpfile);
                    } else {
                        addMaterialRecord();
                    }
                }
                // Ends the thread after a pass that ran without an exception. Only exceptions lead
                // to another iteration of the loop.
                return;
            } catch (ProtocolException e) {
                // ProtocolException is an IOException subclass, so it is caught here before the
                // general branch. No retry follows, but the task is still finished if the cached
                // size shows the data is complete.
                cancelled = true;
                e.printStackTrace();
                int fiszie = DeviceUtils.readCachedSize(task.sFilePath + File.separator + task.sFileName);
                DebugLog.logInfo("SiteFileFetch", "fiszie为" + fiszie);
                if(fiszie > 0 && tmpFile.length() >= fiszie){
                    String tmpfile = task.sFilePath + File.separator + task.sFileName;
                    if (task.materialCategory == 0) {
                        try {
                            String materialfile = tmpfile + "material";
                            try {
                                if(task.materialType == 5 || task.materialType == 6) {
                                    FileUtils.deleteDirectory(materialfile);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            FileCopyUtil.unzip(tmpfile, materialfile, true);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (task.materialCategory == 0) {
                        onDownloadFinished(task, tmpfile);
                    }
                }
                break;
            } catch (IOException e) {
                e.printStackTrace();

                // Without the partial file there is nothing to resume, so the error is reported at
                // once.
                if (tmpFile == null || !tmpFile.exists()) {
                    onError(e, failRetryMessage);
                    break;
                }

                try {
                    // Pauses 200 ms before the next attempt.
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                retryCount++;
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // On the last attempt the message comes from getErrorMessage. A full storage
                // location yields the storage-full text instead of the retry text.
                if (retryCount >= MAX_RETRY_COUNT) {
                    onError(e, getErrorMessage());
                    break;
                }
            } catch (Exception e) {
                // Any other exception, for example a runtime error from parsing, takes the same
                // retry path but always reports the retry message.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                retryCount++;
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                if (retryCount >= MAX_RETRY_COUNT) {
                    onError(e, failRetryMessage);
                    break;
                }
            } finally {
                // The writer is closed after every pass, including passes that return. The next
                // pass creates a new one.
                try {
                    if (fileWriter != null) {
                        fileWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when the size was written. A failure reaches onError only once retries are
     * used up; otherwise run tries again on the next pass.
     */
    private boolean writeSizeFile() {
        boolean ret = false;
        try {
            outputStream = new DataOutputStream(new FileOutputStream(sizeFile));
            // DataOutputStream writes the size as a four-byte big-endian int.
            outputStream.writeInt((int) fileLength);
            outputStream.close();
            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (retryCount >= MAX_RETRY_COUNT) {
                onError(e, failRetryMessage);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (retryCount >= MAX_RETRY_COUNT) {
                onError(e, getErrorMessage());
            }
        }
        return ret;
    }

    /**
     * Returns the total size, -1 on failure, or -2 on an HTTP error status. It is synchronized on
     * this thread object, like addProgress.
     */
    public synchronized long fetchFileSize() {
        HttpURLConnection conn = null;
        int length = -1;
        try {
            String url = "";
            // For category 0 the first request carries isFirst and a requestId. The requestId is
            // created once and kept in task.logId, so reportDownloadSuccess later sends the same
            // logId.
            if (task.materialCategory == 0) {
                url = task.zipUrl + "&isFirst=" + task.isFirstUrl;
                if (task.isFirstUrl == 1) {//如果是第一次请求要去url这个参数，并传这个参数requestId ，否在不传
                    if (task.logId == null || task.logId.equals("")) {
                        task.logId = RequestUtil.createRequestSign();
                    }
                    url += ("&" + "requestId=" + task.logId);
                }
            } else {
                url = task.zipUrl;
            }

            URL resUrl = new URL(url);
            conn = (HttpURLConnection) resUrl.openConnection();
            conn.setConnectTimeout(20000);
            int responseCode = conn.getResponseCode();
            DebugLog.logInfo("SiteFileFetch", "responseCode为" + responseCode);
            // A status of 400 or above returns -2 without clearing isFirstUrl, so the next call
            // still sends the first-request parameters.
            if (responseCode >= 400) {
                printErrorCode(responseCode);
                return -2;
            }
            // After one successful reply, later calls send isFirst=0 and no requestId.
            task.isFirstUrl = 0;
            if (task.materialCategory == 0) {
                // The size comes from the "ContentLengths" response header. A missing or
                // non-numeric value throws, is caught below, and leaves the result at -1.
                length = Integer.parseInt(conn.getHeaderField("ContentLengths"));
            } else {
                // Other categories use the size already stored in the task.
                length = task.fileSize;
            }
            conn.disconnect();
            DebugLog.logInfo("SiteFileFetch", "nFileLength为" + length);
        } catch (IOException e) {
            e.printStackTrace();
            // An error reaches onError here only after retries are exhausted. The -1 return still
            // makes run stop with an error.
            if (retryCount >= MAX_RETRY_COUNT) {
                onError(e, failRetryMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (retryCount >= MAX_RETRY_COUNT) {
                onError(e, failRetryMessage);
            }
        }
        DebugLog.logInfo("SiteFileFetch", "getFileSize" + length);
        return length;
    }

    private void printErrorCode(int errorCode) {
        System.err.println("Error Code : " + errorCode);
    }

    /**
     * Returns true only if the canonical path of file lies below baseDir. ".." segments are
     * resolved first, and the trailing separator keeps "/a/bc" from counting as inside "/a/b".
     */
    private static boolean isInsideDir(String baseDir, File file) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Only sets the flag. run notices it at its start or after its next chunk.
     */
    public void cancel() {
        setCancelled();
    }

    public void setCancelled() {
        this.cancelled = true;
    }

    /**
     * Called from the read loop with each chunk size, or with 0 just to refresh. When a listener
     * is set, it is replaced by the application-wide one, receives onPrepare, and the task is
     * marked downloading (1) in the state map.
     */
    protected synchronized void addProgress(int progressIncrement) {
        downloadedBytes += (progressIncrement);
        task.downloadLength = ((int) downloadedBytes);
        if (task.listener != null) {
            if (task.listener != VideoEditorApplication.getInstance().downloadListener) {
                task.listener = VideoEditorApplication.getInstance().downloadListener;
            }
            task.listener.onPrepare(task);

            /**正在下载**/
            VideoEditorApplication.getInstance().getMaterialStateMap().put(task.materialCategory == 0 ? task.materialID : task.materialGiphyId, 1);
        }
    }

    /**
     * Notifies the task's notification and listener. The state map entry is removed and the thread
     * cancelled only when a listener is set.
     */
    public void onError(Exception exception, String message) {

        if (task.notification != null) {
            task.notification.onError(exception, message, task);
        }

        if(task.listener != null) {
            task.listener.onError(exception, message, task);

            //下载失败跟下载完成没区别
            VideoEditorApplication.getInstance().getMaterialStateMap().remove(task.materialCategory == 0 ? task.materialID : task.materialGiphyId);
            cancel();
        }
    }

    /**
     * Picks the message by storage location. Place 0 checks external free space and place 1 checks
     * internal free space; zero or fewer free bytes selects the matching storage-full text,
     * otherwise the retry message is used.
     */
    public String getErrorMessage() {
        String message = failRetryMessage;
        if (task.place == 0 && DeviceUtils.getSdFreeBytes() <= 0) {
            message = sdFullMessage;
        } else if (task.place == 1 && DeviceUtils.getInternalFreeBytes() <= 0) {
            message = "下载失败，手机存储空间已满";
        }
        return message;
    }

    /**
     * Sends the success report from a new background thread, so the download thread is not held
     * up. The body carries app version, language, logId, a fresh requestId, material ID and the
     * app package name. The pkgName parameter receives the material name from the callers.
     */
    private void reportDownloadSuccess(final int materialType, final String logId, final int materialId, final String pkgName) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String postStr = null;
                    try {
                        JSONObject postObj = new JSONObject();
                        postObj.put("appVersion", VideoEditorApplication.versionName);
                        postObj.put("appVerCode", VideoEditorApplication.versionCode);
                        postObj.put("lang", VideoEditorApplication.language);
                        postObj.put("logId", logId);
                        postObj.put("requestId", RequestUtil.createRequestSign());
                        postObj.put("materialId", materialId);
                        postObj.put("pkgName", VideoEditorApplication.packageName);
                        postObj.put("osType", 1);
                        // If building the JSON fails, postStr stays null and the report is still
                        // sent with it.
                        postStr = postObj.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The callback only writes to the logs. Success or failure of the report does
                    // not change the task.
                    ServerApi.reportDownloadSuccess(materialType, pkgName, postStr, new IoConstants.ResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            DebugLog.logInfo("SiteFileFetch", "reqReportThemeDownSuccess=" + obj);
                            DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "MATERIAL_DOWNLOAD_SUC_REPORT_OK");

                        }

                        @Override
                        public void onFailed(String error) {
                            DebugLog.logInfo("SiteFileFetch", "reqReportThemeDownSuccess=" + error);
                            DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "MATERIAL_DOWNLOAD_SUC_REPORT_ERROR");

                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Saves a finished record for a non-zero category download, copying the task's location, size,
     * sort and giphy ID, then tells the listener. The task's material ID is stored in
     * materialName, and materialID is left empty.
     */
    private void addMaterialRecord() {
        DownloadTask item = new DownloadTask();
        item.materialCategory = task.materialCategory;
        item.zipUrl = task.zipUrl;
        item.sFilePath = task.sFilePath;
        item.materialIcon = "";
        item.sFileName = task.sFileName;
        item.materialName = task.materialID;
        item.materialID = "";
        item.musicID = task.musicID;
        item.materialType = task.materialType;
        item.materialVerCode = 0;
        item.materialPrice = 0;
        item.materialPaper = "";
        item.materialDetail = "";
        item.materialPubTime = "";
        item.materialIsNew = 0;
        item.materialPic = task.materialPic;
        item.materialSort = task.materialSort;
        item.itemList = "";
        item.fileSize = task.fileSize;
        item.downloadLength = task.downloadLength;
        item.state = 3;
        item.downloadstateHeader = 1;
        item.isFirstUrl = 1;
        item.logId = "";
        item.materialGiphyId = task.materialGiphyId;
        // This second assignment replaces the empty icon set above with the task's icon.
        item.materialIcon = task.materialIcon;
        VideoEditorApplication.getInstance().getDownloadManager().database.saveDownload(item);
        task.listener.onFinish(task);

    }
}
