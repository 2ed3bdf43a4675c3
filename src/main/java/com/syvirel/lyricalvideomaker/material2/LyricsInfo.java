/*
 * Holds LyricLine entries behind a getter only; with no setter or constructor, the list is null
 * until something assigns the field.
 */
package com.syvirel.lyricalvideomaker.material2;

import java.io.Serializable;
import java.util.List;

/**
 * Same shape as LyricsData and LyricsBundle.
 */
public class LyricsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<LyricLine> lines;

    public List<LyricLine> getLines() {
        return lines;
    }

}
