/*
 * Scans device media under DCIM and the app's Photo folder, groups the files by day into moments
 * stored in AlbumDatabase, and shows a local notification for a themed slideshow project when a
 * day gets a new moment of at least 10 images. onReceive2 is the entry point. It checks the
 * preferences and the first-run date, then sets the context, handler, date and device fields that
 * later steps read, and calls scanRecentImages. The scan runs on a new thread, or inline on Sony
 * devices while the app is not running. In it, queryMediaFolders and buildMediaCursor fill
 * imageList, and groupMomentsAndNotify and collectMoments store new images and moments and produce
 * a result type. The callback then calls sendNotification for types 1 and 3, posting it through
 * handler when the scan ran on a worker thread.
 */
package com.syvirel.lyricalvideomaker.receiver;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.database.AlbumDatabase;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.LocalPushNotifier;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.guide.ResultCallback;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEntity;
import com.syvirel.lyricalvideomaker.slideshow.activity.FileScanNotificationOpenActivity;
import com.syvirel.lyricalvideomaker.tool.Album;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ImageDetailInfo;
import com.syvirel.lyricalvideomaker.tool.MomentsInfo;
import com.syvirel.lyricalvideomaker.tool.TraceLog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.TimeUtil;
import com.obsavel.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class FileScanReceiver {
    /**
     * Set by onReceive2 and used by collectMoments for database access and by applyThemeAndMusic
     * for MediaPlayer.create, so those paths need onReceive2 to have run first.
     */
    private Context context;
    /**
     * Every image and video row accepted by buildMediaCursor in the latest scan, in cursor order:
     * images newest first, then videos newest first. queryMediaFolders replaces it on each scan
     * and groupMomentsAndNotify reads it.
     */
    private List<ImageDetailInfo> imageList;
    /**
     * Maps a folder path to its Album and is shared across the image and video queries of one
     * scan, so videos in a folder already seen among the images are appended to that image Album
     * rather than to a new one.
     */
    private LinkedHashMap<String, Album> folderMap;
    /**
     * Created in onReceive2 on the calling thread; sendNotification is posted to it when the scan
     * callback runs on the worker thread.
     */
    private Handler handler;
    /**
     * Today's date as yyyy-MM-dd, set by onReceive2 and compared with moment dates in
     * groupMomentsAndNotify.
     */
    private String curDateStr;
    /**
     * Lowercased "brand,model"; a "sony" match while the app is not running makes the scan and the
     * notification run inline instead of on a worker thread.
     */
    private String deviceName;
    private long scanTimestamp = 0;

    public void onReceive2(final Context context, Intent intent) {
        if (Tools.isDebuggable(context)) {
            TraceLog.log("EXEC FileScan Receive Time:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }

        DebugLog.logInfo("FileScanReceiver", "FileScanReceiver onReceive()");
        // A value of 2 for this preference turns the scan off entirely.
        if (VideoEditorPrefs.getFileScanNotificationOpen(context) == 2) {
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        curDateStr = dateFormat.format(new Date());
        // No scan happens on the same calendar day as the stored first-run date.
        String firstRunAppDateStr = VideoEditorPrefs.getFirstRunAppLoginDate(context, curDateStr);
        if (firstRunAppDateStr.equals(curDateStr)) {
            DebugLog.logInfo("FileScanReceiver", "FileScanReceiver curDateStr " + curDateStr + " == FirstRunAppDate End");
            return;
        }
        // These fields are assigned only after both early returns, and they must be in place
        // before scanRecentImages because the worker thread and the callback read them.
        this.context = context;
        // new Handler() binds to the looper of the calling thread, so onReceive2 must be called on
        // a thread that has one; Android throws otherwise.
        handler = new Handler();
        deviceName = ((DeviceInfo.getBrand() + "," + DeviceInfo.getModel()).toLowerCase());
        DebugLog.logInfo("FileScanReceiver", "FileScanReceiver deviceName: " + deviceName + " | getAppRuningFlag: " + VideoEditorPrefs.getAppRunning(context));
        scanRecentImages(context);
    }

    /**
     * Starts the scan with moment updates enabled; the returned 1 does not reflect the scan
     * result, which arrives later through the callback.
     */
    private int scanRecentImages(final Context context) {
        scanImages(context, true, new ResultCallback() {
            @Override
            public void onResult(Object obj, String dateStr) {
                // obj is the int type from groupMomentsAndNotify, turned back into an int through
                // its string form; dateStr is non-null only when that method created today's
                // moment itself.
                int scanResult = Integer.parseInt("" + obj);
                DebugLog.logInfo("FileScanReceiver", "getRecentAlbumImages onSuccess() dateStr:" + dateStr + " , type=" + scanResult);
                // Only a newly created moment triggers a notification: 1 when no earlier moment
                // was stored, 3 for a newer day. Types 0 and 2 do not.
                if (scanResult == 3 || scanResult == 1) {
                    // Mirrors the condition in scanImages: in that case the callback already runs
                    // on the calling thread, so it calls directly; otherwise the work is posted to
                    // handler.
                    if (VideoEditorPrefs.getAppRunning(context).equals("false")
                            && deviceName != null
                            && deviceName.indexOf("sony") > -1) {
                        sendNotification(context, dateStr);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                sendNotification(context, dateStr);
                            }
                        });
                    }
                }
            }
        });
        return 1;
    }

    /**
     * Builds a slideshow project from one stored moment and shows it as a notification. A null
     * dateStr selects the latest stored moment, otherwise the moment for that date; nothing
     * happens when no moment or no images are found.
     */
    private void sendNotification(final Context context, String dateStr) {
        MomentsInfo latestMoment = null;
        if (dateStr == null) {
            AlbumDatabase db = AlbumDatabase.getInstance(context);
            latestMoment = db.getLatestMoment();
        } else {
            AlbumDatabase db = AlbumDatabase.getInstance(context);
            latestMoment = db.getMomentByDate(dateStr);
        }
        if (latestMoment != null) {
            DebugLog.logInfo("FileScanReceiver", "sendNotification latestMoment.dateStr:" + latestMoment.dateStr);
            List<ImageDetailInfo> images = AlbumDatabase.getInstance(context).queryImages(latestMoment.dateStr, false);
            if (images != null && images.size() != 0) {
                // The project directory is created if it is missing, before MediaDatabase is
                // opened on it.
                String filepath = StoragePaths.getProjectDir(3);
                String dbname = VideoEditorApplication.getMediaDbName();
                File fileDir = new File(filepath);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                MediaDatabase mMediaDB = new MediaDatabase(filepath, dbname);
                DebugLog.logDebug("FileScanReceiver", "mMediaDB : " + mMediaDB);
                for (ImageDetailInfo imageDetailInfo : images) {
                    // Per-clip failures are logged and skipped, so one bad file does not stop the
                    // remaining clips.
                    try {
                        int addClipResult = mMediaDB.addClip(imageDetailInfo.path, "image/video", true, true);
                        // Only result 0 leads to further work; every other result leaves the clip
                        // array as this method found it.
                        switch (addClipResult) {
                            case 0:
                                //判断添加的片段，如果是视频，播放时长大于4秒改为播放时长为4秒。
                                MediaClip mediaClip = mMediaDB.getClipArray().get(mMediaDB.getClipArray().size() - 1);
                                if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE && mediaClip.duration > 4000) {
                                    mediaClip.endTime = 4000;
                                }
                                break;
                            case 1:
                                break;
                            case -1:
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        DebugLog.logDebug("FileScanReceiver", "imageInfo.path : " + (imageDetailInfo != null ? imageDetailInfo.path : "NULL"));
                        e.printStackTrace();
                    }
                }
                // A notification is built only if at least one clip ended up in the project. Theme
                // 60008 and its music are applied first so that the serialized project already
                // carries them.
                if (mMediaDB.getClipArray().size() != 0) {
                    applyThemeAndMusic(mMediaDB, 60008);

                    Intent intent = new Intent(context, FileScanNotificationOpenActivity.class);
                    intent.putExtra("fileScanOpenType", 1);
                    Bundle bundle = new Bundle();
                    // The whole MediaDatabase travels as a Serializable extra under
                    // "momentImages", next to fileScanOpenType 1.
                    bundle.putSerializable("momentImages", mMediaDB);
                    intent.putExtras(bundle);
                    // FLAG_ACTIVITY_NEW_TASK is required because the intent may be started from a
                    // non-activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bitmap pathBitmap = null;
                    // The first clip's thumbnail is optional; if loading fails the notification is
                    // shown with a null bitmap.
                    try {
                        pathBitmap = ImageLoader.loadBitmap(mMediaDB.getClipArray().get(0).path, 0, context, "hsview");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //add new push notification
                    DebugLog.logInfo("cxs", "NEWPUSH_LOCAL_MSG_ARRIVE");
                    long time = VideoEditorPrefs.getLongPref(context, "new_umeng_push_msg_show_date");
                    // The notification is shown only when more than 24 hours (86,400,000 ms) have
                    // passed since the time stored under this preference key; this method only
                    // reads that value.
                    if (System.currentTimeMillis() - time > 24 * 60 * 60 * 1000) {
                        LocalPushNotifier mLocalPushNotifier = new LocalPushNotifier(context);
                        mLocalPushNotifier.showNotification(intent, false, pathBitmap);
                    }

                }
            }
        }
    }

    /**
     * Applies a theme to the project and reconciles its sound list with the theme's music. Any
     * exception silently ends the rest of the method, leaving the project as far as it got.
     */
    private void applyThemeAndMusic(MediaDatabase mMediaDB, int themeId) {
        mMediaDB.titleEntity = null;
        FxThemeU3DEntity fxThemeU3DEntity = FxManager.loadThemeConfig(themeId, 0);
        try {
            boolean isVideo_shot;
            // The literal "image/video" never equals "image", so isVideo_shot is always false
            // here.
            if ("image/video" != null &&
                    "image/video".equals("image")) {
                isVideo_shot = true;
            } else {
                isVideo_shot = false;
            }
            mMediaDB.initThemeU3D(fxThemeU3DEntity, true, isVideo_shot, false);
            mMediaDB.setThemeU3dEntity(fxThemeU3DEntity);
            ArrayList<SoundEntity> soundEntityArray = mMediaDB.getSoundList();
            // The first branch covers three cases: the project already has its own non-theme
            // sounds, the theme is missing, or the theme has no music config; it keeps or adjusts
            // the existing audio. The second branch handles a theme with music, which replaces the
            // sound list.
            if ((soundEntityArray != null && soundEntityArray.size() != 0 &&
                    !(soundEntityArray.size() == 1 && soundEntityArray.get(0).isTheme)) ||
                    fxThemeU3DEntity == null || TextUtils.isEmpty(fxThemeU3DEntity.musicConfig)) {
                // 选中的主题没有绑定音乐,但是之前有音乐,之前是绑定音乐后来取消绑定
                if (soundEntityArray != null && soundEntityArray.size() > 0) {
                    if (soundEntityArray.size() == 1 && soundEntityArray.get(0).isTheme) {
                        // 切换到无主题音乐,isTheme:False,之前的是有主题音乐,soundList.size():1
                        mMediaDB.getSoundList().clear();
                    } else {
                        if (soundEntityArray.size() == 1 && !(soundEntityArray.get(0).isCamera)) {
                            //如果是第一次绑定主题,并且之前有音乐，则对当前音乐裁剪到和视频一样的长度
                            mMediaDB.getSoundList().get(0).gVideoEndTime = mMediaDB.getTotalDuration();
                        } else {
                            // Several sounds, or a single camera sound, are handled by
                            // addCameraClipAudio.
                            mMediaDB.addCameraClipAudio();
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(fxThemeU3DEntity.musicConfig)) {
                // 选中的主题有绑定音乐并且主题的音乐不为空
                if (soundEntityArray != null) {
                    // Existing sounds are cleared before upCameraClipAudio runs and the theme
                    // track is added.
                    soundEntityArray.clear();
                    mMediaDB.upCameraClipAudio();
                }
                // The total duration is read after the sound changes and passed as the track's
                // last timing argument.
                int newDuration = mMediaDB.getTotalDuration();
                // A config wrapped in braces is parsed as JSON whose "path" is relative to the
                // theme's u3dThemePath; any other value is a key into the preloaded music table.
                if (fxThemeU3DEntity.musicConfig.startsWith("{") && fxThemeU3DEntity.musicConfig.endsWith("}")) {
                    JSONObject musicJsonObject = new JSONObject(fxThemeU3DEntity.musicConfig);
                    String musicPath = fxThemeU3DEntity.u3dThemePath + musicJsonObject.getString("path");
                    File musicFile = new File(musicPath);
                    if (musicFile.exists()) {
                        int duration = 0;
                        String musicName = "";
                        // The display name is looked up by language code first, then by country
                        // code, then by "en"; if none is present it stays empty.
                        String languageStr = DeviceInfo.getLanguage();
                        String countryStr = DeviceInfo.getCountry();
                        if (!musicJsonObject.isNull(languageStr)) {
                            musicName = musicJsonObject.getString(languageStr);
                        } else if (!musicJsonObject.isNull(countryStr)) {
                            musicName = musicJsonObject.getString(countryStr);
                        } else if (!musicJsonObject.isNull("en")) {
                            musicName = musicJsonObject.getString("en");
                        }
                        try {
                            // MediaPlayer.create returns null when it cannot open the file, so
                            // getDuration throws and the second attempt opens the file by path
                            // with setDataSource and prepare. If that also fails, duration stays 0
                            // and no track is added.
                            MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(musicPath));
                            duration = mediaPlayer.getDuration();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                MediaPlayer mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(musicPath);
                                mediaPlayer.prepare();
                                duration = mediaPlayer.getDuration();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (duration > 0) {
                            mMediaDB.addClipAudio(musicName, musicPath, 0, duration, duration, true, 0, newDuration, false, true);
                        }
                    }
                } else {
                    // Here musicConfig is a key into the preloaded music table. The file name is
                    // resolved under the music directory, and the stored duration serves as both
                    // length and rest duration. Integer.valueOf throws if "duration" is missing or
                    // not numeric, which ends the method through the outer catch.
                    Map<String, String> musicInfoMap = VideoEditorApplication.getPreloadMusicInfo().get(fxThemeU3DEntity.musicConfig);
                    if (musicInfoMap != null) {
                        String musicPath = musicInfoMap.get("fileName");
                        musicPath = StoragePaths.getMusicDir() + musicPath;
                        File musicFile = new File(musicPath);
                        if (musicFile.exists()) {
                            int musicDuration = Integer.valueOf(musicInfoMap.get("duration"));
                            int restDuration = musicDuration;
                            mMediaDB.addClipAudio(musicInfoMap.get("musicName"), musicPath, 0, musicDuration, restDuration, true, 0, newDuration, false, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the grouping inline on Sony devices while the app is not running, otherwise on a new
     * thread; the callback is invoked on whichever thread did the work. deviceName stays null
     * until onReceive2 sets it, and then the thread path is taken.
     */
    public void scanImages(Context mContext, boolean isUpdateMomentsInfo, ResultCallback callback) {
        final boolean isUpdateMomentsInfo_final = isUpdateMomentsInfo;
        final ResultCallback callback_final = callback;
        final Context context = mContext;
        if ((VideoEditorPrefs.getAppRunning(mContext).equals("false"))
                && deviceName != null
                && deviceName.indexOf("sony") > -1) {
            groupMomentsAndNotify(context, isUpdateMomentsInfo_final, callback_final);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    groupMomentsAndNotify(context, isUpdateMomentsInfo_final, callback_final);
                }
            }).start();
        }
    }

    /**
     * Builds per-day moments from the scanned media, stores new ones, and reports a result type
     * and an optional date to callback. When there are no images, or any exception occurs, the
     * method returns without calling callback.
     */
    public void groupMomentsAndNotify(Context mContext, boolean isUpdateMomentsInfo, ResultCallback callback) {
        try {
            // Called for its side effect of refilling imageList; the returned folder list is not
            // used here.
            List<Album> queryListAlbum = queryMediaFolders(mContext);
            if (imageList == null || imageList.size() <= 0) {
                return;
            }
            String dcimPath_ = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
            String photoPath_ = StoragePaths.getRootDir() + File.separator + "Photo" + File.separator;
            HashMap<String, MomentsInfo> map = new HashMap<>();
            for (ImageDetailInfo info : imageList) {
                // Keeps only files under DCIM or the app's Photo folder, skipping DCIM subfolders
                // whose names start with "V" and the app's own DCIM folder.
                if ((!info.path.startsWith(dcimPath_) && !info.path.startsWith(photoPath_)) ||
                        info.path.startsWith(dcimPath_ + "V") ||
                        info.path.startsWith(dcimPath_ + StoragePaths.getAppDirName())) {
                    continue;
                }
                String dateStr = info.dateStr;
                MomentsInfo m;
                // Grouping by dateStr puts every file of one day into one MomentsInfo, with
                // pictureCount equal to its entry count. Because imageList lists images before
                // videos, each day holds its images newest first, followed by its videos newest
                // first.
                if (map.containsKey(dateStr)) {
                    m = map.get(dateStr);
                } else {
                    m = new MomentsInfo();
                    m.images = new ArrayList<>();
                    m.dateStr = dateStr;
                    map.put(dateStr, m);
                }
                m.images.add(info);
                m.pictureCount++;
            }
            int type = 0;
            AlbumDatabase db = AlbumDatabase.getInstance(mContext);
            // The latest moment is read before collectMoments inserts anything, so it reflects the
            // state before this scan, though collectMoments may still raise its pictureCount.
            MomentsInfo latestMoment = db.getLatestMoment();
            type = collectMoments(map, isUpdateMomentsInfo, latestMoment);
            String dateStr = null;
            if (latestMoment != null) {
                DebugLog.logInfo("FileScanReceiver", "latestMoment.dateStr:" + latestMoment.dateStr);
                // This is a fallback for today. It applies when collectMoments created no moment,
                // a latest moment exists on another day, and nothing is stored for today yet; then
                // today's group with at least 10 entries becomes a moment. Unlike collectMoments,
                // this count is not reduced by the 10-second de-duplication.
                if (type != 3 && type != 1 && !curDateStr.equals(latestMoment.dateStr) &&
                        AlbumDatabase.getInstance(mContext).getMomentByDate(curDateStr) == null) {
                    DebugLog.logInfo("FileScanReceiver", "latestMoment.curDateStr:" + curDateStr);
                    List<ImageDetailInfo> beforeImages = AlbumDatabase.getInstance(mContext).getImagesByDate(curDateStr);
                    for (Map.Entry<String, MomentsInfo> entry : map.entrySet()) {
                        MomentsInfo m = entry.getValue();
                        List<ImageDetailInfo> afterImages = m.images;
                        if (!m.dateStr.equals(curDateStr)) {
                            continue;
                        }
                        if (m.pictureCount >= 10) {
                            dateStr = m.dateStr;
                            for (ImageDetailInfo afterImage : afterImages) {
                                afterImage.shown = 1; // 保存该照片到已显示状态,避免重复显示同一照片
                                boolean isContains = false;
                                // Paths already stored for today are not inserted again.
                                for (ImageDetailInfo beforeImage : beforeImages) {
                                    if (afterImage.path.equals(beforeImage.path)) {
                                        isContains = true;
                                        break;
                                    }
                                }
                                if (!isContains) {
                                    afterImage.shown = 1; // 保存该照片到已显示状态,避免重复显示同一照片
                                    db.insertImageDetail(afterImage);
                                }
                            }
                            db.insertMoment(m);
                            // Type 3 with a non-null dateStr makes sendNotification load today's
                            // moment directly.
                            type = 3;
                            break;
                        }
                    }
                }
            }
            // dateStr stays null unless the fallback above ran, in which case sendNotification
            // uses the latest stored moment.
            callback.onResult(type, dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when nothing changes, 2 when new images are added to the latest stored day, 3 when
     * a newer day becomes a moment, and 1 when a moment is created without a stored latest moment.
     * Type 3 is kept over type 2 whichever entry comes later, since HashMap order is not
     * defined.
     */
    private int collectMoments(HashMap<String, MomentsInfo> map, boolean isUpdateMomentsInfo, MomentsInfo latestMoment) throws Exception {
        int type = 0;
        for (Map.Entry<String, MomentsInfo> entry : map.entrySet()) {
            MomentsInfo m = entry.getValue();
            DebugLog.logInfo("FileScanReceiver", "m.dateStr:" + m.dateStr + " , m.pictureCount:" + m.pictureCount);
            // With updates on and a stored latest moment, only days on or after that moment's date
            // are considered, and older days are ignored. Otherwise any day qualifies, and a new
            // moment yields type 1.
            if (isUpdateMomentsInfo && latestMoment != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // A dateStr not in yyyy-MM-dd form throws ParseException, which ends the whole
                // scan in the catch of groupMomentsAndNotify without a callback.
                Date currentDate = format.parse(m.dateStr);
                Date latestDate = format.parse(latestMoment.dateStr);
                if (currentDate.getTime() >= latestDate.getTime()) {
                    if (latestMoment.dateStr.equals(m.dateStr)) {
                        List<ImageDetailInfo> dbImages = AlbumDatabase.getInstance(context).getImagesByDate(latestMoment.dateStr);
                        List<ImageDetailInfo> newList = m.images;
                        long lastModified = 0;
                        // The comparison starts from the first stored image's timestamp, so a new
                        // image within 10 seconds of it is skipped before the path check.
                        if (dbImages != null && dbImages.size() > 0) {
                            lastModified = dbImages.get(0).dateModified;
                        }
                        int insertCount = 0;
                        for (int i = 0; i < newList.size(); i++) {
                            // MediaStore dateModified is in seconds, so images within 10 seconds
                            // of the last compared one count as the same shot. Example: stored
                            // first at 1000, new 1005, 1020, 1026; 1005 is skipped, 1020 is
                            // checked, 1026 is skipped.
                            if (Math.abs(newList.get(i).dateModified - lastModified) < 10) {
                                continue;
                            }
                            // lastModified advances even when the path later turns out to be
                            // stored already.
                            lastModified = newList.get(i).dateModified;
                            boolean isContains = false;
                            for (ImageDetailInfo info : dbImages) {
                                if (newList.get(i).path.equals(info.path)) {
                                    isContains = true;
                                    break;
                                }
                            }
                            if (!isContains) {
                                newList.get(i).shown = 1; // 保存该照片到已显示状态,避免重复显示同一照片
                                AlbumDatabase.getInstance(context).insertImageDetail(newList.get(i));
                                insertCount++;
                                if (type != 3) {
                                    type = 2;
                                }
                            }
                        }
                        // The stored count grows by the number of rows actually inserted, e.g. 12
                        // plus 3 new gives 15.
                        if (insertCount > 0) {
                            latestMoment.pictureCount = latestMoment.pictureCount + insertCount;
                            AlbumDatabase.getInstance(context).updatePictureCount(latestMoment);
                        }
                    } else {
                        // A newer day needs 10 raw entries, and still 10 after dropping shots
                        // within 10 seconds of the previous kept one, to become a moment.
                        if (m.pictureCount >= 10) {
                            List<ImageDetailInfo> newList = m.images;
                            List<ImageDetailInfo> destList = new ArrayList<>();
                            long lastTime = 0;
                            for (int i = 0; i < newList.size(); i++) {
                                // lastTime starts at 0, so the first entry is always kept.
                                // Example, newest first: 1000, 995, 993, 980 keep only 1000 and
                                // 980, because 995 and 993 lie within 10 of 1000 and lastTime
                                // moves only on kept entries.
                                if (Math.abs(newList.get(i).dateModified - lastTime) < 10) {
                                    continue;
                                }
                                destList.add(newList.get(i));
                                lastTime = newList.get(i).dateModified;
                            }

                            if (destList.size() >= 10) {
                                // Type 3 is set before the inserts, and the check above prevents
                                // later same-day entries from lowering it to 2.
                                type = 3;
                                for (ImageDetailInfo info : destList) {
                                    info.shown = 1; // 保存该照片到已显示状态,避免重复显示同一照片
                                    AlbumDatabase.getInstance(context).insertImageDetail(info);
                                }
                                AlbumDatabase.getInstance(context).insertMoment(m);
                            }
                        }
                    }
                }
            } else {
                // Same de-duplication as above; here every qualifying day is stored and the type
                // becomes 1.
                if (m.pictureCount >= 10) {
                    List<ImageDetailInfo> newList = m.images;
                    List<ImageDetailInfo> destList = new ArrayList<>();
                    long lastTime = 0;
                    for (int i = 0; i < newList.size(); i++) {
                        if (Math.abs(newList.get(i).dateModified - lastTime) < 10) {
                            continue;
                        }
                        destList.add(newList.get(i));
                        lastTime = newList.get(i).dateModified;
                    }

                    if (destList.size() >= 10) {
                        type = 1;
                        for (ImageDetailInfo info : destList) {
                            info.shown = 1; // 保存该照片到已显示状态，避免重复显示同一照片
                            AlbumDatabase.getInstance(context).insertImageDetail(info);
                        }
                        AlbumDatabase.getInstance(context).insertMoment(m);
                    }
                }
            }
        }
        return type;
    }

    /**
     * Queries MediaStore for images, then videos, under DCIM or the app's Photo folder. folderMap
     * and imageList are reset first so each scan starts empty.
     */
    private List<Album> queryMediaFolders(Context mContext) {
        folderMap = new LinkedHashMap<>();
        imageList = new ArrayList<>();
        ContentResolver cr = mContext.getContentResolver();
        List<Album> nFolderList = new ArrayList<>();
        String dcimPath_ = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
        String photoPath_ = StoragePaths.getRootDir() + File.separator + "Photo" + File.separator;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Fields 11 to 14 are Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so this is
        // 23:59:59.999 today. Dividing by 1000 gives seconds, the unit of date_modified, so files
        // dated after today are excluded.
        calendar.set(11, 23);
        calendar.set(12, 59);
        calendar.set(13, 59);
        calendar.set(14, 999);
        long todayLastTimestamp = calendar.getTimeInMillis() / 1000;
        // Paths are matched by LIKE on folder prefix and file extension, and both queries sort
        // newest first.
        String selectImageSql = "(_data LIKE  '" + dcimPath_ + "%' or _data LIKE  '" + photoPath_ + "%') and date_modified <= " + todayLastTimestamp + " and (_data LIKE  '%.jpg' or _data LIKE  '%.jpeg' or _data LIKE  '%.png' or _data LIKE  '%.bmp')";
        Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selectImageSql, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // Image rows get type 1 and video rows type 0. Images are read first, so imageList lists
        // them ahead of videos and the shared folderMap gives videos a new Album only in folders
        // without images.
        List<Album> imageFolders = buildMediaCursor(imageCursor, 1);
        String selectVideoSql = "(_data LIKE  '" + dcimPath_ + "%' or _data LIKE  '" + photoPath_ + "%') and date_modified <= " + todayLastTimestamp + "  and (_data LIKE  '%.mp4' or _data LIKE  '%.3gp' or _data LIKE  '%.m4v')";
        Cursor videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selectVideoSql, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        List<Album> videoFolders = buildMediaCursor(videoCursor, 0);

        // Video folders come first in the result, followed by image folders that were not merged
        // into a video folder with the same path.
        nFolderList.addAll(videoFolders);
        for (Album image : imageFolders) {
            boolean isThere = false;
            for (Album video : videoFolders) {
                if (video.folderPath.equals(image.folderPath)) {
                    video.images.addAll(image.images);
                    video.count = 1;
                    video.size += image.size;
                    isThere = true;
                }
            }
            if (!isThere) {
                nFolderList.add(image);
            }
        }
        for (final Album folder : nFolderList) {
            // Sorts each folder newest first: compareDate returns -1 when o1 is newer, e.g. 2000
            // before 1500. Only the folder lists are sorted; imageList keeps cursor order.
            Collections.sort(folder.images, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareDate((ImageDetailInfo) o1, (ImageDetailInfo) o2);
                }

                public int compareDate(ImageDetailInfo o1, ImageDetailInfo o2) {
                    return o2.dateModified < o1.dateModified ? -1 : (o2.dateModified == o1.dateModified ? 0 : 1);
                }
            });
        }
        return nFolderList;
    }

    /**
     * Turns one cursor into Albums and ImageDetailInfo items; an empty cursor yields an empty
     * list. The cursor is closed before a normal return.
     */
    private List<Album> buildMediaCursor(Cursor cursor, int type) {
        List<Album> folderList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            // These ImageColumns names also exist in the video table, so the same lookups serve
            // both cursors.
            int columnIndex_ID = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int columnIndex_PATH = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            int columnIndex_DISPLAY = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int columnIndex_BUCKETID = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
            int columnIndex_DATE_MODIFIED = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
            String dcimPath_ = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
            do {
                String pathFile = cursor.getString(columnIndex_PATH);
                // Rows with no "/" in the path, or whose file size is reported as 0, are skipped.
                if (pathFile.indexOf("/") != -1 && FileUtils.getFileSize(pathFile) != 0) {
                    if (pathFile.startsWith(dcimPath_ + "V") ||
                            pathFile.startsWith(dcimPath_ + StoragePaths.getAppDirName())) {
                        DebugLog.logInfo("FileScanReceiver", "buildMediaCursor path continue : " + pathFile);
                        // Inside a do-while, continue jumps to the moveToNext condition, so
                        // skipped rows still advance the cursor.
                        continue;
                    }

                    int id = cursor.getInt(columnIndex_ID);
                    String folderName = cursor.getString(columnIndex_DISPLAY);
                    String buckeId = cursor.getString(columnIndex_DISPLAY);
                    long date_modified = cursor.getLong(columnIndex_DATE_MODIFIED);
                    long duration = 0;
                    ImageDetailInfo image = new ImageDetailInfo();
                    // type 1 is an image, which has no duration column
                    if (type != 1) {
                        duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                    }
                    image.type = type;
                    image.id = id;
                    image.path = pathFile;
                    image.dateModified = date_modified;
                    image.duration = duration;
                    image.bucketName = buckeId != null ? buckeId : "";
                    // dateStr is the per-day grouping key; collectMoments parses it as yyyy-MM-dd
                    // and groupMomentsAndNotify compares it with curDateStr.
                    image.dateStr = TimeUtil.formatDate(date_modified);
                    // The folder path is everything before the last "/", which the earlier check
                    // guarantees exists.
                    String folderPath = pathFile.substring(0, pathFile.lastIndexOf("/"));
                    Album folder;
                    if (folderMap.containsKey(folderPath)) {
                        folder = folderMap.get(folderPath);
                    } else {
                        // The first row seen for a folder is its newest, since the cursor sorts
                        // descending, and it supplies the folder's id, name and cover.
                        folder = new Album();
                        folder.id = id;
                        folder.bucketName = folderName;
                        folder.folderPath = folderPath;
                        folder.coverPath = pathFile;
                        folder.images = new ArrayList<>();
                        folderMap.put(folderPath, folder);
                        folderList.add(folder);
                    }
                    // size counts entries, not bytes; each item is added both to its folder and to
                    // imageList.
                    folder.size++;
                    folder.images.add(image);
                    imageList.add(image);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return folderList;
    }
}
