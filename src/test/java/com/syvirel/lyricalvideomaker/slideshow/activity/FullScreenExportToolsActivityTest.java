/*
 * Drives the reverse-video export screen under Robolectric twice: once left to finish, and once
 * stopped while it is still copying. Both tests build the screen through exportScreen, which
 * writes a large source file, packs a trim bundle into the launch intent and keeps the file in the
 * source field for later checks. runUntilFinished then alternates real sleeps, which give the
 * export thread time to work, with idling the paused main looper, which delivers the screen's
 * posted messages. The tests give the window focus themselves before waiting on the export.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obsavel.videoeditor.activity.Tools;
import com.syvirel.lyricalvideomaker.R;

import org.dradelor.videoeditor.video.VideoItem;
import org.dradelor.videoeditor.video.VideoManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenExportToolsActivityTest {

    /**
     * Set by exportScreen; the finishing test compares the saved output's length with this file's,
     * so the output must match the source in size.
     */
    private File source;

    /** The reverse export as the share screen starts it for a trimmed clip, saved to My Studio. */
    private FullScreenExportToolsActivity exportScreen() throws Exception {
        source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "holiday.mp4");
        // Large enough that the stand-in transcoder is still copying when a stop is pressed right
        // after the export starts.
        try (FileOutputStream out = new FileOutputStream(source)) {
            // 16 * 1024 * 1024 = 16,777,216 zero bytes.
            out.write(new byte[16 * 1024 * 1024]);
        }
        ArrayList<String> inputs = new ArrayList<String>();
        inputs.add(source.getPath());
        Bundle trim = new Bundle();
        trim.putStringArrayList("inputPathList", inputs);
        // The start of 1000, end of 4000 and duration of 6000 reappear in the expected output
        // name, in the order duration, start, end: holiday_reversevideo_6000_1000_4000_0.mp4.
        trim.putInt("startTime", 1000);
        trim.putInt("endTime", 4000);
        trim.putInt("duration", 6000);
        trim.putString("oldPath", source.getPath());
        trim.putString("outputPath", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenExportToolsActivity.class)
                .putExtra("editor_type", "video_reverse").putExtra("shareChannel", 1).putExtra("trim_bundle", trim);
        // setup() takes the activity through create, start, resume and visible before the test
        // touches its views.
        return Robolectric.buildActivity(FullScreenExportToolsActivity.class, intent).setup().get();
    }

    /** Lets the export thread and the screen's messages run until the screen is done or the wait's limit is reached. */
    private static void runUntilFinished(FullScreenExportToolsActivity screen) throws InterruptedException {
        // When EditorStart.LIMIT passes, the loop just returns, and the test's own assertions
        // decide the outcome.
        long end = System.currentTimeMillis() + EditorStart.LIMIT.toMillis();
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            // The sleep gives the worker thread real time to run; idleFor then moves the main
            // looper's clock 200 ms forward and runs every message due by then.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void theExportEndsWithTheVideoSavedAndListedInMyStudio() throws Exception {
        FullScreenExportToolsActivity screen = exportScreen();
        screen.onWindowFocusChanged(true);
        runUntilFinished(screen);

        // getNextStartedActivity hands back the queued intents oldest first, so this is the first
        // activity the screen started.
        Intent studio = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyStudioActivity.class.getName(), studio.getComponent().getClassName());
        String path = studio.getStringExtra("path");
        assertTrue(path.endsWith("holiday_reversevideo_6000_1000_4000_0.mp4"));
        assertEquals(source.length(), new File(path).length());
        // The first page of up to ten records must hold exactly one entry, so the export recorded
        // the video once.
        List<VideoItem> made = new VideoManager(RuntimeEnvironment.getApplication()).listVideos(0, 10);
        assertEquals(1, made.size());
        assertEquals(path, made.get(0).filePath);
    }

    @Test
    public void stoppingTheExportLeavesNoVideoAndClosesTheScreen() throws Exception {
        FullScreenExportToolsActivity screen = exportScreen();
        // Stopping takes two presses within 2 s; the first one arms the second.
        screen.findViewById(R.id.bt_export_cancel).performClick();
        // Waits until the private field backPressPending, read by reflection, turns true; renaming
        // that field breaks this test.
        EditorStart.spinUntil(() -> ReflectionHelpers.<Boolean>getField(screen, "backPressPending"));
        screen.onWindowFocusChanged(true);
        // The second press comes, and is handled, while the transcoder is at work, as for a user mid-export.
        EditorStart.spinUntil(() -> !Tools.isReverseIdle);
        screen.findViewById(R.id.bt_export_cancel).performClick();
        // Runs the messages the second click posted before the test waits for the screen to close.
        shadowOf(Looper.getMainLooper()).idle();
        runUntilFinished(screen);

        assertTrue(screen.isFinishing());
        assertTrue(Tools.isReverseIdle);
        assertTrue(ShareActivity.exportFinished);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // No video record may exist after a stopped export.
        assertEquals(0, new VideoManager(RuntimeEnvironment.getApplication()).countVideos());
        File[] outputs = new File(com.syvirel.lyricalvideomaker.effect.StoragePaths.getOutputDirPath(3)).listFiles();
        // Passes when the output folder is missing or empty, or when the name of its first listed
        // entry lacks "reversevideo".
        assertFalse(outputs != null && outputs.length > 0 && outputs[0].getName().contains("reversevideo"));
    }
}
