/*
 * Holds a whole project in plain lists and counters and gives the edit screens the operations that
 * keep them consistent. Clips are checked and measured when added, then renumbered through
 * updateIndex, and timeline lengths come from the clips plus the photo transitions. Music,
 * effects, texts and stickers each have add, find and space checks measured against MIN_SPACE. A
 * theme change rebuilds the appended opening and closing clips and the theme transitions, and can
 * replace photo lengths and music, so the clip list, the indices and the totals shift together.
 * Setters accept null lists, so most methods make them first or skip them.
 */
package org.dradelor.videoeditor.database;

import android.media.MediaMetadataRetriever;

import com.syvirel.lyricalvideomaker.bean.GeometryRect;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.image.BitmapRotator;
import com.syvirel.lyricalvideomaker.model.FxEntity;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEffectEntity;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEntity;
import com.syvirel.lyricalvideomaker.model.SoundEntity2;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import textlayout.measure.util.TextMeasurer;

/**
 * The project as the editor holds it: the clips in their order, the music and voice tracks, the
 * texts, stickers and effects placed on the timeline, and the theme. Times on the timeline are
 * milliseconds unless a field says seconds. It is saved in drafts both by Java serialization
 * (DraftBoxHandler) and as JSON (DraftBoxManager).
 */
public class MediaDatabase implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Results of addClip. */
    public static final int ADD_OK = 0;
    public static final int ADD_TOO_BIG = 1;
    public static final int ADD_UNSUPPORTED = 2;
    public static final int ADD_NOT_READABLE = 3;
    public static final int ADD_OVER_LIMIT = 4;
    public static final int ADD_WRONG_TYPE = 5;
    /**
     * Only for a null path or a file that does not exist.
     */
    public static final int ADD_ERROR = -1;

    /** Most clips a project takes. */
    public static final int MAX_CLIP_COUNT = 100;
    /** Longest video side accepted, in pixels. */
    public static final int MAX_VIDEO_SIDE = 4096;
    /** How long a photo shows, in ms. */
    public static final int IMAGE_DEFAULT_DURATION = 2000;
    /** The shortest item the timeline takes, in ms. */
    public static final int MIN_SPACE = 150;

    /**
     * Matched against the text after the last dot, lower-cased; the file's contents are never
     * looked at, so a renamed file is judged by its new name.
     */
    private static final String[] IMAGE_EXTS = {"jpg", "jpeg", "png", "bmp", "webp", "gif"};
    private static final String[] VIDEO_EXTS = {"mp4", "3gp", "m4v", "mov", "mkv", "webm", "avi", "ts", "mpg", "flv", "wmv"};

    private String projectPath;
    private String tempPath;

    /**
     * List order is play order; appended theme clips sit at the two ends, and each clip's index
     * mirrors its place once updateIndex has run.
     */
    private ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
    /**
     * Holds music, the camera clips' own sound (isCamera) and theme music (isTheme) together; each
     * method picks the kinds it touches by those flags.
     */
    private ArrayList<SoundEntity> soundList = new ArrayList<SoundEntity>();
    private ArrayList<SoundEntity> voiceList = new ArrayList<SoundEntity>();
    private ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
    private ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
    /**
     * Four sticker lists by kind, picked through getStickerList(int); addSticker and
     * updateStickerEntity work only on stickerList.
     */
    private ArrayList<FxStickerEntity> drawStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> gifStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> waterMarkStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxEntity> fxU3DEntityList = new ArrayList<FxEntity>();
    /**
     * A scratch list filled afresh on every getFxSoundEntityList call, not a store of its own.
     */
    private ArrayList<SoundEntity2> fxSoundEntityList = new ArrayList<SoundEntity2>();
    private FxThemeU3DEntity fxThemeU3DEntity;
    public FxTitleEntity titleEntity;

    /**
     * Not checked against the list size; getCurrentClip returns null while it is out of range.
     */
    private int currentClipIndex = 0;
    private String resultFilePath;
    private int FX_CURRENT_VALUES = 0;
    private int TR_CURRENT_VALUES = 0;
    private int mFilterMode = 0;

    /**
     * textCount and stickerCount only ever grow here, so ids stay unique after deletions; the sort
     * counters grow with each add or bring-to-front, giving the newest item the highest sort.
     */
    public int textCount = 0;
    public int textSort = 0;
    public int fxCount = 0;
    public int fxSort = 0;
    public int stickerCount = 0;
    public int stickerSort = 0;

    /** Music share against the clips' own sound, 0 to 100. */
    public int f_music = 50;
    /** How the photo lengths were last set in the duration dialog. */
    public int durationBatchType = 0;
    /** The photo lengths were changed and the preview must take them. */
    public boolean isUpDurtion = false;
    /** Texts of the theme's opening and closing titles. */
    public String themeTitle;
    public String themeTail;
    public boolean isEditorClip = false;
    /** How the project is exported: 0 rendered whole; -1, which the editors refuse to export, is never set. */
    private int convertType = 0;
    private int outputQuality = 1;
    private int outputWidth;
    private int outputHeight;
    public int background_color = 0;
    public int videoMode = -1;
    public String load_type;
    public boolean squareModeEnabled = false;

    public boolean isVideosMute = false;
    public boolean isVideosMuteExceptSoundArea = false;
    public boolean isVideosMuteAdjustVolume = false;

    public boolean isDraft = false;
    public boolean isComplete = false;
    public boolean isDraftMultEditor = true;
    public boolean isDraftNewOpgl = true;
    public boolean isEditorClipUI = false;
    /** Export result of a draft: 0 not yet, 1 done, -1 failed. */
    public int isDraftExportSuccessful = 0;
    public boolean isExecution = false;
    public boolean isSWDecodeMode = false;
    public boolean isSWEncodeMode = false;

    public MediaDatabase() {
    }

    public MediaDatabase(String projectPath, String tempPath) {
        this.projectPath = projectPath;
        this.tempPath = tempPath;
    }

    // ---- clips ----

    public ArrayList<MediaClip> getClipArray() {
        return clipArray;
    }

    /**
     * The list is taken as it is, not copied, and its clips are renumbered at once.
     */
    public void setClipArray(ArrayList<MediaClip> clipArray) {
        this.clipArray = clipArray;
        updateIndex();
    }

    public MediaClip getClip(int index) {
        // Gives null for any index out of range, -1 included, and for a null list, rather than
        // throwing.
        if (clipArray == null || index < 0 || index >= clipArray.size()) {
            return null;
        }
        return clipArray.get(index);
    }

    public MediaClip getCurrentClip() {
        return getClip(currentClipIndex);
    }

    public void setCurrentClip(int index) {
        // No range check: an index past the end makes getCurrentClip return null until it is set
        // again.
        this.currentClipIndex = index;
    }

    /** Numbers the clips by their place in the list. */
    public void updateIndex() {
        if (clipArray == null) {
            return;
        }
        // Needed after every insert at the front, since one clip at position 0 shifts every later
        // index by one.
        for (int i = 0; i < clipArray.size(); i++) {
            clipArray.get(i).index = i;
        }
    }

    /** Adds a clip a picker returned; clipType 1 marks a drawing or camera shot, kept on the clip. */
    public int addClip(String path, int clipType) {
        int result = addClip(path, "image/video", true, false);
        if (result == ADD_OK) {
            // This form always appends, so on success the new clip is the last one in the list.
            clipArray.get(clipArray.size() - 1).clipType = clipType;
        }
        return result;
    }

    public int addClip(String path, String loadType, boolean append) {
        return addClip(path, loadType, append, false);
    }

    /**
     * Adds a photo or video by its path. loadType is "image", "video" or "image/video" and says
     * which kinds the caller takes. Returns ADD_OK, ADD_TOO_BIG, ADD_UNSUPPORTED,
     * ADD_NOT_READABLE, ADD_OVER_LIMIT, ADD_WRONG_TYPE or ADD_ERROR.
     */
    public int addClip(String path, String loadType, boolean append, boolean fromScan) {
        if (path == null || !new File(path).exists()) {
            return ADD_ERROR;
        }
        if (clipArray == null) {
            clipArray = new ArrayList<MediaClip>();
        }
        // The limit is tested before the file type, so a full project gives ADD_OVER_LIMIT even
        // for a file it could not take.
        if (clipArray.size() >= MAX_CLIP_COUNT) {
            return ADD_OVER_LIMIT;
        }
        int mediaType = mediaTypeOf(path);
        if (mediaType < 0) {
            return ADD_UNSUPPORTED;
        }
        // A null loadType accepts either kind, and "image/video" contains both words, so it
        // accepts both.
        if (loadType != null && !loadType.contains(mediaType == VideoEditData.IMAGE_TYPE ? "image" : "video")) {
            return ADD_WRONG_TYPE;
        }
        MediaClip clip = new MediaClip();
        clip.path = path;
        clip.mediaType = mediaType;
        clip.fileSize = new File(path).length();
        if (mediaType == VideoEditData.IMAGE_TYPE) {
            clip.duration = IMAGE_DEFAULT_DURATION;
            // The three values come back in the order width, height, rotation.
            int[] info = BitmapRotator.getImageInfo(path);
            clip.video_w_real = info[0];
            clip.video_h_real = info[1];
            clip.video_rotate = info[2];
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // parseInt turns missing or malformed metadata into 0, so a video without a
                // readable duration is caught by the check below.
                clip.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                clip.video_w_real = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                clip.video_h_real = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                clip.video_rotate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (Exception e) {
                // The finally block still releases the retriever before this result is returned.
                return ADD_NOT_READABLE;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            if (clip.duration <= 0) {
                return ADD_NOT_READABLE;
            }
            // The longer side counts, whatever the orientation: 3840 x 2160 and 2160 x 3840 pass,
            // 4320 x 2160 gives ADD_TOO_BIG.
            if (Math.max(clip.video_w_real, clip.video_h_real) > MAX_VIDEO_SIDE) {
                return ADD_TOO_BIG;
            }
            clip.startTime = 0;
            // A new video starts untrimmed, spanning 0 to its whole duration.
            clip.endTime = clip.duration;
        }
        if (append) {
            clipArray.add(clip);
        } else {
            // Prepending puts the clip at 0, ahead of every clip already there, an appended
            // opening clip included.
            clipArray.add(0, clip);
        }
        updateIndex();
        return ADD_OK;
    }

    /**
     * Length of the whole project in ms, as the engine lays it out: every clip's timeline length,
     * and before each photo that has a transition, the transition's length (a transition into a
     * video overlaps the video instead).
     */
    public int getTotalDuration() {
        int total = 0;
        if (clipArray != null) {
            for (MediaClip clip : clipArray) {
                total += clip.getClipDuration();
            }
        }
        // Example: photos of 2000 and 3000 ms with a 1 s transition into the second give 2000 +
        // 3000 + 1000 = 6000 ms.
        return total + getTotalTransDuration();
    }

    /** The time in ms the photo transitions add to the project (see getTotalDuration). */
    public int getTotalTransDuration() {
        int total = 0;
        if (clipArray == null || clipArray.isEmpty()) {
            return 0;
        }
        // Read once from clip 0: with an appended opening clip, the first transition that counts
        // is at index 2.
        boolean appendFirst = clipArray.get(0).isAppendClip;
        for (int i = 0; i < clipArray.size(); i++) {
            MediaClip clip = clipArray.get(i);
            if (hasTransition(i, appendFirst, clip) && clip.mediaType == VideoEditData.IMAGE_TYPE) {
                // The transition length is in seconds and is cut to whole ms, so 0.75 s adds 750.
                total += (int) (clip.fxTransEntityNew.duration * 1000);
            }
        }
        return total;
    }

    /** A clip has a transition in when it is not the first (after an appended head) and one is set. */
    private static boolean hasTransition(int i, boolean appendFirst, MediaClip clip) {
        FxTransEntityNew trans = clip.fxTransEntityNew;
        // Only transId -1 together with a null effectPath counts as none; an effect file alone is
        // enough even while transId is -1.
        if (trans == null || (trans.transId == -1 && trans.effectPath == null)) {
            return false;
        }
        // With an appended opening clip, index 1 is the first picked clip and gets no transition
        // in either.
        return appendFirst ? i > 1 : i > 0;
    }

    /** Length in ms of the clips the user picked, leaving out appended (theme) clips. */
    public int getClipsTotalDuration() {
        int total = 0;
        if (clipArray != null) {
            for (MediaClip clip : clipArray) {
                // Transitions are left out here, unlike getTotalDuration.
                if (!clip.isAppendClip) {
                    total += clip.getClipDuration();
                }
            }
        }
        return total;
    }

    public boolean hasVideo() {
        // Counts through getClipsSize, so appended clips are never counted.
        return getClipsSize("video") > 0;
    }

    /** True when the project has music or voice to play besides the clips. */
    public boolean hasAudio() {
        // Camera clip sound lies in soundList too, so once addCameraClipAudio has run a project
        // with a camera video has audio here.
        return (soundList != null && !soundList.isEmpty()) || (voiceList != null && !voiceList.isEmpty());
    }

    /**
     * Counts the clips of a kind: "image", "video" or "image/video" (both). Appended clips are left
     * out.
     */
    public int getClipsSize(String type) {
        int count = 0;
        if (clipArray == null || type == null) {
            return 0;
        }
        for (MediaClip clip : clipArray) {
            if (clip.isAppendClip) {
                continue;
            }
            // Matched by substring of type: "video" counts only videos, "image/video" counts every
            // picked clip, and a word naming neither counts none.
            if (clip.mediaType == VideoEditData.IMAGE_TYPE ? type.contains("image") : type.contains("video")) {
                count++;
            }
        }
        return count;
    }

    /**
     * The shape of the project's clips, for choosing the output shape: {Integer type, the clips'
     * shown sizes as GeometryRects (width and height, also in startX and startY; index, type and
     * rotation 0 for picked clips and 1 for appended ones), Boolean whether a clip is 1080p or
     * more}. type is 0 when the clips are
     * landscape, 1 when landscape and portrait are mixed, 2 when portrait, 3 when all square.
     */
    public Object[] getClipType() {
        ArrayList<GeometryRect> rects = new ArrayList<GeometryRect>();
        int landscape = 0;
        int portrait = 0;
        int square = 0;
        boolean is1080p = false;
        if (clipArray != null) {
            for (MediaClip clip : clipArray) {
                int w = clip.video_w_real;
                int h = clip.video_h_real;
                // A photo with a width or height of 0 is read again from its file and the result
                // is stored on the clip, so this call can change the clips.
                if ((w == 0 || h == 0) && clip.mediaType == VideoEditData.IMAGE_TYPE && clip.path != null) {
                    int[] size = BitmapRotator.getImageInfo(clip.path);
                    w = size[0];
                    h = size[1];
                    clip.video_w_real = w;
                    clip.video_h_real = h;
                    clip.video_rotate = size[2];
                }
                // A rotation of 90 or 270 swaps the sides: a 1920 x 1080 video rotated by 90
                // counts as portrait 1080 x 1920.
                if (clip.video_rotate % 180 != 0) {
                    int t = w;
                    w = h;
                    h = t;
                }
                GeometryRect rect = new GeometryRect();
                rect.startX = w;
                rect.startY = h;
                rect.width = w;
                rect.height = h;
                rect.index = clip.isAppendClip ? 1 : 0;
                rect.type = rect.index;
                rect.rotation = rect.index;
                rects.add(rect);
                // Appended clips and clips of unknown size still get a rect, but they do not vote
                // on the shape or on the 1080p flag.
                if (clip.isAppendClip || w == 0 || h == 0) {
                    continue;
                }
                // The shorter side decides: 1920 x 1080 and 1280 x 1080 count as 1080p, 1920 x
                // 1000 does not.
                if (Math.min(w, h) >= 1080) {
                    is1080p = true;
                }
                if (w > h) {
                    landscape++;
                } else if (h > w) {
                    portrait++;
                } else {
                    square++;
                }
            }
        }
        int type;
        // Square clips decide only when nothing else is there: square with landscape gives 0,
        // square with portrait gives 2.
        if (landscape == 0 && portrait == 0 && square > 0) {
            type = 3;
        } else if (landscape > 0 && portrait > 0) {
            type = 1;
        } else if (portrait > 0) {
            type = 2;
        } else {
            // A project with no measurable clips also gives 0.
            type = 0;
        }
        return new Object[]{type, rects, is1080p};
    }

    public void clearClipZoomValue() {
        if (clipArray == null) {
            return;
        }
        // Every crop is zeroed together with the stored matrix, so pins made afterwards copy
        // zeros.
        for (MediaClip clip : clipArray) {
            clip.topleftXLoc = 0;
            clip.topleftYLoc = 0;
            clip.adjustWidth = 0;
            clip.adjustHeight = 0;
            clip.picWidth = 0;
            clip.picHeight = 0;
            clip.lastMatrixValue = null;
        }
    }

    // ---- music and voices ----

    public ArrayList<SoundEntity> getSoundList() {
        return soundList;
    }

    public void setSoundList(ArrayList<SoundEntity> soundList) {
        this.soundList = soundList;
    }

    public ArrayList<SoundEntity> getVoiceList() {
        return voiceList;
    }

    public void setVoiceList(ArrayList<SoundEntity> voiceList) {
        this.voiceList = voiceList;
    }

    public void addSoundEntity(SoundEntity entity) {
        if (soundList == null) {
            soundList = new ArrayList<SoundEntity>();
        }
        soundList.add(entity);
    }

    public void addVoiceEntity(SoundEntity entity) {
        if (voiceList == null) {
            voiceList = new ArrayList<SoundEntity>();
        }
        voiceList.add(entity);
    }

    /**
     * Sets one piece of music over the project: the music there was (not the camera clips' own
     * sound) is replaced. start_time/end_time select the part of the file, duration is its length,
     * gVideoStartTime/gVideoEndTime place it on the timeline, and with isLoop it repeats to fill
     * that span.
     */
    public SoundEntity addClipAudio(String name, String path, int start_time, int end_time, int duration,
            boolean isLoop, int gVideoStartTime, int gVideoEndTime, boolean isCamera, boolean isTheme) {
        if (soundList == null) {
            soundList = new ArrayList<SoundEntity>();
        }
        // Walks backwards so that removals do not shift entries still to be checked; theme music
        // goes with the rest, and only camera sound stays.
        for (int i = soundList.size() - 1; i >= 0; i--) {
            if (!soundList.get(i).isCamera) {
                soundList.remove(i);
            }
        }
        SoundEntity entity = new SoundEntity();
        entity.name = name;
        entity.path = path;
        entity.local_path = path;
        entity.start_time = start_time;
        entity.end_time = end_time;
        entity.duration = duration;
        entity.isLoop = isLoop;
        entity.gVideoStartTime = gVideoStartTime;
        entity.gVideoEndTime = gVideoEndTime;
        entity.isCamera = isCamera;
        entity.isTheme = isTheme;
        // f_music as it is now is copied into both fields, which later changes to f_music do not
        // follow.
        entity.musicset_video = f_music;
        entity.musicset_video_tmp = f_music;
        soundList.add(entity);
        return entity;
    }

    /** Gives every video clip made with the camera its own sound as a track on the timeline. */
    public void addCameraClipAudio() {
        if (soundList == null) {
            soundList = new ArrayList<SoundEntity>();
        }
        // time follows the timeline as getTotalDuration lays it out: a photo's transition comes
        // before the photo, then the clip's own length.
        int time = 0;
        // Needs clipArray to be set; a null list is not handled here.
        boolean appendFirst = !clipArray.isEmpty() && clipArray.get(0).isAppendClip;
        for (int i = 0; i < clipArray.size(); i++) {
            MediaClip clip = clipArray.get(i);
            if (clip.mediaType == VideoEditData.IMAGE_TYPE && hasTransition(i, appendFirst, clip)) {
                time += (int) (clip.fxTransEntityNew.duration * 1000);
            }
            int length = clip.getClipDuration();
            // Adds without removing anything; upCameraClipAudio clears the camera entries first,
            // so each camera clip's sound appears once.
            if (clip.isCameraClip && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                SoundEntity entity = new SoundEntity();
                entity.path = clip.path;
                entity.local_path = clip.path;
                entity.isCamera = true;
                entity.start_time = clip.startTime;
                // The source part is the trimmed span: a clip trimmed to 2000..6000 and reached at
                // 5000 gives source 2000..6000 and timeline 5000..9000.
                entity.end_time = clip.startTime + length;
                entity.duration = length;
                entity.gVideoStartTime = time;
                entity.gVideoEndTime = time + length;
                entity.musicset_video = f_music;
                soundList.add(entity);
            }
            time += length;
        }
    }

    /** Places the camera clips' sound again after the clips changed. */
    public void upCameraClipAudio() {
        if (soundList != null) {
            for (int i = soundList.size() - 1; i >= 0; i--) {
                if (soundList.get(i).isCamera) {
                    soundList.remove(i);
                }
            }
        }
        addCameraClipAudio();
    }

    /** True when a new music track can start at position (ms) of a timeline of that length. */
    public boolean requestMusicSpace(int position, int duration) {
        return hasSpace(soundList, position, duration);
    }

    public boolean requestAudioSpace(int position, int duration) {
        return hasSpace(voiceList, position, duration);
    }

    private static boolean hasSpace(List<SoundEntity> list, int position, int duration) {
        // duration is the timeline's length, not the new item's; with less than MIN_SPACE left
        // before the end there is no room.
        if (position < 0 || duration - position < MIN_SPACE) {
            return false;
        }
        int next = duration;
        if (list != null) {
            for (SoundEntity sound : list) {
                // Camera sound is skipped, so music may start over a camera clip's own sound.
                if (sound.isCamera) {
                    continue;
                }
                // Start counts and end does not: a sound ending at 5000 lets a new one start at
                // 5000.
                if (position >= sound.gVideoStartTime && position < sound.gVideoEndTime) {
                    return false;
                }
                if (sound.gVideoStartTime > position && sound.gVideoStartTime < next) {
                    next = sound.gVideoStartTime;
                }
            }
        }
        // Example: timeline 10000, a sound at 5100..8000, position 5000: next is 5100, only 100 ms
        // away, so there is no room.
        return next - position >= MIN_SPACE;
    }

    // ---- texts ----

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public void setTextList(ArrayList<TextEntity> textList) {
        this.textList = textList;
    }

    /**
     * Adds a text from startTime to endTime (seconds) and returns it, or null when the span is
     * empty.
     */
    public TextEntity addText(int effectMode, String title, float size, int color, float offset_x, float offset_y,
            int rotation, float startTime, float endTime, String font_type, float viewX, float viewY,
            int viewWidth, int viewHeight) {
        // Equal times count as empty, so a text of zero length is never stored.
        if (endTime <= startTime) {
            return null;
        }
        if (textList == null) {
            textList = new ArrayList<TextEntity>();
        }
        TextEntity text = new TextEntity();
        text.effectMode = effectMode;
        text.title = title;
        text.size = size;
        text.freeTextSize = size;
        text.color = color;
        text.offset_x = offset_x;
        text.offset_y = offset_y;
        text.rotate_rest = rotation;
        text.startTime = startTime;
        text.endTime = endTime;
        // The seconds are kept and also turned into ms by truncation, so 1.2345 s gives 1234.
        text.gVideoStartTime = (int) (startTime * 1000);
        text.gVideoEndTime = (int) (endTime * 1000);
        text.font_type = font_type;
        // The text's own size at its font size: the editor frames it by text_width and text_height.
        int[] measured = TextMeasurer.measureText(title, size, font_type);
        text.text_width = measured[0];
        text.text_height = measured[1];
        text.textModifyViewPosX = viewX;
        text.textModifyViewPosY = viewY;
        text.textModifyViewWidth = viewWidth;
        text.textModifyViewHeight = viewHeight;
        // Pre-increment: the first text gets TextId 1 and id "1", while its sort starts at 0.
        text.TextId = ++textCount;
        text.id = String.valueOf(text.TextId);
        text.sort = textSort++;
        textList.add(text);
        return text;
    }

    public void deleteText(TextEntity text) {
        if (textList != null) {
            textList.remove(text);
        }
    }

    /** Puts a changed copy of a text in the place of the one with the same TextId. */
    public void updateText(TextEntity text) {
        if (textList == null || text == null) {
            return;
        }
        for (int i = 0; i < textList.size(); i++) {
            // Matched by TextId rather than by object, so a copy replaces the original; without a
            // match nothing is added.
            if (textList.get(i).TextId == text.TextId) {
                textList.set(i, text);
                return;
            }
        }
    }

    /** Brings a text to the top of the drawing order. */
    public void updateTextSort(TextEntity text) {
        if (text != null) {
            // Takes the next counter value, above every earlier sort, so findTextByTime then picks
            // this text where texts overlap.
            text.sort = textSort++;
        }
    }

    /** The topmost text shown at a time (seconds), or null. */
    public TextEntity findTextByTime(float time) {
        TextEntity found = null;
        if (textList != null) {
            for (TextEntity text : textList) {
                // Seconds, start included and end not, unlike MediaClip.findText, which includes
                // the end; among overlapping texts the highest sort wins.
                if (time >= text.startTime && time < text.endTime && (found == null || text.sort > found.sort)) {
                    found = text;
                }
            }
        }
        return found;
    }

    /** True when a text or sticker can start at position (ms) of a timeline of that length. */
    public boolean requestMultipleSpace(int position, int duration) {
        // Only the distance to the end counts, so texts and stickers may overlap each other
        // freely.
        return position >= 0 && duration - position >= MIN_SPACE;
    }

    // ---- stickers ----

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public void setStickerList(ArrayList<FxStickerEntity> stickerList) {
        this.stickerList = stickerList;
    }

    public static final int STICKER_TYPE = 5;
    public static final int DRAW_STICKER_TYPE = 20;
    public static final int WATERMARK_STICKER_TYPE = 21;
    public static final int GIF_STICKER_TYPE = 48;

    /** The stickers of a kind, by the engine's numbers: 5 stickers, 20 drawings, 21 watermarks, 48 GIFs. */
    public ArrayList<FxStickerEntity> getStickerList(int type) {
        switch (type) {
            case DRAW_STICKER_TYPE:
                return drawStickerList;
            case GIF_STICKER_TYPE:
                return gifStickerList;
            case WATERMARK_STICKER_TYPE:
                return waterMarkStickerList;
            // Any other number, 5 included, gives the plain sticker list.
            default:
                return stickerList;
        }
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public void setDrawStickerList(ArrayList<FxStickerEntity> drawStickerList) {
        this.drawStickerList = drawStickerList;
    }

    public ArrayList<FxStickerEntity> getGifStickerList() {
        return gifStickerList;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    /**
     * Adds a sticker from startTime to endTime (seconds) centred at posX/posY of a view of
     * viewWidth x viewHeight, and returns it, or null when the span is empty.
     */
    public FxStickerEntity addSticker(String path, int resId, String resName, float startTime, float endTime,
            int posX, int posY, float width, float height, int rotation, int[] border, float initX, float initY,
            int viewWidth, int viewHeight) {
        if (endTime <= startTime) {
            return null;
        }
        if (stickerList == null) {
            stickerList = new ArrayList<FxStickerEntity>();
        }
        FxStickerEntity sticker = new FxStickerEntity();
        sticker.path = path;
        sticker.resId = resId;
        sticker.resName = resName;
        sticker.startTime = startTime;
        sticker.endTime = endTime;
        sticker.gVideoStartTime = (int) (startTime * 1000);
        sticker.gVideoEndTime = (int) (endTime * 1000);
        sticker.stickerPosX = posX;
        sticker.stickerPosY = posY;
        sticker.stickerWidth = width;
        sticker.stickerHeight = height;
        // The starting size and rotation are stored twice, as the current values and as the Init
        // values.
        sticker.stickerInitWidth = width;
        sticker.stickerInitHeight = height;
        sticker.stickerRotation = rotation;
        sticker.stickerInitRotation = rotation;
        sticker.border = border;
        sticker.change_x = initX;
        sticker.change_y = initY;
        sticker.stickerModifyViewWidth = viewWidth;
        sticker.stickerModifyViewHeight = viewHeight;
        // Counted like texts: ids start at 1 and sort at 0.
        sticker.id = ++stickerCount;
        sticker.sort = stickerSort++;
        stickerList.add(sticker);
        return sticker;
    }

    public void deleteSticker(FxStickerEntity sticker) {
        if (stickerList != null) {
            // Removes only from the plain list; drawings, GIFs and watermarks are removed through
            // the form that takes a type.
            stickerList.remove(sticker);
        }
    }

    /** Removes the stickers of a kind (see getStickerList(int)) made from the named resource. */
    public void deleteSticker(String resName, int type) {
        ArrayList<FxStickerEntity> list = getStickerList(type);
        if (list == null || resName == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            // Every match goes, not only the first, and calling equals on resName keeps null names
            // in the list from failing.
            if (resName.equals(list.get(i).resName)) {
                list.remove(i);
            }
        }
    }

    /** Puts a changed copy of a sticker in the place of the one with the same id. */
    public void updateStickerEntity(FxStickerEntity sticker) {
        if (stickerList == null || sticker == null) {
            return;
        }
        for (int i = 0; i < stickerList.size(); i++) {
            // Searches only stickerList and matches by id, so a copy replaces the original.
            if (stickerList.get(i).id == sticker.id) {
                stickerList.set(i, sticker);
                return;
            }
        }
    }

    public void updateStickerSort(FxStickerEntity sticker) {
        if (sticker != null) {
            sticker.sort = stickerSort++;
        }
    }

    // ---- effects and theme ----

    public ArrayList<FxEntity> getFxU3DEntityList() {
        return fxU3DEntityList;
    }

    public void setFxU3DEntityList(ArrayList<FxEntity> fxU3DEntityList) {
        this.fxU3DEntityList = fxU3DEntityList;
    }

    public void addFxU3DEntity(FxEntity entity) {
        if (fxU3DEntityList == null) {
            fxU3DEntityList = new ArrayList<FxEntity>();
        }
        // No id or sort is set here, unlike for texts and stickers; updateFxSort sets the sort.
        fxU3DEntityList.add(entity);
    }

    public void updateFxSort(FxEntity entity) {
        if (entity != null) {
            entity.sort = fxSort++;
        }
    }

    /** The topmost effect shown at a time (seconds), or null. */
    public FxEntity findFxCell(float time) {
        FxEntity found = null;
        if (fxU3DEntityList != null) {
            for (FxEntity fx : fxU3DEntityList) {
                // Uses startTime and endTime in seconds, while requestFxU3DSpace uses the ms
                // fields; among overlapping effects the highest sort wins.
                if (time >= fx.startTime && time < fx.endTime && (found == null || fx.sort > found.sort)) {
                    found = fx;
                }
            }
        }
        return found;
    }

    /** True when an effect can start at position (ms): no effect covers it and there is room. */
    public boolean requestFxU3DSpace(int position, int duration) {
        if (position < 0 || duration - position < MIN_SPACE) {
            return false;
        }
        int next = duration;
        if (fxU3DEntityList != null) {
            for (FxEntity fx : fxU3DEntityList) {
                // Effects may not overlap: the same test as hasSpace, with no kind skipped.
                if (position >= fx.gVideoStartTime && position < fx.gVideoEndTime) {
                    return false;
                }
                if (fx.gVideoStartTime > position && fx.gVideoStartTime < next) {
                    next = fx.gVideoStartTime;
                }
            }
        }
        return next - position >= MIN_SPACE;
    }

    /** The sounds of the effects placed on the timeline, gathered again from the effects on each call. */
    public ArrayList<SoundEntity2> getFxSoundEntityList() {
        if (fxSoundEntityList == null) {
            fxSoundEntityList = new ArrayList<SoundEntity2>();
        }
        // The same list object is cleared and refilled, so a list held from an earlier call
        // changes too.
        fxSoundEntityList.clear();
        if (fxU3DEntityList != null) {
            for (FxEntity fx : fxU3DEntityList) {
                // Needs every effect's u3dFxSoundArr to be non-null.
                fxSoundEntityList.addAll(fx.u3dFxSoundArr);
            }
        }
        return fxSoundEntityList;
    }

    public FxThemeU3DEntity getFxThemeU3DEntity() {
        return fxThemeU3DEntity;
    }

    public void setThemeU3dEntity(FxThemeU3DEntity entity) {
        // Only stores the theme; unlike initThemeU3D it leaves clips, transitions and music alone.
        this.fxThemeU3DEntity = entity;
    }

    /**
     * Applies a theme (null takes it off). The theme's opening and closing clips are put again at
     * the ends of the clip list, as the theme's start/end flags ask. With a null theme and
     * removeMusic the theme music goes too; with photoDurations every photo takes the theme's clip
     * length; with addMusic the theme music replaces the project's.
     */
    public void initThemeU3D(FxThemeU3DEntity theme, boolean removeMusic, boolean photoDurations, boolean addMusic) {
        // Appended clips go first, so the transitions and photo lengths below reach only the
        // picked clips.
        removeAppendClips();
        if (theme == null) {
            if (removeMusic && soundList != null) {
                for (int i = soundList.size() - 1; i >= 0; i--) {
                    if (soundList.get(i).isTheme) {
                        soundList.remove(i);
                    }
                }
            }
            fxThemeU3DEntity = null;
            // Theme-made transitions are set back to empty ones; transitions the user chose stay.
            setThemeTransitions(null);
            updateIndex();
            return;
        }
        fxThemeU3DEntity = theme;
        setThemeTransitions(theme);
        if (photoDurations && theme.clipDuration != null && theme.clipDuration.length > 0 && clipArray != null) {
            // Only the first clipDuration entry is used, in seconds: 3.5 gives every photo 3500
            // ms.
            int length = (int) (theme.clipDuration[0] * 1000);
            for (MediaClip clip : clipArray) {
                if (clip.mediaType == VideoEditData.IMAGE_TYPE && length > 0) {
                    clip.duration = length;
                }
            }
        }
        // Added after the transitions, so the new appended clips keep the empty transition each
        // new MediaClip gets.
        addAppendClips(theme);
        if (addMusic && theme.musicConfig != null && theme.musicConfig.length() > 0 && theme.u3dThemePath != null) {
            // The theme folder and musicConfig are joined as plain strings, with no separator
            // added.
            String music = theme.u3dThemePath + theme.musicConfig;
            if (FileUtils.exists(music)) {
                int length = audioDuration(music);
                // The music spans the project as it is at this point, appended clips and
                // transitions included, and loops from 0; later clip changes do not stretch it.
                addClipAudio("", music, 0, length, length, true, 0, getTotalDuration(), false, true);
            }
        }
    }

    /**
     * The theme's transitions (type 2 effects) go between its clips, in turn or at random
     * (isTransRand 1): an effect of its own folder, else the built-in transition its id places
     * (FxManager.getFxTransIdByPosition). Without a theme the theme's transitions are taken off.
     */
    private void setThemeTransitions(FxThemeU3DEntity theme) {
        List<FxThemeU3DEffectEntity> transitions = new ArrayList<FxThemeU3DEffectEntity>();
        if (theme != null) {
            for (FxThemeU3DEffectEntity effect : theme.u3dThemeEffectArr) {
                if (effect.type == 2) {
                    transitions.add(effect);
                }
            }
        }
        // Every clip, the first included, gets a theme transition; hasTransition still ignores it
        // on the first picked clip.
        for (int i = 0; clipArray != null && i < clipArray.size(); i++) {
            MediaClip clip = clipArray.get(i);
            if (transitions.isEmpty()) {
                // With no theme transitions only theme-made ones are cleared, so transitions the
                // user chose are kept.
                if (clip.fxTransEntityNew != null && clip.fxTransEntityNew.isTheme) {
                    clip.fxTransEntityNew = new FxTransEntityNew();
                }
                continue;
            }
            // In turn means by clip index: with transitions A and B, clips 0, 1 and 2 get A, B and
            // A.
            FxThemeU3DEffectEntity effect = transitions.get(theme.isTransRand == 1
                    ? (int) (Math.random() * transitions.size()) : i % transitions.size());
            FxTransEntityNew trans = new FxTransEntityNew();
            trans.isTheme = true;
            trans.duration = effect.duration;
            // An effect file takes precedence over the numbered built-in transition, and transId
            // then keeps its default.
            if (effect.u3dEffectPath != null && effect.u3dEffectPath.length() > 0) {
                trans.effectPath = effect.u3dEffectPath;
                trans.effectMode = 1;
            } else {
                trans.transId = FxManager.getFxTransIdByPosition(effect.u3dEffectId);
            }
            clip.fxTransEntityNew = trans;
        }
    }

    /** Puts the theme's opening and closing clips back after their start/end flags changed. */
    public void initThemeU3DClipTitle(FxThemeU3DEntity theme, boolean titleChanged) {
        // Only the appended clips are rebuilt; transitions, photo lengths and music stay as they
        // are.
        removeAppendClips();
        if (theme != null) {
            addAppendClips(theme);
        }
    }

    private void removeAppendClips() {
        if (clipArray == null) {
            return;
        }
        // Walks backwards so that removals do not skip a clip; the renumbering comes afterwards
        // through addAppendClips or updateIndex.
        for (int i = clipArray.size() - 1; i >= 0; i--) {
            if (clipArray.get(i).isAppendClip) {
                clipArray.remove(i);
            }
        }
    }

    /** The opening (type 3) and closing (type 4) effects that bring a clip of their own. */
    private void addAppendClips(FxThemeU3DEntity theme) {
        // With no picked clips nothing is appended, so a theme on its own never fills the list.
        if (theme.u3dThemeEffectArr == null || clipArray == null || clipArray.isEmpty()) {
            updateIndex();
            return;
        }
        for (FxThemeU3DEffectEntity effect : theme.u3dThemeEffectArr) {
            if (!effect.isAppendClip) {
                continue;
            }
            if ((effect.type == 3 && theme.clipStartFlag) || (effect.type == 4 && theme.clipEndFlag)) {
                MediaClip clip = new MediaClip();
                clip.path = effect.u3dEffectPath;
                clip.mediaType = VideoEditData.IMAGE_TYPE;
                clip.isAppendClip = true;
                // Effect durations are in seconds: 2.5 gives a photo clip of 2500 ms.
                clip.duration = (int) (effect.duration * 1000);
                if (effect.type == 3) {
                    // Each opening clip goes to the front, so several opening effects end up in
                    // the reverse of their list order.
                    clipArray.add(0, clip);
                } else {
                    clipArray.add(clip);
                }
            }
        }
        updateIndex();
    }

    private static int audioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            // Any failure gives 0, which addClipAudio then receives as the length of the music.
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** True when the theme is made for the output shape: 1 landscape, 2 portrait, 3 square. */
    public boolean getIsThemeSupportSize(int size) {
        if (fxThemeU3DEntity == null || fxThemeU3DEntity.supportSize == null) {
            // No theme, or a theme without a size list, allows every shape.
            return true;
        }
        for (int s : fxThemeU3DEntity.supportSize) {
            if (s == size) {
                return true;
            }
        }
        return false;
    }

    /** Takes the watermark stickers made from the named resource off the project. */
    public void deleteWaterMarkSticker(String resName) {
        deleteSticker(resName, WATERMARK_STICKER_TYPE);
    }

    public int getConvertType() {
        return convertType;
    }

    public int getOutputQuality() {
        return outputQuality;
    }

    public void setOutputWidthHeight(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public FxTitleEntity getTitleEntity() {
        return titleEntity;
    }

    // ---- plain values ----

    public String getResultFilePath() {
        return resultFilePath;
    }

    public int getFX_CURRENT_VALUES() {
        return FX_CURRENT_VALUES;
    }

    public void setFX_CURRENT_VALUES(int value) {
        this.FX_CURRENT_VALUES = value;
    }

    public int getTR_CURRENT_VALUES() {
        return TR_CURRENT_VALUES;
    }

    public void setTR_CURRENT_VALUES(int value) {
        this.TR_CURRENT_VALUES = value;
    }

    public void setmFilterMode(int mode) {
        this.mFilterMode = mode;
    }

    static int mediaTypeOf(String path) {
        // Only the last dot counts: "a.mp4.jpg" is a photo, and a path without a dot gives -1.
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return -1;
        }
        String ext = path.substring(dot + 1).toLowerCase();
        for (String e : IMAGE_EXTS) {
            if (e.equals(ext)) {
                return VideoEditData.IMAGE_TYPE;
            }
        }
        for (String e : VIDEO_EXTS) {
            if (e.equals(ext)) {
                return VideoEditData.VIDEO_TYPE;
            }
        }
        return -1;
    }

    private static int parseInt(String value) {
        try {
            // Trims surrounding spaces; null, empty and non-numeric values, and numbers beyond int
            // range, all become 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        // Calls getTotalDuration, so building the text walks every clip.
        return "MediaDatabase clips:" + (clipArray == null ? 0 : clipArray.size())
                + " sounds:" + (soundList == null ? 0 : soundList.size())
                + " voices:" + (voiceList == null ? 0 : voiceList.size())
                + " texts:" + (textList == null ? 0 : textList.size())
                + " duration:" + getTotalDuration();
    }
}
