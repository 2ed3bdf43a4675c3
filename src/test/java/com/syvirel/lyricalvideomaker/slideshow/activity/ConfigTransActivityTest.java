/*
 * Opens the transition screen with the extras the editor sends, picks a transition and reads back
 * the project the screen returns. The project is two 8x8 PNG clips in a temporary folder. The
 * screen is opened on clip 1, and the result must carry the transition on that clip only. Without
 * a project extra, the screen finishes at once and sets no result intent.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.syvirel.lyricalvideomaker.R;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ConfigTransActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MediaDatabase projectOfTwoPictures() throws Exception {
        // The project's files live under the JUnit temporary folder, which is removed after each
        // test.
        MediaDatabase project = new MediaDatabase(folder.getRoot().getPath(), "p");
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = folder.newFile(name);
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // addClip returns 0 for each picture it accepts.
            assertEquals(0, project.addClip(file.getPath(), "image", true));
        }
        return project;
    }

    /** Opened as the editor opens it for its transition tool (request 10). */
    private ConfigTransActivity openFromEditor(MediaDatabase project, int clipIndex) {
        // The extras are the project, a render time of 0, the clip index and a 640x360 GL size.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigTransActivity.class);
        intent.putExtra("serializableImgData", project);
        intent.putExtra("editorRenderTime", 0f);
        intent.putExtra("editorClipIndex", clipIndex);
        intent.putExtra("glWidthEditor", 640);
        intent.putExtra("glHeightEditor", 360);
        return Robolectric.buildActivity(ConfigTransActivity.class, intent).setup().get();
    }

    @Test
    public void thePickedTransitionGoesBackToTheEditorOnTheClipItWasOpenedFor() throws Exception {
        ConfigTransActivity screen = openFromEditor(projectOfTwoPictures(), 1);
        ListView list = screen.findViewById(R.id.trans_list);
        // Clicks row 1 of the transition list, passing that row's own view.
        list.performItemClick(list.getChildAt(1), 1, 1);

        screen.findViewById(R.id.draw_done).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        MediaDatabase back = (MediaDatabase) shadowOf(screen).getResultIntent()
                .getSerializableExtra("serializableImgData");
        assertEquals(1, back.getClip(1).fxTransEntityNew.index);
        // 2010 is the transition id that row 1 gives.
        assertEquals(2010, back.getClip(1).fxTransEntityNew.transId);
        // Clip 0 has no transition: it has either no entity or an id of zero or below.
        assertTrue(back.getClip(0).fxTransEntityNew == null || back.getClip(0).fxTransEntityNew.transId <= 0);
    }

    @Test
    public void withoutAProjectTheScreenClosesAndAnswersNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigTransActivity.class);
        // The intent carries no serializableImgData extra.
        ConfigTransActivity screen = Robolectric.buildActivity(ConfigTransActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
        // The screen finishes without calling setResult, so the result intent stays null.
        assertNull(shadowOf(screen).getResultIntent());
    }
}
