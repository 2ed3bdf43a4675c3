/*
 * Draws a five-pointed star fitted to the source bounds. It is rebuilt on each draw as a closed
 * path of ten vertices, each placed at fixed fractions of the bounds' width and height.
 */
package com.syvirel.lyricalvideomaker.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.syvirel.lyricalvideomaker.AdLoader.ShapeSource;

public class StarShape extends Shape {
    public StarShape(ShapeSource shapeData) {
        super(shapeData);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // This local Path shadows the inherited field, so the source's own path is ignored here.
        Path path = new Path();
        float w = endX - startX;
        float h = endY - startY;
        // With bounds 0,0 to 100,100 the outer points are (50,0), (100,36.3), (86.327,100),
        // (13.67,100) and (0,36.3), with an inner vertex between each pair.
        path.moveTo(startX + (w / 2), startY);
        path.lineTo(startX + (0.61803f * w), startY + (h * 0.363f));
        path.lineTo(endX, startY + (h * 0.363f));
        path.lineTo(startX + (0.69100f * w), startY + h * 0.58778f);
        path.lineTo(startX + (0.86327f * w), endY);
        path.lineTo(startX + w / 2, startY + 0.736f * h);
        path.lineTo(startX + 0.13670f * w, endY);
        path.lineTo(startX + 0.309f * w, startY + h * 0.58778f);
        path.lineTo(startX, startY + h * 0.363f);
        path.lineTo(startX + 0.38197f * w, h * 0.363f + startY);
        path.lineTo(w / 2f + startX, startY);
        path.close();
        canvas.drawPath(path, paint);
    }
}
