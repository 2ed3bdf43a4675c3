/*
 * Opens the paint screen as the editor would and checks what the Done button does with a drawn
 * board and with an empty one. openFromEditor passes a preview size of 64 by 36 and a clip count
 * of 2, and makes the activity visible so the board is laid out and receives touches; drawLine
 * feeds the board one stroke. A drawn board finishes with RESULT_OK and a MediaDatabase holding
 * one image clip of the preview size. An empty board keeps the screen open and shows a toast.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syvirel.lyricalvideomaker.R;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PaintNewClipActivityTest {

    /** Opened as the editor's clip popup opens it (request 5). */
    private PaintNewClipActivity openFromEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintNewClipActivity.class);
        intent.putExtra("type", "isFromEditorActivity");
        intent.putExtra("glWidthEditor", 64);
        intent.putExtra("glHeightEditor", 36);
        intent.putExtra("clips_number", 2);
        // visible() attaches the window, so the board is measured before the touches arrive.
        return Robolectric.buildActivity(PaintNewClipActivity.class, intent).setup().visible().get();
    }

    private static void drawLine(View board) {
        // The three events share the down time t and are 10 ms apart, forming one down, move and
        // up gesture.
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    @Test
    public void aPaintedBoardGoesBackAsAPictureClipOfThePreviewSize() {
        PaintNewClipActivity screen = openFromEditor();
        // The board is the activity's paintView field, reached directly rather than by id.
        drawLine(screen.paintView);

        screen.findViewById(R.id.draw_done).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries the clips under the extra "serializableImgData".
        MediaDatabase clips = (MediaDatabase) shadowOf(screen).getResultIntent()
                .getSerializableExtra("serializableImgData");
        assertEquals(1, clips.getClipArray().size());
        MediaClip clip = clips.getClip(0);
        assertEquals(VideoEditData.IMAGE_TYPE, clip.mediaType);
        assertTrue(new File(clip.path).isFile());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and decodes no
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(clip.path, size);
        // 64 by 36 is the glWidthEditor by glHeightEditor passed at launch, so the picture is
        // saved at the preview size.
        assertEquals(64, size.outWidth);
        assertEquals(36, size.outHeight);
    }

    @Test
    public void anEmptyBoardIsNotSavedAndTheScreenStays() {
        PaintNewClipActivity screen = openFromEditor();

        screen.findViewById(R.id.draw_done).performClick();

        assertFalse(screen.isFinishing());
        // No result intent is set when nothing was drawn.
        assertNull(shadowOf(screen).getResultIntent());
        assertEquals(screen.getString(R.string.draw_nothing_drawn), ShadowToast.getTextOfLatestToast());
    }
}
