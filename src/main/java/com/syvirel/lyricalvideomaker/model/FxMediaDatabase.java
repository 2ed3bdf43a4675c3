/*
 * Holds a whole editing project in memory: clip, text, subtitle, effect, sticker, music, voice, fx
 * and sound lists, a title and a theme entity, playback speed, mute flags, and output and display
 * sizes. Getters and setters pass the list objects through unchanged, so callers read and change
 * the stored lists directly. shallowCopy, which clone also uses, copies only the field references.
 * deepCopy instead round-trips the whole graph through Java serialization to get independent lists
 * and entities. Both return null on failure.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.syvirel.lyricalvideomaker.tool.DebugLog;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

/*
 * Multimedia database for the purpose to store all the information needed for 
 * a complete clip group : clip path, duration, effect, times, etc.
*/
public class FxMediaDatabase implements Serializable, Cloneable {

    public static final long serialVersionUID = 1L;

    /**
     * Every list starts null and stays null until its setter runs, so callers of the getters must
     * check for null; no list is copied on the way in or out.
     */
    ArrayList<MediaClipEntity>      clipList = null;              				// media clip list
    ArrayList<TextEntity2> 	textList = null;              				// text list
    ArrayList<TextEntity2> 	subtitleList = null;              				// subtitle text list
    ArrayList<EffectEntity>         globalEffectList = null;              		// effect list
    ArrayList<EffectEntity>         effectList = null;              			// effect list
    /**
     * There is no accessor for this list in this class; toString reads it, and deepCopy needs
     * every element in it to be Serializable.
     */
    ArrayList<Object>               logoList = null;             				// water mark list
    ArrayList<FxStickerEntity>      stickerList = null;             			// sticker list
    ArrayList<FxStickerEntity>      fxStickerList = null;             			// sticker list
    ArrayList<FxStickerEntity>      drawStickerList = null;             		// draw sticker list
    ArrayList<FxStickerEntity>      themeStickerList = null;             		// sticker(sticker theme) list
    ArrayList<FxStickerEntity>      waterMarkStickerList = null;                // watermark sticker list
    ArrayList<FxMusicEntity>        musicList = null;             				// music list
    ArrayList<FxMusicEntity>        blankMusicList = null;             			// music list
    ArrayList<MusicEntity>          voiceList = null;             				// voice list
    List<FxEntity>          fxEntityList = null;             			// fx entity list
    ArrayList<FxSoundEntity>        fxSoundList = null;             			// fx sound list
    FxTitleEntity         			titleEntity;									// FxTitleEntity for title & credit
    FxThemeU3DEntity 				themeEntity;									// FxThemeU3DEntity for theme

    /**
     * Starts at -1 and has a getter but no setter here, so only code in this package can change
     * it.
     */
    int effectID = -1;
    /**
     * getPlaybackSpeed and getDurationSeconds both return this one field, so a call to
     * setPlaybackSpeed changes what both report; it starts at 0.
     */
    float playbackSpeed = 0.0f;

    /**
     * These public flags default to false and are not read anywhere in this class; both copy
     * methods carry them over.
     */
    public boolean isVideosMute = false;
    public boolean isVideosMuteExceptSoundArea = false;
    public boolean isVideosMuteAdjustVolume = false;

    public FxMediaDatabase() {
    }

    /**
     * Delegates to shallowCopy, which catches CloneNotSupportedException itself, so a failure
     * comes back as null rather than as a thrown exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {

        return this.shallowCopy();
    }

    /**
     * @Description : deep copy
     */
    public FxMediaDatabase deepCopy() {
        // Serializes the whole object into an in-memory byte array and reads it back, so every
        // list and entity in the result is a separate object; adding a clip to the copy's clipList
        // leaves the original's list unchanged.
        DebugLog.logInfo("FxMediaDatabase", "deepCopy begin");
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(byteOut);
            // Every object reachable from the fields must be Serializable, including list elements
            // and the title and theme entities; otherwise writeObject throws and the catch below
            // makes the method return null.
            oo.writeObject(this);

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(byteIn);

            Object obj = oi.readObject();
            // A null result from readObject falls through to the final return null.
            if (obj != null) {
                DebugLog.logInfo("FxMediaDatabase", "deepCopy end");
                return (FxMediaDatabase) obj;
            }
        } catch (Exception e) {
            // Every exception is printed and swallowed, so callers get null and must check for it
            // before use.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @Description : shallow copy
     */
    public FxMediaDatabase shallowCopy() {
        try {
            // Object.clone copies field values only, so the copy shares each list with the
            // original: adding a clip through copy.getClipList() also changes the original, while
            // setClipList on the copy replaces the reference in the copy alone.
            return (FxMediaDatabase) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }


    public ArrayList<MediaClipEntity> getClipList() {
        return clipList;
    }

    public ArrayList<TextEntity2> getTextList() {
        return textList;
    }

    public ArrayList<EffectEntity> getEffectList() {
        return effectList;
    }

    public ArrayList<EffectEntity> getGlobalEffectList() {
        return globalEffectList;
    }

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<FxStickerEntity> getFxStickerList() {
        return fxStickerList;
    }

    public ArrayList<TextEntity2> getSubtitleList() {
        return subtitleList;
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public ArrayList<FxStickerEntity> getThemeStickerList() {
        return themeStickerList;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    public ArrayList<FxMusicEntity> getMusicList() {
        return musicList;
    }

    public ArrayList<FxMusicEntity> getBlankMusicList() {
        return blankMusicList;
    }

    public ArrayList<MusicEntity> getVoiceList() {
        return voiceList;
    }

    public ArrayList<FxSoundEntity> getFxSoundList() {
        return fxSoundList;
    }

    public List<FxEntity> getFxEntityList() {
        return fxEntityList;
    }

    public void setFxEntityList(List<FxEntity> fxEntityList) {
        this.fxEntityList = fxEntityList;
    }

    public void setClipList(ArrayList<MediaClipEntity> clipList) {
        this.clipList = clipList;
    }

    public void setTextList(ArrayList<TextEntity2> textList) {
        this.textList = textList;
    }

    public void setEffectList(ArrayList<EffectEntity> effectList) {
        this.effectList = effectList;
    }

    public void setGlobalEffectList(ArrayList<EffectEntity> globalEffectList) {
        this.globalEffectList = globalEffectList;
    }

    public void setStickerList(ArrayList<FxStickerEntity> stickerList) {
        this.stickerList = stickerList;
    }

    public void setFxStickerList(ArrayList<FxStickerEntity> fxStickerList) {
        this.fxStickerList = fxStickerList;
    }

    public void setSubtitleList(ArrayList<TextEntity2> subtitleList) {
        this.subtitleList = subtitleList;
    }

    public void setDrawStickerList(ArrayList<FxStickerEntity> drawStickerList) {
        this.drawStickerList = drawStickerList;
    }

    public void setWaterMarkStickerList(ArrayList<FxStickerEntity> waterMarkStickerList) {
        this.waterMarkStickerList = waterMarkStickerList;
    }

    public void setMusicList(ArrayList<FxMusicEntity> musicList) {
        this.musicList = musicList;
    }

    public void setBlankMusicList(ArrayList<FxMusicEntity> blankMusicList) {
        this.blankMusicList = blankMusicList;
        // The field is assigned before the log call, so passing null stores null and then throws
        // NullPointerException from toString.
        DebugLog.logInfo("BLANKMUSIC",blankMusicList.toString());
    }

    public void setVoiceList(ArrayList<MusicEntity> voiceList) {
        this.voiceList = voiceList;
    }

    public void setFxSoundList(ArrayList<FxSoundEntity> fxSoundList) {
        this.fxSoundList = fxSoundList;
    }

    public int getEffectID() {
        return effectID;
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    /**
     * The length of the timeline in seconds: FxDataManager stores it in playbackSpeed when it lays
     * the clips out.
     */
    public float getDurationSeconds() {
        // Reads the same field as getPlaybackSpeed; this class has no separate duration field.
        return playbackSpeed;
    }

    public void setTitleEntity(FxTitleEntity titleEntity) {
        this.titleEntity = titleEntity;
    }

    public FxTitleEntity getTitleEntity() {
        return titleEntity;
    }

    public void setThemeEntity(FxThemeU3DEntity themeEntity) {
        this.themeEntity = themeEntity;
    }

    public FxThemeU3DEntity getThemeEntity() {
        return themeEntity;
    }

    //output w and h
    int outputWidth;                    //输出的视频宽度
    /**
     * The output and display sizes are package-private, default to 0 and have no accessors here;
     * in this class only toString reads them.
     */
    int outputHeight;                    //输出的视频高度

    /**
     * Appends the header, then each list's own toString or an "is Null" line, in a fixed order,
     * then effectID and the four sizes. For example, with only clipList set, the output shows the
     * clips, then "textList is Null." and the other null lines. Not every list is included.
     */
    public String toString() {
        String str = new String();
        if (clipList != null) {
            str = "MediaDatabase Object Info:" + "\n";
            str += clipList.toString() + "\n";
        } else {
            str += "MediaDatabase Object Info:" + "\n";
            str += "clipList is Null." + "\n";
        }
        if (textList != null) {
            str += textList.toString() + "\n";
        } else {
            str += "textList is Null." + "\n";
        }
        if (effectList != null) {
            str += effectList.toString() + "\n";
        } else {
            str += "effectList is Null." + "\n";
        }
        if (globalEffectList != null) {
            str += globalEffectList.toString() + "\n";
        } else {
            str += "globalEffectList is Null." + "\n";
        }

        if (logoList != null) {
            str += logoList.toString() + "\n";
        } else {
            str += "logoList is Null." + "\n";
        }
        if (stickerList != null) {
            str += stickerList.toString() + "\n";
        } else {
            str += "stickerList is Null." + "\n";
        }
        if (drawStickerList != null) {
            str += drawStickerList.toString() + "\n";
        } else {
            str += "drawStickerList is Null." + "\n";
        }
        if (themeStickerList != null) {
            str += themeStickerList.toString() + "\n";
        } else {
            str += "themeStickerList is Null." + "\n";
        }
        if (waterMarkStickerList != null) {
            str += waterMarkStickerList.toString() + "\n";
        } else {
            str += "waterMarkStickerList is Null." + "\n";
        }
        if (musicList != null) {
            str += musicList.toString() + "\n";
        } else {
            str += "musicList is Null." + "\n";
        }
        if (blankMusicList != null) {
            str += blankMusicList.toString() + "\n";
        } else {
            str += "blankMusicList is Null." + "\n";
        }
        if (voiceList != null) {
            str += voiceList.toString() + "\n";
        } else {
            str += "voiceList is Null." + "\n";
        }
        str += "effectID:" + effectID + "\n";
        str += "displayWidth:" + displayWidth + "\n";
        str += "displayHeight:" + displayHeight + "\n";
        str += "outputWidth:" + outputWidth + "\n";
        str += "outputHeight:" + outputHeight + "\n";
        return str;
    }

    /**
     * It is declared after toString, but as a field it is still in scope there and defaults to 0.
     */
    int displayWidth;                    //显示的视频宽度

    int displayHeight;                    //显示的视频高度
}
