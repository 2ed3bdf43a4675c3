package com.syvirel.lyricalvideomaker.util;

import com.syvirel.lyricalvideomaker.model.VolumeEntity;

import java.util.Comparator;

/** Orders volume spans by their start time: order 1 earliest first, else latest first. */
public class TimeComparator implements Comparator<VolumeEntity> {

    private final int order;

    public TimeComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(VolumeEntity a, VolumeEntity b) {
        int result = Integer.compare(a.startTime, b.startTime);
        return order == 1 ? result : -result;
    }
}
