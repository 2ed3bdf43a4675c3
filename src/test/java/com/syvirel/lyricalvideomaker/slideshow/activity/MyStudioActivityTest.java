package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.material.MyVideosFragment;

import org.dradelor.videoeditor.video.VideoItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyStudioActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        return file;
    }

    @Test
    public void theStudioListsTheVideosFoundInTheOutputFolder() throws Exception {
        File output = folder.newFolder("output");
        File video = file(output, "trip.mp4");
        file(output, "notes.txt");
        // The device decodes a frame of the video (what tells the studio it can be played); the
        // platform thumbnail reads the size and duration first and takes the middle frame.
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(source, 1000000L,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Bundle params = new Bundle();
        params.putString("com.obsavel.videoeditor.param.output_dir_path", output.getAbsolutePath());
        VideoEditorApplication.getInstance().editorParams = params;

        MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class).setup().get();
        Fragment videos = studio.getSupportFragmentManager().getFragments().get(0);
        assertTrue(videos instanceof MyVideosFragment);
        ListView list = (ListView) videos.getView().findViewById(R.id.draftbox_listview);
        // The first page is read on a worker thread and shown through the main looper.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ListAdapter rows = list.getAdapter();
        assertEquals(1, rows.getCount());
        VideoItem item = (VideoItem) rows.getItem(0);
        assertEquals(video.getAbsolutePath(), item.filePath);
        assertEquals(1, VideoEditorApplication.getInstance().getVideoManager().countVideos());
    }
}
