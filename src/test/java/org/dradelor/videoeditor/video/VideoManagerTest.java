/*
 * Robolectric test that exported videos added to the application's studio manager are listed,
 * found by name, paged and removed. Its helper fakes each export as a 2048-byte file whose
 * duration is registered with the media retriever shadow.
 */
package org.dradelor.videoeditor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaMetadataRetriever;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String export(String name, int durationMs) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        // Robolectric has no real decoder, so the duration is registered with the shadow, which
        // then reports it for this path as if read from the file.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file.getPath();
    }

    @Test
    public void exportedVideosAreListedInTheStudioAndRemoved() throws Exception {
        VideoEditorApplication app = (VideoEditorApplication) RuntimeEnvironment.getApplication();
        VideoManager studio = app.getStudioManager();
        String first = export("trip.mp4", 75000);
        String second = export("party.mp4", 9000);
        studio.addVideo(first);
        studio.addVideo(second);

        // Listed through the application's video manager though added through the studio, so both
        // are expected to read the same store.
        List<VideoItem> videos = app.getVideoManager().listVideos(0, 10);
        assertEquals(2, videos.size());
        VideoItem trip = studio.findVideoByNewName("trip");
        assertEquals(first, trip.filePath);
        assertEquals("2048", trip.fileSize);
        // 75000 ms is 75 seconds, shown as 01:15 in minutes and seconds.
        assertEquals("01:15", trip.videoDuration);
        // The first argument acts as a start offset: two videos from offset 1 leave one.
        assertEquals(1, studio.listVideos(1, 10).size());

        studio.removeVideoByPath(first);
        assertEquals(1, studio.countVideos());
        assertNull(studio.findVideoByNewName("trip"));
        assertEquals(second, studio.listVideos(0, 10).get(0).filePath);
    }
}
