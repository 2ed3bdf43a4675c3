/*
 * Checks that moving the trim marks on a video clip's trim bar and confirming with the done button
 * returns the project with the clip's start and end moved to those marks, while the clip's full
 * length stays as it was. A ten-second video is faked on disk and its metadata is registered with
 * Robolectric's media retriever. The editor screen is then launched from an intent shaped like the
 * editor's own. The test reaches the bar's private listener by reflection and calls it directly.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.view.TrimToolSeekBar;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EditorClipActivityTest {

    /** A project with one 10 s video clip, as the editor holds it. */
    private static MediaDatabase projectWithAVideo() throws Exception {
        // The file's 2048 zero bytes are not a real video; it only has to exist so the path can be
        // added as a clip.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        DataSource source = DataSource.toDataSource(video.getPath());
        // Robolectric's retriever answers only for data sources registered here, so the clip's
        // length of 10000 ms and its 640×360 size come from these calls.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        MediaDatabase project = new MediaDatabase();
        // The add must report ADD_OK, or the clip index passed to the screen would point at
        // nothing.
        assertEquals(MediaDatabase.ADD_OK, project.addClip(video.getPath(), "image/video", true));
        return project;
    }

    @Test
    public void theTrimMarksBecomeTheClipsNewBounds() throws Exception {
        // The editor's clip tool starts the screen with the project and the clip under the cursor.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorClipActivity.class);
        Bundle bundle = new Bundle();
        // The project travels as a Serializable under the same key that the result is read back
        // from below.
        bundle.putSerializable("serializableImgData", projectWithAVideo());
        intent.putExtra("editorRenderTime", 0.0f);
        intent.putExtra("editorClipIndex", 0);
        intent.putExtra("load_type", "image/video");
        intent.putExtras(bundle);
        // setup() runs create, start and resume, so the layout and its views exist before the bar
        // is looked up.
        EditorClipActivity screen = Robolectric.buildActivity(EditorClipActivity.class, intent).setup().get();

        TrimToolSeekBar bar = (TrimToolSeekBar) screen.findViewById(R.id.tool_video_seekbar);
        // seekBarListener is private, so reflection is the only way to reach it. Calling it skips
        // a simulated drag across the bar.
        Field field = TrimToolSeekBar.class.getDeclaredField("seekBarListener");
        field.setAccessible(true);
        long now = SystemClock.uptimeMillis();
        ((TrimToolSeekBar.SeekBarListener) field.get(bar)).onRangeChanged(bar, 0.25f, 0.6f, 1,
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // The done item must be clicked after the range change, since the result is read from what
        // the screen sets when it finishes.
        shadowOf(screen).clickMenuItem(R.id.action_clip_edit_done);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        MediaDatabase result = (MediaDatabase) shadowOf(screen).getResultIntent().getSerializableExtra("serializableImgData");
        MediaClip clip = result.getClipArray().get(0);
        assertEquals(2500, clip.startTime);
        assertEquals(6000, clip.endTime);
        // 6000 − 2500 = 3500, so the clip's duration follows the trim while duration itself keeps
        // the source's 10000.
        assertEquals(3500, clip.getClipDuration());
        assertEquals(10000, clip.duration);
    }
}
