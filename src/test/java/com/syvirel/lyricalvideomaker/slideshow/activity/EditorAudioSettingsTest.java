package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.model.FxEntity;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.FxTimelineView;
import com.syvirel.lyricalvideomaker.tool.VoiceTimelineView;

import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.FxSurfaceView;
import hl.productor.fxlib.MediaPin;

import org.dradelor.videoeditor.database.DraftBoxEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Music and its volume, voice-over, sound effects and the settings tab, each from the editor the app opens. */
@RunWith(RobolectricTestRunner.class)
public class EditorAudioSettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The editor as the app opens it: home, new video, a photo picked, next. */
    private ActivityController<EditorActivity> editorWithPickedPhoto() throws Exception {
        return EditorStart.fromPicker(EditorStart.photo(folder.getRoot(), "beach.png"));
    }

    /** A material the store downloaded: its row in the download log and its audio file (the platform player reads its length). */
    static String downloaded(int type, int id, String name, String path, int durationMs) throws Exception {
        DownloadTask task = new DownloadTask();
        task.materialID = String.valueOf(id);
        task.materialType = type;
        task.materialName = name;
        task.sFilePath = "";
        task.state = 3;
        VideoEditorApplication.getInstance().getDownloadManager().database.saveDownload(task);
        new File(path).getParentFile().mkdirs();
        new FileOutputStream(path).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return path;
    }

    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + EditorStart.LIMIT.toMillis();
        while (!done.call()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The project as the editor last saved it to the draft box. */
    private MediaDatabase saved(final java.util.function.Predicate<MediaDatabase> done) throws Exception {
        final MediaDatabase[] project = new MediaDatabase[1];
        idleUntil(() -> {
            try {
                List<DraftBoxEntity> drafts = VideoEditorApplication.getInstance().getDraftBoxManager().listDrafts(0, 10);
                project[0] = VideoEditorApplication.getInstance().getDraftBoxManager()
                        .loadDraft(drafts.get(0).filePath).getProjectDatabase();
                return done.test(project[0]);
            } catch (RuntimeException e) {
                // no draft yet, or the editor's save thread has the draft database at this moment
                return false;
            }
        });
        return project[0];
    }

    /** Hands the sub-editor's result back to the editor as Android does when it finishes. */
    private void returnTo(Activity editor, Activity sub, Intent started) {
        ShadowActivity shadow = shadowOf(sub);
        shadowOf(editor).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /** The edit tab's tool at the given position, tapped as the user does; answers what the editor starts. */
    private ShadowActivity.IntentForResult openTool(EditorActivity editor, int position) {
        ((RadioButton) editor.findViewById(R.id.toolbox_edit)).setChecked(true);
        AdapterView<?> tools = editor.findViewById(R.id.ln_editor_advance);
        tools.performItemClick(tools.getAdapter().getView(position, null, tools), position, position);
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** The voice editor started with the editor's intent, its window focused as Android does. */
    private ConfigVoiceActivity voiceEditor(Intent intent) {
        ActivityController<ConfigVoiceActivity> controller = Robolectric.buildActivity(ConfigVoiceActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The running service the editor binds to, bound here as a client. */
    static <T> T service(Class<T> type) {
        final Object[] service = new Object[1];
        RuntimeEnvironment.getApplication().bindService(new Intent(RuntimeEnvironment.getApplication(), type),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        service[0] = binder instanceof VoiceClipService.VoiceBinder
                                ? ((VoiceClipService.VoiceBinder) binder).getService()
                                : ((AudioClipService.AudioBinder) binder).getService();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(service[0]);
    }

    /** Holds the record button for the given time, as the user's finger does. */
    private static void holdRecord(ConfigVoiceActivity voice, long millis) throws Exception {
        View button = voice.findViewById(R.id.conf_add_music);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void musicPickedInTheMusicTabAndItsVolumeAreKeptInTheProject() throws Exception {
        ActivityController<EditorActivity> editorController = editorWithPickedPhoto();
        EditorActivity editor = editorController.get();
        String song = downloaded(7, 701, "Sea breeze",
                StoragePaths.getMusicMaterialDir() + "/701material/music.aac", 30000);

        ShadowActivity.IntentForResult started = openMusicScreen(editor);
        assertEquals(MusicActivityNew.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(12, started.requestCode);
        editorController.pause().stop();

        ActivityController<MusicActivityNew> controller =
                Robolectric.buildActivity(MusicActivityNew.class, started.intent).setup();
        final ListView list = controller.get().findViewById(R.id.choosevideo_listview);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The clips' own sound switched off, then a song picked: both go back.
        controller.get().findViewById(R.id.mute_video_button).performClick();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        controller.get().onBackPressed();
        Intent answer = shadowOf(controller.get()).getResultIntent();
        assertEquals(song, ((SoundEntity) answer.getSerializableExtra("item")).path);
        assertTrue(((MediaDatabase) answer.getSerializableExtra("serializableImgData")).isVideosMute);
        returnTo(editor, controller.get(), started.intent);
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        editorController.restart().start().resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The preview plays the project to its end; the music service plays the song with it, on past its first second. That
        // is looked at while the preview plays: the main thread's clock runs ahead of the preview's (a display frame or more
        // for each frame drawn), so by the end the song, which loops, may have started over.
        FxRenderer preview = EditorStart.renderer(editor);
        final boolean[] heard = new boolean[1];
        EditorStart.drawUntil(preview, () -> (heard[0] |= players.stream().anyMatch(p -> DataSource.toDataSource(song).equals(p.getDataSource())
                && p.getCurrentPositionRaw() > 1000)) && !preview.isPlaying(), EditorStart.LIMIT);
        assertEquals(song, service(AudioClipService.class).getSoundEntityAt(1000).path);
        assertTrue(heard[0]);

        assertEquals("Sea breeze", ((TextView) editor.findViewById(R.id.tv_music_name)).getText().toString());
        assertEquals("00:30.0", ((TextView) editor.findViewById(R.id.tv_music_duration)).getText().toString());
        MediaDatabase project = saved(p -> p.getSoundList() != null && p.getSoundList().size() == 1);
        SoundEntity sound = project.getSoundList().get(0);
        assertEquals(song, sound.path);
        assertEquals(30000, sound.end_time);
        assertEquals(0, sound.gVideoStartTime);
        assertEquals(project.getTotalDuration(), sound.gVideoEndTime);

        // The music timeline (the edit tab's music tool): a second song placed from the playhead to where it is confirmed.
        openTool(editor, 4);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.timelinemode));
        started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ConfigMusicActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<ConfigMusicActivity> timelineController =
                Robolectric.buildActivity(ConfigMusicActivity.class, started.intent).setup();
        timelineController.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        ConfigMusicActivity timeline = timelineController.get();
        timeline.findViewById(R.id.conf_del_music).performClick();
        timeline.findViewById(R.id.conf_add_music).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(timeline).getNextStartedActivityForResult();
        controller = Robolectric.buildActivity(MusicActivityNew.class, pick.intent).setup();
        final ListView songs = controller.get().findViewById(R.id.choosevideo_listview);
        idleUntil(() -> songs.getAdapter() != null && songs.getAdapter().getCount() > 0);
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
        controller.get().onBackPressed();
        returnTo(timeline, controller.get(), pick.intent);
        ViewGroup gl = timeline.findViewById(R.id.conf_rl_fx_openglview);
        FxRenderer renderer = ((FxSurfaceView) gl.getChildAt(0)).getRender();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 320);
        EditorStart.drawFrames(renderer, 1.7f);
        float confirmedAt = renderer.getCurrentTime();
        timeline.findViewById(R.id.conf_confirm_music).performClick();
        shadowOf(timeline).clickMenuItem(R.id.action_next_tick);
        returnTo(editor, timeline, started.intent);
        sound = saved(p -> p.getSoundList().size() == 1 && p.getSoundList().get(0).gVideoEndTime < 2000).getSoundList().get(0);
        assertEquals(song, sound.path);
        assertEquals(started.intent.getFloatExtra("editorRenderTime", -1f) * 1000, sound.gVideoStartTime, 2);
        assertEquals(confirmedAt * 1000, sound.gVideoEndTime, 100);

        // The volume bar gives the clips 30% and the music the rest.
        SeekBar volume = editor.findViewById(R.id.conf_volume_seek);
        drag(volume, 30);
        assertEquals("70%", ((TextView) editor.findViewById(R.id.conf_volume_music)).getText().toString());
        assertEquals(30, saved(p -> p.getSoundList().get(0).musicset_video == 30).getSoundList().get(0).musicset_video);
    }

    /** The music screen, opened from the music tab's add button as the user taps it. */
    private ShadowActivity.IntentForResult openMusicScreen(EditorActivity editor) {
        ((RadioButton) editor.findViewById(R.id.toolbox_preset_music)).setChecked(true);
        editor.findViewById(R.id.ln_click_add_music).performClick();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    @Test
    public void aTextFilePickedInAnotherAppIsRefusedAsMusicWithItsMessage() throws Exception {
        EditorActivity editor = editorWithPickedPhoto().get();
        ShadowActivity.IntentForResult started = openMusicScreen(editor);
        ActivityController<MusicActivityNew> controller = Robolectric.buildActivity(MusicActivityNew.class, started.intent).setup();
        controller.get().findViewById(R.id.select_music_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File notes = folder.newFile("notes.txt");
        java.nio.file.Files.write(notes.toPath(), "not a song".getBytes("UTF-8"));

        // The other app answers with the file, and the music screen shows again.
        controller.pause();
        shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(R.string.unsupport_audio_format),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString());
        controller.get().onBackPressed();
        returnTo(editor, controller.get(), started.intent);
        // The editor still offers to add music: the file is not the project's music.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ln_click_add_music).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.tv_music_duration).getVisibility());
    }

    @Test
    public void theClipsOwnSoundSwitchedOffInTheMusicScreenStaysOffUntilSwitchedOnAgain() throws Exception {
        // A photo and a video clip picked, the video as the platform reads and plays it.
        File clip = folder.newFile("walk.mp4");
        DataSource source = DataSource.toDataSource(clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(10000, 0));
        ActivityController<EditorActivity> controller = EditorStart.fromPicker(EditorStart.photo(folder.getRoot(), "beach.png"), clip);
        EditorActivity editor = controller.get();
        for (boolean off : new boolean[] {true, false}) {
            ShadowActivity.IntentForResult started = openMusicScreen(editor);
            controller.pause().stop();
            MusicActivityNew music = Robolectric.buildActivity(MusicActivityNew.class, started.intent).setup().get();
            Button sound = music.findViewById(R.id.mute_video_button);
            // The switch offers to remove the clips' sound while it plays, and to restore it once removed.
            assertEquals(music.getString(off ? R.string.remove_videos_original_voice : R.string.restore_videos_original_voice),
                    sound.getText().toString());
            sound.performClick();
            music.onBackPressed();
            returnTo(editor, music, started.intent);
            controller.restart().start().resume().windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
            // The project keeps the state, and the engine's sound (what the export mixes) follows it.
            assertEquals(off, saved(p -> p.isVideosMute == off).isVideosMute);
            assertEquals(off, EditorStateHolder.project.isVideosMute);
            // The preview plays the video after the photo silent; on again, at the engine's volume for clips with no music
            // (which it sets again every fifth frame).
            FxRenderer renderer = EditorStart.renderer(editor);
            EditorStart.drawFrames(renderer, 2.5f);
            EditorStart.drawUntil(renderer, () -> {
                MediaPlayer player = ReflectionHelpers.getStaticField(MediaPin.class, "videoPlayer");
                return player != null && shadowOf(player).getLeftVolume() == (off ? 0f : 0.5f);
            }, EditorStart.LIMIT);
            MediaPlayer player = ReflectionHelpers.getStaticField(MediaPin.class, "videoPlayer");
            assertEquals(off ? 0f : 0.5f, shadowOf(player).getLeftVolume(), 0f);
        }
    }

    @Test
    public void durationRatioAndBackgroundSetInTheSettingsTabAreKeptInTheProject() throws Exception {
        ActivityController<EditorActivity> editorController = editorWithPickedPhoto();
        EditorActivity editor = editorController.get();
        ((RadioButton) editor.findViewById(R.id.toolbox_setting)).setChecked(true);

        // Duration: 3.5 s a photo.
        editor.findViewById(R.id.ll_settings_duration).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        drag(dialog.findViewById(R.id.seekbar_duration_bottom), 34);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals(3500, saved(p -> p.getTotalDuration() == 3500).getClip(0).duration);
        // The bar's top asks for a length: over an hour is refused and the question stays, 2.5 s is taken.
        editor.findViewById(R.id.ll_settings_duration).performClick();
        dialog = ShadowDialog.getLatestDialog();
        drag(dialog.findViewById(R.id.seekbar_duration_bottom), 100);
        Dialog custom = ShadowDialog.getLatestDialog();
        EditText length = custom.findViewById(R.id.dialog_edit);
        length.setText("5000");
        custom.findViewById(R.id.bt_dialog_ok).performClick();
        assertTrue(custom.isShowing());
        length.setText("2.5");
        custom.findViewById(R.id.bt_dialog_ok).performClick();
        assertFalse(custom.isShowing());
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals(2500, saved(p -> p.getTotalDuration() == 2500).getClip(0).duration);

        // Ratio: square.
        editor.findViewById(R.id.ll_settings_resolution).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_settings_square_mode).performClick();
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals(1, saved(p -> p.videoMode == 1).videoMode);
        // The window has its focus back when the dialog closes: the preview is laid out square.
        editorController.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup.LayoutParams preview = ((ViewGroup) editor.findViewById(R.id.rl_fx_openglview)).getChildAt(0).getLayoutParams();
        assertEquals(preview.width, preview.height);

        // Background: a colour from the grid, then OK.
        editor.findViewById(R.id.ll_settings_background).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ListView colours = dialog.findViewById(R.id.lv_dialog_items);
        colours.performItemClick(colours.getAdapter().getView(2, null, colours), 2, 2);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals(6, saved(p -> p.background_color == 6).background_color);

        // and white from the options
        editor.findViewById(R.id.ll_settings_background).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_1).performClick();
        assertEquals(1, saved(p -> p.background_color == 1).background_color);
    }
    @Test
    public void voiceRecordedInTheVoiceEditorIsKeptInTheProjectAndATooShortTakeIsDropped() throws Exception {
        ActivityController<EditorActivity> editorController = editorWithPickedPhoto();
        EditorActivity editor = editorController.get();
        // The microphone and the card are the device: the card is in, the recorder's file reads as 1.5 s long.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowActivity.IntentForResult started = openTool(editor, 11);
        assertEquals(ConfigVoiceActivity.class.getName(), started.intent.getComponent().getClassName());
        editorController.pause().stop();
        ConfigVoiceActivity voice = voiceEditor(started.intent);

        // Under a second held: the take is dropped.
        VoiceTimelineView timeline = voice.findViewById(R.id.conf_timeline_view);
        holdRecord(voice, 300);
        assertNull(timeline.decodeFrame(200));

        holdRecord(voice, 1300);
        assertNotNull(timeline.decodeFrame(200));
        shadowOf(voice).clickMenuItem(R.id.action_next_tick);
        returnTo(editor, voice, started.intent);
        // Both clients have unbound: Android would end the service and make a fresh one on the next bind.
        service(VoiceClipService.class).setSoundClips(null);
        editorController.restart().start().resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        EditorStart.drawFrames(EditorStart.renderer(editor), 0.5f);
        // The voice service plays the new voice with the preview.
        assertNotNull(service(VoiceClipService.class).findClipAt(1000));

        SoundEntity recorded = saved(p -> p.getVoiceList() != null && p.getVoiceList().size() == 1).getVoiceList().get(0);
        assertTrue(recorded.path.startsWith(StoragePaths.getVoiceDir()));
        assertEquals(0, recorded.gVideoStartTime);
        assertEquals(1500, recorded.gVideoEndTime);
    }

    @Test
    public void theFiftiethVoiceStopsRecordingWhenTheFingerLifts() throws Exception {
        ActivityController<EditorActivity> editorController = editorWithPickedPhoto();
        EditorActivity editor = editorController.get();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // The photo shows for a minute; 49 voices recorded earlier lie from 10 s on.
        ((RadioButton) editor.findViewById(R.id.toolbox_setting)).setChecked(true);
        editor.findViewById(R.id.ll_settings_duration).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        drag(dialog.findViewById(R.id.seekbar_duration_bottom), 100);
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.dialog_edit)).setText("60");
        custom.findViewById(R.id.bt_dialog_ok).performClick();
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        ShadowActivity.IntentForResult started = openTool(editor, 11);
        MediaDatabase project = (MediaDatabase) started.intent.getSerializableExtra("serializableImgData");
        for (int i = 0; i < 49; i++) {
            project.addVoiceEntity(SoundEntity.createSoundEntity("", folder.newFile("take" + i + ".aac").getPath(),
                    0, 10000 + i * 1000, 11000 + i * 1000, 1000, true, 50));
        }
        started.intent.putExtra("serializableImgData", project);
        editorController.pause().stop();
        ConfigVoiceActivity voice = voiceEditor(started.intent);

        // The fiftieth take, from the start: lifting the finger ends it and keeps it.
        holdRecord(voice, 1300);
        SoundEntity recorded = ((VoiceTimelineView) voice.findViewById(R.id.conf_timeline_view)).decodeFrame(200);
        assertTrue(recorded.path.startsWith(StoragePaths.getVoiceDir()));
        assertEquals(1500, recorded.gVideoEndTime);
    }

    /** The voice editor opened from the editor with a photo, after one take of 1.3 s from the start. */
    private ConfigVoiceActivity voiceEditorAfterATake() throws Exception {
        ActivityController<EditorActivity> editorController = editorWithPickedPhoto();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowActivity.IntentForResult started = openTool(editorController.get(), 11);
        editorController.pause().stop();
        ConfigVoiceActivity voice = voiceEditor(started.intent);
        holdRecord(voice, 1300);
        return voice;
    }

    @Test
    public void aRecordedVoiceIsTrimmedByDraggingItsEndHandle() throws Exception {
        ConfigVoiceActivity voice = voiceEditorAfterATake();
        VoiceTimelineView timeline = voice.findViewById(R.id.conf_timeline_view);
        SoundEntity recorded = timeline.decodeFrame(200);
        // A tap on the timeline selects the clip under the playhead.
        timeline.setTimelineByMsec(1400);
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // The end handle sits at the clip's right edge; the finger pulls it a tenth of a second left.
        float end = timeline.getWidth() / 2 - timeline.getTimeline() + timeline.msecToTimeline(1500);
        float pull = timeline.msecToTimeline(100);
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, end, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, end - pull, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, end - pull, 10, 0));
        assertEquals(1400, recorded.gVideoEndTime, 20);
    }

    @Test
    public void theAddSoundButtonComesBackWhenThePlayheadLeavesTheVoice() throws Exception {
        ConfigVoiceActivity voice = voiceEditorAfterATake();
        VoiceTimelineView timeline = voice.findViewById(R.id.conf_timeline_view);
        // A tap past the voice's end: nothing is selected there, and both add buttons show again.
        timeline.setTimelineByMsec(1800);
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.conf_add_music).getVisibility());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.conf_add_audio).getVisibility());
    }

    @Test
    public void soundEffectAddedInTheVoiceEditorIsKeptInTheProject() throws Exception {
        EditorActivity editor = editorWithPickedPhoto().get();
        String bell = downloaded(4, 401, "Bell",
                StoragePaths.getAudioMaterialDir() + "/401material/audio.aac", 1200);
        ShadowActivity.IntentForResult started = openTool(editor, 11);
        ConfigVoiceActivity voice = voiceEditor(started.intent);

        voice.findViewById(R.id.conf_add_audio).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(voice).getNextStartedActivityForResult();
        assertEquals(AudioPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        AudioPickerActivity picker = Robolectric.buildActivity(AudioPickerActivity.class, pick.intent).setup().get();
        ListView sounds = picker.findViewById(R.id.lv_material_category);
        sounds.getAdapter().getView(0, null, sounds).findViewById(R.id.bt_add).performClick();
        returnTo(voice, picker, pick.intent);
        assertNotNull(((VoiceTimelineView) voice.findViewById(R.id.conf_timeline_view)).decodeFrame(200));

        shadowOf(voice).clickMenuItem(R.id.action_next_tick);
        returnTo(editor, voice, started.intent);
        SoundEntity sound = saved(p -> p.getVoiceList() != null && p.getVoiceList().size() == 1).getVoiceList().get(0);
        assertEquals(bell, sound.path);
        assertEquals(1200, sound.gVideoEndTime - sound.gVideoStartTime);
    }
    @Test
    public void theSoundOfAnEffectPlacedOnTheTimelineIsOneOfTheProjectsFxSounds() throws Exception {
        // An effect material with its sound, as the effects editor loads and places it at 0.5 s.
        File material = folder.newFolder("fx9");
        FileOutputStream json = new FileOutputStream(new File(material, "sound.json"));
        json.write("{\"duration\":1500,\"sounds\":[{\"file\":\"boom.aac\",\"start\":200,\"mode\":0,\"volume\":80,\"end_time\":900}]}".getBytes("UTF-8"));
        json.close();
        String boom = new File(material, "boom.aac").getPath();
        new FileOutputStream(boom).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(boom), new ShadowMediaPlayer.MediaInfo(900, 0));
        FxEntity effect = new FxEntity();
        effect.u3dFxPath = material.getPath() + File.separator;
        FxManager.loadFxSoundConfig(RuntimeEnvironment.getApplication(), effect);
        MediaDatabase project = new MediaDatabase(folder.getRoot().getPath(), "tmp");
        project.addClip(folder.newFile("a.png").getPath(), "image/video", true);
        FxTimelineView timeline = new FxTimelineView(RuntimeEnvironment.getApplication());
        timeline.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, 720, 120);
        timeline.onWindowFocusChanged(true);
        timeline.loadDatabase(project, project.getTotalDuration());
        timeline.setTimelineByMsec(500);
        assertTrue(timeline.addEntity(effect));

        // The fx sound service plays what the project lists: the sound from 0.7 s for 0.9 s, until the effect is taken off.
        FxSoundService service = Robolectric.buildService(FxSoundService.class).create().get();
        service.setClips(project.getFxSoundEntityList());
        assertEquals(boom, service.findClipAt(800).path);
        assertNull(service.findClipAt(1700));
        project.getFxU3DEntityList().remove(effect);
        service.setClips(project.getFxSoundEntityList());
        assertNull(service.findClipAt(800));
    }
}
