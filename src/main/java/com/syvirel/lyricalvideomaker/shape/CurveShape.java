/*
 * Draws the source's path as it is; the bounds read by the base class are refreshed but not used
 * for drawing.
 */
package com.syvirel.lyricalvideomaker.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.syvirel.lyricalvideomaker.AdLoader.ShapeSource;

public class CurveShape extends Shape {
    public CurveShape(ShapeSource shapeData) {
        super(shapeData);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // path is the field set by super.draw, so that call must come first.
        canvas.drawPath(path, paint);
    }
    public String toString() {
        return "curv";
    }
}
