package com.syvirel.lyricalvideomaker.util;

import com.syvirel.lyricalvideomaker.model.FxMusicEntity;

import java.util.Comparator;

/**
 * Orders music tracks on the timeline: mode 1 by start time, any other mode by end time.
 */
public class TrackComparator implements Comparator<FxMusicEntity> {
    private final int mode;

    public TrackComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(FxMusicEntity a, FxMusicEntity b) {
        if (mode == 1) {
            return Float.compare(a.gVideoStartTime, b.gVideoStartTime);
        }
        return Float.compare(a.gVideoEndTime, b.gVideoEndTime);
    }
}
