/*
 * Draws a square anchored at the bounds' left-top corner. Its side equals the shorter of the width
 * and height, and it extends in each one's direction.
 */
package com.syvirel.lyricalvideomaker.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.syvirel.lyricalvideomaker.AdLoader.ShapeSource;

public class SquareShape extends Shape {
    public SquareShape(ShapeSource shapeData) {
        super(shapeData);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // When width and height have the same sign, (0,0) to (10,4) gives side 4 and draws
        // (0,0)-(4,4). A zero width or height yields a square of zero width.
        if ((endY > startY && endX > startX)||(endY < startY&& endX < startX)) {
            if (Math.abs(endX - startX) > Math.abs(endY-startY)) {
                canvas.drawRect(startX, startY, startX + endY - startY, endY, paint);
            } else
                canvas.drawRect(startX, startY, endX, startY + endX - startX, paint);

        }  else if (Math.abs(endX - startX) > Math.abs(endY-startY)) {
            // Opposite signs flip the subtraction, so (0,0) to (10,-4) gives (0,0)-(4,-4).
            canvas.drawRect(startX, startY, startX + startY - endY, endY, paint);
        } else
            canvas.drawRect(startX, startY, endX, startY + startX - endX, paint);
    }
    public String toString() {
        return "Square";
    }
}
