package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;

import hl.productor.fxlib.FxRenderer;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorOldActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPhotoSharedFromAnotherAppOpensInTheOldEditorAndPlaysThroughTheEngine() throws Exception {
        File photo = folder.newFile("beach.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Another app shares the photo. Its filters match the editor, the old editor and the full-screen preview, so Android
        // shows a chooser; the user picks the old editor.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        List<String> offered = new ArrayList<String>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0)) {
            offered.add(info.activityInfo.name);
        }
        assertTrue(offered.toString(), offered.contains(EditorOldActivity.class.getName()));
        share.setClassName(RuntimeEnvironment.getApplication(), EditorOldActivity.class.getName());
        EditorOldActivity editor = EditorStart.open(EditorOldActivity.class, share).get();

        MediaDatabase project = (MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(1, project.getClipArray().size());
        assertEquals(photo.getPath(), project.getClipArray().get(0).path);

        FxRenderer renderer = EditorStart.renderer(editor);
        assertTrue(renderer.isPlaying());
        EditorStart.drawFrames(renderer, 1.2f, Duration.ofSeconds(20));
        // The photo's clip runs for the project's length; the labels follow the engine's clock.
        assertEquals("00:02", ((TextView) editor.findViewById(R.id.tx_bar_2)).getText().toString());
        assertEquals("00:01", ((TextView) editor.findViewById(R.id.tx_bar_1)).getText().toString());
    }
}
