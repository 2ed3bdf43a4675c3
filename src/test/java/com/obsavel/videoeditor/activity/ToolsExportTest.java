/*
 * Drives a Tools trim export end to end on a Robolectric activity: startTrimExport builds the edit
 * data for one zero-filled source file, creates Tools with it, registers a callback and opens the
 * export dialog, which starts the work. The callback only records the output path in finished, so
 * a null there means it never ran. The first test waits for the callback and for the static
 * Tools.isExporting to drop; the second holds the main thread, stops the export with two presses,
 * then lets the main looper run.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.syvirel.lyricalvideomaker.AppStart;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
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

/** The tools' export of a trim, as the share screen runs it: edit data, the export and its dialog. */
@RunWith(RobolectricTestRunner.class)
public class ToolsExportTest {

    /**
     * A one-slot array so the anonymous callback can write to it; JUnit builds a new test object
     * for each test, so it starts null in each.
     */
    private final String[] finished = new String[1];

    private Tools startTrimExport(Activity host, File source, File output) {
        ArrayList<String> inputs = new ArrayList<String>();
        inputs.add(source.getPath());
        SerializeEditData data = Tools.buildVideoExportData(host, 0, inputs, output.getPath(), "", 1000, 4000, 0, 0, 0);
        Tools tools = new Tools(host, 1, null, data, output.getPath());
        tools.setCallback(new Tools.ExportCallback() {
            public void onExportFinished(String path, MediaDatabase project) {
                finished[0] = path;
            }
        });
        tools.showExportDialog(host);
        return tools;
    }

    private static File video(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the size matters; the bytes are zeros.
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void aTrimExportRunsToItsEndAndHandsOverTheFile() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File source = video("party.mp4", 128 * 1024);
        File output = new File(RuntimeEnvironment.getApplication().getFilesDir(), "out/party_s.mp4");

        Tools tools = startTrimExport(host, source, output);
        AppStart.waitUntil(() -> finished[0] != null && !Tools.isExporting);

        assertEquals(output.getPath(), finished[0]);
        // Expects the output to be exactly as long as the source, 128 × 1024 = 131072 bytes.
        assertEquals(source.length(), output.length());
        assertFalse(Tools.isExporting);
        assertFalse(tools.progressDialog.isShowing());
    }

    @Test
    public void stoppingTheExportLeavesNoFileAndClosesTheScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File source = video("trip.mp4", 128 * 1024);
        File output = new File(RuntimeEnvironment.getApplication().getFilesDir(), "out/trip_s.mp4");

        Tools tools = startTrimExport(host, source, output);
        // The export has begun its output; the main thread, busy, takes none of its messages until the stop.
        AppStart.waitUntil(null, output::exists);
        // Stopping takes two presses within 2 s; the first only arms the second.
        tools.stopExport();
        // Reads the private flag by reflection, with a null step so the main thread still runs
        // nothing.
        AppStart.waitUntil(null, () -> ReflectionHelpers.getField(tools, "stopPressedRecently"));
        tools.stopExport();
        // Only here does the main looper run, five seconds of its clock passing, so whatever the
        // export and the stop posted is delivered before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(host.isFinishing());
        assertFalse(output.exists());
        assertNull(finished[0]);
        assertFalse(Tools.isExporting);
    }
}
