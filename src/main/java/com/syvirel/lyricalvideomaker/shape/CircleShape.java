/*
 * Draws the circle that passes through all four corners of the source bounds.
 */
package com.syvirel.lyricalvideomaker.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.syvirel.lyricalvideomaker.AdLoader.ShapeSource;

public class CircleShape extends Shape {
    public CircleShape(ShapeSource shapeData) {
        super(shapeData);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Unlike the other shapes, a null canvas or paint returns before the bounds are refreshed.
        if (canvas == null || paint == null) {
            return;
        }
        super.draw(canvas, paint);
        // The centre is the bounds midpoint and the radius is half the diagonal: bounds 0,0 to 6,8
        // give centre (3,4) and radius 5.
        canvas.drawCircle((startX + endX) / 2, (startY + endY) / 2, (float) Math.sqrt(Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2)) / 2, paint);
    }

    public String toString() {
        return " circle";
    }
}
