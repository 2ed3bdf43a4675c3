/*
 * Builds a one-image project in the cache directory and lays out a VoiceTimelineView over it. It
 * then adds a recording at 2000 ms and finishes it after 500 ms, checking that finishRecording
 * returns 1 and that the voice entry is removed from the project.
 */
package com.syvirel.lyricalvideomaker.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VoiceTimelineViewTest {

    /** The voice-over tool: a recording stopped before a second is over is not kept. */
    @Test
    public void aRecordingShorterThanASecondIsDroppedFromTheProject() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaDatabase project = new MediaDatabase(context.getCacheDir().getPath(), "p");
        File picture = new File(context.getCacheDir(), "a.png");
        FileOutputStream out = new FileOutputStream(picture);
        // An 8x8 PNG is the smallest real image the project can take as its one clip.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        project.addClip(picture.getPath(), "image", true);
        VoiceTimelineView timeline = new VoiceTimelineView(context);
        // Laid out and focused as in the voice screen, which sizes the track.
        timeline.layout(0, 0, 720, 150);
        timeline.onWindowFocusChanged(true);
        // loadDatabase is given the project and 10000, and setTimelineByMsec then moves the
        // timeline to 2000 ms, where the recording starts.
        timeline.loadDatabase(project, 10000);
        timeline.setTimelineByMsec(2000);

        // The entity joins the project's voice list as soon as it is added, before any recording
        // is finished.
        SoundEntity recording = timeline.addRecordEntity(null, false, true);
        assertNotNull(recording);
        assertEquals(1, project.getVoiceList().size());
        timeline.startWorkerOne();

        // A length of 500 ms is under a second; the return of 1 and the emptied voice list show
        // the recording was dropped.
        int result = timeline.finishRecording(context, "/sdcard/voice/short.aac", 500);

        assertEquals(1, result);
        assertTrue(project.getVoiceList().isEmpty());
    }
}
