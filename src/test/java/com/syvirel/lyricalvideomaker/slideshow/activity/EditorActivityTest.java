package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;

import hl.productor.fxlib.FxRenderer;
import hl.productor.player.DisplayConfig;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.video.VideoItem;
import org.dradelor.videoeditor.video.VideoManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The editor as the app opens it: home, new video, a photo picked, next. */
    private EditorActivity editorWithPickedPhoto() throws Exception {
        return editorWithPicked(EditorStart.photo(folder.getRoot(), "beach.png"));
    }

    /** The editor as the app opens it with the picked file. */
    private EditorActivity editorWithPicked(File file) {
        return EditorStart.fromPicker(file).get();
    }

    @Test
    public void thePickedPhotoPlaysInThePreviewThroughTheEngine() throws Exception {
        EditorActivity editor = editorWithPickedPhoto();
        FxRenderer renderer = EditorStart.renderer(editor);
        TextView current = (TextView) editor.findViewById(R.id.tx_bar_1);
        TextView total = (TextView) editor.findViewById(R.id.tx_bar_2);

        assertTrue(renderer.isPlaying());
        EditorStart.drawFrames(renderer, 1.2f, Duration.ofSeconds(60));
        // The photo's clip runs for the project's length; the labels follow the engine's clock.
        assertEquals("00:02", total.getText().toString());
        assertEquals("00:01", current.getText().toString());

        // Past the end of the clip the preview stops and goes back to the start.
        EditorStart.drawFrames(renderer, 100f, Duration.ofSeconds(60));
        assertFalse(renderer.isPlaying());
        assertEquals(0f, renderer.getCurrentTime(), 0f);
        assertEquals("00:00", current.getText().toString());
    }

    /** Taps the row of the given export mode in the quality dialog on top. */
    static void chooseExportMode(String mode) {
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_items);
        shadowOf(rows).populateItems();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (mode.equals(rows.getAdapter().getItem(i))) {
                shadowOf(rows).performItemClick(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The editor's export, fast, on a device with room on its storage: the editor hands the project
     * to the share screen, which asks the quality again (fast is kept as "ask") and starts the
     * full-screen export; that screen, focused, is given its GL thread's renderer.
     */
    private ActivityController<FullScreenExportActivity> exportFromTheEditor(EditorActivity editor) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        shadowOf(editor).clickMenuItem(R.id.action_export);
        chooseExportMode("fast");
        Intent toShare = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        chooseExportMode("fast");
        ActivityController<FullScreenExportActivity> export = Robolectric.buildActivity(FullScreenExportActivity.class,
                shadowOf(share).getNextStartedActivity()).setup();
        export.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return export;
    }

    @Test
    public void theEditorsExportRendersTheProjectIntoTheOutputFolderAndListsItInMyStudio() throws Exception {
        EditorActivity editor = editorWithPickedPhoto();
        FullScreenExportActivity export = exportFromTheEditor(editor).get();
        Intent end = EditorStart.drawUntilNextScreen(export, EditorStart.renderer(export), Duration.ofSeconds(180));

        // The video is in the output folder, listed in My Studio, which opens with it.
        assertEquals(MyStudioActivity.class.getName(), end.getComponent().getClassName());
        File video = new File(end.getStringExtra("path"));
        assertEquals(new File(StoragePaths.getOutputDir()).getCanonicalPath(), video.getParentFile().getCanonicalPath());
        assertTrue(video.isFile());
        assertTrue(end.getBooleanExtra("exportok", false));
        List<VideoItem> studio = new VideoManager(editor).listVideos(0, 10);
        assertEquals(1, studio.size());
        assertEquals(video.getPath(), studio.get(0).filePath);
    }

    /** A device with a removable card: Android names the app's folder on it as the second external files folder. */
    @Implements(className = "android.app.ContextImpl")
    public static class DeviceWithCard extends ShadowContextImpl {
        static File card() {
            return new File(Environment.getExternalStorageDirectory().getParentFile(), "card");
        }

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            return new File[]{getExternalFilesDir(type), new File(card(), "Android/data/com.syvirel.lyricalvideomaker/files")};
        }
    }

    @Test
    @Config(shadows = DeviceWithCard.class)
    public void anExportAfterTheSdCardIsChosenInTheSettingsLandsOnTheCard() throws Exception {
        File card = DeviceWithCard.card();
        ShadowStatFs.registerStats(card, 100000, 50000, 50000);
        // The app's process starts with the card in (the volumes are read once a process).
        ReflectionHelpers.setStaticField(StoragePaths.class, "storageVolumes", null);
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            home.findViewById(R.id.btn_home_settings).performClick();
            shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
            SettingPathActivity paths = Robolectric.buildActivity(SettingPathActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            ListView rows = (ListView) paths.findViewById(R.id.st_path_listview);
            assertEquals("SD card", ((java.util.Map<?, ?>) rows.getAdapter().getItem(1)).get("text"));
            shadowOf(rows).performItemClick(1);

            FullScreenExportActivity export = exportFromTheEditor(editorWithPickedPhoto()).get();
            Intent end = EditorStart.drawUntilNextScreen(export, EditorStart.renderer(export), Duration.ofSeconds(180));

            File video = new File(end.getStringExtra("path"));
            assertEquals(new File(card, "DCIM/1VideoEditor").getCanonicalPath(), video.getParentFile().getCanonicalPath());
            assertTrue(video.isFile());
        } finally {
            ReflectionHelpers.setStaticField(StoragePaths.class, "storageVolumes", null);
        }
    }

    @Test
    public void anotherAppsEditRequestIsExportedIntoItsFolderAndAnsweredWithTheVideo() throws Exception {
        File out = new File(folder.getRoot(), "out");
        Bundle request = new Bundle();
        request.putString("com.obsavel.videoeditor.param.package_name", "com.example.vault");
        request.putStringArrayList("com.obsavel.videoeditor.param.input_files_path",
                new ArrayList<String>(Arrays.asList(EditorStart.photo(folder.getRoot(), "beach.png").getPath())));
        request.putString("com.obsavel.videoeditor.param.output_dir_path", out.getPath());
        request.putString("com.obsavel.videoeditor.param.output_file_name", "made");
        // The other app's request; of the editors its filter offers, the user picks this one.
        Intent edit = new Intent("com.obsavel.videoeditor.param.action.THIRD_PART_EDIT")
                .putExtra("com.obsavel.videoeditor.param.data", request)
                .setClassName(RuntimeEnvironment.getApplication(), EditorActivity.class.getName());
        FullScreenExportActivity export = exportFromTheEditor(EditorStart.open(edit).get()).get();
        Intent end = EditorStart.drawUntilNextScreen(export, EditorStart.renderer(export), Duration.ofSeconds(180));

        // The export's end goes back to the share screen, which answers the other app with the video.
        assertEquals(ShareActivity.class.getName(), end.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, end).setup().get();
        Intent answer = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals("com.obsavel.videoeditor.param.action.THIRD_PART_EDIT_RESULT", answer.getAction());
        assertEquals("com.example.vault", answer.getPackage());
        assertEquals(1, answer.getIntExtra("com.obsavel.videoeditor.param.reback_result_code", 0));
        File video = new File(answer.getStringExtra("com.obsavel.videoeditor.param.reback_output_file_path"));
        assertEquals(new File(out, "made.mp4").getCanonicalPath(), video.getCanonicalPath());
        assertTrue(video.isFile());
        assertTrue(share.isFinishing());
    }

    @Test
    public void aCancelPressedTwiceStopsTheExportAndGoesBackToTheEditorWithTheProject() throws Exception {
        EditorActivity editor = editorWithPickedPhoto();
        String photo = new File(folder.getRoot(), "beach.png").getPath();
        FullScreenExportActivity export = exportFromTheEditor(editor).get();
        FxRenderer renderer = EditorStart.renderer(export);
        for (int frame = 0; frame < 5; frame++) {
            renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }

        // The first press only warns; a second one within two seconds stops the encoder.
        export.findViewById(R.id.bt_export_cancel).performClick();
        Thread.sleep(200);
        export.findViewById(R.id.bt_export_cancel).performClick();
        Intent back = EditorStart.drawUntilNextScreen(export, renderer, Duration.ofSeconds(120));

        assertEquals(EditorActivity.class.getName(), back.getComponent().getClassName());
        MediaDatabase kept = (MediaDatabase) back.getSerializableExtra("serializableImgData");
        assertEquals(photo, kept.getClipArray().get(0).path);
        assertFalse(DisplayConfig.outputMode);
        String[] made = new File(StoragePaths.getOutputDir()).list();
        assertEquals(0, made == null ? 0 : made.length);
        assertEquals(0, new VideoManager(editor).countVideos());
    }

    @Test
    public void theTimeToolsTrimMarksBecomeTheClipsNewBoundsInTheEditorsProject() throws Exception {
        // a 10 s video, as the platform reads it
        File video = folder.newFile("holiday.mp4");
        Files.write(video.toPath(), new byte[2048]);
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        EditorActivity editor = editorWithPicked(video);

        // The toolbox's time tool opens the clip screen on the clip under the cursor.
        HorizontalListView tools = (HorizontalListView) editor.findViewById(R.id.ln_editor_advance);
        tools.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult toClip = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditorClipActivity.class.getName(), toClip.intent.getComponent().getClassName());
        EditorClipActivity clipScreen = Robolectric.buildActivity(EditorClipActivity.class, toClip.intent).setup().get();

        // A kept part of 100 ms or less is refused; the screen stays.
        clipScreen.setTrimMarks(0.5f, 0.505f);
        shadowOf(clipScreen).clickMenuItem(R.id.action_clip_edit_done);
        assertFalse(clipScreen.isFinishing());

        clipScreen.setTrimMarks(0.25f, 0.6f);
        shadowOf(clipScreen).clickMenuItem(R.id.action_clip_edit_done);
        shadowOf(editor).receiveResult(toClip.intent, shadowOf(clipScreen).getResultCode(), shadowOf(clipScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The editor's project keeps the new bounds.
        MediaDatabase project = (MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase");
        MediaClip clip = project.getClipArray().get(0);
        assertEquals(2500, clip.startTime);
        assertEquals(6000, clip.endTime);
        assertEquals(3500, project.getTotalDuration());
    }

    @Test
    public void theFullScreenButtonPlaysTheProjectInThePreviewAndBackReturnsItToTheEditor() throws Exception {
        EditorActivity editor = editorWithPickedPhoto();
        String photo = new File(folder.getRoot(), "beach.png").getPath();
        EditorStart.drawFrames(EditorStart.renderer(editor), 0.5f, Duration.ofSeconds(60));

        editor.findViewById(R.id.bt_video_fullscreen).performClick();
        ShadowActivity.IntentForResult toPreview = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditorPreviewActivity.class.getName(), toPreview.intent.getComponent().getClassName());
        ActivityController<EditorPreviewActivity> opened = EditorStart.open(EditorPreviewActivity.class, toPreview.intent);
        EditorPreviewActivity preview = opened.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The preview goes on playing the editor's project through its own engine view.
        FxRenderer renderer = EditorStart.renderer(preview);
        assertTrue(renderer.isPlaying());
        EditorStart.drawFrames(renderer, 1.2f, Duration.ofSeconds(60));
        assertEquals("00:01", ((TextView) preview.findViewById(R.id.tx_bar_1)).getText().toString());

        // Back hands the project to the editor, which shows it again.
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        shadowOf(editor).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        editor.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase project = (MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(photo, project.getClipArray().get(0).path);
        assertTrue(EditorStart.renderer(editor).isPlaying());
    }
}
