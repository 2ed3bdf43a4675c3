/*
 * Compares camera sizes by pixel area; the sign of order chooses ascending or descending.
 */
package com.syvirel.lyricalvideomaker.util;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes by area: order 1 smallest first, order -1 largest first.
 */
@SuppressWarnings("deprecation")
public class CameraSizeComparator implements Comparator<Camera.Size> {
    private final int order;

    public CameraSizeComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(Camera.Size lhs, Camera.Size rhs) {
        // Areas are taken as long so width times height can't overflow int; Long.compare avoids
        // subtraction overflow, and multiplying by -1 reverses the order.
        long lhsArea = (long) lhs.width * lhs.height;
        long rhsArea = (long) rhs.width * rhs.height;
        return order * Long.compare(lhsArea, rhsArea);
    }
}
