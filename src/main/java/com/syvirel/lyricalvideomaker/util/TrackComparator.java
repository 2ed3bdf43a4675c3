/*
 * Compares FxMusicEntity.gVideoStartTime with Float.compare, which gives a consistent order even
 * for NaN and signed zeros; any order other than 1 flips the sign for a descending sort.
 */
package com.syvirel.lyricalvideomaker.util;

import com.syvirel.lyricalvideomaker.model.FxMusicEntity;

import java.util.Comparator;

/** Orders music tracks by where they start on the timeline: order 1 earliest first, else latest first. */
public class TrackComparator implements Comparator<FxMusicEntity> {

    private final int order;

    public TrackComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(FxMusicEntity a, FxMusicEntity b) {
        int result = Float.compare(a.gVideoStartTime, b.gVideoStartTime);
        return order == 1 ? result : -result;
    }
}
