/*
 * Serializable model for one music material: identifiers, pricing and display data, an optional
 * font, volume and offsets, plus integer status constants. Its path helpers derive a local file
 * location from the id and the extension of sourcePath. getSafeExtension picks the suffix, and
 * getMusicFilePath and getAudioFilePath build the candidate under the music or audio material
 * directory. When that file is absent, findExistingPath falls back to sibling audio extensions.
 */
package com.syvirel.lyricalvideomaker.material2;

import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.xinmei365.fontsdk.bean.Font;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class MusicMaterial implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_UNZIPING = 2;
    public static final int STATUS_DONE = 3;
    public static final int STATUS_FAILED = -1;

    public int getEndTime() {
        return this.artist;
    }

    public int getStartTime() {
        return this.title;
    }

    private int rank;
    private int title = 0;
    private int artist = 0;
    /**
     * id supplies the directory name in both path helpers, so changing it changes where the audio
     * file is looked for.
     */
    private int id;
    private int category;
    private int sortIndex;
    private int length;
    private int total;
    private double price;
    private String description;
    private String icon;
    private String endTime;
    private Font font;
    private String thumbnail;
    private String sourcePath;
    private String startTime;
    /**
     * Volume and both offsets are stored without range checks; startOffset, endOffset and selected
     * have setters but no getters.
     */
    private int volume;
    private int endOffset;
    private String url;
    private String fileName;
    private ArrayList<Object> tags;
    private int startOffset;
    private boolean selected;
    /**
     * The field is public as well as reachable through getMusicId and setMusicId, so it can be
     * changed without going through the setter.
     */
    public int music_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMusicId() {
        return music_id;
    }

    public void setMusicId(int musicId) {
        music_id = musicId;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getFileName() {
        return fileName;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public ArrayList<Object> getTags() {
        return tags;
    }

    public void setStartTime(int startTime) {
        this.title = startTime;
    }

    public int getRank() {
        return rank;
    }

    public String getArtist() {
        return startTime;
    }

    public void setArtist(String artist) {
        startTime = artist;
    }

    public void setTitle(String title) {
        endTime = title;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the suffix of sourcePath from its last dot inclusive, or ".aac" when sourcePath is
     * null or empty. The path helpers use getSafeExtension instead, which also covers a sourcePath
     * without a dot.
     */
    public String getExtension() {
        String sourceUrl = getSourcePath();
        if (sourceUrl == null || "".equals(sourceUrl)) {
            return ".aac";
        } else {
            return sourceUrl.substring(sourceUrl.lastIndexOf("."));
        }
    }


    /**
     * Builds <music material dir>/<id>material/music<ext>, e.g. id 42 and sourcePath "song.mp3"
     * give .../42material/music.mp3. If that file is absent, the result comes from
     * findExistingPath and may be "".
     */
    public String getMusicFilePath() {
        String extension = getSafeExtension();
        String filePathName = StoragePaths.getMusicMaterialDir() + File.separator + getId() + "material"+ File.separator + "music";
        String filePath = filePathName + extension;
        File file = new File(filePath);
        if (!file.exists()) {
            filePath = findExistingPath(filePathName, extension);
        }
        return filePath;
    }

    /**
     * Fallback order for each extension: .aac tries .m4a then .mp3, .mp3 tries .m4a then .aac, and
     * .m4a tries .aac then .mp3; the first existing file wins. Any other extension, or no existing
     * file, gives "", so callers must treat an empty result as not found.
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

    /**
     * Starts from ".aac" and replaces it only when sourcePath is non-empty and contains a dot,
     * e.g. "clip.m4a" gives ".m4a" while "clip" keeps ".aac". The suffix is taken as is, so
     * "a.MP3" yields ".MP3", which findExistingPath does not match.
     */
    public String getSafeExtension() {
        String sourceUrl = getSourcePath();
        String ext = ".aac";
        if (sourceUrl != null && !"".equals(sourceUrl)){
            int index = sourceUrl.lastIndexOf(".");
            if (index > -1) {
                ext = sourceUrl.substring(index);
            }
        }
        return ext;
    }

    /**
     * Same lookup as getMusicFilePath, but under the audio material directory with base name
     * "audio". For example, id 7 and no sourcePath give .../7material/audio.aac, then .m4a, then
     * .mp3 if the earlier files are missing.
     */
    public String getAudioFilePath() {
        String ext = getSafeExtension();
        String filePathName = StoragePaths.getAudioMaterialDir() + File.separator + getId() + "material" + File.separator + "audio";
        String filePath = filePathName + ext;
        File file = new File(filePath);
        if (!file.exists()) {
            filePath = findExistingPath(filePathName, ext);
        }
        return filePath;
    }

}
