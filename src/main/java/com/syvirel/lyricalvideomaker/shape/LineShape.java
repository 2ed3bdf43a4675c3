/*
 * Draws a straight segment from the left-top to the right-bottom corner of the source bounds, so
 * only that diagonal is ever produced.
 */
package com.syvirel.lyricalvideomaker.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.syvirel.lyricalvideomaker.AdLoader.ShapeSource;

public class LineShape extends Shape {
    public LineShape(ShapeSource shapeData) {
        super(shapeData);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        canvas.drawLine(startX, startY, endX, endY, paint);
    }
    public String toString() {
        return " line";
    }
}
