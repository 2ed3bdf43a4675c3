/*
 * Drives the draft box of My Studio from start to end. A two-photo project is saved as a draft
 * through the application's draft box handler, the home screen's studio button opens
 * MyStudioActivity, and its drafts tab shows DraftBoxFragment with one row. One test taps the
 * row's thumbnail and follows the intent into EditorActivity. The other deletes the draft through
 * the row's popup menu and waits for the worker thread to remove its file and row. Each test must
 * call draftsShown first, since it sets the drafts field the delete test reads the menu from.
 */
package com.syvirel.lyricalvideomaker.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.AppStart;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorStart;
import com.syvirel.lyricalvideomaker.slideshow.activity.MainActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.MyStudioActivity;

import org.dradelor.videoeditor.database.DraftBoxEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DraftBoxFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a 32×24 PNG under the temporary folder and returns its absolute path, so the clips
     * point at real image files.
     */
    private String photo(String name) throws Exception {
        FileOutputStream out = new FileOutputStream(folder.newFile(name));
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return new File(folder.getRoot(), name).getAbsolutePath();
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // Polls with a 300 ms duration passed to AppStart.waitUntil; its result is not checked, so
        // a timeout falls through to the assertions that follow.
        AppStart.waitUntil(java.time.Duration.ofMillis(300), done);
    }

    /**
     * Set by draftsShown; the delete test reads its private moreMenu field by reflection.
     */
    private DraftBoxFragment drafts;

    /** Saves a draft as the editor does, opens My Studio from the home and shows its drafts tab. */
    private ListView draftsShown() throws Exception {
        MediaDatabase project = new MediaDatabase(folder.getRoot().getPath(), "tmp");
        project.addClip(photo("one.png"), "image/video", true);
        project.addClip(photo("two.png"), "image/video", true);
        VideoEditorApplication.getInstance().getDraftBoxHandler().resetDraft();
        assertTrue(VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(project));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_studio).performClick();
        Intent studioIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(MyStudioActivity.class.getName(), studioIntent.getComponent().getClassName());
        MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class, studioIntent).setup().get();
        studio.findViewById(R.id.btn_studio_tab_drafts).performClick();
        // The drafts fragment is taken by position 1 in the fragment manager's list, so adding or
        // reordering tabs would change this index.
        drafts = (DraftBoxFragment) studio.getSupportFragmentManager().getFragments().get(1);
        final ListView list = (ListView) drafts.getView().findViewById(R.id.draftbox_listview);
        // The adapter is filled asynchronously, so the test polls until it has at least one row
        // before asserting exactly one.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // Measuring and laying out at 720×1280 makes the ListView create its child rows, which
        // getChildAt(0) in both tests needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @Test
    public void aSavedDraftTappedInTheStudioOpensInTheEditor() throws Exception {
        ListView list = draftsShown();
        MyStudioActivity studio = (MyStudioActivity) list.getContext();

        // The thumbnail inside the row is tapped, not the row itself, to open the draft.
        list.getChildAt(0).findViewById(R.id.iv_thumb).performClick();

        Intent editor = shadowOf(studio).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        DraftBoxEntity draft = (DraftBoxEntity) editor.getSerializableExtra("draftboxentity");
        MediaDatabase db = draft.getPreviewProjectDatabase();
        assertEquals(2, db.getClipArray().size());
        assertTrue(db.getClip(0).path.endsWith("one.png"));
        assertTrue(db.isDraft);
        // isone_clip is read as the string "false" for this two-clip draft, and isClipDel is read
        // with a default of true, so false means the extra was set.
        assertEquals("false", editor.getStringExtra("isone_clip"));
        assertFalse(editor.getBooleanExtra("isClipDel", true));
        // The studio finishes itself once it has started the editor.
        assertTrue(studio.isFinishing());

        // The editor opens the draft: it keeps saving to it, and its preview runs the draft's two photos.
        EditorActivity opened = EditorStart.open(editor).get();
        assertEquals(draft.filePath,
                VideoEditorApplication.getInstance().getDraftBoxHandler().getDraftBoxEntity().filePath);
        // One frame drawn with a null GL object, then idling the main looper, lets the editor post
        // its duration to the bar; "00:04" is the length the preview shows for the two photos.
        EditorStart.renderer(opened).onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:04", ((TextView) opened.findViewById(R.id.tx_bar_2)).getText().toString());
    }

    @Test
    public void aDraftDeletedFromItsMenuLeavesTheListAndTheStoreAndTheEmptyTabSaysSo() throws Exception {
        ListView list = draftsShown();
        // Read before deleting, because the adapter row is gone afterwards.
        String file = ((DraftBoxEntity) list.getAdapter().getItem(0)).filePath;

        list.getChildAt(0).findViewById(R.id.rl_more_menu).performClick();
        PopupMenu menu = ReflectionHelpers.getField(drafts, "moreMenu");
        // Menu item id 2 triggers the delete. Nothing is removed until the confirmation dialog's
        // OK button is clicked below.
        menu.getMenu().performIdentifierAction(2, 0);
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.bt_dialog_ok).performClick();

        // The adapter count and the visibility change on the main thread right after OK, before
        // the worker has finished with the store.
        assertEquals(0, list.getAdapter().getCount());
        // The tab shows that it is empty, and the way to make a video.
        assertEquals(View.GONE, list.getVisibility());
        TextView createOne = (TextView) drafts.getView().findViewById(R.id.tv_create_one);
        assertTrue(createOne.isShown());
        assertEquals(drafts.getString(R.string.studio_empty_create_one), createOne.getText().toString());
        // The store is changed on a worker thread: its row first, then its file, then the next page is read.
        waitUntil(() -> !new File(file).exists()
                && VideoEditorApplication.getInstance().getDraftBoxManager().countDrafts() == 0);
        // Checked again after the wait, since the outcome of waitUntil is not asserted.
        assertEquals(0, VideoEditorApplication.getInstance().getDraftBoxManager().countDrafts());
    }
}
