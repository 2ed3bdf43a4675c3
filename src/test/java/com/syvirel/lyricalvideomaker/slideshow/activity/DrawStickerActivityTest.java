package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.syvirel.lyricalvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DrawStickerActivityTest {

    @Test
    public void aDrawnStickerGoesBackToTheStickerEditorAsAFile() {
        // The sticker editor's menu entry 5 starts the board with no extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawStickerActivity.class);
        DrawStickerActivity board = Robolectric.buildActivity(DrawStickerActivity.class, intent).setup().visible().get();
        long t = SystemClock.uptimeMillis();
        board.paintView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        board.paintView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 50, 0));

        board.findViewById(R.id.draw_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
        String path = shadowOf(board).getResultIntent().getStringExtra("draw_sticker_path");
        assertTrue(path.endsWith(".png"));
        assertTrue(new File(path).length() > 0);
    }
}
