/*
 * Keeps editor projects as drafts: each draft's metadata and MediaDatabase are serialized with
 * Gson into a .xprj file in a workspace folder on external storage, while DraftDao holds a
 * database row that points to that file. An instance tracks the draft being edited in
 * currentDraft; the first save through updateDraft builds it in createDraft, and later saves
 * rewrite the same file and update its row. Writes go through writeDraftFile, which keeps a .tmp
 * copy of the previous file during the overwrite, and loadDraft falls back to that copy. When
 * drafts are read back, sanitizeDraft and loadDraftAndClean drop clips, audio, text and stickers
 * whose files are gone. importDraftFiles refills an empty table from the files on disk.
 */
package org.dradelor.videoeditor.draft;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database.BaseDao;
import org.dradelor.videoeditor.database.DraftBoxEntity;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.file.TextFileUtils;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 草稿箱以文件形式保存数据，以数据库形式保存对文件的引用
 *
 */
public class DraftBoxManager {

    /**是否丢失素材*/
    public static boolean isMissingClips = false;

    /**
     * Used to build the DAO, read the app version code and reach the application object for the
     * save-error toast.
     */
    private Context context;
    private Gson gson;
    private DraftDao draftDao;
    /**
     * Null means the next save creates a new draft with a new file and row; non-null means saves
     * overwrite this draft's file and update its row.
     */
    private DraftBoxEntity currentDraft = null;
    /**
     * Built on the first getDraftDirectory call and reused after that.
     */
    private String draftDirectoryPath = null;

    public DraftBoxManager() {
    }

    /**
     * The no-argument constructor sets none of these fields; this one clears the current draft and
     * creates the Gson instance and the DAO from the given context.
     */
    public DraftBoxManager(Context context) {
        super();
        clearCurrentDraft();
        this.context = context;
        gson = new Gson();
        draftDao = new DraftDao(this.context);
    }

    /**
     * clear current draft data,if create new video
     */
    public void clearCurrentDraft() {
        this.currentDraft = null;
    }

    public void setCurrentDraft(DraftBoxEntity draftEntry) {
        this.currentDraft = draftEntry;
    }

    /**
     * Sets the same field as setCurrentDraft.
     */
    public void setDraftEntity(DraftBoxEntity draftEntity) {
        this.currentDraft = draftEntity;
    }

    public DraftBoxEntity getCurrentDraft() {
        return this.currentDraft;
    }

    /**
     * Get draft project folder
     *
     * @return the full path of draft box
     */
    public String getDraftDirectory() {
        // The path is external storage root + StoragePaths.ROOT_DIR + "workspace/DraftBoxPrj/",
        // ending in a separator so a file name can be appended directly.
        if (draftDirectoryPath == null) {
            draftDirectoryPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + StoragePaths.ROOT_DIR
                    + "workspace/DraftBoxPrj" + File.separator;
        }
        // Runs on every call, not only the first, so the folder is created again if it was removed
        // between calls.
        FileUtils.makeDirs(draftDirectoryPath);
        return draftDirectoryPath;
    }

    /**
     * Build a default name for draft
     *
     * @param time the timestamp to build draft name
     * @return
     */
    public String buildDraftName(long time) {
        return "AutoDraft_" + TimeUtil.formatTime(time, false);
    }

    /**
     * Unlike createDraft, this inserts the row before writing the file and reads the id back as
     * the highest id in the table. If the file write fails, the row is deleted again, so the table
     * keeps no record for a file that was never written.
     */
    public void saveNewDraft(DraftBoxEntity draft) {
        if (draft == null) {
            return;
        }
        // Name and path are derived from editorTime and replace any name or path already on the
        // entity.
        draft.drafName = buildDraftName(draft.editorTime);
        draft.filePath = getDraftDirectory() + draft.drafName + ".xprj";
        draftDao.insertDraft(draft);
        draft.draftId = draftDao.maxDraftId();
        if (!writeDraftFile(draft)) {
            draftDao.deleteDraft(draft.draftId);
        }
    }

    /**
     * Builds a new entity only when no draft is current; otherwise the current draft is reused and
     * only its database and id are replaced before the write.
     */
    public boolean createDraft(MediaDatabase previewProjectDatabase, boolean isToast) {
        boolean success;
        if (currentDraft == null) {
            long lastTime = System.currentTimeMillis();
            currentDraft = new DraftBoxEntity();
            // The thumbnail skips a leading appended clip and uses the second clip, which then
            // must exist; an empty clip array throws IndexOutOfBoundsException, and updateDraft
            // turns that into false.
            if (previewProjectDatabase.getClipArray().get(0).isAppendClip) {
                currentDraft.showPicPath = previewProjectDatabase.getClipArray()
                        .get(1).path;
            } else {
                currentDraft.showPicPath = previewProjectDatabase.getClipArray()
                        .get(0).path;
            }
            // A thumbnail path that is a video format the device cannot handle stops the draft
            // here: no file, no row, no toast.
            if (SystemUtility.isSupVideoFormatPont(currentDraft.showPicPath)
                    && !DeviceInfo.isVideoSupported(currentDraft.showPicPath)) {
                return false;
            }

            currentDraft.drafDuration = previewProjectDatabase.getTotalDuration();
            currentDraft.isShowName = 0;
            currentDraft.ordinal = 0;
            currentDraft.editorTime = lastTime;
            currentDraft.showTime = lastTime;
            currentDraft.drafName = this.buildDraftName(lastTime);
            // ordinalName starts out equal to drafName; findDraftByName matches on either.
            currentDraft.ordinalName = currentDraft.drafName;
            currentDraft.filePath = getDraftDirectory() + currentDraft.drafName + ".xprj";
            currentDraft.versionCode = DeviceInfo.getVersionCode(context);
            previewProjectDatabase.isEditorClipUI = true;
        }

        currentDraft.previewProjectDatabase = previewProjectDatabase;
        // The id is set to one past the highest existing id before the row exists, so the file
        // written next already contains it.
        currentDraft.draftId = draftDao.maxDraftId() + 1;
        // The file is written before the row is inserted. On failure currentDraft is reset to
        // null, so the next save starts a fresh draft.
        success = writeDraftFile(currentDraft);
        if (!success) {
            currentDraft = null;
            if (isToast) {
                ((VideoEditorApplication) context.getApplicationContext()).showSaveErrorToast();
            }
        } else {
            // An insert failure is retried once after the BaseDao upgrade from version 0 to 15
            // runs on the database. A second failure is only printed, and the method still returns
            // true because the file was written.
            try {
                draftDao.insertDraft(currentDraft);
            } catch (Exception e) {
                try {
                    // rebuild the tables and retry the insert
                    BaseDao db = new BaseDao(VideoEditorApplication.appContext);
                    db.upgradeDatabase(db.getDb(), 0, 15);
                    draftDao.insertDraft(currentDraft);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return success;
    }

    /** The editor's save: a new draft the first time, the same draft after. */
    public boolean saveDraft(MediaDatabase previewProjectDatabase) {
        return updateDraft(previewProjectDatabase, false);
    }

    public boolean saveDraft(MediaDatabase previewProjectDatabase, boolean isToast) {
        return updateDraft(previewProjectDatabase, isToast);
    }

    public boolean save(MediaDatabase previewProjectDatabase) {
        return updateDraft(previewProjectDatabase, false);
    }

    /**
     * is createDraft error not to Toast
     *
     * @param previewProjectDatabase
     * @return
     */
    public boolean createDraftDefault(MediaDatabase previewProjectDatabase) {
        return updateDraft(previewProjectDatabase, false);
    }

    /**
     * update draft infomation in draft box.
     *
     * @param previewProjectDatabase
     * @param isToast                is Toast or not
     * @return
     */
    public boolean updateDraft(MediaDatabase previewProjectDatabase, boolean isToast) {
        // Returns false without changing anything when the database is null or the application's
        // draftSaveBlocker is set.
        boolean success = false;
        if (previewProjectDatabase == null) {
            return false;
        } else if (VideoEditorApplication.getInstance().draftSaveBlocker != null) {
            return false;
        }

        // Any exception from either branch, such as an empty clip array, ends in false without a
        // toast.
        try {
            if (currentDraft == null) {
                success = createDraft(previewProjectDatabase, isToast);
            } else {
                // Same thumbnail rule as in createDraft: a leading appended clip is skipped.
                if (previewProjectDatabase.getClipArray().get(0).isAppendClip) {
                    currentDraft.showPicPath = previewProjectDatabase
                            .getClipArray().get(1).path;
                } else {
                    currentDraft.showPicPath = previewProjectDatabase
                            .getClipArray().get(0).path;
                }
                currentDraft.drafDuration = previewProjectDatabase
                        .getTotalDuration();
                // Only showTime is refreshed. editorTime, name and filePath stay the same, so the
                // same .xprj file is overwritten.
                currentDraft.showTime = System.currentTimeMillis();
                currentDraft.previewProjectDatabase = previewProjectDatabase;
                currentDraft.versionCode = DeviceInfo.getVersionCode(context);
                success = writeDraftFile(currentDraft);
                // The row is updated only after the file write succeeds, so the row never
                // describes a save that failed.
                if (success) {
                    draftDao.updateDraft(currentDraft);
                } else if (isToast) {
                    ((VideoEditorApplication) context.getApplicationContext()).showSaveErrorToast();
                }
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 清除脏数据
     * del old data
     *
     * @param draftEntity
     */
    public DraftBoxEntity sanitizeDraft(DraftBoxEntity draftEntity) {
        // Filters the entity's MediaDatabase in place and returns the same entity, or null when no
        // usable clip remains. The static flag is reset on each call and set when a non-appended
        // clip is dropped.
        isMissingClips = false;
        if (draftEntity != null) {
            MediaDatabase mMediaDatabase = draftEntity.getMediaDatabase();
            if (mMediaDatabase != null) {

                ArrayList<MediaClip> clips = mMediaDatabase.getClipArray();
                ArrayList<MediaClip> newMediaClipList = new ArrayList<>();
                // A database with a null or empty clip list makes the result null at the else
                // branch below.
                if (clips != null && clips.size() > 0) {

                    //当草稿中的U3D特效被删除的情况下
                    if (mMediaDatabase.getFxThemeU3DEntity() != null && mMediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                            && !FileUtils.exists(mMediaDatabase.getFxThemeU3DEntity().u3dThemePath + "config.json")) {
                        // A U3D theme with id above 1 whose config.json is gone is reset, and the
                        // theme entity is cleared.
                        mMediaDatabase.initThemeU3D(null, true, false, false);
                        mMediaDatabase.setThemeU3dEntity(null);
                    }

                    // Counts the kept non-appended clips and renumbers them from 0. Appended clips
                    // are always kept with their index unchanged. Example: [A missing, B, appended
                    // C, D] gives B index 0, D index 1, C kept, count 2, flag true.
                    int newVideoClipIndex = 0;
                    for (int i = 0; i < clips.size(); i++) {
                        MediaClip clip = clips.get(i);
                        if (!clip.isAppendClip) {
                            if (clip.path == null) {
                                isMissingClips = true;
                                continue;
                            } else {
                                File file = new File(clip.path);
                                if (!file.exists()) {
                                    isMissingClips = true;
                                    continue;
                                } else if (clip.mediaType == VideoEditData.VIDEO_TYPE
                                        && clip.fileSize > 0l) {
                                    // A video whose recorded size differs from the file's current
                                    // length counts as a different file: it is dropped and its
                                    // cache entry removed. A recorded size of 0 skips this check.
                                    if (clip.fileSize != file.length()) {
                                        isMissingClips = true;
                                        ImageLoader.removeCache(clip.path);
                                        continue;
                                    }
                                }
                                clip.index = newVideoClipIndex;
                                newVideoClipIndex++;
                            }
                        }
                        newMediaClipList.add(clip);
                    }

                    ArrayList<SoundEntity> list = null;
                    // Sound and voice lists are rebuilt only when non-empty; a null or empty list
                    // is left as it is.
                    if (mMediaDatabase.getSoundList() != null
                            && mMediaDatabase.getSoundList().size() > 0) {
                        list = new ArrayList<SoundEntity>();
                        for (SoundEntity item : mMediaDatabase.getSoundList()) {
                            // if the item does not exist, then pass it
                            if (!FileUtils.exists(item.path)) {
                                continue;
                            }
                            list.add(item);
                        }
                        mMediaDatabase.setSoundList(list);
                    }

                    list = null;
                    if (mMediaDatabase.getVoiceList() != null
                            && mMediaDatabase.getVoiceList().size() > 0) {
                        list = new ArrayList<SoundEntity>();
                        for (SoundEntity item : mMediaDatabase.getVoiceList()) {
                            // if the item does not exist, then pass it
                            if (!FileUtils.exists(item.path)) {
                                continue;
                            }
                            list.add(item);
                        }
                        mMediaDatabase.setVoiceList(list);
                    }

                    ArrayList<TextEntity> textList = null;
                    if (mMediaDatabase.getTextList() != null
                            && mMediaDatabase.getTextList().size() > 0) {
                        textList = new ArrayList<TextEntity>();
                        for (TextEntity textEntity : mMediaDatabase.getTextList()) {
                            // Only effectMode 1 texts are checked: such a text is dropped when
                            // either its U3D config.json or its subtitle file under the subtitle
                            // directory is missing. Texts in other modes are always kept.
                            if (textEntity.effectMode == 1 && (
                                    !FileUtils.exists(textEntity.subtitleU3dPath + "config.json") ||
                                            !FileUtils.exists(StoragePaths.getSubtitleDirectory() + textEntity.subtitleTextPath)
                            )) {
                                continue;
                            }

                            textList.add(textEntity);
                        }

                        mMediaDatabase.setTextList(textList);
                    }

                    ArrayList<FxStickerEntity> stickerList = null;
                    if (mMediaDatabase.getStickerList() != null
                            && mMediaDatabase.getStickerList().size() > 0) {
                        stickerList = new ArrayList<FxStickerEntity>();
                        for (FxStickerEntity fxStickerEntity : mMediaDatabase.getStickerList()) {
                            // A sticker with a non-zero resId is kept without any file check.
                            // Otherwise it needs a non-empty path that exists.
                            if (fxStickerEntity.resId != 0 || (!TextUtils.isEmpty(fxStickerEntity.path) && FileUtils.exists(fxStickerEntity.path))) {
                                stickerList.add(fxStickerEntity);
                            }

                        }

                        mMediaDatabase.setStickerList(stickerList);
                    }

                    ArrayList<FxStickerEntity> drawStickerList = null;
                    if (mMediaDatabase.getDrawStickerList() != null
                            && mMediaDatabase.getDrawStickerList().size() > 0) {
                        drawStickerList = new ArrayList<FxStickerEntity>();
                        for (FxStickerEntity fxDrawStickerEntity : mMediaDatabase.getDrawStickerList()) {
                            // if the item does not exist, then pass it
                            if (!FileUtils.exists(fxDrawStickerEntity.path)) {
                                continue;
                            }
                            drawStickerList.add(fxDrawStickerEntity);
                        }
                        mMediaDatabase.setDrawStickerList(drawStickerList);
                    }

                    // With no surviving non-appended clip, the result is null and the flag is
                    // cleared. The clip array is then left unchanged, although the other lists
                    // were already filtered.
                    if (newVideoClipIndex == 0) {
                        isMissingClips = false;
                        draftEntity = null;
                    } else {
                        mMediaDatabase.setClipArray(newMediaClipList);
                    }
                } else {
                    draftEntity = null;
                }
            }
        }
        return draftEntity;
    }


    public DraftBoxEntity getActiveDraft() {
        return this.currentDraft;
    }

    /**
     * Deletes the current draft's row and file; currentDraft itself is not cleared.
     */
    public boolean deleteCurrentDraft() {
        return this.deleteDraft(this.currentDraft);
    }

    /**
     * The row is removed before the file. The returned value reflects only the file deletion, and
     * a null entity gives false.
     */
    public boolean deleteDraft(DraftBoxEntity draftEntity) {
        boolean success = false;
        try {
            if (draftEntity != null) {
                draftDao.deleteDraft(draftEntity.draftId);
                success = FileUtils.deleteFile(draftEntity.filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * All rows go in one DAO call, then each file is deleted in turn; an exception on one file
     * does not stop the rest.
     */
    public void deleteDrafts(List<DraftBoxEntity> drafts) {
        draftDao.deleteDrafts(drafts);
        for (DraftBoxEntity draft : drafts) {
            try {
                FileUtils.deleteFile(draft.filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates only the database row; the .xprj file is not rewritten.
     */
    public boolean updateDraftRecord(DraftBoxEntity draftEntity) {
        boolean success = false;
        try {
            if (draftEntity != null) {
                draftDao.updateDraft(draftEntity);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * save draft box entry , local file
     */
    private boolean writeDraftFile(DraftBoxEntity draftEntity) {
        // Returns true only when the JSON was fully written. A null entity gives false.
        boolean success = false;
        if (draftEntity != null) {
            // The backup sits next to the draft, e.g. "X.xprj" becomes "X.xprj.tmp".
            String filePathTemp = draftEntity.filePath + ".tmp";
            boolean bResult = false;
            try {

                // Copies the current file aside before it is truncated. bResult records whether a
                // backup exists to restore from; on a first save there is no file to copy.
                bResult = FileUtils.copyFile(draftEntity.filePath,
                        filePathTemp);
            } catch (Exception e) {
                e.printStackTrace();
                bResult = false;
            }
            try {
                long lastTime = System.currentTimeMillis();
                FileOutputStream fos = new FileOutputStream(
                        draftEntity.filePath, false);
                // The JSON bytes go through an ObjectOutputStream, so the file begins with a Java
                // serialization stream header; loadDraft reads through an ObjectInputStream to
                // match.
                ObjectOutputStream out = new ObjectOutputStream(fos);
                out.write(gson.toJson(draftEntity).getBytes("UTF-8"));
                fos.flush();
                out.close();
                fos.close();
                lastTime = System.currentTimeMillis() - lastTime;
                DebugLog.logDebug("DraftBoxEntity", "saveDraftBoxDataFullPathJson: " + lastTime);
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    // After a failed write the backup is copied back over the partly written file,
                    // if one was made, and the method reports false.
                    if (bResult) {
                        FileUtils.copyFile(filePathTemp,
                                draftEntity.filePath);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return false;
            }
            // After a successful write the backup is removed. If removal fails, loadDraft uses the
            // backup only when the main file is absent or yields no entity.
            if (bResult) {
                try {
                    File file = new File(filePathTemp);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            success = true;
        }
        return success;
    }

    /**
     * read draft box entry
     *
     * @param filePath the file path of draft info
     * @return DraftBoxEntity
     */
    public DraftBoxEntity loadDraft(String filePath) {
        // Reads the main file, falling back to its .tmp backup; returns null when neither gives an
        // entity.
        if (filePath == null) {
            return null;
        }

        // 工程文件不存在时，直接到临时文件里读取
        boolean readTempFile = false;
        File file = new File(filePath);
        // File.length() is 0 for a missing file, so this branch runs exactly when the file is
        // absent and the backup is read directly, e.g. "a.xprj" absent means "a.xprj.tmp" is read.
        if (!file.exists() && file.length() <= 0) {
            readTempFile = true;
            filePath = filePath + ".tmp";
            file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
        }

        DraftBoxEntity draftEntity = null;

        try {
            long lastTime = System.currentTimeMillis();
            // Mirrors writeDraftFile: the ObjectInputStream consumes the stream header and
            // readStream returns the JSON text. Any read or parse error is caught and leaves the
            // entity null.
            FileInputStream fis = new FileInputStream(filePath);
            ObjectInputStream input = new ObjectInputStream(fis);
            String objectJson = TextFileUtils.readStream(input);
            Type type = new TypeToken<DraftBoxEntity>() {
            }.getType();
            draftEntity = gson.fromJson(objectJson, type);
            input.close();
            fis.close();
            DebugLog.logDebug("DraftBoxEntity", filePath);

            lastTime = System.currentTimeMillis() - lastTime;
            DebugLog.logDebug("DraftBoxEntity", "getDraftBoxDataFullPathJson: " + lastTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The main file existed but gave no entity, so its backup is tried once. readTempFile
        // stops a second pass from reading "a.xprj.tmp.tmp".
        if (draftEntity == null && !readTempFile) {
            String sourceTempPath = filePath + ".tmp";
            File tempFile = new File(sourceTempPath);
            if (!tempFile.exists()) {
                return null;
            }

            try {
                long lastTime = System.currentTimeMillis();
                FileInputStream fis = new FileInputStream(sourceTempPath);
                ObjectInputStream input = new ObjectInputStream(fis);
                String objectJson = TextFileUtils.readStream(input);
                Type type = new TypeToken<DraftBoxEntity>() {
                }.getType();
                draftEntity = gson.fromJson(objectJson, type);
                input.close();
                fis.close();
                DebugLog.logDebug("DraftBoxEntity", sourceTempPath);

                lastTime = System.currentTimeMillis() - lastTime;
                DebugLog.logDebug("DraftBoxEntity", "getDraftBoxDataFullPathJson: " + lastTime);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return draftEntity;
    }

    /**
     * read draft box entry and del not data
     *
     * @param filePath the file path of draft info
     * @return DraftBoxEntity
     */
    public DraftBoxEntity loadDraftAndClean(String filePath) {
        // Used for import: unlike sanitizeDraft, appended clips are checked for existence too, and
        // no static flag is set.
        DraftBoxEntity draftEntry = loadDraft(filePath);

        if (draftEntry == null) {
            return null;
        }

        if (draftEntry != null) {
            MediaDatabase mMediaDatabase = draftEntry.getMediaDatabase();
            if (mMediaDatabase != null) {
                ArrayList<MediaClip> clips = mMediaDatabase.getClipArray();
                ArrayList<MediaClip> newMediaClipList = new ArrayList<>();
                // A draft with no clips at all is not imported.
                if (clips == null || clips.size() <= 0) {
                    return null;
                }
                // Counts every surviving clip, appended ones included. A kept non-appended clip
                // gets its position in the original list, so gaps remain: [A missing, B] gives B
                // index 1.
                int newVideoClipIndex = 0;
                for (int i = 0; i < clips.size(); i++) {
                    MediaClip clip = clips.get(i);
                    if (!FileUtils.exists(clip.path)) {
                        continue;
                    } else {
                        if (!clip.isAppendClip) {
                            clip.index = i;
                        }
                        newVideoClipIndex++;
                    }
                    newMediaClipList.add(clip);
                }
                ArrayList<SoundEntity> list = null;
                // Sound and voice lists are rebuilt whenever non-null, even when empty.
                if (mMediaDatabase.getSoundList() != null) {
                    list = new ArrayList<SoundEntity>();
                    for (SoundEntity item : mMediaDatabase.getSoundList()) {
                        // if the item does not exist, then pass it
                        if (!FileUtils.exists(item.path)) {
                            continue;
                        }
                        list.add(item);
                    }
                    mMediaDatabase.setSoundList(list);
                }

                list = null;
                if (mMediaDatabase.getVoiceList() != null) {
                    list = new ArrayList<SoundEntity>();
                    for (SoundEntity item : mMediaDatabase.getVoiceList()) {
                        // if the item does not exist, then pass it
                        if (!FileUtils.exists(item.path)) {
                            continue;
                        }
                        list.add(item);
                    }

                    mMediaDatabase.setVoiceList(list);
                }
                // When no clip survives, the draft path is passed to deleteDirectory and null is
                // returned, so importDraftFiles skips it.
                if (newVideoClipIndex == 0) {
                    FileUtils.deleteDirectory(filePath);
                    return null;
                }

                mMediaDatabase.setClipArray(newMediaClipList);
            }
            // The thumbnail becomes the first surviving clip, whether or not it is an appended
            // one.
            draftEntry.showPicPath = mMediaDatabase.getClipArray().get(0).path;

        }
        return draftEntry;
    }

    /**
     * Import all draft .xprj files from external storage
     */
    public void importDraftFiles() {
        // Runs only when the table is empty. Each file is loaded and cleaned on its own, so one
        // unreadable file does not stop the others; inserted entities keep the id and path stored
        // in their file.
        try {
            if (draftDao.countDrafts() == 0) {
                List<String> drafts = listDraftFiles();
                removeNonDraftFiles(drafts);
                for (String file : drafts) {
                    try {
                        DraftBoxEntity draftEntity = this.loadDraftAndClean(file);
                        if (draftEntity != null) {
                            draftDao.insertDraft(draftEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * collectFiles fills two lists from the draft directory, and the list passed first is the one
     * returned.
     */
    private List<String> listDraftFiles() {
        List<String> draftFiles = new ArrayList<>();
        List<String> folders = new ArrayList<>();
        FileUtils.collectFiles(folders, draftFiles, getDraftDirectory(), true);
        return folders;
    }

    /**
     * Removes entries through the iterator, which avoids ConcurrentModificationException. Backups
     * end in ".tmp", so they are dropped along with every other non-.xprj entry.
     */
    private void removeNonDraftFiles(List<String> files) {
        if (files != null && files.size() > 0) {
            Iterator<String> iterator = files.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().endsWith(".xprj")) {
                    iterator.remove();
                }
            }
        }
    }

    public List<DraftBoxEntity> listDrafts(int skip, int limit) {
        return draftDao.listDrafts(skip, limit);
    }

    /**
     * Find draft by its path
     *
     * @param path the path of draft
     * @return DraftBoxEntity
     */
    public DraftBoxEntity findDraftByPath(String path) {
        return draftDao.findDraftByName(path);
    }

    /**
     * Matches a draft whose drafName or ordinalName equals the given name.
     */
    public DraftBoxEntity findDraftByName(String name) {
        return draftDao.findDraftByNameOrOrdinalName(name);
    }

    public int countDrafts() {
        // An exception from the DAO is printed and 0 is returned, the same result as an empty
        // table.
        try {
            return draftDao.countDrafts();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
