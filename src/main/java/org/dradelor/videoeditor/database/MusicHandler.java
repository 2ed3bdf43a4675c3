/*
 * Builds a background audio track for a video by chaining trim and merge jobs, each described by a
 * SerializeEditData and run through Tools.runAVTrim on AAC files in the temp directory. Silence of
 * any length comes from one silent clip, test.aac, which is trimmed or concatenated with itself.
 * compositeBgMusic trims each music segment and splices it between silences so that it lands at
 * its place on the video timeline. Intermediate results alternate between two fixed output paths,
 * so a merge never writes over one of its own inputs. Every temp path handed out is recorded in a
 * static map that deleteAllTmpFile later walks.
 */
package org.dradelor.videoeditor.database;

import android.app.Activity;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.obsavel.videoeditor.activity.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MusicHandler {
    private static final String TAG = "MusicHandler";

    /**
     * Length in ms that the code treats one silent clip as having; longer silences are built from
     * whole pieces of this size plus a trimmed remainder.
     */
    private static final int DEFAULT_MUTE_MUSIC_DURATION = 60000;

    /**
     * Static and shared by every caller; each key is also its own value, so recording the same
     * path twice keeps a single entry.
     */
    private static HashMap<String, String> tmpFilePathMap = new HashMap<String, String>();

    private MediaDatabase mediaDB = null;

    public native static String nativeVideoTranscodingAddBackGroundMusicAddSubtitleAddTrim(
            ProjectDatabase projectDatabase);

    public native static String nativePicConvertVideoAddMusicAddSubtitle(
            ProjectDatabase projectDatabase);

    public native static int nativeVideoTrimSplitMerging(SerializeEditData serializeEditData);

    public native static void nativeAbortTranscoding();

    public native static void nativeGetTranscodingRunningInfo(int runinfos[]);

    /**
     * Source path and trim window in ms, read by trimMusic(Activity, TrimEntity); duration is not
     * read by the code here. Being a non-static inner class, an instance needs an enclosing
     * MusicHandler.
     */
    class TrimEntity {
        public String path;
        public int duration;
        public int trimStartTime;
        public int trimEndTime;

    }

    /**
     * Returns null when the silent source clip is absent; callers such as mergeTwoMusic then
     * return null themselves. This path is never added to tmpFilePathMap, so deleteAllTmpFile
     * leaves the clip that every silence is built from.
     */
    public static String getMuteMusicFilePath() {
        String muteMusicFilePath = VideoEditorApplication.getTempDirPath() + "test.aac";
        File file = new File(muteMusicFilePath);
        if (!file.exists()) {
            return null;
        }
        return muteMusicFilePath;
    }

    /**
     * Second copy of the silent clip, created on first use, so that each merge in
     * compositeMuteMusic has two distinct input files. The path is recorded for deletion before
     * the copy is attempted, and null is returned if the copy fails.
     */
    private static String getMuteMusicBakFilePath() {
        String muteMusicBakFilePath = VideoEditorApplication.getTempDirPath() + "testbak.aac";
        File file = new File(muteMusicBakFilePath);
        tmpFilePathMap.put(muteMusicBakFilePath, muteMusicBakFilePath);
        if (!file.exists()) {
            if (!FileUtils.copyFile(getMuteMusicFilePath(), muteMusicBakFilePath))
                return null;
        }
        return muteMusicBakFilePath;
    }

    /**
     * This path and the one below are the two outputs that compositeMuteMusic alternates between;
     * each is deleted before a job writes to it.
     */
    private static String getMuteMusicOutPut1FilePath() {
        String muteMusicOutPut1FilePath = VideoEditorApplication.getTempDirPath() + "testoutput1.aac";
        tmpFilePathMap.put(muteMusicOutPut1FilePath, muteMusicOutPut1FilePath);
        return muteMusicOutPut1FilePath;
    }

    private static String getMuteMusicOutPut2FilePath() {
        String muteMusicOutPut2FilePath = VideoEditorApplication.getTempDirPath() + "testoutput2.aac";
        tmpFilePathMap.put(muteMusicOutPut2FilePath, muteMusicOutPut2FilePath);
        return muteMusicOutPut2FilePath;
    }

    public static String getCompositeMuteMusicFilePath() {
        String muteCompositeMuteMusicFilePath = VideoEditorApplication.getTempDirPath() + "compositeMute.aac";
        tmpFilePathMap.put(muteCompositeMuteMusicFilePath, muteCompositeMuteMusicFilePath);
        return muteCompositeMuteMusicFilePath;
    }

    /**
     * This path and the one below form the alternating pair in compositeBgMusic: each merge writes
     * to whichever one is not its current input.
     */
    public static String getCompositeBgMusicFilePath1() {
        String muteCompositeBgMusicFilePath1 = VideoEditorApplication.getTempDirPath() + "compositeBgMusic1.aac";
        tmpFilePathMap.put(muteCompositeBgMusicFilePath1, muteCompositeBgMusicFilePath1);
        return muteCompositeBgMusicFilePath1;
    }

    public static String getCompositeBgMusicFilePath2() {
        String muteCompositeBgMusicFilePath2 = VideoEditorApplication.getTempDirPath() + "compositeBgMusic2.aac";
        tmpFilePathMap.put(muteCompositeBgMusicFilePath2, muteCompositeBgMusicFilePath2);
        return muteCompositeBgMusicFilePath2;
    }

    /**
     * One fixed path for every trim, so each trim overwrites the last; compositeBgMusic merges
     * each trim result before it trims the next segment.
     */
    public static String getTrimMusicFilePath() {
        String muteTrimMusicFilePath = VideoEditorApplication.getTempDirPath() + "trimMusic.aac";
        tmpFilePathMap.put(muteTrimMusicFilePath, muteTrimMusicFilePath);
        return muteTrimMusicFilePath;
    }

    /**
     * Output of the silence trims in commpositeMuteMusic.
     */
    public static String getTrimMuteMusicFilePath() {
        String muteTrimMuteMusicFilePath = VideoEditorApplication.getTempDirPath() + "trimMuteMusic.aac";
        tmpFilePathMap.put(muteTrimMuteMusicFilePath, muteTrimMuteMusicFilePath);
        return muteTrimMuteMusicFilePath;
    }

    /**
     * Output of the merge that appends the trimmed remainder in commpositeMuteMusic.
     */
    public static String getMergeMusicFilePath() {
        String muteMergeMusicFilePath = VideoEditorApplication.getTempDirPath() + "mergeMusic.aac";
        tmpFilePathMap.put(muteMergeMusicFilePath, muteMergeMusicFilePath);
        return muteMergeMusicFilePath;
    }

    /**
     * Builds the job description for runAVTrim: editType 0 is a single trim, 2 is an in-order
     * concatenation, and any other value returns an object holding only its defaults. The activity
     * argument is not read.
     */
    public static SerializeEditData getSerializeEditData(Activity activity, int editType,
            ArrayList<String> inputFilePathList, String outputFilePath, int start_time, int end_time) {
        ArrayList<String> list;
        SerializeEditData SerializeEditData = new SerializeEditData();
        if (editType == 0) {
            SerializeEditData.editType = 0;
            SerializeEditData.inputFileTotalNum = 1;
            SerializeEditData.trimTotalNum = 1;
            // A window of 0 to 0 returns null instead of a job. Example: start 2000, end 5000
            // gives trimStartTime[0] = 2000 and trimDuration[0] = 3000.
            if (start_time == 0 && end_time == 0) {
                SerializeEditData = null;
                return SerializeEditData;
            }
            // Whether only audio is trimmed depends on the type of the output path, not the input
            // path.
            if (Tools.isAudioFile(outputFilePath)) {
                SerializeEditData.trimOnlyAudioOrNot = 1;
            } else {
                SerializeEditData.trimOnlyAudioOrNot = 0;
            }

            // Both arrays have five slots, but only slot 0 is filled, matching trimTotalNum = 1.
            int[] trimStartTime = {
                    0, 0, 0, 0, 0
            };
            trimStartTime[0] = start_time;
            SerializeEditData.trimStartTime = trimStartTime;
            int[] trimDuration = {
                    0, 0, 0, 0, 0
            };
            trimDuration[0] = end_time - start_time;
            SerializeEditData.trimDuration = trimDuration;
            SerializeEditData.inputFilePath = new ArrayList<String>();
            list = SerializeEditData.inputFilePath;
            list.add(inputFilePathList.get(0));
            SerializeEditData.trimFilePath = new ArrayList<String>();
            list = SerializeEditData.trimFilePath;
            list.add(outputFilePath);

        } else if (editType == 2) {
            SerializeEditData.editType = 2;
            SerializeEditData.inputFileTotalNum = 0;
            SerializeEditData.mergeTotalNum = 0;
            SerializeEditData.inputFilePath = new ArrayList<String>();

            // Both counts end equal to the list size; two inputs give inputFileTotalNum = 2 and
            // mergeTotalNum = 2.
            for (String path : inputFilePathList) {
                SerializeEditData.inputFilePath.add(path);
                SerializeEditData.inputFileTotalNum++;
                SerializeEditData.mergeTotalNum++;
            }

            SerializeEditData.mergeOutputFilePath = new ArrayList<String>();
            SerializeEditData.mergeOutputFilePath.add(outputFilePath);

            SerializeEditData.mergeTmpFilePath = new ArrayList<String>();
            int index = 0;
            // One temp path per input, named by position: two inputs give input0.ts and input1.ts
            // in the temp directory.
            for (String path : inputFilePathList) {
                String filePath = VideoEditorApplication.getTempDirPath() + "input" + index + ".ts";
                SerializeEditData.mergeTmpFilePath.add(filePath);
                index++;
            }
        }

        return SerializeEditData;
    }

    /**
     * Returns outputFilePath only when runAVTrim returns 0, and null otherwise.
     */
    public static String trimMusic(Activity activity, String inputFilePath, String outputFilePath,
            int start_time, int end_time) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(inputFilePath);
        SerializeEditData conf = getSerializeEditData(activity, 0, list, outputFilePath, start_time,
                end_time);
        int ret = Tools.runAVTrim(conf);
        if (ret != 0) {
            return null;
        }
        return outputFilePath;
    }

    /**
     * 根据设置裁剪音乐
     */
    public static String trimMusic(Activity activity, TrimEntity trimEntity) {
        if (trimEntity == null) {
            return null;
        }
        DebugLog.logInfo("MusicHandler", trimEntity.toString());
        // Writes to the shared trimMusic.aac path, so a later trim replaces this result.
        String trimMusicPath = getTrimMusicFilePath();
        ArrayList<String> list = new ArrayList<String>();
        list.add(trimEntity.path);
        SerializeEditData conf = getSerializeEditData(activity, 0, list, trimMusicPath,
                trimEntity.trimStartTime, trimEntity.trimEndTime);
        if (Tools.runAVTrim(conf) != 0) {
            return null;
        }
        return trimMusicPath;
    }

    /**
     * 检测MultiBgMusicEntity数据合法性
     */
    public static boolean checkDataValid(MultiBgMusicEntity mbm) {
        // videoDuration is a static field of MultiBgMusicEntity and holds one value for every
        // entity; a value below 1 fails every entity.
        if (mbm == null || MultiBgMusicEntity.videoDuration < 1) {
            return false;
        }
        if (mbm.musicPath == null || (!(new File(mbm.musicPath).exists()))) {
            return false;
        }

        int trimDuration = mbm.musicTrimEndTime - mbm.musicTrimStartTime;
        int durationAtVideo = mbm.atVideoEndTime - mbm.atVideoStartTime;

        if (trimDuration <= 0 || durationAtVideo <= 0) {
            return false;
        }

        // Mutates the entity: the music window is cut or extended from its start to fit the
        // timeline span. Example: timeline 6000 to 26000 (20000 ms) with music 30000 to 45000 sets
        // musicTrimEndTime to 50000.
        if (durationAtVideo != trimDuration) {
            mbm.musicTrimEndTime = mbm.musicTrimStartTime + durationAtVideo;
        }
        return true;
    }

    /**
     * 合并多段背景音乐
     */
    public static String compositeBgMusic(Activity activity,
            ArrayList<MultiBgMusicEntity> mMultiBgMusicEntityList) {
        if (activity == null || mMultiBgMusicEntityList == null) {
            return null;
        }
        try {
            String compositeBgMusicFilePath1 = getCompositeBgMusicFilePath1();
            String compositeBgMusicFilePath2 = getCompositeBgMusicFilePath2();

            // Timeline position in ms that the track built so far has reached.
            int lastEndTime = 0;
            String tempMusicFilePath = null;
            int videoDurationTotal = MultiBgMusicEntity.videoDuration;
            for (MultiBgMusicEntity mMultiBgMusicEntity : mMultiBgMusicEntityList) {
                if (!checkDataValid(mMultiBgMusicEntity)) {
                    continue;
                }
                // 插入静音
                if (mMultiBgMusicEntity.atVideoStartTime > lastEndTime) {
                    // Middle mode trims the gap silence to the exact length; the first entity at
                    // 6000 gets 6000 ms of silence.
                    String tempMuteMusicPath = commpositeMuteMusic(activity,
                            mMultiBgMusicEntity.atVideoStartTime - lastEndTime, true);
                    if (tempMusicFilePath != null) {
                        // The first piece is a trim or mute path, which equals neither composite
                        // path, so the first merge goes to compositeBgMusic1 and later merges
                        // alternate.
                        tempMusicFilePath = mergeTwoMusic(activity, tempMusicFilePath,
                                tempMuteMusicPath, tempMusicFilePath
                                        .equals(compositeBgMusicFilePath1) ? compositeBgMusicFilePath2
                                        : compositeBgMusicFilePath1);
                    } else {
                        tempMusicFilePath = tempMuteMusicPath;
                    }
                }
                // 插入音乐
                if (mMultiBgMusicEntity.musicFileIsACopy) {
                    tmpFilePathMap.put(mMultiBgMusicEntity.musicPath,
                            mMultiBgMusicEntity.musicPath);
                }
                int musicTrimStartTime = mMultiBgMusicEntity.musicTrimStartTime;
                int musicTrimEndTime = mMultiBgMusicEntity.musicTrimEndTime;
                String trimMusicFilePath = trimMusic(activity, mMultiBgMusicEntity.musicPath,
                        getTrimMusicFilePath(), musicTrimStartTime, musicTrimEndTime);
                if (trimMusicFilePath == null) {
                    return null;
                }

                if (tempMusicFilePath != null) {
                    tempMusicFilePath = mergeTwoMusic(activity, tempMusicFilePath,
                            trimMusicFilePath, tempMusicFilePath
                                    .equals(compositeBgMusicFilePath1) ? compositeBgMusicFilePath2
                                    : compositeBgMusicFilePath1);
                } else {
                    tempMusicFilePath = trimMusicFilePath;
                }

                // The next gap is measured from one ms past this entity's end: an entity ending at
                // 26000 followed by one starting at 30000 gets 3999 ms of silence.
                lastEndTime = mMultiBgMusicEntity.atVideoEndTime + 1;

            }
            // 末尾插入静音
            if (lastEndTime < videoDurationTotal) {
                // Tail mode does not trim, so whole 60000 ms pieces are used. Example: a track
                // reaching 180001 of 200000 asks for 19999 ms and gets one full silent clip.
                String tempMuteMusicPath1 = commpositeMuteMusic(activity, videoDurationTotal
                        - lastEndTime, false);

                if (tempMusicFilePath != null) {
                    tempMusicFilePath = mergeTwoMusic(activity, tempMusicFilePath,
                            tempMuteMusicPath1, tempMusicFilePath
                                    .equals(compositeBgMusicFilePath1) ? compositeBgMusicFilePath2
                                    : compositeBgMusicFilePath1);
                } else {
                    tempMusicFilePath = tempMuteMusicPath1;
                }
            }
            // 添加到总时长
            String muteMusicFilePath = getMuteMusicFilePath();
            if (tempMusicFilePath != null) {
                muteMusicFilePath = mergeTwoMusic(activity, tempMusicFilePath, muteMusicFilePath,
                        tempMusicFilePath.equals(compositeBgMusicFilePath1) ? compositeBgMusicFilePath2
                                : compositeBgMusicFilePath1);
            }

            return muteMusicFilePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 合并两端音频流
     * @return 合并后的音频
     */
    public static String mergeTwoMusic(Activity activity, String trimMusicFilePath,
            String muteMusicFilePath, String mergeMusicFilePath) {
        if (activity == null || trimMusicFilePath == null || muteMusicFilePath == null
                || mergeMusicFilePath == null) {
            return null;
        }

        ArrayList<String> list = new ArrayList<String>();
        list.clear();
        list.add(trimMusicFilePath);
        list.add(muteMusicFilePath);
        File mergeTempFile = new File(mergeMusicFilePath);
        if (mergeTempFile.exists()) {
            mergeTempFile.delete();
        }
        SerializeEditData conf1 = getSerializeEditData(activity, 2, list, mergeMusicFilePath, 0, 0);
        // The merge type is set only here; the merges in compositeMuteMusic leave it at its
        // default.
        conf1.MediaMergeType = 1;
        if (Tools.runAVTrim(conf1) != 0) {
            return null;
        }
        return mergeMusicFilePath;
    }

    /**
     * 合成静音
     * @param activity 上下文
     * @param num 填入静音片数,每片时长为DEFAULT_MUTE_MUSIC_DURATION ms
     * @return 合成后的音频
     */
    public static String compositeMuteMusic(Activity activity, int num) {
        if (activity == null) {
            return null;
        }
        if (num < 2) {
            return getMuteMusicFilePath();
        }

        // 主要作用：合成静音，静音只有一个test.aac文件，复制成2个静音文件，一个src，一个dest，
        String src_mute_file_path = getMuteMusicFilePath();// test.aac
        String dest_mute_file_path = getMuteMusicBakFilePath();// testbak.aac
        String dest_mute_file_path_output1 = getMuteMusicOutPut1FilePath();// testoutput1.aac,这个退出之前要删除
        String dest_mute_file_path_output2 = getMuteMusicOutPut2FilePath();// testoutput2.aac,这个退出之前要删除

        String tempFilePath = null;
        for (int i = 0; i < num - 1; i++) {
            ArrayList<String> list = new ArrayList<String>();
            list.clear();
            list.add(src_mute_file_path);
            list.add(dest_mute_file_path);
            // Alternates outputs so that a merge never writes to the file it is reading as src.
            if (tempFilePath != null && tempFilePath.equals(dest_mute_file_path_output1)) {
                tempFilePath = dest_mute_file_path_output2;
            } else {
                tempFilePath = dest_mute_file_path_output1;
            }
            File temptemptempFile = new File(tempFilePath);
            if (temptemptempFile.exists()) {
                temptemptempFile.delete();
            }
            SerializeEditData conf1 = getSerializeEditData(activity, 2, list, tempFilePath, 0, 0);
            if (Tools.runAVTrim(conf1) != 0) {
                return null;
            }
            src_mute_file_path = tempFilePath;
        }
        return src_mute_file_path;
    }

    /**
     * 合成指定时长的静音
     * @param activity 上下文
     * @param durationMS 填入静音片时间
     * @return 合成后的音频
     */
    public static String commpositeMuteMusic(Activity activity, int durationMS, boolean isMiddle) {
        if (activity == null) {
            return null;
        }

        String clipTempPath = null;

        if (DEFAULT_MUTE_MUSIC_DURATION >= durationMS) {

            if (isMiddle) {// 中部
                if (DEFAULT_MUTE_MUSIC_DURATION == durationMS) {
                    clipTempPath = getMuteMusicFilePath();
                } else {
                    clipTempPath = getTrimMuteMusicFilePath();
                    clipTempPath = trimMusic(activity, getMuteMusicFilePath(), clipTempPath, 0,
                            durationMS);
                }
            } else // 末尾
            {
                clipTempPath = getMuteMusicFilePath();
            }
        } else {

            int num = durationMS / DEFAULT_MUTE_MUSIC_DURATION;
            if (durationMS % DEFAULT_MUTE_MUSIC_DURATION != 0 && !isMiddle) {
                num = num + 1;
            }

            String muteFilePath = null;
            muteFilePath = compositeMuteMusic(activity, num);

            clipTempPath = muteFilePath;
            if (isMiddle) {
                int remainderTime = durationMS % DEFAULT_MUTE_MUSIC_DURATION;
                String cilpEndFilePath = "";
                String trimMuteMusicFilePath = getTrimMuteMusicFilePath();

                if (remainderTime != 0) {
                    // The remainder is cut from the start of the joined silence, which is at least
                    // one full clip long.
                    cilpEndFilePath = trimMusic(activity, muteFilePath, trimMuteMusicFilePath, 0,
                            remainderTime);

                    clipTempPath = mergeTwoMusic(activity, muteFilePath, cilpEndFilePath,
                            getMergeMusicFilePath());
                }
            }

        }
        return clipTempPath;
    }

    /**
     * 按片段时长合成静音
     */
    public static String compositeMuteMusic(Activity activity, MediaClip clip) {
        if (clip == null) {
            return null;
        }

        // Tail mode, so the clip duration is rounded up to whole 60000 ms pieces.
        String tempMusicFilePath = commpositeMuteMusic(activity, clip.duration, false);
        return tempMusicFilePath;
    }

    /**
     * 删除所有临时文件
     */
    public static void deleteAllTmpFile() {
        if (tmpFilePathMap == null || tmpFilePathMap.size() <= 0) {
            return;
        }

        Iterator<Map.Entry<String, String>> iter = tmpFilePathMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object val = entry.getValue();
            if (val != null) {
                FileUtils.deleteFile((String) val);
            }
        }
    }

    /**
     * 生成测试数据
     */
    public static ArrayList<MultiBgMusicEntity> getTestMultiBgMusicEntities() {
        // Overwrites the shared static video duration for all entities. Entities whose files are
        // missing from the temp directory are skipped by checkDataValid.
        MultiBgMusicEntity.videoDuration = 200000;
        ArrayList<MultiBgMusicEntity> list = new ArrayList<MultiBgMusicEntity>();
        MultiBgMusicEntity mMultiBgMusicEntity1 = new MultiBgMusicEntity();

        mMultiBgMusicEntity1.musicPath = VideoEditorApplication.getTempDirPath() + "1.mp3";
        mMultiBgMusicEntity1.atVideoStartTime = 6000;
        mMultiBgMusicEntity1.atVideoEndTime = 26000;
        mMultiBgMusicEntity1.musicTrimStartTime = 30000;
        mMultiBgMusicEntity1.musicTrimEndTime = 45000;

        list.add(mMultiBgMusicEntity1);

        MultiBgMusicEntity mMultiBgMusicEntity2 = new MultiBgMusicEntity();

        mMultiBgMusicEntity2.musicPath = VideoEditorApplication.getTempDirPath() + "2.mp3";
        mMultiBgMusicEntity2.atVideoStartTime = 30000;
        mMultiBgMusicEntity2.atVideoEndTime = 46000;
        mMultiBgMusicEntity2.musicTrimStartTime = 55000;
        mMultiBgMusicEntity2.musicTrimEndTime = 65000;

        list.add(mMultiBgMusicEntity2);

        MultiBgMusicEntity mMultiBgMusicEntity3 = new MultiBgMusicEntity();

        mMultiBgMusicEntity3.musicPath = VideoEditorApplication.getTempDirPath() + "1.mp3";
        mMultiBgMusicEntity3.atVideoStartTime = 46000;
        mMultiBgMusicEntity3.atVideoEndTime = 66000;
        mMultiBgMusicEntity3.musicTrimStartTime = 56000;
        mMultiBgMusicEntity3.musicTrimEndTime = 60000;

        list.add(mMultiBgMusicEntity3);

        MultiBgMusicEntity mMultiBgMusicEntity4 = new MultiBgMusicEntity();

        // checkDataValid changes this entity: the timeline span 66000 to 126000 is 60000 ms, so
        // musicTrimEndTime drops from 66000 to 60000.
        mMultiBgMusicEntity4.musicPath = VideoEditorApplication.getTempDirPath() + "3.mp3";
        mMultiBgMusicEntity4.atVideoStartTime = 66000;
        mMultiBgMusicEntity4.atVideoEndTime = 126000;
        mMultiBgMusicEntity4.musicTrimStartTime = 0;
        mMultiBgMusicEntity4.musicTrimEndTime = 66000;

        list.add(mMultiBgMusicEntity4);

        MultiBgMusicEntity mMultiBgMusicEntity5 = new MultiBgMusicEntity();

        mMultiBgMusicEntity5.musicPath = VideoEditorApplication.getTempDirPath() + "2.mp3";
        mMultiBgMusicEntity5.atVideoStartTime = 150000;
        mMultiBgMusicEntity5.atVideoEndTime = 180000;
        mMultiBgMusicEntity5.musicTrimStartTime = 65000;
        mMultiBgMusicEntity5.musicTrimEndTime = 66000;

        list.add(mMultiBgMusicEntity5);

        return list;
    }

    /**
     * 测试合并多段音频
     * @param activity 上下文
     * @return 最终音频数据
     */
    public static String testCompositeBgMusic(Activity activity) {
        return compositeBgMusic(activity, getTestMultiBgMusicEntities());
    }
}
