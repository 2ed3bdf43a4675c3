/*
 * Base for all shapes. Each draw copies the current bounds and path out of the ShapeSource into
 * fields that subclasses then read, so a shape follows later edits to its source without being
 * rebuilt.
 */
package com.syvirel.lyricalvideomaker.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.syvirel.lyricalvideomaker.AdLoader.Drawable2;
import com.syvirel.lyricalvideomaker.AdLoader.ShapeSource;
import com.syvirel.lyricalvideomaker.geometry.RectBounds;

/**
 * Base class for drawable shapes; bounds and path come from the shape source on each draw
 */
public class Shape implements Drawable2 {
    protected ShapeSource shapeData = null;
    /**
     * These are zero until the first draw, then hold left/top and right/bottom of the last bounds
     * read.
     */
    protected float startX = 0, startY = 0;
    protected float endX = 0, endY = 0;
    Path path;
    protected RectBounds bounds;

    Shape(ShapeSource shapeData) {
        if (shapeData == null)
            assert (false);
        this.shapeData = shapeData;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Subclasses call super.draw first; until it has run, their coordinates are zero or stale.
        bounds = shapeData.getBounds();
        path = shapeData.getPath();
        startX = bounds.left;
        startY = bounds.top;
        endX = bounds.right;
        endY = bounds.bottom;
    }
}
