/*
 * Follows a video from another app's view or share intent through Android's chooser into the app's
 * trim screens. From there it runs through the marks the user drags, the export dialog, the share
 * screen and the export itself, ending at a file listed in My Studio. videoOnDevice registers a 10
 * s, 640x360 video with Robolectric's retriever, player and storage shadows. pickFromChooser,
 * trimScreen and createSurface then bring up the chosen screen and its player, while drag calls
 * the trim bar's listener directly. nextScreen pumps the main looper while the export thread
 * works, and assertMadeAndListed checks the output file and the VideoManager list.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsavel.videoeditor.activity.Tools;
import com.syvirel.lyricalvideomaker.AppStart;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.view.TrimToolSeekBar;

import org.dradelor.videoeditor.video.VideoItem;
import org.dradelor.videoeditor.video.VideoManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The trim screens as another app reaches them: a video viewed or shared, the user's pick, the marks, the export. */
@RunWith(RobolectricTestRunner.class)
public class TrimActivityTest {

    /**
     * Set by videoOnDevice and read by trimScreen and the asserts, so videoOnDevice must run
     * before either.
     */
    private File video;

    /** A 10 s, 640x360 video in the device's storage, as the platform's retriever and player read it. */
    private Uri videoOnDevice() throws Exception {
        // Storage is reported as mounted. Both the external directory and the files directory get
        // 100000 blocks, 50000 of them free and available, so any free-space check sees room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
        video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "party.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The 256 KiB of zeros only give the file a real size; the duration and dimensions
            // come from the metadata registered below.
            out.write(new byte[256 * 1024]);
        }
        // The shadows key their metadata by this DataSource, so the values apply only when the app
        // opens this same path.
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // MediaInfo(10000, 0) gives the player a 10 s duration and a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(10000, 0));
        return Uri.fromFile(video);
    }

    /**
     * Another app's intent resolved as Android does: several of the app's screens take a video, so
     * Android shows its chooser; the user picks {@code pick}, which opens the next screen.
     */
    private static Intent pickFromChooser(Intent sent, Class<? extends Activity> pick) throws Exception {
        // The activities are resolved against the app's manifest filters. More than one match is
        // what makes Android show a chooser rather than open a screen directly.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(sent, 0);
        assertTrue("a chooser, not one screen: " + found.size(), found.size() > 1);
        for (ResolveInfo info : found) {
            // Matches on the full class name, which is how activityInfo.name reports it.
            if (info.activityInfo.name.equals(pick.getName())) {
                // new Intent(sent) keeps the action, type, data and extras, and only adds the
                // explicit component.
                Activity entry = AppStart.start(new Intent(sent).setClassName(info.activityInfo.packageName, info.activityInfo.name));
                // The entry screen is a pass-through: it must finish, and the intent it started is
                // what gets returned.
                assertTrue(entry.isFinishing());
                return shadowOf(entry).getNextStartedActivity();
            }
        }
        // Lists every resolved entry, so a manifest that no longer offers this screen is easy to
        // spot.
        throw new AssertionError(pick.getName() + " is not among " + found);
    }

    /** TrimActivity opened with what the entry screen passed; the device creates its surface, which opens the player. */
    private TrimActivity trimScreen(Intent toTrim, String editorType) {
        // These checks fix the extras the entry screen must pass: the editor_type, the path, and a
        // playlist whose selected index points at that same path. The default of -1 makes get
        // throw if selected is missing.
        assertEquals(TrimActivity.class.getName(), toTrim.getComponent().getClassName());
        assertEquals(editorType, toTrim.getStringExtra("editor_type"));
        assertEquals(video.getPath(), toTrim.getStringExtra("path"));
        assertEquals(video.getPath(), toTrim.getStringArrayListExtra("playlist").get(toTrim.getIntExtra("selected", -1)));
        return createSurface(Robolectric.buildActivity(TrimActivity.class, toTrim).setup().get());
    }

    /**
     * A SurfaceView's holder never creates a surface under Robolectric, so each registered
     * callback is told by hand. The 500 ms idle then runs whatever player setup that posted to the
     * main looper.
     */
    private static <T extends Activity> T createSurface(T screen) {
        SurfaceView surface = (SurfaceView) screen.findViewById(R.id.player_surface_def);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return screen;
    }

    /** Moves a handle of the trim bar the way a finger does: the bar tells the screen the new fractions. */
    private static void drag(TrimToolSeekBar bar, float min, float max, int handle) {
        // The listener is a private field, read by reflection. The tests use handle 0 for the
        // start mark and handle 1 for the end mark.
        TrimToolSeekBar.SeekBarListener listener = ReflectionHelpers.getField(bar, "seekBarListener");
        long now = SystemClock.uptimeMillis();
        // A press and then a release are both delivered with the same fractions, so whatever the
        // screen does on either one runs.
        listener.onRangeChanged(bar, min, max, handle, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        listener.onRangeChanged(bar, min, max, handle, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The share screen the trim screen starts, run until its export hands the video to My Studio. */
    private static Intent exportToStudio(Intent toShare) throws InterruptedException {
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        return nextScreen(Robolectric.buildActivity(ShareActivity.class, toShare).setup().get());
    }

    /** Lets the export thread and the screen's messages run until the screen starts another one, or the wait's limit is reached. */
    private static Intent nextScreen(Activity screen) throws InterruptedException {
        Intent next = null;
        // The deadline comes from EditorStart.LIMIT. Once it passes, the loop returns null and the
        // caller's asserts fail on it.
        long end = System.currentTimeMillis() + EditorStart.LIMIT.toMillis();
        while (next == null && System.currentTimeMillis() < end) {
            // The real sleep gives the export's background thread wall-clock time, since idling
            // only advances Robolectric's clock. The 200 ms idle then runs the messages that
            // thread posted to the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Checks that the studio intent carries the path, that the file exists, and that VideoManager
     * lists exactly one video at that path. The one-item check assumes each test starts with no
     * videos listed.
     */
    private static void assertMadeAndListed(Intent studio, String path) {
        assertEquals(MyStudioActivity.class.getName(), studio.getComponent().getClassName());
        assertEquals(path, studio.getStringExtra("path"));
        assertTrue(new File(path).isFile());
        List<VideoItem> made = new VideoManager(RuntimeEnvironment.getApplication()).listVideos(0, 10);
        assertEquals(1, made.size());
        assertEquals(path, made.get(0).filePath);
    }

    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    @Test
    public void aViewedVideoTrimmedBetweenTwoMarksIsSavedAndListedInMyStudio() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(videoOnDevice(), "video/mp4");
        TrimActivity screen = trimScreen(pickFromChooser(view, TrimFastViewActivity.class), "trim");
        TrimToolSeekBar bar = (TrimToolSeekBar) screen.findViewById(R.id.tool_video_seekbar);
        // Fractions are of the 10 s duration: 0.2 gives 2000 ms for the start and 0.7 gives 7000
        // ms for the end, which matches the endTime asserted below.
        drag(bar, 0.2f, 1.0f, 0);
        drag(bar, 0.2f, 0.7f, 1);

        shadowOf(screen).clickMenuItem(R.id.action_video_export);
        // The trim way: keep the selected part.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_0).performClick();

        // Choosing the trim option starts the share screen, and its trim_bundle carries the job.
        Intent toShare = shadowOf(screen).getNextStartedActivity();
        Bundle trim = toShare.getBundleExtra("trim_bundle");
        // The start mark snaps to the key frame nearest to 2 s; the end does not.
        assertEquals(Tools.getVideoKeyFrameTime(video.getPath(), 2000, Tools.VideoKeyFrameMode.mode_closer), trim.getInt("startTime"));
        assertEquals(7000, trim.getInt("endTime"));
        // The rb_0 choice shows up in the bundle as editType 0.
        assertEquals(0, trim.getInt("editType"));
        assertMadeAndListed(exportToStudio(toShare), trim.getString("outputPath"));
        // The share screen closes the trim screen once its export starts.
        assertTrue(screen.isFinishing());

        // The same video trimmed again is saved beside the first video, not over it.
        TrimActivity again = trimScreen(pickFromChooser(view, TrimFastViewActivity.class), "trim");
        // Start at 0 and end at 0.5 of 10 s, which cuts 0 to 5000 ms.
        drag((TrimToolSeekBar) again.findViewById(R.id.tool_video_seekbar), 0.0f, 0.5f, 1);
        shadowOf(again).clickMenuItem(R.id.action_video_export);
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_0).performClick();
        Intent toShareAgain = shadowOf(again).getNextStartedActivity();
        String second = toShareAgain.getBundleExtra("trim_bundle").getString("outputPath");
        // The second output path must differ from the first, so this export cannot replace the
        // earlier file.
        assertNotEquals(trim.getString("outputPath"), second);
        exportToStudio(toShareAgain);
        assertTrue(new File(trim.getString("outputPath")).isFile() && new File(second).isFile());
    }

    @Test
    public void anUntouchedOrTooShortTrimIsNotExported() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(videoOnDevice(), "video/mp4");
        TrimActivity screen = trimScreen(pickFromChooser(view, TrimFastViewActivity.class), "trim");

        // With no mark moved, export is refused with the export_info toast and no dialog is used.
        shadowOf(screen).clickMenuItem(R.id.action_video_export);
        assertEquals(screen.getString(R.string.export_info), latestToast());

        // From the start to 0.1 s.
        drag((TrimToolSeekBar) screen.findViewById(R.id.tool_video_seekbar), 0.0f, 0.01f, 1);
        // An end at 0.01 of 10 s is 100 ms, a piece the screen rejects with the invalid_param
        // toast.
        shadowOf(screen).clickMenuItem(R.id.action_video_export);
        assertEquals(screen.getString(R.string.invalid_param), latestToast());
        // Neither refusal started the share screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aSharedVideoIsCompressedToTheChosenSize() throws Exception {
        Uri uri = videoOnDevice();
        // The view entry hands the video on as a compress job too.
        trimScreen(pickFromChooser(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4"),
                TrimCompressViewActivity.class), "compress");
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri);
        // The share intent carries the same Uri in EXTRA_STREAM and must land on the compress_send
        // path.
        TrimActivity screen = trimScreen(pickFromChooser(send, TrimCompressSendActivity.class), "compress_send");

        shadowOf(screen).clickMenuItem(R.id.action_video_export);
        // A 360p video offers 240p and 320p; the user takes 240p.
        RadioGroup sizes = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.compress_radio_group);
        // Exactly two size choices are offered for this 360-pixel-high video.
        assertEquals(2, sizes.getChildCount());
        sizes.getChildAt(0).performClick();

        Intent toShare = shadowOf(screen).getNextStartedActivity();
        Bundle trim = toShare.getBundleExtra("trim_bundle");
        // Keeping 640:360 at a height of 240 would give about 426.7; the width the screen passes
        // on is 424.
        assertEquals(424, trim.getInt("compressWidth"));
        assertEquals(240, trim.getInt("compressHeight"));
        // The compress job is marked in the bundle by editTypeNew 1, not by editType.
        assertEquals(1, trim.getInt("editTypeNew"));
        assertMadeAndListed(exportToStudio(toShare), trim.getString("outputPath"));
    }

    @Test
    public void aViewedVideoIsReversedInTheFullScreenExport() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(videoOnDevice(), "video/mp4");
        TrimActivity screen = trimScreen(pickFromChooser(view, TrimReverseViewActivity.class), "video_reverse");
        // An end at 0.5 of 10 s gives the 5000 ms endTime checked below.
        drag((TrimToolSeekBar) screen.findViewById(R.id.tool_video_seekbar), 0.0f, 0.5f, 1);

        shadowOf(screen).clickMenuItem(R.id.action_video_export);
        Intent toShare = shadowOf(screen).getNextStartedActivity();
        Bundle trim = toShare.getBundleExtra("trim_bundle");
        assertEquals(6, trim.getInt("editType"));
        assertEquals(5000, trim.getInt("endTime"));
        Activity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        // For this job the share screen does not export itself; it starts the full-screen export
        // screen instead.
        Intent toExport = shadowOf(share).getNextStartedActivity();
        assertEquals(FullScreenExportToolsActivity.class.getName(), toExport.getComponent().getClassName());
        FullScreenExportToolsActivity export = Robolectric.buildActivity(FullScreenExportToolsActivity.class, toExport).setup().get();
        // Robolectric's setup does not give the window focus, so it is given by hand; the test
        // expects the export to begin from this callback.
        export.onWindowFocusChanged(true);
        assertMadeAndListed(nextScreen(export), trim.getString("outputPath"));
    }

    @Test
    public void aViewedVideosClipsPickedInTheMultiTrimAreExported() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(videoOnDevice(), "video/mp4");
        Intent toMulti = pickFromChooser(view, TrimMultiViewActivity.class);
        // The multi-trim entry goes straight to the clip select screen, not to TrimActivity.
        assertEquals(TrimMultiSelectClipActivity.class.getName(), toMulti.getComponent().getClassName());
        assertEquals("multi_trim", toMulti.getStringExtra("editor_type"));
        assertEquals(video.getPath(), toMulti.getStringExtra("path"));
        TrimMultiSelectClipActivity select = Robolectric.buildActivity(TrimMultiSelectClipActivity.class, toMulti).setup().get();
        createSurface(select);
        // An end at 0.4 of 10 s gives the 4000 ms endTime checked on the first stored clip.
        drag((TrimToolSeekBar) select.findViewById(R.id.tool_video_seekbar), 0.0f, 0.4f, 1);
        // The next button stores the marked clip, and the preview menu item then starts the
        // preview screen.
        select.findViewById(R.id.btn_next_editor_choose).performClick();
        shadowOf(select).clickMenuItem(R.id.action_preview);

        Intent toPreview = shadowOf(select).getNextStartedActivity();
        TrimMultiClipPreviewActivity preview = Robolectric.buildActivity(TrimMultiClipPreviewActivity.class, toPreview).setup().get();
        createSurface(preview);
        // The preview's export menu item starts the share screen with the multi-clip job.
        shadowOf(preview).clickMenuItem(R.id.action_trim_multi_export);
        Intent toShare = shadowOf(preview).getNextStartedActivity();
        Bundle trim = toShare.getBundleExtra("trim_bundle");
        // A multi-clip export (type 5) takes its pieces from the list the select screen kept.
        assertEquals(5, trim.getInt("editType"));
        // trimClipList is static state on VideoEditorApplication: the select screen writes the
        // clips and the export reads them.
        assertEquals(4000, VideoEditorApplication.trimClipList.get(0).endTime);
        assertMadeAndListed(exportToStudio(toShare), trim.getString("outputPath"));
    }
}
