/*
 * Robolectric tests that open EditorOldActivity from another app's share or edit-request intent
 * and drive its tool tabs, sub-screens and export, checking both the editor's MediaDatabase
 * project and the player's FxMediaDatabase preview. Robolectric only records the activities the
 * editor starts, so the tests read each recorded intent, build that screen themselves, and hand
 * its result back through backFrom, which calls onActivityResult and then restarts the editor. The
 * private project and player are read by reflection through project and preview. Playback moves
 * forward only as the tests draw engine frames through EditorStart, and the tests then check the
 * time labels and the renderer's clock. The main looper is idled after steps that post work, so
 * assertions see what that work did.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.model.FxMediaDatabase;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;

import hl.productor.animation.ThemeInEditorTest;
import hl.productor.animation.VideoTheme;
import hl.productor.fxlib.FxRenderer;
import hl.productor.player.DisplayConfig;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The old editor (EditorOldActivity) as another app's share or edit request opens it, driven through its tools. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceEncoder.class, DeviceEncoder.Retriever.class})
public class EditorOldActivityTest {

    // Each test gets a fresh directory that is deleted afterwards, so photos, the text file and
    // the edit request's output directory never leak between tests.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Every call makes a picture named beach.png in the temporary folder; callers keep the
    // returned File so they can compare its path with the clip paths the editor stores.
    private File photo() throws Exception {
        return EditorStart.photo(folder.getRoot(), "beach.png");
    }

    /** The old editor as the user reaches it: another app shares a photo and the user picks the old editor. */
    private ActivityController<EditorOldActivity> sharedPhotoInOldEditor(File photo) {
        // The photo travels as a file Uri in EXTRA_STREAM, as a sharing app would send it;
        // setClassName then skips the chooser and targets the old editor directly.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        share.setClassName(RuntimeEnvironment.getApplication(), EditorOldActivity.class.getName());
        return EditorStart.open(EditorOldActivity.class, share);
    }

    /** Taps a tool of the edit tab; the editor goes to the background while the tool's screen is in front. */
    private static Intent openTool(ActivityController<EditorOldActivity> controller, int position) {
        // Position picks the tool by its place in the edit tab's list: the tests show 0 opening
        // EditorClipActivity, 1 ConfigTextActivity and 7 ConfigFilterActivity.
        EditorOldActivity editor = controller.get();
        ((RadioButton) editor.findViewById(R.id.toolbox_edit)).setChecked(true);
        AdapterView<?> tools = (AdapterView<?>) editor.findViewById(R.id.ln_editor_advance);
        // The item view comes from the adapter itself, so the editor's click listener receives a
        // real row, and the position also serves as the item id.
        tools.performItemClick(tools.getAdapter().getView(position, null, tools), position, position);
        // The editor is paused and stopped because the tool's screen would now be in front;
        // backFrom later restarts it, so the two helpers must be used as a pair.
        controller.pause().stop();
        // The recorded intent is returned so the caller can build the tool's activity from exactly
        // what the editor sent.
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    /** The tool's screen finished: the editor takes its result and comes back in front. */
    private static void backFrom(ActivityController<EditorOldActivity> controller, int requestCode, Activity tool) {
        // The result is delivered before restart and resume, matching Android, where
        // onActivityResult runs before the returning activity resumes; the code and data come from
        // whatever the tool set through setResult.
        controller.get().onActivityResult(requestCode, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        controller.restart().resume().windowFocusChanged(true);
        // Idling runs the work the editor posted while resuming, such as reloading the preview,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Reads the editor's private mediaDatabase field; ReflectionHelpers throws if the field is
    // renamed, so a rename in the activity breaks every test that uses this helper.
    private static MediaDatabase project(EditorOldActivity editor) {
        return (MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase");
    }

    // The player's own project model, an FxMediaDatabase held by the videoPlayer field, is
    // separate from MediaDatabase; the tests compare both so an edit has to reach the preview as
    // well as the saved project.
    private static FxMediaDatabase preview(EditorOldActivity editor) {
        return ((DisplayConfig) ReflectionHelpers.getField(editor, "videoPlayer")).getMediaDatabase();
    }

    // The first test covers the whole path a user takes: intent resolution, project creation,
    // playback starting and the time labels.
    @Test
    public void aPhotoSharedFromAnotherAppOpensInTheOldEditorAndPlaysThroughTheEngine() throws Exception {
        File photo = photo();

        // Another app shares the photo. Its filters match the editor, the old editor and the full-screen preview, so Android
        // shows a chooser; the user picks the old editor.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        List<String> offered = new ArrayList<String>();
        // queryIntentActivities resolves against the manifest's intent filters, so this checks the
        // old editor really is offered for a PNG share; the list is printed if the assertion
        // fails.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0)) {
            offered.add(info.activityInfo.name);
        }
        assertTrue(offered.toString(), offered.contains(EditorOldActivity.class.getName()));
        share.setClassName(RuntimeEnvironment.getApplication(), EditorOldActivity.class.getName());
        // EditorStart.open returns a controller; get() gives the running activity.
        EditorOldActivity editor = EditorStart.open(EditorOldActivity.class, share).get();

        MediaDatabase project = (MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase");
        // A single shared photo must give exactly one clip, and that clip keeps the file's own
        // path.
        assertEquals(1, project.getClipArray().size());
        assertEquals(photo.getPath(), project.getClipArray().get(0).path);

        FxRenderer renderer = EditorStart.renderer(editor);
        // Playback has to start by itself as the editor opens, before any frame is drawn.
        assertTrue(renderer.isPlaying());
        // Drawing 1.2 seconds of frames moves the engine clock. The current-time label tx_bar_1
        // shows whole seconds, so 1.2 s reads 00:01, while the total tx_bar_2 reads the project's
        // 00:02.
        EditorStart.drawFrames(renderer, 1.2f);
        // The photo's clip runs for the project's length; the labels follow the engine's clock.
        assertEquals("00:02", ((TextView) editor.findViewById(R.id.tx_bar_2)).getText().toString());
        assertEquals("00:01", ((TextView) editor.findViewById(R.id.tx_bar_1)).getText().toString());
    }

    @Test
    public void aThemePickedInTheOldEditorsThemeListReachesItsProjectAndPreview() throws Exception {
        // The theme is set up as already downloaded under id 77; the returned scene file is the
        // path the project's first 3D effect must point at.
        File scene = ThemeInEditorTest.downloadedTheme(77);
        EditorOldActivity editor = sharedPhotoInOldEditor(photo()).get();
        // The renderer is fetched before the pick so the engine is running when the theme is
        // applied to it.
        EditorStart.renderer(editor);

        ThemeInEditorTest.pickTheme(editor, 77);

        VideoTheme theme = ThemeInEditorTest.themeOnTrack(editor);
        assertNotNull(theme);
        MediaDatabase project = (MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase");
        // Both the theme id and its first effect's path must land in the project; wrapping in File
        // normalises the path before comparing.
        assertEquals(77, project.getFxThemeU3DEntity().fxThemeId);
        assertEquals(scene.getPath(), new File(project.getFxThemeU3DEntity().u3dThemeEffectArr.get(0).u3dEffectPath).getPath());
    }

    @Test
    public void aThemeAppliedFromTheStoreOpenedByTheOldEditorsThemeListReachesItsProjectAndPreview() throws Exception {
        // Only the download matters here; the theme arrives through the store's result rather than
        // a tap in the list.
        ThemeInEditorTest.downloadedTheme(78);
        EditorOldActivity editor = sharedPhotoInOldEditor(photo()).get();
        EditorStart.renderer(editor);

        // The list's first entry opens the theme store for a result.
        HorizontalListView themes = (HorizontalListView) editor.findViewById(R.id.ln_editor_theme);
        // Position 0 of the theme list is the store entry, not a theme, so tapping it starts an
        // activity instead of applying anything.
        themes.performItemClick(themes.getAdapter().getView(0, null, themes), 0, 0);
        // The store is opened for a result; its recorded intent is reused below as the request
        // being answered.
        ShadowActivity.IntentForResult store = shadowOf(editor).getNextStartedActivityForResult();
        // MaterialCategoryActivity is the screen expected for the store.
        assertEquals(MaterialCategoryActivity.class.getName(), store.intent.getComponent().getClassName());

        // The store's "apply" on a downloaded theme answers with its id (MaterialThemeAdapter, from the edit page).
        shadowOf(editor).receiveResult(store.intent, 14, new Intent().putExtra("apply_new_theme_id", 78));

        // The store's answer has to reach the track, the project and the list's highlight alike.
        assertNotNull(ThemeInEditorTest.themeOnTrack(editor));
        MediaDatabase project = (MediaDatabase) ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(78, project.getFxThemeU3DEntity().fxThemeId);
        SlidingFxAdapter adapter = (SlidingFxAdapter) themes.getAdapter();
        // selectedId is private to SlidingFxAdapter; it has to follow the applied theme so the
        // list marks 78 as chosen.
        assertEquals(78, (int) ReflectionHelpers.getField(adapter, "selectedId"));
    }

    @Test
    public void theTitleAndTailOfTheOldEditorsThemeAreTypedEachInItsOwnLine() throws Exception {
        // A theme with an opening title and a closing tail, applied as the old editor opens.
        File material = ThemeInEditorTest.downloadedTheme(79).getParentFile();
        // Overwrites the downloaded theme's config.json with three effect entries: one spanning 0
        // to 2000 ms, and two of 1000 ms each, one from 0 and one from 1000, with a text
        // width-to-height ratio of 0.25.
        try (FileWriter w = new FileWriter(new File(material, "config.json"))) {
            w.write("{\"effectList\":[{\"type\":1,\"duration\":2000,\"start_time\":0,\"end_time\":2000,\"path\":\"scene/\"},"
                    + "{\"type\":3,\"duration\":1000,\"start_time\":0,\"end_time\":1000,\"path\":\"scene/\",\"text_wh_ratio\":0.25},"
                    + "{\"type\":4,\"duration\":1000,\"start_time\":1000,\"end_time\":2000,\"path\":\"scene/\",\"text_wh_ratio\":0.25}]}");
        }
        // The apply_new_theme_id extra, read when the editor is created, applies theme 79 as it
        // opens, so no store round trip is needed.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo()))
                .putExtra("apply_new_theme_id", 79);
        share.setClassName(RuntimeEnvironment.getApplication(), EditorOldActivity.class.getName());
        // The editor must be opened after config.json is written, so the theme is read with its
        // title and tail entries.
        EditorOldActivity editor = EditorStart.open(EditorOldActivity.class, share).get();

        // A tap on the applied theme opens its title dialog.
        ThemeInEditorTest.pickTheme(editor, 79);
        // The dialog is fetched as the most recent one, so it must be the one the tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText("Our summer");
        ((EditText) dialog.findViewById(R.id.dialog_edit_tail)).setText("The end");
        // OK copies the two fields into the project; each line lands in its own property,
        // themeTitle and themeTail.
        dialog.findViewById(R.id.bt_dialog_ok).performClick();

        assertEquals("Our summer", project(editor).themeTitle);
        assertEquals("The end", project(editor).themeTail);
    }

    @Test
    public void textAndAFilterMadeInTheOldEditorsSubEditorsAreKeptInItsProjectAndPreview() throws Exception {
        // The controller is kept because this test leaves for two sub-editors and returns from
        // each.
        ActivityController<EditorOldActivity> controller = sharedPhotoInOldEditor(photo());
        EditorOldActivity editor = controller.get();

        Intent intent = openTool(controller, 1);
        assertEquals(ConfigTextActivity.class.getName(), intent.getComponent().getClassName());
        // The text editor is built from the editor's intent, so it receives the project the editor
        // handed over; window focus is given because the screen may wait for it before laying out.
        ConfigTextActivity text = Robolectric.buildActivity(ConfigTextActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The add-text button opens an input dialog; its OK adds the text to the screen's project.
        text.findViewById(R.id.ib_add_text_conf_text).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_edit)).setText("la la love");
        input.findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tick menu item finishes the text screen with its result, which backFrom reads off
        // its shadow.
        shadowOf(text).clickMenuItem(R.id.action_next_tick);
        // The text tool's result goes back under request code 2, the code passed here for this
        // tool.
        backFrom(controller, 2, text);
        // The same text is stored as title in the project but as content in the preview model, so
        // both names are checked.
        assertEquals("la la love", project(editor).getTextList().get(0).title);
        assertEquals("la la love", preview(editor).getTextList().get(0).content);

        intent = openTool(controller, 7);
        assertEquals(ConfigFilterActivity.class.getName(), intent.getComponent().getClassName());
        ConfigFilterActivity filters = Robolectric.buildActivity(ConfigFilterActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> list = (AdapterView<?>) filters.findViewById(R.id.hlv_fx);
        // The third filter in the list is chosen; FxManager.getFxIdByPosition below maps the same
        // position to the expected id.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(filters).clickMenuItem(R.id.action_next_tick);
        // Ticking brings up a dialog; the opera_current_values button in it is pressed before the
        // filter screen is left.
        ShadowDialog.getLatestDialog().findViewById(R.id.opera_current_values).performClick();
        // The filter screen's result goes back under request code 10.
        backFrom(controller, 10, filters);
        int filterId = FxManager.getFxIdByPosition(2);
        assertEquals(filterId, project(editor).getClip(0).fxFilterEntity.filterId);
        // fiterEffectID is the preview model's field, spelled as it stands.
        assertEquals(filterId, preview(editor).getClipList().get(0).fiterEffectID);
        // The text made before is still there.
        assertEquals("la la love", preview(editor).getTextList().get(0).content);
    }

    @Test
    public void musicAddedInTheOldEditorsMusicTabIsKeptPlayedAndSetInVolumeAndTheSeekBarAndFullScreenMoveThePreview() throws Exception {
        ActivityController<EditorOldActivity> controller = sharedPhotoInOldEditor(photo());
        EditorOldActivity editor = controller.get();
        // A music material with the title "Sea breeze" is set up as downloaded; the returned path
        // is what the project and the audio service must later hold.
        String song = EditorAudioSettingsTest.downloaded(7, 702, "Sea breeze",
                StoragePaths.getMusicMaterialDir() + "/702material/music.aac", 30000);

        ((RadioButton) editor.findViewById(R.id.toolbox_preset_music)).setChecked(true);
        // Tapping add-music in the music tab starts MusicActivityNew for a result.
        editor.findViewById(R.id.ln_click_add_music).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MusicActivityNew.class.getName(), started.intent.getComponent().getClassName());
        controller.pause().stop();
        // The music screen is built from the editor's intent and set up fully.
        ActivityController<MusicActivityNew> music = Robolectric.buildActivity(MusicActivityNew.class, started.intent).setup();
        final ListView list = (ListView) music.get().findViewById(R.id.choosevideo_listview);
        // The list fills in asynchronously, so the looper is idled until the adapter has at least
        // one row.
        EditorAudioSettingsTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The first row is the material made above.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Back is pressed on the music screen after the pick, and backFrom then returns its result
        // to the editor under the started request code.
        music.get().onBackPressed();
        backFrom(controller, started.requestCode, music.get());

        assertEquals("Sea breeze", ((TextView) editor.findViewById(R.id.tv_music_name)).getText().toString());
        assertEquals(song, project(editor).getSoundList().get(0).path);
        FxRenderer renderer = EditorStart.renderer(editor);
        EditorStart.drawFrames(renderer, 0.3f);
        // After 0.3 s of drawn frames the audio service must hold the song at position 1000, which
        // shows the music plays, not only that it was saved.
        assertEquals(song, EditorAudioSettingsTest.service(AudioClipService.class).getSoundEntityAt(1000).path);
        // The volume bar under the music: the clips' share 30%, the music's 70%.
        SeekBar volume = (SeekBar) editor.findViewById(R.id.conf_volume_seek);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.conf_ln_seek_volume).getVisibility());
        // Progress 30 becomes musicset_video 30 in the sound entry, the clips' share, and the
        // music label shows the rest: 100 - 30 = 70%.
        volume.setProgress(30);
        assertEquals(30, project(editor).getSoundList().get(0).musicset_video);
        assertEquals("70%", ((TextView) editor.findViewById(R.id.conf_volume_music)).getText().toString());

        // A drag of the seek bar to three quarters of its width moves the preview's clock there.
        View bar = editor.findViewById(R.id.editor_seekbar);
        // The target is three quarters of the bar's laid-out width; the drag starts at x = 1.
        float x = bar.getWidth() * 0.75f;
        // Down, move and up are sent at event times 0, 10 and 20 ms, so the bar sees a full drag
        // gesture rather than a single tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 1, 0));
        // The seek is applied through posted work, so the looper is idled before the clock is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The total duration is in milliseconds and the renderer's clock is in seconds: a 2000 ms
        // project gives 2.0 s, so 0.75 of it is 1.5 s, allowed to be off by 0.1 s.
        float length = project(editor).getTotalDuration() / 1000f;
        assertEquals(length * 0.75f, renderer.getCurrentTime(), 0.1f);

        // The full-screen button opens the preview screen with the project; back returns it to the editor.
        editor.findViewById(R.id.bt_video_fullscreen).performClick();
        ShadowActivity.IntentForResult toPreview = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditorPreviewActivity.class.getName(), toPreview.intent.getComponent().getClassName());
        // The editor is paused and stopped while the preview screen is in front, as in openTool.
        controller.pause().stop();
        EditorPreviewActivity preview = EditorStart.open(EditorPreviewActivity.class, toPreview.intent).get();
        // The preview is left to run for one second of looper time before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        preview.onBackPressed();
        // Back has to finish the preview screen so its result can be handed back.
        assertTrue(preview.isFinishing());
        backFrom(controller, toPreview.requestCode, preview);
        // After the round trip the music, the single clip and the playback must all survive.
        assertEquals(song, project(editor).getSoundList().get(0).path);
        assertEquals(1, preview(editor).getClipList().size());
        assertTrue(EditorStart.renderer(editor).isPlaying());
    }

    @Test
    public void theOldEditorsExportRendersTheSharedPhotoIntoAVideoListedInMyStudio() throws Exception {
        EditorOldActivity editor = sharedPhotoInOldEditor(photo()).get();
        EditorStart.renderer(editor);
        // EditorActivityTest.withRoomForTheVideo is called before export starts.
        EditorActivityTest.withRoomForTheVideo();
        shadowOf(editor).clickMenuItem(R.id.action_export);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is remembered yet, so the share screen asks the quality: HD.
        ShareActivity share = EditorActivityTest.share(shadowOf(editor).getNextStartedActivity());
        EditorActivityTest.chooseExportMode(R.string.export_mode_hd);
        // The export screen is built from what the share screen started.
        FullScreenExportActivity export = EditorActivityTest.exportFromShare(share).get();
        // Frames are drawn until the export screen starts its next screen or EditorStart.LIMIT is
        // reached; the returned intent is that next screen.
        Intent end = EditorStart.drawUntilNextScreen(export, EditorStart.renderer(export), EditorStart.LIMIT);

        assertEquals(MyStudioActivity.class.getName(), end.getComponent().getClassName());
        // The first ten entries of the video list are read, and exactly one video, the one just
        // made, must be among them.
        List<VideoItem> studio = new VideoManager(editor).listVideos(0, 10);
        assertEquals(1, studio.size());
        // The finished video's path comes from the "path" extra of the intent that opens
        // MyStudioActivity.
        EditorActivityTest.assertVideoOfTheProject(project(editor), new File(end.getStringExtra("path")), studio.get(0));

        // The next export remembers HD: the share screen asks no more and starts the export in HD.
        EditorOldActivity next = sharedPhotoInOldEditor(photo()).get();
        EditorStart.renderer(next);
        shadowOf(next).clickMenuItem(R.id.action_export);
        shadowOf(Looper.getMainLooper()).idle();
        share = EditorActivityTest.share(shadowOf(next).getNextStartedActivity());
        // With HD remembered, the share screen starts the export right away with
        // exportvideoquality 2; the default 0 makes a missing extra fail.
        assertEquals(2, shadowOf(share).getNextStartedActivity().getIntExtra("exportvideoquality", 0));
    }

    /** Another app's edit request (the THIRD_PART_EDIT filter): its files, where the video goes and how to answer. */
    private Intent thirdPartEdit(File... inputs) {
        // Every input file is passed by path, in the order given.
        ArrayList<String> paths = new ArrayList<String>();
        for (File input : inputs) {
            paths.add(input.getPath());
        }
        Bundle request = new Bundle();
        // The package named here is where the editor's answer is sent, as the refusal test below
        // checks.
        request.putString("com.obsavel.videoeditor.param.package_name", "com.example.vault");
        request.putStringArrayList("com.obsavel.videoeditor.param.input_files_path", paths);
        // The output directory lies inside the temporary folder, so nothing is written outside the
        // test's own files.
        request.putString("com.obsavel.videoeditor.param.output_dir_path", new File(folder.getRoot(), "out").getPath());
        request.putString("com.obsavel.videoeditor.param.output_file_name", "made.mp4");
        // The action string selects the edit-request filter; the bundle rides under its data key.
        return new Intent("com.obsavel.videoeditor.param.action.THIRD_PART_EDIT")
                .setClassName(RuntimeEnvironment.getApplication(), EditorOldActivity.class.getName())
                .putExtra("com.obsavel.videoeditor.param.data", request);
    }

    @Test
    public void anotherAppsEditRequestOpensItsFilesInTheOldEditorAndAnUnsupportedFileIsAnsweredWithItsError() throws Exception {
        File photo = photo();
        // Exactly one activity answers this action, the old editor, so the request never goes
        // through a chooser.
        assertEquals(1, RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(thirdPartEdit(photo), 0).size());
        // A request holding a readable photo opens normally, with that photo as the project's
        // first clip.
        EditorOldActivity editor = EditorStart.open(EditorOldActivity.class, thirdPartEdit(photo)).get();
        assertEquals(photo.getPath(), project(editor).getClipArray().get(0).path);
        // The request is kept, so the export can answer the other app with the video.
        assertEquals("made.mp4", VideoEditorApplication.getInstance().thirdPartBundle
                .getString("com.obsavel.videoeditor.param.output_file_name"));
        // A request from another app must still start playback like a share does.
        assertTrue(EditorStart.renderer(editor).isPlaying());

        // A text file stands in for input the editor cannot use as a picture or video.
        File notes = folder.newFile("notes.txt");
        java.nio.file.Files.write(notes.toPath(), "not a picture".getBytes());
        // Only create() is run, because the editor gives its answer and finishes while being
        // created.
        EditorOldActivity refused = Robolectric.buildActivity(EditorOldActivity.class, thirdPartEdit(notes)).create().get();
        // The other app gets the error answer, and with no file left the old editor closes to the home screen (newest first).
        assertEquals(MainActivity.class.getName(), shadowOf(refused).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The second recorded start is the answer to the requesting app.
        Intent answer = shadowOf(refused).getNextStartedActivityForResult().intent;
        assertEquals("com.obsavel.videoeditor.param.action.THIRD_PART_EDIT_RESULT", answer.getAction());
        assertEquals("com.example.vault", answer.getPackage());
        // -4 is the result code the test expects under reback_result_code for this file; 0 is only
        // the default when the extra is missing.
        assertEquals(-4, answer.getIntExtra("com.obsavel.videoeditor.param.reback_result_code", 0));
        // With nothing left to edit, the editor must be finishing.
        assertTrue(refused.isFinishing());
    }

    @Test
    public void aPhotoLengthSetInTheOldEditorsSettingsTabIsKeptAndPlayedByThePreview() throws Exception {
        EditorOldActivity editor = sharedPhotoInOldEditor(photo()).get();
        FxRenderer renderer = EditorStart.renderer(editor);
        // Frames are drawn first so the preview is already playing when the length changes.
        EditorStart.drawFrames(renderer, 0.2f);

        ((RadioButton) editor.findViewById(R.id.toolbox_setting)).setChecked(true);
        editor.findViewById(R.id.ll_settings_duration).performClick();
        Dialog lengths = ShadowDialog.getLatestDialog();
        ((SeekBar) lengths.findViewById(R.id.seekbar_duration_batch)).setProgress(40);
        // OK applies the chosen length to the photo's clip; progress 40 is expected to give a 4000
        // ms clip.
        lengths.findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4000, project(editor).getClip(0).duration);
        // The total label refreshes only as the engine draws, so frames are drawn until it reads
        // 00:04 or EditorStart.LIMIT is reached.
        EditorStart.drawUntil(renderer, () -> "00:04".equals(((TextView) editor.findViewById(R.id.tx_bar_2)).getText().toString()), EditorStart.LIMIT);
        assertEquals("00:04", ((TextView) editor.findViewById(R.id.tx_bar_2)).getText().toString());
    }

    @Test
    public void aBlankClipPaintedFromTheOldEditorsAddClipToolIsAddedToItsProject() throws Exception {
        File photo = photo();
        ActivityController<EditorOldActivity> controller = sharedPhotoInOldEditor(photo);
        EditorOldActivity editor = controller.get();
        ((RadioButton) editor.findViewById(R.id.toolbox_edit)).setChecked(true);
        AdapterView<?> tools = (AdapterView<?>) editor.findViewById(R.id.ln_editor_advance);
        // Position 10 of the edit tab opens a dialog of add-clip choices rather than starting a
        // screen directly.
        tools.performItemClick(tools.getAdapter().getView(10, null, tools), 10, 10);
        // The blank-clip row of that dialog starts PaintNewClipActivity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.rv_add_blank_clips_editor).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PaintNewClipActivity.class.getName(), started.intent.getComponent().getClassName());
        controller.pause().stop();

        // visible() is run so the painting screen is shown before the touches are dispatched.
        PaintNewClipActivity board = Robolectric.buildActivity(PaintNewClipActivity.class, started.intent).setup().visible().get();
        // One stroke goes from (10, 10) through (40, 30) to (60, 40), so the blank clip has
        // something painted on it.
        board.paintView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        board.paintView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        board.paintView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        // Done finishes the board with a result whose serializableImgData holds the painted clip.
        board.findViewById(R.id.draw_done).performClick();
        backFrom(controller, started.requestCode, board);

        // The painted clip is appended: the photo stays at index 0 and the new clip takes index 1
        // in both the project and the preview.
        assertEquals(2, project(editor).getClipArray().size());
        assertEquals(photo.getPath(), project(editor).getClip(0).path);
        MediaDatabase painted = (MediaDatabase) shadowOf(board).getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals(painted.getClip(0).path, project(editor).getClip(1).path);
        assertEquals(painted.getClip(0).path, preview(editor).getClipList().get(1).path);
    }

    @Test
    public void theClipEditStripsAddCellBringsUpTheOldEditorsAddClipPopupWhoseSelectRowOpensThePicker() throws Exception {
        File photo = photo();
        ActivityController<EditorOldActivity> controller = sharedPhotoInOldEditor(photo);
        // Position 0 of the edit tab opens the clip strip screen.
        Intent toClip = openTool(controller, 0);
        EditorClipActivity clipScreen = Robolectric.buildActivity(EditorClipActivity.class, toClip).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The strip: the photo, and the add cell after it.
        AdapterView<?> strip = clipScreen.findViewById(R.id.clipgridview);
        // Index 1 of the strip is the add cell that follows the single photo at index 0.
        strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 1);
        // The strip screen's result goes back under request code 10; the editor then shows its
        // add-clip popup.
        backFrom(controller, 10, clipScreen);

        // The popup is found as the latest one the application showed, so it must be the one the
        // return just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.rl_select_clips_editor).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(EditorChooseActivityTab.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is started under request code 4, which is then used to return its result.
        assertEquals(4, picker.requestCode);
        // The picker receives the current project, holding exactly the one photo, so new picks are
        // added to it.
        MediaDatabase handed = (MediaDatabase) picker.intent.getSerializableExtra("serializableImgData");
        assertEquals(photo.getPath(), handed.getClip(0).path);
        assertEquals(1, handed.getClipArray().size());

        // A second photo picked there, next: the editor takes both, and its preview plays on into the second.
        controller.pause().stop();
        File dunes = EditorStart.photo(folder.getRoot(), "dunes.png");
        EditorChooseActivityTab chooser = Robolectric.buildActivity(EditorChooseActivityTab.class, picker.intent).setup().get();
        // The system picker is not run; its answer, a second photo's Uri, is fed straight into the
        // chooser's onActivityResult.
        chooser.onActivityResult(EditorChooseActivityTab.REQUEST_SYSTEM_PICKER, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dunes)));
        // Next finishes the chooser with the combined project as its result.
        chooser.findViewById(R.id.btn_choose_next).performClick();
        backFrom(controller, picker.requestCode, chooser);
        EditorOldActivity editor = controller.get();
        assertEquals(2, project(editor).getClipArray().size());
        assertEquals(dunes.getPath(), project(editor).getClip(1).path);
        assertEquals(dunes.getPath(), preview(editor).getClipList().get(1).path);
        FxRenderer renderer = EditorStart.renderer(editor);
        assertTrue(renderer.isPlaying());
        EditorStart.drawFrames(renderer, 2.5f);
        // Two clips of 2 s each make the total 00:04. After 2.5 s of drawn frames the clock must
        // be at least 2.5 s, which is past the 2.0 s boundary, so playback has reached the second
        // photo.
        assertEquals("00:04", ((TextView) editor.findViewById(R.id.tx_bar_2)).getText().toString());
        assertTrue(renderer.getCurrentTime() >= 2.5f);
    }
}
