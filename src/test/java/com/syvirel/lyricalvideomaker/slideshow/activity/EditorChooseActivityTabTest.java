/*
 * Checks the photo picker that starts a new video or adds clips for the editor: what it starts or
 * returns when next is tapped, and what it refuses. A pick reaches it by calling onActivityResult
 * directly with REQUEST_SYSTEM_PICKER, standing for the system picker's answer. The picker is
 * built either from the intent the home screen's new-video button starts or from an intent shaped
 * like the editor's. The album test fills MainActivity's static album list before building the
 * picker, because the picker reads its albums from there.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.tool.Album;
import com.syvirel.lyricalvideomaker.tool.ImageDetailInfo;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Each test builds its own picker; only the album test changes shared static state, and it sets it
 * back at its end.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorChooseActivityTabTest {

    /**
     * Per-test folder for the photos and the text file, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a real 4 by 4 PNG so the file decodes as an image; the refusal test uses an empty
     * text file instead.
     */
    private File photo(String name) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Calls onActivityResult straight away, so the pick is handled before the next line runs, with
     * no looper idle needed.
     */
    private void pickThroughSystemPicker(EditorChooseActivityTab picker, File file) {
        Intent picked = new Intent().setData(Uri.fromFile(file));
        picker.onActivityResult(EditorChooseActivityTab.REQUEST_SYSTEM_PICKER, Activity.RESULT_OK, picked);
    }

    /** The picker as the home screen's "new video" button starts it. */
    private EditorChooseActivityTab pickerFromHome() {
        // setup takes home through create, start and resume before its button is tapped.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_new_video).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.class.getName(), started.getComponent().getClassName());
        // The picker is built from the very intent home started.
        return Robolectric.buildActivity(EditorChooseActivityTab.class, started).setup().get();
    }

    @Test
    public void aPhotoPickedForANewVideoOpensTheEditorWithItsProject() throws Exception {
        EditorChooseActivityTab picker = pickerFromHome();
        File file = photo("beach.png");
        pickThroughSystemPicker(picker, file);

        picker.findViewById(R.id.btn_choose_next).performClick();

        Intent editor = shadowOf(picker).getNextStartedActivity();
        // Next starts the class named by EDITOR_ACTIVITY, with the project as a serialized extra
        // under "serializableImgData".
        assertEquals(EditorChooseActivityTab.EDITOR_ACTIVITY, editor.getComponent().getClassName());
        MediaDatabase project = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
        assertEquals(1, project.getClipArray().size());
        assertEquals(file.getAbsolutePath(), project.getClipArray().get(0).path);
        assertEquals("image/video", project.load_type);
        // The picked file's absolute path is the only clip, load type image/video, and the picker
        // finishes itself after starting the editor.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aPhotoTappedInAnAlbumGoesToTheEditor() throws Exception {
        Album album = new Album();
        album.bucketName = "Camera";
        album.images = new ArrayList<ImageDetailInfo>();
        for (String name : new String[]{"a.png", "b.png"}) {
            ImageDetailInfo image = new ImageDetailInfo();
            image.path = photo(name).getAbsolutePath();
            image.title = "2026-12-14";
            album.images.add(image);
        }
        album.coverPath = album.images.get(0).path;
        album.size = album.images.size();
        // The albums as the album list keeps them once it has queried them.
        MainActivity.loadType = "image/video";
        MainActivity.itemsPrimary = new ArrayList<Album>();
        MainActivity.itemsPrimary.add(album);
        EditorChooseActivityTab picker = pickerFromHome();

        // The album list reports the album tapped.
        ListView albums = (ListView) picker.findViewById(R.id.editor_list);
        // A null view is enough: the list's click listener only uses the position.
        albums.performItemClick(null, 0, 0);
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) picker.findViewById(R.id.gv_choose_album_detail);
        assertEquals(android.view.View.VISIBLE, grid.getVisibility());
        // The idle lets the grid fill before it is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The grid shows the date's header row (4 cells), then the album's photos.
        grid.performItemClick(null, 5, 5);
        picker.findViewById(R.id.btn_choose_next).performClick();

        MediaDatabase project = (MediaDatabase) shadowOf(picker).getNextStartedActivity()
                .getSerializableExtra("serializableImgData");
        assertEquals(1, project.getClipArray().size());
        assertEquals(album.images.get(1).path, project.getClipArray().get(0).path);
        MainActivity.itemsPrimary = null;
        MainActivity.loadType = "";
    }

    @Test
    public void clipsAddedForTheEditorGoBackToItsProject() throws Exception {
        MediaDatabase editing = new MediaDatabase();
        editing.addClip(photo("first.png").getAbsolutePath(), "image/video", true);
        // Extras as the editor sends them; with these the picker sets the static isFromChooseTab.
        Intent fromEditor = new Intent(RuntimeEnvironment.getApplication(), EditorChooseActivityTab.class)
                .putExtra("type", "output").putExtra("load_type", "image/video")
                .putExtra("bottom_show", "true").putExtra("editortype", "editor_video")
                .putExtra("serializableImgData", editing);
        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class, fromEditor).setup().get();
        assertTrue(EditorChooseActivityTab.isFromChooseTab);
        pickThroughSystemPicker(picker, photo("second.png"));

        picker.findViewById(R.id.btn_choose_next).performClick();

        // Coming from the editor, next starts nothing: it returns RESULT_OK with
        // isEditorToChooseToEditor set and the project grown from 1 to 2 clips.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent back = shadowOf(picker).getResultIntent();
        assertTrue(back.getBooleanExtra("isEditorToChooseToEditor", false));
        assertEquals(2, ((MediaDatabase) back.getSerializableExtra("serializableImgData")).getClipArray().size());
    }

    @Test
    public void nextWithNothingChosenShowsTheTipAndStaysInThePicker() {
        EditorChooseActivityTab picker = pickerFromHome();
        // A cancelled pick with null data adds nothing to the choice.
        picker.onActivityResult(EditorChooseActivityTab.REQUEST_SYSTEM_PICKER, Activity.RESULT_CANCELED, null);

        picker.findViewById(R.id.btn_choose_next).performClick();

        // Nothing is started, and the choose_nothing_tip toast is shown instead.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.choose_nothing_tip),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileTheProjectCannotTakeGetsTheEditorsTipAndIsNotChosen() throws Exception {
        EditorChooseActivityTab picker = pickerFromHome();
        // An empty text file, which is not an image.
        pickThroughSystemPicker(picker, folder.newFile("notes.txt"));

        // chosenPaths stays empty and the unregnizeformat toast is shown.
        assertEquals(0, picker.chosenPaths.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unregnizeformat),
                ShadowToast.getTextOfLatestToast());
    }
}
