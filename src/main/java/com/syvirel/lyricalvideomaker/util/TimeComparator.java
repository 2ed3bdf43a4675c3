/*
 * Compares VolumeEntity start times with Integer.compare, which avoids the overflow that
 * subtracting could cause; any order other than 1 negates the result and so reverses the sort.
 */
package com.syvirel.lyricalvideomaker.util;

import com.syvirel.lyricalvideomaker.model.VolumeEntity;

import java.util.Comparator;

/**
 * Orders volume segments by start time: order 1 ascending, any other value descending.
 */
public class TimeComparator implements Comparator<VolumeEntity> {

    private final int order;

    public TimeComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(VolumeEntity a, VolumeEntity b) {
        int c = Integer.compare(a.startTime, b.startTime);
        return order == 1 ? c : -c;
    }
}
