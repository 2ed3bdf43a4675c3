/*
 * Describes one material download: its source URL, target file, metadata, progress counters, and
 * the listeners and handler supplied by the caller. The constructor finalizes the download URL and
 * tags the task with a log id. Progress is read back as per-mille or percent from downloadLength
 * and fileSize, and updateFlagProcess derives a step counter from the per-mille value. Tasks order
 * by their state field. For music materials, getMusicFilePath builds the expected local path and
 * falls back through findExistingPath to sibling audio extensions.
 */
package com.syvirel.lyricalvideomaker.material2;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.calretor.community.request.RequestUtil;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.materialdownload.FileDownloadThread;

import java.io.File;
import java.io.Serializable;

public class DownloadTask implements Serializable, Comparable {
    private static final long serialVersionUID = 1L;
    public int downloadstateHeader = 1;
    public boolean isShowNotification = true;
    public int isFirstUrl = 1;
    public int materialCategory = 0;
    public String materialGiphyId = "";

    public String zipUrl;
    public String sFilePath;
    public String sFileName;
    public int place;
    public String materialName;
    public String materialIcon;
    public String materialID;
    public int musicID;
    public int materialType;
    public int materialOldVerCode;
    public int materialVerCode;
    public double materialPrice;
    public String materialPaper;
    public String materialDetail;
    public String materialPubTime;
    public int materialIsNew;
    public String materialPic;
    public int materialSort;
    /**
     * Starts at 1 and is recomputed by updateFlagProcess; with per-mille 0 and any non-zero size
     * it comes out as 1 again.
     */
    public int flagprocess = 1;
    public String itemList;
    /**
     * fileSize and downloadLength feed both progress getters; a fileSize of 0 or less makes both
     * report 0.
     */
    public int fileSize;
    public int downloadLength;
    public int state;
    public int nSplitter;
    public Drawable dicon;
    public String logId;
    /**
     * Orders tasks by ascending state: returns -1 when the other task's state is higher, 0 when
     * equal and 1 when lower. A null argument yields 0, and a non-DownloadTask argument throws
     * ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object object) {
        int num = 0;
        if (object != null) {
            DownloadTask obj2 = (DownloadTask) object;
            if (obj2.state > this.state) {
                return -1;
            }
            num = obj2.state == this.state ? 0 : 1;
        }
        return num;
    }

    public DownloadTask() {
        // Delegates with empty strings, zeros, materialType 1, state 0, nSplitter 1 and null
        // listeners and handler; because the category is 0, zipUrl still gets the package-name
        // suffix.
        this(0, "", "", "", "", 0, "", "", "", 0, 1, 0, 0, 0, "", "", "", 0, "", 0, "", 0, 0, 1, null, null, null);
    }

    public DownloadTask(int materialCategory,
                        String materialGiphyId,
                        String zipUrl,
                        String sFilePath,
                        String sFileName,
                        int place,
                        String materialName,
                        String materialIcon,
                        String materialID,
                        int musicID,
                        int materialType,
                        int materialOldVerCode,
                        int materialVerCode,
                        double materialPrice,
                        String materialPaper,
                        String materialDetail,
                        String materialPubTime,
                        int materialIsNew,
                        String materialPic,
                        int materialSort,
                        String itemList,
                        int fileSize,
                        int state,
                        int nSplitter,
                        DownloadListener2 downloadListener2,
                        DownloadListener2 downloadListener,
                        Handler handler,
                        String... strArr) {
        this.materialCategory = materialCategory;
        this.materialGiphyId = materialGiphyId;
        // Only category 0 gets the package-name parameter, concatenated as given, e.g. "...?id=7"
        // becomes "...?id=7&pkgName=<package>"; the suffix reads as a query parameter only when
        // the URL already contains a '?'.
        if(this.materialCategory == 0){
            this.zipUrl = zipUrl + "&pkgName=" + VideoEditorApplication.packageName;
        }else{
            this.zipUrl = zipUrl;
        }
        this.sFilePath = sFilePath;
        this.sFileName = sFileName;
        this.place = place;
        this.materialName = materialName;
        this.materialIcon = materialIcon;
        this.materialID = materialID;
        this.musicID = musicID;
        this.materialType = materialType;
        this.materialOldVerCode = materialOldVerCode;
        this.materialVerCode = materialVerCode;
        this.materialPrice = materialPrice;
        this.materialPaper = materialPaper;
        this.materialDetail = materialDetail;
        this.materialPubTime = materialPubTime;
        this.materialIsNew = materialIsNew;
        this.materialPic = materialPic;
        this.materialSort = materialSort;
        this.itemList = itemList;
        this.fileSize = fileSize;
        this.state = state;
        this.nSplitter = nSplitter;
        // Argument order matters: the first listener argument is stored as listener and the second
        // as notification.
        this.listener = downloadListener2;
        this.notification = downloadListener;
        this.handler = handler;
        // Every constructed task, including one made by the no-argument constructor, gets its log
        // id from RequestUtil.createRequestSign().
        this.logId = RequestUtil.createRequestSign();
    }

    public FileDownloadThread siteFileFecth;
    public DownloadListener2 listener;
    public DownloadListener2 notification;
    public Handler handler;

    /**
     * Integer-divides the per-mille progress by size and adds 1, e.g. per-mille 537 and size 100
     * give 5 + 1 = 6. Size must be non-zero, or the division throws ArithmeticException.
     */
    public void updateFlagProcess(int size) {
        this.flagprocess = (getProgressPerMille() / size)+ 1;
    }

    public int getProgressPerMille() {
        int precent = 0;
        if (fileSize > 0) {
            // Float division keeps the fraction from truncating to 0. The result is scaled to
            // 0..1000 and capped at 1000 when downloadLength exceeds fileSize, e.g. 512 of 1024
            // bytes gives 500.
            float progress = (float)downloadLength / fileSize;
           precent = (int)(progress * 1000) > 1000 ? 1000 : (int)(progress * 1000);
        }
        return precent;
    }
    //百分比
    public int getProgressPercent() {
        int precent = 0;
        if (fileSize > 0) {
            // Same computation on a 0..100 scale, e.g. 300 of 1000 bytes gives 30; truncation
            // means 999 of 1000 gives 99, not 100.
            float progress = (float) downloadLength / fileSize;
            precent = (int) (progress * 100) > 100 ? 100 : (int) (progress * 100);
        }
        return precent;
    }

    /**
     * Returns the suffix of materialPic from its last dot inclusive, e.g. "track.mp3" gives
     * ".mp3", or ".aac" when it is null or empty. This value decides which music file name
     * getMusicFilePath looks for first.
     */
    public String getPicExtension() {
        String sourceUrl = materialPic;
        if (sourceUrl == null || "".equals(sourceUrl)) {
            return ".aac";
        } else {
            return sourceUrl.substring(sourceUrl.lastIndexOf("."));
        }
    }
    public String getMusicFilePath() {
        String extension = getPicExtension();
        // Path has the form <music material dir>/<materialID>material/music<ext>, e.g. ID "42"
        // with ".mp3" gives .../42material/music.mp3.
        String filePathName = StoragePaths.getMusicMaterialDir() + File.separator + materialID + "material"+ File.separator + "music";
        String filePath = filePathName + extension;
        File file = new File(filePath);
        // When that exact file is missing, the other known extensions are tried; the result is an
        // empty string if none of them exists.
        if (!file.exists()) {
            filePath = findExistingPath(filePathName, extension);
        }
        return filePath;
    }

    /**
     * Tries the two other known audio extensions in a fixed order and returns the first that
     * exists: .aac tries .m4a then .mp3, .mp3 tries .m4a then .aac, and .m4a tries .aac then .mp3.
     * It never checks the given extension itself. It returns "" when neither file exists or the
     * extension is not one of the three.
     */
    public String findExistingPath(String filePathName, String extension) {
        String fileFinalPath = "";
        if (".aac".equals(extension)) {
            fileFinalPath = filePathName + ".m4a";
            if (!new File(fileFinalPath).exists()) {
                fileFinalPath = filePathName + ".mp3";
                if (!new File(fileFinalPath).exists()) {
                    fileFinalPath = "";
                }
            }
        } else if (".mp3".equals(extension)) {
            fileFinalPath = filePathName + ".m4a";
            if (!new File(fileFinalPath).exists()) {
                fileFinalPath = filePathName + ".aac";
                if (!new File(fileFinalPath).exists()) {
                    fileFinalPath = "";
                }
            }
        } else if (".m4a".equals(extension)) {
            fileFinalPath = filePathName + ".aac";
            if (!new File(fileFinalPath).exists()) {
                fileFinalPath = filePathName + ".mp3";
                if (!new File(fileFinalPath).exists()) {
                    fileFinalPath = "";
                }
            }
        }
        return fileFinalPath;
    }
}
