/*
 * Writes three small PNGs, adds them to a project, and hands the project's clip list to a
 * StoryBoardView. It then drives the view's sort adapter directly, as a drag would, and records
 * each listener callback in call order. The asserts show that the adapter's moves reach the
 * project's own clip order. They also show that the listener hears the move before the end of the
 * drag.
 */
package com.syvirel.lyricalvideomaker.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryBoardViewTest {

    /** The filter screen's storyboard: dragging the first clip behind the third reorders the project. */
    @Test
    public void draggingAClipReordersTheProjectAndTellsTheScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaDatabase project = new MediaDatabase(context.getCacheDir().getPath(), "p");
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            File picture = new File(context.getCacheDir(), name);
            // addClip elsewhere rejects missing or unsupported files, so each clip gets a real 8
            // by 8 PNG before it is added.
            FileOutputStream out = new FileOutputStream(picture);
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            project.addClip(picture.getPath(), "image", true);
        }
        // The callbacks append text here in call order, so one toString comparison checks both
        // what was reported and its order.
        final List<String> told = new ArrayList<String>();
        StoryBoardView storyBoard = new StoryBoardView(context);
        storyBoard.setData(project.getClipArray());
        storyBoard.setMoveListener(new StoryBoardView.ClipMoveListener() {
            // Drag start is never reached, because the moves are made on the adapter and not
            // through touch.
            @Override
            public void onClipDragStart(MediaClip clip) {
            }

            @Override
            public void onClipDragEnd(MediaClip clip) {
                told.add("end");
            }

            @Override
            public void onClipMoved(int fromPosition, int toPosition) {
                told.add("moved " + fromPosition + " to " + toPosition);
            }
        });

        // moveClip(0, 2) takes a from the front and puts it behind c, so a, b, c becomes b, c, a.
        // finishMove then closes the drag and is expected to report "end" after the "moved" entry.
        storyBoard.getSortClipAdapter().moveClip(0, 2);
        storyBoard.getSortClipAdapter().finishMove();

        assertEquals("b.png", new File(project.getClip(0).path).getName());
        assertEquals("c.png", new File(project.getClip(1).path).getName());
        assertEquals("a.png", new File(project.getClip(2).path).getName());
        assertEquals("[moved 0 to 2, end]", told.toString());
    }
}
