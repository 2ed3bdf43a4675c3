/*
 * Drives the editor through the app's screens, with DeviceEncoder and its Retriever installed for
 * every test. Helpers open the editor from the picker, register video metadata, tap toolbox tools,
 * hand a screen's result back and refocus the editor, and build one- and two-finger touches. The
 * export helpers mount storage with room, install the encoder and pick a quality mode in the
 * dialog. They then follow the editor to the share screen and on to the full-screen export, and
 * assertVideoOfTheProject ties the file size to the frame count. The tests cover preview playback,
 * exports to the output folder, an SD card, another app's folder and a background overlay,
 * cancelling an export, and the time, zoom, paint and speed tools.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.model.FxMediaDatabase;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.service.FxBgExportService;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.PinManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceEncoder.class, DeviceEncoder.Retriever.class})
public class EditorActivityTest {

    // A fresh folder for each test; photos and videos are written here.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The editor as the app opens it: home, new video, a photo picked, next. */
    private EditorActivity editorWithPickedPhoto() throws Exception {
        // EditorStart.photo writes beach.png into the temporary folder first.
        return editorWithPicked(EditorStart.photo(folder.getRoot(), "beach.png"));
    }

    /** The editor as the app opens it with the picked file. */
    private EditorActivity editorWithPicked(File file) {
        // get() returns the activity from the controller that EditorStart gives back.
        return EditorStart.fromPicker(file).get();
    }

    /** A 10 s video, as the platform reads it. */
    private File video(String name) throws Exception {
        // The file is 2048 zero bytes and is never decoded. Only the metadata registered for its
        // path is read: 10000 ms at 640x360.
        File video = folder.newFile(name);
        Files.write(video.toPath(), new byte[2048]);
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        return video;
    }

    /** The edit tab's tool at that position, tapped; the clip screen it opens, as Android builds it. */
    private static ShadowActivity.IntentForResult tapTool(EditorActivity editor, int position) {
        ((RadioButton) editor.findViewById(R.id.toolbox_edit)).setChecked(true);
        ((AdapterView<?>) editor.findViewById(R.id.ln_editor_advance)).performItemClick(null, position, position);
        // The tool starts its screen for a result. Callers open that screen with this intent and
        // later return its result to the editor.
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** The clip edit tool (zoom) opened on the clip under the playhead. */
    private static EditorClipActivity clipEdit(EditorActivity editor, ShadowActivity.IntentForResult toClip) {
        // Tool position 2 opens the clip screen in its ZOOM mode.
        assertEquals("ZOOM", toClip.intent.getStringExtra("clip_edit_type"));
        EditorClipActivity clipScreen = Robolectric.buildActivity(EditorClipActivity.class, toClip.intent).setup().get();
        // Lets the clip screen finish the work it posts, so views have sizes before any touch.
        shadowOf(Looper.getMainLooper()).idle();
        return clipScreen;
    }

    /** Hands a screen's result to the editor, which comes back in front. */
    private static void backTo(ActivityController<EditorActivity> editor, ShadowActivity.IntentForResult started, Activity screen) {
        // The result is replayed against the same request intent the editor started.
        shadowOf(editor.get()).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The editor acts again on window focus, and the looper run lets its posted updates land
        // before the assertions.
        editor.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the editor's preview plays. */
    private static FxMediaDatabase preview(EditorActivity editor) {
        // The player's own database, read separately from the editor's mediaDatabase field.
        return ReflectionHelpers.<DisplayConfig>getField(editor, "player").getMediaDatabase();
    }

    /** Two fingers on the middle of the view, moved apart from the given distance to the other. */
    private static void pinch(View view, float from, float to) {
        // All events share one timestamp. The order is down, second finger down, move, second
        // finger up, up.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Finger 0 lands at x - from/2, which is where twoFingers also places it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - from / 2, y, 0));
        // Pointer index 1 is packed into the action's index bits, marking the second finger.
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from));
        // The fingers move from 'from' to 'to' apart. Going from 40 to 80 doubles their distance,
        // a 2x zoom.
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, x, y, to));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - to / 2, y, 0));
    }

    private static MotionEvent twoFingers(long t, int action, float x, float y, float apart) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            fingers[i].id = i;
            // Finger 0 is at x - apart/2 and finger 1 at x + apart/2, on the same y.
            at[i].x = x + (i == 0 ? -apart : apart) / 2;
            at[i].y = y;
        }
        // Two pointers, with no meta or button state, a precision of 1, and device, edge flags,
        // source and flags all 0.
        return MotionEvent.obtain(t, t, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void thePickedPhotoPlaysInThePreviewThroughTheEngine() throws Exception {
        EditorActivity editor = editorWithPickedPhoto();
        FxRenderer renderer = EditorStart.renderer(editor);
        TextView current = (TextView) editor.findViewById(R.id.tx_bar_1);
        TextView total = (TextView) editor.findViewById(R.id.tx_bar_2);

        // The preview is already playing when the editor opens.
        assertTrue(renderer.isPlaying());
        // After 1.2 s of frames, the labels show 00:01 of 00:02, with seconds cut off rather than
        // rounded.
        EditorStart.drawFrames(renderer, 1.2f);
        // The photo's clip runs for the project's length; the labels follow the engine's clock.
        assertEquals("00:02", total.getText().toString());
        assertEquals("00:01", current.getText().toString());

        // Past the end of the clip the preview stops and goes back to the start.
        EditorStart.drawUntil(renderer, () -> !renderer.isPlaying() && "00:00".equals(current.getText().toString()), EditorStart.LIMIT);
        assertFalse(renderer.isPlaying());
        assertEquals(0f, renderer.getCurrentTime(), 0f);
        assertEquals("00:00", current.getText().toString());
    }

    /** Taps the row of the given export mode in the quality dialog on top. */
    static void chooseExportMode(int mode) {
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_items);
        // Makes the list build its rows so the adapter can be read.
        shadowOf(rows).populateItems();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched by their text, the mode's string resource, and every row that
            // matches is clicked.
            if (RuntimeEnvironment.getApplication().getString(mode).equals(rows.getAdapter().getItem(i))) {
                shadowOf(rows).performItemClick(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The editor's export, fast, on a device with room on its storage: the editor hands the project
     * to the share screen, which remembers fast and starts the full-screen export.
     */
    private ActivityController<FullScreenExportActivity> exportFromTheEditor(EditorActivity editor) {
        // Export needs mounted storage with free space and an encoder, so these are set up first.
        withRoomForTheVideo();
        shadowOf(editor).clickMenuItem(R.id.action_export);
        chooseExportMode(R.string.export_mode_fast);
        Intent toShare = shadowOf(editor).getNextStartedActivity();
        // The editor finishes once it hands the project to the share screen.
        assertTrue(editor.isFinishing());
        return exportFromShare(share(toShare));
    }

    /** Storage mounted with room on it, and the device's video encoder. */
    static void withRoomForTheVideo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 blocks in total, with 50000 free and 50000 available, at the external storage
        // directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        DeviceEncoder.install();
    }

    /** The share screen an editor hands its project to. */
    static ShareActivity share(Intent toShare) {
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        return Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
    }

    /** The full-screen export the share screen starts; that screen, focused, is given its GL thread's renderer. */
    static ActivityController<FullScreenExportActivity> exportFromShare(ShareActivity share) {
        ActivityController<FullScreenExportActivity> export = Robolectric.buildActivity(FullScreenExportActivity.class,
                shadowOf(share).getNextStartedActivity()).setup();
        // Focus is what starts the export screen's work, and idling runs what it posts.
        export.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return export;
    }

    /**
     * The video holds the frames the engine rendered, 25 a second of the project, each a whole frame of the 64x48
     * photo (YUV 4:2:0, as the device's encoder hands it on), then the MP4's header; My Studio lists it with the
     * project's length.
     */
    static void assertVideoOfTheProject(MediaDatabase project, File video, VideoItem listed) {
        // 25 frames a second is one frame every 40 ms, and each 64x48 frame in YUV 4:2:0 is 64 *
        // 48 * 3 / 2 = 4608 bytes. A 2000 ms project gives 50 frames, or 230400 bytes, and the
        // 12-byte header makes 230412.
        assertEquals(project.getTotalDuration() / 40 * 64 * 48 * 3 / 2 + DeviceEncoder.HEADER, video.length());
        assertEquals(video.getPath(), listed.filePath);
        // This format only covers projects under a minute, since it prints the seconds as
        // "00:%02d".
        assertEquals(String.format("00:%02d", project.getTotalDuration() / 1000), listed.videoDuration);
    }

    /** What an export's engine drew through the pin: the clip's type and the size of what it put in its texture. */
    static String drawn(MediaPin pin) {
        // The width and height are read from the pin's GL renderer fields.
        return pin.getMediaType() + " " + ReflectionHelpers.getField(pin.getGlRenderer(), "width") + "x"
                + ReflectionHelpers.getField(pin.getGlRenderer(), "height");
    }

    @Test
    public void theEditorsExportRendersTheProjectIntoTheOutputFolderAndListsItInMyStudio() throws Exception {
        // Two photos, the first cropped in the clip edit tool, and a 4:3 video with its first frame.
        File c = video("c.mp4");
        // c.mp4 is registered again as 64x48, replacing the 640x360 from video(), with a blank
        // frame at time 0 for the engine to decode.
        DataSource clip = DataSource.toDataSource(c.getPath());
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addFrame(clip, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ActivityController<EditorActivity> editing = EditorStart.fromPicker(EditorStart.photo(folder.getRoot(), "a.png"),
                EditorStart.photo(folder.getRoot(), "b.png"), c);
        EditorActivity editor = editing.get();
        // Tool 2, the zoom tool, opens on the clip under the playhead, which is the first photo at
        // the start.
        ShadowActivity.IntentForResult toClip = tapTool(editor, 2);
        EditorClipActivity clipScreen = clipEdit(editor, toClip);
        // Moving from 40 to 80 px apart is a 2x zoom, which keeps half the height: 24 of 48 px.
        pinch(clipScreen.findViewById(R.id.clip_zoom_view), 40, 80);
        shadowOf(clipScreen).clickMenuItem(R.id.action_clip_edit_done);
        backTo(editing, toClip, clipScreen);
        // Clears earlier starts, so the next started activity read during export is the share
        // screen.
        shadowOf(editor).clearNextStartedActivities();
        FullScreenExportActivity export = exportFromTheEditor(editor).get();
        // The export view's pin manager, read through two private fields.
        PinManager pins = ReflectionHelpers.getField(ReflectionHelpers.getField(export, "glView"), "pinManager");
        // Draws export frames until the screen starts another screen; the returned intent is that
        // next screen.
        Intent end = EditorStart.drawUntilNextScreen(export, EditorStart.renderer(export), EditorStart.LIMIT);
        // The engine uploaded each photo, the first with its crop, and the video's decoded frame.
        assertEquals("Image 64x48", drawn(pins.getPin(0)));
        // The crop keeps half of the 48 px height.
        assertEquals(24, pins.getPin(0).adjustHeight);
        assertEquals("Image 64x48", drawn(pins.getPin(1)));
        assertEquals("Video 64x48", drawn(pins.getPin(2)));
        // The export details (its diagnostic progress text) are off until switched on: nothing is toasted.
        assertEquals(0, ShadowToast.shownToastCount());

        // The video is in the output folder, listed in My Studio, which opens with it.
        assertEquals(MyStudioActivity.class.getName(), end.getComponent().getClassName());
        File video = new File(end.getStringExtra("path"));
        // The paths are compared canonically, so two spellings of the same folder match.
        assertEquals(new File(StoragePaths.getOutputDir()).getCanonicalPath(), video.getParentFile().getCanonicalPath());
        assertTrue(end.getBooleanExtra("exportok", false));
        // Lists the first ten videos, starting from offset 0.
        List<VideoItem> studio = new VideoManager(editor).listVideos(0, 10);
        assertEquals(1, studio.size());
        assertVideoOfTheProject((MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase"), video, studio.get(0));

        // Fast is remembered now; HD tapped in a new project's export menu has the share screen export in HD, unasked.
        EditorActivity next = editorWithPickedPhoto();
        // This second editor, in the same test, exports with the fast choice remembered from the
        // export above.
        shadowOf(next).clickMenuItem(R.id.action_export);
        chooseExportMode(R.string.export_mode_hd);
        // The share screen starts the export at once, with no dialog in between.
        Intent toExport = shadowOf(share(shadowOf(next).getNextStartedActivity())).getNextStartedActivity();
        assertEquals(FullScreenExportActivity.class.getName(), toExport.getComponent().getClassName());
        // 2 is the quality value that HD carries.
        assertEquals(2, toExport.getIntExtra("exportvideoquality", 0));
    }

    /**
     * On Android 5.1, where the overlay permission is granted at install, and with the export hints on as a new
     * process has them, the share screen binds the background export, which renders in a window over other apps.
     */
    @Test
    public void theBackgroundExportOnAnAndroid5DeviceMakesTheVideoAndListsItInMyStudio() throws Exception {
        EditorActivity editor = editorWithPickedPhoto();
        Application app = RuntimeEnvironment.getApplication();
        // The overlay permission is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static and shared by later tests, so it is forced to 22 only for the export
        // and restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        // Turns the hint flag on, as a new process starts with it.
        FxConfig.showHints = true;
        VideoManager studio = new VideoManager(editor);
        try {
            withRoomForTheVideo();
            shadowOf(editor).clickMenuItem(R.id.action_export);
            chooseExportMode(R.string.export_mode_fast);
            ShareActivity share = share(shadowOf(editor).getNextStartedActivity());
            // No full-screen export is started: the share screen binds the background service
            // instead.
            assertNull(shadowOf(share).getNextStartedActivity());

            // Android creates the service the share screen binds, and hands it the bind.
            Intent bind = shadowOf(app).getNextStartedService();
            // Skips services started earlier by other screens until it reaches the bind intent for
            // FxBgExportService.
            while (!FxBgExportService.class.getName().equals(bind.getComponent().getClassName())) {
                bind = shadowOf(app).getNextStartedService();
            }
            FxBgExportService service = Robolectric.buildService(FxBgExportService.class, bind).create().get();
            // The service is created and then handed the same bind intent by hand.
            service.onBind(bind);
            // Pin 0 of the service's export view, read through private fields.
            MediaPin pin = ReflectionHelpers.<PinManager>getField(ReflectionHelpers.getField(service, "exportView"), "pinManager").getPin(0);
            // Draws with the overlay renderer until My Studio counts a video.
            EditorStart.drawUntil(EditorStart.overlayRenderer(), () -> studio.countVideos() > 0, EditorStart.LIMIT);
            assertEquals("Image 64x48", drawn(pin));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // The only video in My Studio.
        VideoItem made = studio.listVideos(0, 10).get(0);
        assertVideoOfTheProject((MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase"), new File(made.filePath), made);
    }

    /** A device with a removable card: Android names the app's folder on it as the second external files folder. */
    @Implements(className = "android.app.ContextImpl")
    public static class DeviceWithCard extends ShadowContextImpl {
        /**
         * A folder named card beside the external storage directory.
         */
        static File card() {
            return new File(Environment.getExternalStorageDirectory().getParentFile(), "card");
        }

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // The first entry comes from the base shadow. The second is the app's files folder on
            // the card, the second external files folder the javadoc describes.
            return new File[]{getExternalFilesDir(type), new File(card(), "Android/data/com.syvirel.lyricalvideomaker/files")};
        }
    }

    @Test
    @Config(shadows = DeviceWithCard.class)
    public void anExportAfterTheSdCardIsChosenInTheSettingsLandsOnTheCard() throws Exception {
        File card = DeviceWithCard.card();
        // Room on the card, so the export's space check passes there too.
        ShadowStatFs.registerStats(card, 100000, 50000, 50000);
        // The app's process starts with the card in (the volumes are read once a process).
        ReflectionHelpers.setStaticField(StoragePaths.class, "storageVolumes", null);
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            home.findViewById(R.id.btn_home_settings).performClick();
            // Row 0 of the settings dialog opens the storage path screen.
            shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
            SettingPathActivity paths = Robolectric.buildActivity(SettingPathActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            ListView rows = (ListView) paths.findViewById(R.id.st_path_listview);
            assertEquals("SD card", ((java.util.Map<?, ?>) rows.getAdapter().getItem(1)).get("text"));
            // Row 1, labelled SD card, picks the card as storage.
            shadowOf(rows).performItemClick(1);

            FullScreenExportActivity export = exportFromTheEditor(editorWithPickedPhoto()).get();
            Intent end = EditorStart.drawUntilNextScreen(export, EditorStart.renderer(export), EditorStart.LIMIT);

            File video = new File(end.getStringExtra("path"));
            // The video lands on the card, under DCIM/1VideoEditor.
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
        // The request holds the caller's package, one input photo, an output folder and a file
        // name without extension.
        request.putString("com.obsavel.videoeditor.param.package_name", "com.example.vault");
        request.putStringArrayList("com.obsavel.videoeditor.param.input_files_path",
                new ArrayList<String>(Arrays.asList(EditorStart.photo(folder.getRoot(), "beach.png").getPath())));
        request.putString("com.obsavel.videoeditor.param.output_dir_path", out.getPath());
        request.putString("com.obsavel.videoeditor.param.output_file_name", "made");
        // The other app's request; of the editors its filter offers, the user picks this one.
        Intent edit = new Intent("com.obsavel.videoeditor.param.action.THIRD_PART_EDIT")
                .putExtra("com.obsavel.videoeditor.param.data", request)
                .setClassName(RuntimeEnvironment.getApplication(), EditorActivity.class.getName());
        // EditorStart.open starts the editor with the other app's edit intent instead of the
        // picker.
        FullScreenExportActivity export = exportFromTheEditor(EditorStart.open(edit).get()).get();
        Intent end = EditorStart.drawUntilNextScreen(export, EditorStart.renderer(export), EditorStart.LIMIT);

        // The export's end goes back to the share screen, which answers the other app with the video.
        assertEquals(ShareActivity.class.getName(), end.getComponent().getClassName());
        // The export's end intent opens the share screen again.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, end).setup().get();
        // The share screen answers by starting the result action for a result, addressed to the
        // caller's package.
        Intent answer = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals("com.obsavel.videoeditor.param.action.THIRD_PART_EDIT_RESULT", answer.getAction());
        assertEquals("com.example.vault", answer.getPackage());
        // 1 is the result code the answer carries for this export.
        assertEquals(1, answer.getIntExtra("com.obsavel.videoeditor.param.reback_result_code", 0));
        File video = new File(answer.getStringExtra("com.obsavel.videoeditor.param.reback_output_file_path"));
        // The requested name gets .mp4 added, inside the requested folder.
        assertEquals(new File(out, "made.mp4").getCanonicalPath(), video.getCanonicalPath());
        assertTrue(video.isFile());
        assertTrue(share.isFinishing());
        // My Studio lists the video once.
        List<VideoItem> studio = new VideoManager(share).listVideos(0, 10);
        assertEquals(1, studio.size());
        assertEquals(video.getCanonicalPath(), new File(studio.get(0).filePath).getCanonicalPath());
    }

    @Test
    public void aCancelPressedTwiceStopsTheExportAndGoesBackToTheEditorWithTheProject() throws Exception {
        EditorActivity editor = editorWithPickedPhoto();
        String photo = new File(folder.getRoot(), "beach.png").getPath();
        FullScreenExportActivity export = exportFromTheEditor(editor).get();
        FxRenderer renderer = EditorStart.renderer(export);
        // Five frames, 40 ms apart, so the export is under way before cancel is pressed.
        for (int frame = 0; frame < 5; frame++) {
            renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }

        // The first press only warns; a second one within two seconds stops the encoder.
        export.findViewById(R.id.bt_export_cancel).performClick();
        // Waits for the warning state that the first press sets.
        EditorStart.spinUntil(() -> ReflectionHelpers.<Boolean>getField(export, "isAbortionActivated"));
        export.findViewById(R.id.bt_export_cancel).performClick();
        Intent back = EditorStart.drawUntilNextScreen(export, renderer, EditorStart.LIMIT);

        assertEquals(EditorActivity.class.getName(), back.getComponent().getClassName());
        MediaDatabase kept = (MediaDatabase) back.getSerializableExtra("serializableImgData");
        assertEquals(photo, kept.getClipArray().get(0).path);
        // The display output mode is off again once the export stops.
        assertFalse(DisplayConfig.outputMode);
        String[] made = new File(StoragePaths.getOutputDir()).list();
        // list() returns null when the output folder was never made; either way, no file is left.
        assertEquals(0, made == null ? 0 : made.length);
        assertEquals(0, new VideoManager(editor).countVideos());
    }

    @Test
    public void theTimeToolsTrimMarksBecomeTheClipsNewBoundsInTheEditorsProject() throws Exception {
        EditorActivity editor = editorWithPicked(video("holiday.mp4"));

        // The toolbox's time tool opens the clip screen on the clip under the cursor.
        HorizontalListView tools = (HorizontalListView) editor.findViewById(R.id.ln_editor_advance);
        // Row 1 of the toolbox, the time tool, tapped without switching the toolbox tab.
        tools.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult toClip = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditorClipActivity.class.getName(), toClip.intent.getComponent().getClassName());
        EditorClipActivity clipScreen = Robolectric.buildActivity(EditorClipActivity.class, toClip.intent).setup().get();

        // A kept part of 100 ms or less is refused; the screen stays.
        clipScreen.setTrimMarks(0.5f, 0.505f);
        // The marks are fractions of the 10 s clip: 0.5 to 0.505 keeps 50 ms, which is refused.
        shadowOf(clipScreen).clickMenuItem(R.id.action_clip_edit_done);
        assertFalse(clipScreen.isFinishing());

        // 0.25 to 0.6 of 10000 ms gives a start of 2500, an end of 6000 and a 3500 ms project.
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
        // Plays half a second of the project before full screen is pressed.
        EditorStart.drawFrames(EditorStart.renderer(editor), 0.5f);

        editor.findViewById(R.id.bt_video_fullscreen).performClick();
        ShadowActivity.IntentForResult toPreview = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditorPreviewActivity.class.getName(), toPreview.intent.getComponent().getClassName());
        ActivityController<EditorPreviewActivity> opened = EditorStart.open(EditorPreviewActivity.class, toPreview.intent);
        EditorPreviewActivity preview = opened.get();
        // A second of main looper time lets the preview screen finish the work it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The preview goes on playing the editor's project through its own engine view.
        FxRenderer renderer = EditorStart.renderer(preview);
        assertTrue(renderer.isPlaying());
        EditorStart.drawFrames(renderer, 1.2f);
        assertEquals("00:01", ((TextView) preview.findViewById(R.id.tx_bar_1)).getText().toString());

        // Back hands the project to the editor, which shows it again.
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        shadowOf(editor).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // Focus is given through the activity's own method.
        editor.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase project = (MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(photo, project.getClipArray().get(0).path);
        assertTrue(EditorStart.renderer(editor).isPlaying());
    }

    @Test
    public void theClipEditToolDeletesAClipInItsStripAndAPinchedPhotoIsCroppedInTheProjectAndThePreview() throws Exception {
        File a = EditorStart.photo(folder.getRoot(), "a.png");
        File b = EditorStart.photo(folder.getRoot(), "b.png");
        File c = EditorStart.photo(folder.getRoot(), "c.png");
        ActivityController<EditorActivity> editor = EditorStart.fromPicker(a, b, c);
        ShadowActivity.IntentForResult toClip = tapTool(editor.get(), 2);
        EditorClipActivity clipScreen = clipEdit(editor.get(), toClip);

        // The strip shows the three photos and the add cell; b's delete button takes it out.
        AdapterView<?> strip = clipScreen.findViewById(R.id.clipgridview);
        // Three photos plus the add cell.
        assertEquals(4, strip.getAdapter().getCount());
        strip.getAdapter().getView(1, null, strip).findViewById(R.id.clip_del).performClick();
        // b's delete leaves a, c and the add cell.
        assertEquals(3, strip.getAdapter().getCount());
        // The first photo, pinched to twice its size; c picked and a picked again, a one-finger move takes it up by a quarter of the view.
        View zoomView = clipScreen.findViewById(R.id.clip_zoom_view);
        // a is the selected clip at first, and going from 40 to 80 zooms it 2x.
        pinch(zoomView, 40, 80);
        // With b gone, position 1 is c. The selection goes to c and back to a before the move.
        strip.performItemClick(null, 1, 1);
        strip.performItemClick(null, 0, 0);
        long t = SystemClock.uptimeMillis();
        float x = zoomView.getWidth() / 2f;
        float y = zoomView.getHeight() / 2f;
        // One finger moves from the middle to half the middle's height, which is up by a quarter
        // of the view's height.
        zoomView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        zoomView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y / 2, 0));
        zoomView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y / 2, 0));
        // c's delete button; then a touch on the last clip's delete on screen leaves it in the strip.
        strip.getAdapter().getView(1, null, strip).findViewById(R.id.clip_del).performClick();
        // Deleting row 1, c, leaves a and the add cell.
        assertEquals(2, strip.getAdapter().getCount());
        // Lays out the strip, so its children have positions for the touch below.
        shadowOf(Looper.getMainLooper()).idle();
        View del = strip.getChildAt(0).findViewById(R.id.clip_del);
        float delX = (del.getLeft() + del.getRight()) / 2f;
        float delY = (del.getTop() + del.getBottom()) / 2f;
        // A tap at the centre of the last clip's delete button, sent through the strip's own touch
        // handling.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, delX, delY, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, delX, delY, 0));
        assertEquals(2, strip.getAdapter().getCount());
        shadowOf(clipScreen).clickMenuItem(R.id.action_clip_edit_done);
        backTo(editor, toClip, clipScreen);

        MediaDatabase project = (MediaDatabase) ReflectionHelpers.getField(editor.get(), "mediaDatabase");
        assertEquals(1, project.getClipArray().size());
        MediaClip zoomed = project.getClip(0);
        assertEquals(a.getPath(), zoomed.path);
        // Half the photo's height is kept, an eighth of it (6 px) under the middle half's top after the move.
        assertEquals(24, zoomed.adjustHeight);
        assertEquals(18, zoomed.topleftYLoc);
        List<MediaClipEntity> played = preview(editor.get()).getClipList();
        assertEquals(1, played.size());
        assertEquals(24, played.get(0).adjustHeight);
        // The pin the engine draws the clip through takes the crop.
        FxRenderer renderer = EditorStart.renderer(editor.get());
        EditorStart.drawFrames(renderer, 0.3f);
        // The preview player's pin manager, read through a private field.
        PinManager pins = ReflectionHelpers.getField(ReflectionHelpers.getField(editor.get(), "player"), "pinManager");
        // One clip, so one pin.
        assertEquals(1, pins.pinCount());
        MediaPin pin = pins.getPin(0);
        assertEquals(a.getPath(), pin.clip.path);
        assertEquals(zoomed.topleftXLoc, pin.topLeftXLoc);
        assertEquals(18, pin.topLeftYLoc);
        assertEquals(zoomed.adjustWidth, pin.adjustWidth);
        assertEquals(24, pin.adjustHeight);
        // picHeight is the full photo height of 48 px, while adjustHeight is the cropped 24 px.
        assertEquals(48, pin.picHeight);
        assertTrue(renderer.getCurrentTime() > 0);
    }

    @Test
    public void aClipPaintedFromTheAddCellsPopupIsAddedToTheProjectAndPlayedByThePreview() throws Exception {
        File photo = EditorStart.photo(folder.getRoot(), "a.png");
        ActivityController<EditorActivity> editor = EditorStart.fromPicker(photo);
        ShadowActivity.IntentForResult toClip = tapTool(editor.get(), 2);
        EditorClipActivity clipScreen = clipEdit(editor.get(), toClip);
        AdapterView<?> strip = clipScreen.findViewById(R.id.clipgridview);
        // With one photo, position 1 is the add cell. Tapping it leads back to the editor, which
        // then shows the add popup.
        strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 1);
        backTo(editor, toClip, clipScreen);

        // Back in the editor, the add-clip popup offers its rows.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.rl_paint_clips_editor).performClick();
        ShadowActivity.IntentForResult toPaint = shadowOf(editor.get()).getNextStartedActivityForResult();
        assertEquals(PaintNewClipActivity.class.getName(), toPaint.intent.getComponent().getClassName());
        // visible() attaches the window, so the paint view has a size for touches.
        PaintNewClipActivity board = Robolectric.buildActivity(PaintNewClipActivity.class, toPaint.intent).setup().visible().get();
        long t = SystemClock.uptimeMillis();
        // A stroke from (10,10) through (40,30) to (60,40).
        board.paintView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        board.paintView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        board.paintView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        board.findViewById(R.id.draw_done).performClick();
        backTo(editor, toPaint, board);

        // The painted clip's path is what the board returned as clip 0 of its project.
        String painted = ((MediaDatabase) shadowOf(board).getResultIntent().getSerializableExtra("serializableImgData")).getClip(0).path;
        MediaDatabase project = (MediaDatabase) ReflectionHelpers.getField(editor.get(), "mediaDatabase");
        assertEquals(2, project.getClipArray().size());
        // The painted clip comes after the photo in both the project and the preview.
        assertEquals(painted, project.getClip(1).path);
        assertEquals(painted, preview(editor.get()).getClipList().get(1).path);
    }

    @Test
    public void theSpeedToolOpensOnTheVideoClipUnderThePlayheadAndItsRateIsKept() throws Exception {
        ActivityController<EditorActivity> editor = EditorStart.fromPicker(EditorStart.photo(folder.getRoot(), "a.png"), video("b.mp4"));
        EditorStart.drawFrames(EditorStart.renderer(editor.get()), 0.3f);
        // The playhead dragged near the end, into the video.
        View bar = editor.get().findViewById(R.id.editor_seekbar);
        long t = SystemClock.uptimeMillis();
        // With a 2 s photo ahead of the 10 s video, the project is 12 s long, and 90% of it, 10.8
        // s, lies within the video.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.9f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.getWidth() * 0.9f, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // Tool 9 is the speed tool, opened on clip 1, the video.
        ShadowActivity.IntentForResult toClip = tapTool(editor.get(), 9);
        assertEquals("SPEED", toClip.intent.getStringExtra("clip_edit_type"));
        assertEquals(1, toClip.intent.getIntExtra("editorClipIndex", -1));
        EditorClipActivity clipScreen = Robolectric.buildActivity(EditorClipActivity.class, toClip.intent).setup().get();
        ((RadioButton) clipScreen.findViewById(R.id.rb_3)).setChecked(true);
        // Checking rb_3 sets rate 3 on the clip.
        shadowOf(clipScreen).clickMenuItem(R.id.action_clip_edit_done);
        backTo(editor, toClip, clipScreen);

        MediaDatabase project = (MediaDatabase) ReflectionHelpers.getField(editor.get(), "mediaDatabase");
        // The photo's rate stays 0; only the clip the tool opened on changes.
        assertEquals(0, project.getClip(0).ffVideoRate);
        assertEquals(3, project.getClip(1).ffVideoRate);
    }
}
