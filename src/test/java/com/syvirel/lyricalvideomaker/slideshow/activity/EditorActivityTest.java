package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.app.Activity;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;

import hl.productor.fxlib.FxRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The editor as the app opens it: home, new video, a photo picked, next. */
    private EditorActivity editorWithPickedPhoto() throws Exception {
        File file = folder.newFile("beach.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_new_video).performClick();
        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        picker.onActivityResult(EditorChooseActivityTab.REQUEST_SYSTEM_PICKER, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        picker.findViewById(R.id.btn_choose_next).performClick();
        return EditorStart.open(shadowOf(picker).getNextStartedActivity()).get();
    }

    @Test
    public void thePickedPhotoPlaysInThePreviewThroughTheEngine() throws Exception {
        EditorActivity editor = editorWithPickedPhoto();
        FxRenderer renderer = EditorStart.renderer(editor);
        TextView current = (TextView) editor.findViewById(R.id.tx_bar_1);
        TextView total = (TextView) editor.findViewById(R.id.tx_bar_2);

        assertTrue(renderer.isPlaying());
        EditorStart.drawFrames(renderer, 1.2f, Duration.ofSeconds(20));
        // The photo's clip runs for the project's length; the labels follow the engine's clock.
        assertEquals("00:02", total.getText().toString());
        assertEquals("00:01", current.getText().toString());

        // Past the end of the clip the preview stops and goes back to the start.
        EditorStart.drawFrames(renderer, 100f, Duration.ofSeconds(20));
        assertFalse(renderer.isPlaying());
        assertEquals(0f, renderer.getCurrentTime(), 0f);
        assertEquals("00:00", current.getText().toString());
    }
}
