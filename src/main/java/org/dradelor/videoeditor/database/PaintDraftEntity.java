/*
 * Carries one saved drawing as a plain serializable bean: each private field has a getter and a
 * setter that store and return the value exactly as given, with no checks, so null paths, a zero
 * colour and a zero time all pass through unchanged.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/** A saved drawing: its background (colour or picture), the strokes layer, a thumbnail and when. */
public class PaintDraftEntity implements Serializable {

    /**
     * Fixed so that Java serialization accepts objects written by earlier builds of this class
     * while its fields stay compatible; changing the number makes those stored objects unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int backgroundColor;
    private String backgroundPicturePath;
    private String froegroundPciturePath;
    private String thumbnailPciturePath;
    private String paintDraftPath;
    /**
     * No unit is fixed here; setTime stores whatever long the caller passes.
     */
    private long time;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundPicturePath() {
        return backgroundPicturePath;
    }

    public void setBackgroundPicturePath(String backgroundPicturePath) {
        this.backgroundPicturePath = backgroundPicturePath;
    }

    public String getFroegroundPciturePath() {
        return froegroundPciturePath;
    }

    public void setFroegroundPciturePath(String froegroundPciturePath) {
        this.froegroundPciturePath = froegroundPciturePath;
    }

    public String getThumbnailPciturePath() {
        return thumbnailPciturePath;
    }

    public void setThumbnailPciturePath(String thumbnailPciturePath) {
        this.thumbnailPciturePath = thumbnailPciturePath;
    }

    public String getPaintDraftPath() {
        return paintDraftPath;
    }

    public void setPaintDraftPath(String paintDraftPath) {
        this.paintDraftPath = paintDraftPath;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
