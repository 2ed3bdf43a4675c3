/*
 * Serializable container whose getter hands out the stored LyricLine list directly, so a caller's
 * changes affect this object.
 */
package com.syvirel.lyricalvideomaker.material2;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with its LyricLine elements.
 */
public class LyricsData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<LyricLine> lines;

    public List<LyricLine> getLines() {
        return lines;
    }

}
