/*
 * Checks that the multi-clip select screen turns the trim bar's two marks into the bounds of a
 * clip stored in VideoEditorApplication.trimClipList, and that a 100 ms piece is refused with a
 * toast. trimScreen writes a small file, gives ShadowMediaPlayer a 10 s duration for it, and
 * starts the screen with the extras its entry screen would pass. It then creates the surface so
 * the player opens. drag calls the bar's private listener with a press and a release. Because
 * trimClipList is static, the tests read it or reset it directly.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.obsavel.videoeditor.activity.Tools;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.view.TrimToolSeekBar;

import org.dradelor.videoeditor.database.MediaClipTrim;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TrimMultiSelectClipActivityTest {

    /**
     * The player's duration in ms; the bar's fractions are taken of this value, so 0.2 means 2000.
     */
    private static final int DURATION = 10000;

    /**
     * The path from the last trimScreen call, used to ask Tools which key frame the start mark
     * snaps to.
     */
    private String playlistPath;

    /** The multi-clip trim as its entry screen starts it, on a 10 s video the player has prepared. */
    private TrimMultiSelectClipActivity trimScreen() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The file only has to exist; its 4096 zero bytes are never decoded, because only the
            // player shadow is given a duration.
            out.write(new byte[4096]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
                new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        playlistPath = video.getPath();
        ArrayList<String> playlist = new ArrayList<String>();
        playlist.add(video.getPath());
        // selected 0 indexes the one-item playlist, whose single entry equals path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimMultiSelectClipActivity.class)
                .putExtra("editor_type", "multi_trim").putExtra("selected", 0)
                .putExtra("playlist", playlist).putExtra("name", video.getName()).putExtra("path", video.getPath());
        TrimMultiSelectClipActivity screen = Robolectric.buildActivity(TrimMultiSelectClipActivity.class, intent).setup().get();
        // The device creates the shown surface, which opens the player on it.
        SurfaceView surface = (SurfaceView) screen.findViewById(R.id.player_surface_def);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The idle runs the player setup that creating the surface posted to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return screen;
    }

    /** Moves a handle of the trim bar the way a finger does: the bar tells the screen the new fractions. */
    private static void drag(TrimToolSeekBar bar, float min, float max, int handle) throws Exception {
        // getDeclaredField finds only fields declared on TrimToolSeekBar itself, and setAccessible
        // lifts the private access so get can read the field.
        Field field = TrimToolSeekBar.class.getDeclaredField("seekBarListener");
        field.setAccessible(true);
        TrimToolSeekBar.SeekBarListener listener = (TrimToolSeekBar.SeekBarListener) field.get(bar);
        long now = SystemClock.uptimeMillis();
        listener.onRangeChanged(bar, min, max, handle, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        listener.onRangeChanged(bar, min, max, handle, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void theMarksBecomeTheBoundsOfTheAddedClip() throws Exception {
        TrimMultiSelectClipActivity screen = trimScreen();
        TrimToolSeekBar bar = (TrimToolSeekBar) screen.findViewById(R.id.tool_video_seekbar);
        // The first drag moves the start to 2000 ms; the second keeps that and moves the end to
        // 7000 ms.
        drag(bar, 0.2f, 1.0f, 0);
        drag(bar, 0.2f, 0.7f, 1);

        // The next button stores the marked piece, and the preview menu item then starts the
        // preview screen.
        screen.findViewById(R.id.btn_next_editor_choose).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_preview);

        // The start mark snaps to the key frame the device reports nearest to 2 s; the end does not.
        int start = Tools.getVideoKeyFrameTime(playlistPath, 2000, Tools.VideoKeyFrameMode.mode_closer);
        MediaClipTrim clip = VideoEditorApplication.trimClipList.get(0);
        assertEquals(start, clip.startTime);
        assertEquals(7000, clip.endTime);
        // The stored duration is end minus start, so it depends on where the start snapped.
        assertEquals(7000 - start, clip.duration);
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrimMultiClipPreviewActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void aPieceOfATenthOfASecondOrLessIsRefused() throws Exception {
        TrimMultiSelectClipActivity screen = trimScreen();
        // Cleared to null so a clip left by another test is not taken for one added here; the null
        // assert below then shows nothing was added.
        VideoEditorApplication.trimClipList = null;
        TrimToolSeekBar bar = (TrimToolSeekBar) screen.findViewById(R.id.tool_video_seekbar);
        // From the start of the video to 0.1 s: the start mark stays put, the end is not snapped.
        drag(bar, 0.0f, 0.01f, 1);

        // 0.01 of 10 s makes a 100 ms piece, so the button shows the duration toast instead of
        // storing a clip.
        screen.findViewById(R.id.btn_next_editor_choose).performClick();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_trim_clip_duration_toast),
                ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                        .findViewById(R.id.tv_toast_content)).getText().toString());
        // Even asking for a preview leaves the list null when no clip was accepted.
        shadowOf(screen).clickMenuItem(R.id.action_preview);
        assertNull(VideoEditorApplication.trimClipList);
    }
}
