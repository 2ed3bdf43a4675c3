/*
 * Tests the My Studio screen against a folder on external storage: listing what it finds there,
 * playing and deleting a video, and paging past the first ten videos after deletions. studioList
 * fills the folder, registers metadata and a frame for each video with the shadow metadata
 * retriever, points the app at the folder through VideoEditorApplication's thirdPartBundle, starts
 * the activity and waits for the first page loaded on a worker thread. The video field keeps the
 * one file studioList made. Rows are reached only after the test measures and lays out the list
 * itself.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvirel.lyricalvideomaker.AppStart;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.material.MyVideosFragment;

import org.dradelor.videoeditor.video.VideoItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyStudioActivityTest {

    /**
     * Writes eight fixed bytes; the shadow retriever answers from the metadata registered for the
     * path, not from these contents.
     */
    private File file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        return file;
    }

    /**
     * Set by studioList and read by the tests to match the listed item and to check that deletion
     * removed the file.
     */
    private File video;

    /** My Studio opened on an output folder with one made video (and a file that is none). */
    private ListView studioList() throws Exception {
        // The output folder is on the device's storage, which the app's file provider serves to a player.
        File output = new File(Environment.getExternalStorageDirectory(), "output");
        // mkdirs() does nothing harmful when the folder already exists, as it does when the paging
        // test has filled it first.
        output.mkdirs();
        video = file(output, "trip.mp4");
        // The first test's count of one shows that this non-video file is left out of the list.
        file(output, "notes.txt");
        // The device decodes a frame of the video (what tells the studio it can be played); the
        // platform thumbnail reads the size and duration first and takes the middle frame.
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame time is in microseconds: half of the 2000 ms duration is 1000 ms, which is
        // 1,000,000 µs, the middle frame the thumbnail asks for.
        ShadowMediaMetadataRetriever.addFrame(source, 1000000L,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Bundle params = new Bundle();
        params.putString("com.obsavel.videoeditor.param.output_dir_path", output.getAbsolutePath());
        // The bundle has to be set before the activity is built, because the output folder is read
        // when the studio starts.
        VideoEditorApplication.getInstance().thirdPartBundle = params;

        MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class).setup().get();
        Fragment videos = studio.getSupportFragmentManager().getFragments().get(0);
        assertTrue(videos instanceof MyVideosFragment);
        ListView list = (ListView) videos.getView().findViewById(R.id.draftbox_listview);
        // The first page is read on a worker thread and shown through the main looper.
        AppStart.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        return list;
    }

    @Test
    public void theStudioListsTheVideosFoundInTheOutputFolder() throws Exception {
        ListView list = studioList();
        ListAdapter rows = list.getAdapter();
        assertEquals(1, rows.getCount());
        VideoItem item = (VideoItem) rows.getItem(0);
        assertEquals(video.getAbsolutePath(), item.filePath);
        // The app's video manager must hold one record, matching the single listed row.
        assertEquals(1, VideoEditorApplication.getInstance().getVideoManager().countVideos());
    }

    @Test
    public void aMadeVideoIsPlayedAndDeletedFromTheStudio() throws Exception {
        ListView list = studioList();
        // Measuring and laying out the list at 720 by 1280 creates the row views that
        // getChildAt(0) returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // The list's context is the studio activity, which is where the started intents are
        // recorded.
        MyStudioActivity studio = (MyStudioActivity) list.getContext();

        list.getChildAt(0).findViewById(R.id.iv_state_icon).performClick();
        Intent play = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The played URI's authority must be the package name followed by ".fileprovider".
        assertEquals(studio.getPackageName() + ".fileprovider", play.getData().getAuthority());
        // A tap on the video's thumbnail plays it as well.
        list.getChildAt(0).findViewById(R.id.iv_thumb).performClick();
        // Each call to getNextStartedActivity consumes one queued intent, so this reads the tap on
        // the thumbnail, not the earlier one.
        assertEquals(Intent.ACTION_VIEW, shadowOf(studio).getNextStartedActivity().getAction());

        list.getChildAt(0).findViewById(R.id.rl_more_menu).performClick();
        // The list's adapter is wrapped in a HeaderViewListAdapter; the popup is read from the
        // inner adapter's field popupMenu, a name this test depends on.
        PopupMenu menu = ReflectionHelpers.getField(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "popupMenu");
        // The item with id 1, confirmed in the dialog below, is the one that deletes the video, as
        // the assertions that follow show.
        menu.getMenu().performIdentifierAction(1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();

        assertFalse(video.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, VideoEditorApplication.getInstance().getVideoManager().countVideos());
    }

    @Test
    public void videosPastTheFirstPageStillShowAfterTwoShownOnesAreDeleted() throws Exception {
        // Twelve videos: a page of ten is shown first.
        File output = new File(Environment.getExternalStorageDirectory(), "output");
        output.mkdirs();
        // Eleven clips here plus trip.mp4 from studioList make twelve videos, two more than the
        // first page of ten.
        for (int i = 0; i < 11; i++) {
            DataSource source = DataSource.toDataSource(file(output, "clip" + i + ".mp4").getAbsolutePath());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            ShadowMediaMetadataRetriever.addFrame(source, 1000000L, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        final ListView list = studioList();
        assertEquals(10, list.getAdapter().getCount());
        for (int deleted = 0; deleted < 2; deleted++) {
            // Each round lays the list out only 200 px tall, so only a few rows exist, and then
            // deletes the first of them.
            shadowOf(Looper.getMainLooper()).idle();
            // requestLayout marks the list as changed after the previous deletion, so the layout
            // pass that follows rebuilds its rows.
            list.requestLayout();
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 200);
            list.getChildAt(0).findViewById(R.id.rl_more_menu).performClick();
            PopupMenu menu = ReflectionHelpers.getField(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "popupMenu");
            menu.getMenu().performIdentifierAction(1, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        }
        // 10 - 2 = 8 rows remain, and a last visible position below 7 shows the list's end has not
        // been reached yet.
        assertEquals(8, list.getAdapter().getCount());
        assertTrue(list.getLastVisiblePosition() < 7);

        // Scrolled to the end of the eight left, the list shows the two it had not loaded.
        final long end = System.currentTimeMillis() + 10000;
        AppStart.waitUntil(() -> {
            if (list.getAdapter().getCount() == 10 || System.currentTimeMillis() > end) {
                return true;
            }
            list.requestLayout();
            // A 12800 px tall layout makes every remaining row visible, reaching the list's end;
            // the two unloaded videos should then raise the count from 8 to 10.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(12800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 12800);
            return false;
        });
        assertEquals(10, list.getAdapter().getCount());
    }
}
