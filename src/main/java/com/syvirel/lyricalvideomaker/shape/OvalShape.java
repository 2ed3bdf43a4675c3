/*
 * Draws the ellipse inscribed in the source bounds.
 */
package com.syvirel.lyricalvideomaker.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.syvirel.lyricalvideomaker.AdLoader.ShapeSource;

public class OvalShape extends Shape {
    /**
     * A single RectF per instance is reused on every draw, so drawing allocates nothing; its
     * contents are overwritten each time.
     */
    RectF rect = new RectF();

    public OvalShape(ShapeSource shapeData) {
        super(shapeData);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        rect.set(startX, startY, endX, endY);
        canvas.drawOval(rect, paint);
    }
    public String toString() {
        return " oval";
    }
}
