/*
 * Mutable edges kept exactly as given; nothing checks that left is below right or that top is
 * below bottom.
 */
package com.syvirel.lyricalvideomaker.geometry;

/**
 * An axis-aligned rectangle by its edges.
 */
public class RectBounds {
    public float left, top, right, bottom;

    public RectBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
