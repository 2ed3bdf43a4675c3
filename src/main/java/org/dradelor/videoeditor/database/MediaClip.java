/*
 * Serializable record of one clip; drafts store it whole, so its field names and types are part of
 * the saved format. Most fields are public and set directly, for example by MediaDatabase.addClip
 * and theme changes. The methods add little beyond getClipDuration, which chooses the timeline
 * length, and findText, which searches the per-clip text list.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

import com.syvirel.lyricalvideomaker.model.FxFilterEntity;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEffectEntity;
import com.syvirel.lyricalvideomaker.model.FxTransEntity;

/**
 * One picked photo or video of the editor's project. Times are in milliseconds: duration is the
 * source length, startTime/endTime the trimmed span played in the slideshow.
 */
public class MediaClip implements Serializable {

    /**
     * Kept at 1, so old drafts load against the present fields; retyping a field can make them
     * fail to read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Place in the project's clip list, rewritten by MediaDatabase.updateIndex after clips are
     * added or the theme changes.
     */
    public int index;
    public String path;
    /**
     * A photo by default; MediaDatabase.addClip overwrites it from the file's extension.
     */
    public int mediaType = VideoEditData.IMAGE_TYPE;
    public int clipType;
    public int addMadiaClip;
    public boolean isAppendClip = false;
    public boolean isCameraClip = false;
    public long fileSize;

    public int duration;
    /** A photo's length while the duration dialog is open; 0 when none is pending. */
    public int durationTmp;
    /**
     * Stay 0 for photos; addClip sets a new video to 0 and its full duration, so it plays whole
     * until trimmed.
     */
    public int startTime;
    public int endTime;
    public int trimTempstartTime;
    public int trimTempendTime;

    public int video_w_real;
    public int video_h_real;
    public int video_rotate;
    public int video_w_real_cache_image;
    public int video_h_real_cache_image;
    public String cacheImagePath;
    public boolean isFFRotation;
    public boolean rotate_changed;
    public int rotation;
    public int lastRotation;
    public float[] lastMatrixValue;

    /**
     * A crop in the picture's pixels: PinManager copies these six values into a pin when it makes
     * one, and MediaDatabase.clearClipZoomValue zeroes them.
     */
    public int topleftXLoc;
    public int topleftYLoc;
    public int adjustWidth;
    public int adjustHeight;
    public int picWidth;
    public int picHeight;

    public int ffVideoRate;
    public boolean isVideoReverse;
    public float f_voice = 1.0f;

    public FxTransEntity fxTransEntity;
    /**
     * Made for every clip, so transition checks can read it without a null test; MediaDatabase
     * treats transId -1 with no effectPath as no transition.
     */
    public FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
    public FxFilterEntity fxFilterEntity = new FxFilterEntity();
    public FxThemeU3DEffectEntity u3dEffectEntityPinP;

    /** Per-clip texts, stickers and voices of drafts made before they moved into the project. */
    public ArrayList<TextEntity> textList;
    public ArrayList<FxStickerEntity> stickerList;
    public ArrayList<VoiceEntity> voiceList;

    public MediaClip() {
    }

    public MediaClip(String path, String cacheImagePath) {
        this.path = path;
        this.cacheImagePath = cacheImagePath;
    }

    /**
     * Length this clip takes on the timeline (ms): a photo shows for its duration, a video for
     * its trimmed span when it has one, else whole.
     */
    public int getClipDuration() {
        // Example: a 10000 ms video trimmed to 2000..6000 takes 4000; if endTime is not past
        // startTime it takes the whole 10000. A photo always takes duration.
        if (mediaType != VideoEditData.IMAGE_TYPE && endTime > startTime) {
            return endTime - startTime;
        }
        return duration;
    }

    public int getTrimStartTime() {
        return startTime;
    }

    public int getTrimEndTime() {
        return endTime;
    }

    public int getVideoRotation() {
        return video_rotate;
    }

    /** Puts the filter with that id on the clip (-1 takes it off). */
    public void setFilterMode(int filterId) {
        // The field can be null, for example after setFxFilter(null), so an entity is made before
        // the id goes in.
        if (fxFilterEntity == null) {
            fxFilterEntity = new FxFilterEntity();
        }
        fxFilterEntity.filterId = filterId;
    }

    public int getWidthReal() {
        return video_w_real;
    }

    public int getHeightReal() {
        return video_h_real;
    }

    public int getCachePictrueRealWidth() {
        return video_w_real_cache_image;
    }

    public int getCachePictrueRealHeight() {
        return video_h_real_cache_image;
    }

    public void setFxFilter(FxFilterEntity fxFilterEntity) {
        this.fxFilterEntity = fxFilterEntity;
    }

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<VoiceEntity> getVoiceList() {
        return voiceList;
    }

    /** The clip text shown at a time (ms) of this clip, or null. */
    public TextEntity findText(int time) {
        // Nothing here creates the list, so it stays null until one is assigned.
        if (textList == null) {
            return null;
        }
        for (TextEntity text : textList) {
            // Both ends count and the first match in list order wins: with texts at 0..1000 and
            // 1000..2000, time 1000 returns the first.
            if (time >= text.start_time && time <= text.end_time) {
                return text;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "MediaClip path:" + path + " type:" + mediaType + " duration:" + duration
                + " start:" + startTime + " end:" + endTime + " index:" + index;
    }
}
