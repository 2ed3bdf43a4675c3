package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;

import hl.productor.animation.ThemeInEditorTest;
import hl.productor.player.DisplayConfig;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera screen from the picker's camera entry. The camera and its recorder are the device: Robolectric's
 * shadows stand in, and what they don't write (the photo's picture, the clip's video) the test writes, as the
 * device would.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private ShadowActivity.IntentForResult toCamera;
    private ActivityController<CameraActivity> cameraScreen;

    /** The camera screen the picker's camera entry opens; the engine's camera clip starts the camera on its first frame. */
    private CameraActivity camera(EditorChooseActivityTab picker) {
        picker.findViewById(R.id.btn_choose_camera).performClick();
        toCamera = shadowOf(picker).getNextStartedActivityForResult();
        cameraScreen = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup();
        CameraActivity camera = cameraScreen.get();
        assertFalse(CameraActivity.isPreviewStarted);
        EditorStart.renderer(camera).onDrawFrame(null);
        assertTrue(CameraActivity.isPreviewStarted);
        return camera;
    }

    /** Presses the shutter, a second after the last press; gives the take the strip shows last. */
    private static String shoot(CameraActivity camera) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        camera.findViewById(R.id.btn_camera_shutter).performClick();
        ListAdapter strip = ((HorizontalListView) camera.findViewById(R.id.lv_camera_clips)).getAdapter();
        return (String) strip.getItem(strip.getCount() - 1);
    }

    /** Records a clip (shutter to start, shutter to stop); the recorder's shadow writes no video, so the test writes the device's 3 s clip. */
    private static String record(CameraActivity camera) throws Exception {
        camera.findViewById(R.id.btn_camera_shutter).performClick();
        String clip = shoot(camera);
        Files.write(Paths.get(clip), new byte[2048]);
        DataSource source = DataSource.toDataSource(clip);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        return clip;
    }

    /** Done: the camera's takes go back to the picker, whose next hands them on. */
    private Intent done(CameraActivity camera, EditorChooseActivityTab picker) {
        camera.findViewById(R.id.btn_camera_done).performClick();
        cameraScreen.pause().stop().destroy();
        shadowOf(picker).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        picker.findViewById(R.id.btn_choose_next).performClick();
        return shadowOf(picker).getNextStartedActivity();
    }

    @Test
    public void aPhotoAndAClipTakenFromThePickersCameraEntryReachTheEditorsProject() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_new_video).performClick();
        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        CameraActivity camera = camera(picker);

        // A filter picked rebuilds the engine's camera clip, and the camera goes on into the new one.
        ((HorizontalListView) camera.findViewById(R.id.lv_camera_filters)).performItemClick(null, 1, 1);
        assertFalse(CameraActivity.isPreviewStarted);
        EditorStart.renderer(camera).onDrawFrame(null);
        assertTrue(CameraActivity.isPreviewStarted);

        // Photos at the resolution picked: one kept (the camera's shadow gives no picture: the test writes it),
        // one deleted from the strip.
        camera.findViewById(R.id.btn_camera_mode).performClick();
        camera.findViewById(R.id.btn_camera_dpi).performClick();
        ListView sizes = (ListView) camera.findViewById(R.id.lv_camera_dpi);
        assertEquals("800x600", sizes.getAdapter().getItem(2));
        sizes.performItemClick(null, 2, 2);
        String photo = shoot(camera);
        assertEquals(800, CameraActivity.cameraHelper.camera.getParameters().getPictureSize().width);
        EditorStart.photo(new File(photo).getParentFile(), new File(photo).getName());
        String unwanted = shoot(camera);
        HorizontalListView strip = (HorizontalListView) camera.findViewById(R.id.lv_camera_clips);
        strip.getAdapter().getView(1, null, strip).findViewById(R.id.clip_del).performClick();
        assertFalse(new File(unwanted).exists());
        camera.findViewById(R.id.btn_camera_mode).performClick();
        String clip = record(camera);

        // Next opens the editor with the takes as camera clips.
        ActivityController<EditorActivity> opened = EditorStart.open(done(camera, picker));
        EditorActivity editor = opened.get();
        MediaDatabase project = (MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(2, project.getClipArray().size());
        MediaClip taken = project.getClipArray().get(0);
        assertEquals(photo, taken.path);
        assertEquals(VideoEditData.IMAGE_TYPE, taken.mediaType);
        assertEquals(64, taken.video_w_real);
        assertTrue(taken.isCameraClip);
        assertEquals(clip, project.getClipArray().get(1).path);
        assertEquals(3000, project.getClipArray().get(1).duration);
        assertTrue(project.getClipArray().get(1).isCameraClip);

        // Back to the picker for more, a clip recorded there: on its return the editor gives each camera clip
        // its own sound.
        editor.onBackPressed();
        ShadowActivity.IntentForResult toPicker = shadowOf(editor).getNextStartedActivityForResult();
        opened.pause().stop();
        picker = Robolectric.buildActivity(EditorChooseActivityTab.class, toPicker.intent).setup().get();
        CameraActivity again = camera(picker);
        String more = record(again);
        done(again, picker);
        shadowOf(editor).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        opened.restart().start().resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        project = (MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(3, project.getClipArray().size());
        assertTrue(project.getClipArray().get(2).isCameraClip);
        List<String> sounds = new ArrayList<String>();
        for (SoundEntity sound : project.getSoundList()) {
            if (sound.isCamera) {
                sounds.add(sound.path + " " + sound.gVideoStartTime);
            }
        }
        assertEquals(Arrays.asList(clip + " 2000", more + " 5000"), sounds);
    }

    @Test
    public void aCameraClipsSoundStartsWithTheClipAfterAPhotoWithATransition() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_new_video).performClick();
        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        CameraActivity camera = camera(picker);
        camera.findViewById(R.id.btn_camera_mode).performClick();
        for (int i = 0; i < 2; i++) {
            String photo = shoot(camera);
            EditorStart.photo(new File(photo).getParentFile(), new File(photo).getName());
        }
        camera.findViewById(R.id.btn_camera_mode).performClick();
        record(camera);
        EditorActivity editor = EditorStart.open(done(camera, picker)).get();

        // The built-in fade theme puts its transition before the second photo; the clip's sound follows the clip.
        ThemeInEditorTest.pickTheme(editor, 1);
        DisplayConfig player = ReflectionHelpers.getField(editor, "player");
        EditorStart.spinUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            List<MediaClipEntity> clips = player.getMediaDatabase().getClipList();
            try {
                return clips.size() == 3 && clips.get(1).hasEffect;
            } catch (IndexOutOfBoundsException rebuilding) { // the theme's thread is still refilling the list
                return false;
            }
        });
        MediaDatabase project = (MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase");
        SoundEntity sound = null;
        for (SoundEntity each : project.getSoundList()) {
            sound = each.isCamera ? each : sound;
        }
        assertEquals(player.getMediaDatabase().getClipList().get(2).gVideoClipStartTime * 1000, sound.gVideoStartTime, 1);
    }
}
