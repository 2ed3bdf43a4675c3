/*
 * Checks MediaDatabase's clip bookkeeping with real temp files. Photos come from small PNGs, and
 * videos are three-byte files whose duration and size come from Robolectric's media metadata
 * shadow. The tests cover how clip and transition times add up, and how in-place reordering or
 * removal followed by updateIndex changes the total. They also cover the result code addClip
 * returns for each kind of rejected file. Last, they check how a theme's appended head clip and
 * fixed clip length reshape the timeline.
 */
package org.dradelor.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.syvirel.lyricalvideomaker.model.FxThemeU3DEffectEntity;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String photo(String name) throws Exception {
        File file = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    private String video(String name, int durationMs) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        // The content is not a real video; the shadow returns the metadata registered below for
        // this path.
        out.write(new byte[]{1, 2, 3});
        out.close();
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        return path;
    }

    @Test
    public void clipsAddedMovedAndRemovedKeepTheTimeline() throws Exception {
        MediaDatabase project = new MediaDatabase(folder.getRoot().getPath(), "tmp");
        assertEquals(MediaDatabase.ADD_OK, project.addClip(photo("a.png"), "image/video", true));
        assertEquals(MediaDatabase.ADD_OK, project.addClip(photo("b.png"), "image/video", true));
        assertEquals(MediaDatabase.ADD_OK, project.addClip(video("c.mp4", 5000), "image/video", true));
        // Each photo is expected to get 2000 ms, so 2000 + 2000 + 5000 = 9000 ms.
        assertEquals(2000 + 2000 + 5000, project.getTotalDuration());
        assertEquals(2, project.getClipsSize("image"));
        assertEquals(1, project.getClipsSize("video"));

        // a 1 s transition into the second photo adds its time; the video is trimmed to 3 s
        project.getClip(1).fxTransEntityNew.transId = 4;
        project.getClip(2).endTime = 3000;
        assertEquals(1000, project.getTotalTransDuration());
        // The video's endTime of 3000 trims it from 5000 to 3000 ms: 2000 + 1000 + 2000 + 3000 =
        // 8000.
        assertEquals(2000 + 1000 + 2000 + 3000, project.getTotalDuration());

        // moved to the front, the photo has no clip before it, so its transition is not played
        ArrayList<MediaClip> clips = project.getClipArray();
        // The list is changed in place, so updateIndex must follow to renumber the clips. b, now
        // first, loses its transition: 2000 + 2000 + 3000 = 7000.
        clips.add(0, clips.remove(1));
        project.updateIndex();
        assertTrue(project.getClip(0).path.endsWith("b.png"));
        assertEquals(1, project.getClip(1).index);
        assertEquals(2000 + 2000 + 3000, project.getTotalDuration());

        // Removing the video leaves two photos at 4000 ms with no transition, because the clip
        // that carries one is first.
        clips.remove(2);
        project.updateIndex();
        assertEquals(4000, project.getTotalDuration());
        assertEquals(0, project.getClipsSize("video"));
    }

    @Test
    public void addClipRefusesWhatTheCallerDidNotAskFor() throws Exception {
        MediaDatabase project = new MediaDatabase();
        // The four rejections return four different codes: wrong type, unsupported extension, an
        // empty .mp4 with no metadata, and a path that does not exist.
        assertEquals(MediaDatabase.ADD_WRONG_TYPE, project.addClip(photo("p.png"), "video", true));
        assertEquals(MediaDatabase.ADD_UNSUPPORTED, project.addClip(folder.newFile("notes.txt").getPath(), "image/video", true));
        assertEquals(MediaDatabase.ADD_NOT_READABLE, project.addClip(folder.newFile("broken.mp4").getPath(), "image/video", true));
        assertEquals(MediaDatabase.ADD_ERROR, project.addClip(folder.getRoot() + "/missing.png", "image/video", true));
        assertEquals(0, project.getClipArray().size());
    }

    @Test
    public void themeHeadAndTailClipsAreAppendedAndLeftOutOfThePickedLength() throws Exception {
        MediaDatabase project = new MediaDatabase();
        project.addClip(photo("a.png"), "image", true);
        project.addClip(photo("b.png"), "image", true);
        // This transition sits on a, which becomes the first photo after the head once the theme
        // is applied.
        project.getClip(0).fxTransEntityNew.transId = 2;
        FxThemeU3DEntity theme = new FxThemeU3DEntity();
        theme.fxThemeId = 7;
        theme.clipDuration = new float[]{3.0f};
        theme.u3dThemePath = folder.getRoot().getPath() + "/";
        FxThemeU3DEffectEntity head = new FxThemeU3DEffectEntity();
        head.type = 3;
        head.isAppendClip = true;
        head.duration = 1.5f;
        head.u3dEffectPath = theme.u3dThemePath;
        theme.u3dThemeEffectArr.add(head);

        project.initThemeU3D(theme, true, true, false);
        // After initThemeU3D the head is expected as clip 0, flagged isAppendClip.
        assertTrue(project.getClip(0).isAppendClip);
        // photos take the theme's length; the first photo, after the head, gets no transition
        assertEquals(6000, project.getClipsTotalDuration());
        assertEquals(1500 + 6000, project.getTotalDuration());

        theme.clipStartFlag = false;
        // With clipStartFlag off, this call is expected to remove the head again, leaving the two
        // photos renumbered from 0 at 3000 ms each.
        project.initThemeU3DClipTitle(theme, false);
        assertEquals(2, project.getClipArray().size());
        assertEquals(0, project.getClip(0).index);
        assertEquals(3000 + 3000, project.getTotalDuration());
    }
}
