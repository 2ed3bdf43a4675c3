/*
 * Records a finger stroke as it is drawn: the constructor starts the Path at the touch-down point,
 * each lineTo extends it and moves the end point, and getBounds spans start to current end. The
 * same Path object is returned every time, so a path already handed out changes with later lineTo
 * calls.
 */
package com.syvirel.lyricalvideomaker.AdLoader;

import android.graphics.Path;

import com.syvirel.lyricalvideomaker.geometry.RectBounds;

/**
 * The stroke a shape is drawn from: where the finger went down, the points it passed and where it
 * is now. The bounds go from the first point (left, top) to the last (right, bottom) as drawn, so
 * right may lie left of left when the finger moved left.
 */
public class ShapeSource {
    private final Path path = new Path();
    private float startX, startY, endX, endY;

    /**
     * Before any lineTo the bounds are a single point; a touch at (10, 20) gives (10, 20, 10, 20).
     */
    public ShapeSource(float x, float y) {
        startX = endX = x;
        startY = endY = y;
        path.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        endX = x;
        endY = y;
        path.lineTo(x, y);
    }

    public RectBounds getBounds() {
        return new RectBounds(startX, startY, endX, endY);
    }

    public Path getPath() {
        return path;
    }
}
