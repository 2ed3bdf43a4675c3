/*
 * Serializable holder for one saved draft. It carries up to three project data objects
 * (MediaDatabase, ProjectDatabase and SerializeEditData), a time and a path, plus public display
 * and bookkeeping fields. Three getters all return the same previewProjectDatabase object.
 * toString joins the non-null or non-zero parts, one per line.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class DraftBoxEntity implements Serializable {

    /**
     * Fixed serial version; changing it makes drafts serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Used only as the first line of toString output.
     */
    private final String TAG = "DraftBoxEntity";

    /**
     * Separate from the public showTime field below; getShowtime and setShowtime reach only this
     * private one.
     */
    private long showtime;

    public MediaDatabase previewProjectDatabase = null;

    private ProjectDatabase addProjectDatabase = null;

    private SerializeEditData trimProjectDatabase = null;

    private long time;

    private String path;

    public boolean isNewDirs = true;
    public boolean isNotMixFx = true;

    /** The draft's row in the draft box table (DraftDao) and the file it is saved in. */
    public int draftId;
    public String filePath;
    public String drafName;
    public long editorTime;
    public String showPicPath;
    public long showTime;
    public int drafDuration;
    public int isShowName;
    public int ordinal;
    public String ordinalName;
    public int versionCode;
    /** 1 while the draft is ticked in the draft box list. */
    public int isSelect;

    /**
     * @return the showtime
     */
    public long getShowtime() {
        return showtime;
    }

    /**
     * @param showtime the showtime to set
     */
    public void setShowtime(long showtime) {
        this.showtime = showtime;
    }

    public MediaDatabase getPreviewProjectDatabase() {
        return previewProjectDatabase;
    }

    /**
     * Same object as getPreviewProjectDatabase and getProjectDatabase; there is no separate media
     * field.
     */
    public MediaDatabase getMediaDatabase() {
        return previewProjectDatabase;
    }

    public MediaDatabase getProjectDatabase() {
        return previewProjectDatabase;
    }

    public ProjectDatabase getAddProjectDatabase() {
        return addProjectDatabase;
    }

    public SerializeEditData getTrimProjectDatabase() {
        return trimProjectDatabase;
    }

    public void setPreviewProjectDatabase(MediaDatabase previewProjectDatabase) {
        this.previewProjectDatabase = previewProjectDatabase;
    }

    public void setAddProjectDatabase(ProjectDatabase addProjectDatabase) {
        this.addProjectDatabase = addProjectDatabase;
    }

    public void setTrimProjectDatabase(SerializeEditData trimProjectDatabase) {
        this.trimProjectDatabase = trimProjectDatabase;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        String to_return = TAG + " Object Info:\n";
        if (previewProjectDatabase != null) {
            to_return += previewProjectDatabase.toString() + "\n";
        }
        if (addProjectDatabase != null) {
            to_return += addProjectDatabase.toString() + "\n";
        }
        if (trimProjectDatabase != null) {
            to_return += trimProjectDatabase.toString() + "\n";
        }

        // Zero counts as unset, so a time of 0 is left out of the output.
        if (time != 0) {
            to_return += String.valueOf(time) + "\n";
        }

        if (path != null) {
            to_return += path + "\n";
        }
        return to_return;
    }

}
