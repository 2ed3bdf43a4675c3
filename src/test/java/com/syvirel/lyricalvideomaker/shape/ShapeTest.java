/*
 * Checks the shapes built from a finger stroke. Each shape is drawn on a bitmap canvas, and the
 * draw calls that Robolectric's legacy canvas shadow records are read back. Each stroke passes
 * through its midpoint, and the shape keeps the stroke's start as its first corner even when the
 * finger moved left or up.
 */
package com.syvirel.lyricalvideomaker.shape;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.syvirel.lyricalvideomaker.AdLoader.ShapeSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

/** Shapes drawn from a finger stroke keep the direction the finger moved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ShapeTest {

    /**
     * Builds a three-point path: the start, the midpoint and the end. For a stroke from (80,10) to
     * (20,60), the middle point is (50,35).
     */
    static ShapeSource stroke(float x0, float y0, float x1, float y1) {
        ShapeSource source = new ShapeSource(x0, y0);
        source.lineTo((x0 + x1) / 2, (y0 + y1) / 2);
        source.lineTo(x1, y1);
        return source;
    }

    @Test
    public void lineRunsFromWhereTheStrokeStarted() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        new LineShape(stroke(80, 10, 20, 60)).draw(canvas, new Paint());
        // Draw call 0 is the first line drawn. The legacy graphics mode is what makes the canvas
        // shadow keep this history.
        ShadowCanvas.LinePaintHistoryEvent line = shadowOf(canvas).getDrawnLine(0);
        assertEquals(80f, line.startX, 0f);
        assertEquals(10f, line.startY, 0f);
        assertEquals(20f, line.stopX, 0f);
        assertEquals(60f, line.stopY, 0f);
    }

    @Test
    public void squareTakesTheShorterSideTowardsTheFinger() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Dragged left and down: 60 across, 30 down, so a 30 square to the left of the start.
        new SquareShape(stroke(80, 10, 20, 40)).draw(canvas, new Paint());
        // The side is min(|20 - 80|, |40 - 10|) = 30, giving right = 80 - 30 = 50 and bottom = 10
        // + 30 = 40. Left stays at the start x of 80, so the rect is not reordered to left <
        // right.
        ShadowCanvas.RectPaintHistoryEvent rect = shadowOf(canvas).getDrawnRect(0);
        assertEquals(80f, rect.left, 0f);
        assertEquals(10f, rect.top, 0f);
        assertEquals(50f, rect.right, 0f);
        assertEquals(40f, rect.bottom, 0f);
    }
}
