/*
 * Robolectric tests of the draft life cycle, run against the app's own draft handler and manager.
 * A shared helper builds a project from real files in a temporary folder: two pictures, music and
 * one lyric line. Each test saves that project and reads it back by a different route. The first
 * lists, opens, resaves and deletes the draft. The second restores it after its source files are
 * removed. The third uses the older handler calls that name the draft file.
 */
package org.dradelor.videoeditor.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;

import org.dradelor.videoeditor.database.DraftBoxEntity;
import org.dradelor.videoeditor.database.DraftBoxHandler;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DraftBoxManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates a file in the temporary folder and returns its absolute path, which the project
     * stores and later assertions match by suffix; pictures get a real 32x24 PNG, so code that
     * decodes them meets a valid image, while other files get just three bytes.
     */
    private String file(String name, boolean picture) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        if (picture) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            out.write(new byte[]{1, 2, 3});
        }
        out.close();
        return file.getAbsolutePath();
    }

    /** A project as the editor builds it from picked photos, with music and a lyric line. */
    private MediaDatabase project() throws Exception {
        MediaDatabase project = new MediaDatabase(folder.getRoot().getPath(), "tmp");
        project.addClip(file("one.png", true), "image/video", true);
        project.addClip(file("two.png", true), "image/video", true);
        // Only the second clip gets an explicit length; the first keeps whatever length adding it
        // gave.
        project.getClip(1).duration = 3500;
        // Called after the duration change, so the total read here already counts the 3500 ms
        // clip.
        project.addClipAudio("song", file("song.mp3", false), 0, 60000, 60000, true, 0, project.getTotalDuration(), false, false);
        // The 2.5 given here is expected back as an end time of 2500 once the draft is opened.
        project.addText(0, "la la la", 30f, 0xffffffff, 100f, 80f, 0, 0.5f, 2.5f, null, 0f, 0f, 720, 405);
        return project;
    }

    @Test
    public void editorDraftIsListedOpenedUpdatedAndDeleted() throws Exception {
        VideoEditorApplication app = (VideoEditorApplication) RuntimeEnvironment.getApplication();
        // the editor starts a new project and saves it (EditorActivity.saveProject)
        app.getDraftBoxHandler().resetDraft();
        MediaDatabase project = project();
        assertTrue(app.getDraftBoxHandler().saveDraft(project));

        // the draft box lists it and opens it as DraftBoxFragment does
        DraftBoxManager manager = app.getDraftBoxManager();
        List<DraftBoxEntity> drafts = manager.listDrafts(0, 10);
        assertEquals(1, drafts.size());
        DraftBoxEntity listed = drafts.get(0);
        // 5500 is the 3500 ms set on the second clip plus 2000 ms for the first picture.
        assertEquals(5500, listed.drafDuration);
        assertTrue(listed.showPicPath.endsWith("one.png"));
        // The project is checked after both loading and sanitizing, so a sanitize step that
        // dropped clips, music or text would fail the assertions below.
        DraftBoxEntity opened = manager.sanitizeDraft(manager.loadDraft(listed.filePath));
        MediaDatabase db = opened.getProjectDatabase();
        assertEquals(2, db.getClipArray().size());
        assertEquals(3500, db.getClip(1).duration);
        assertEquals("song", db.getSoundList().get(0).name);
        TextEntity text = db.getTextList().get(0);
        assertEquals("la la la", text.title);
        // 2500 is the 2.5 passed to addText, so the end time comes back in milliseconds.
        assertEquals(2500, text.gVideoEndTime);

        // reopened in the editor and saved again: the same draft is updated, not a second one
        app.getDraftBoxHandler().resetDraft();
        // Setting the listed entry after the reset is what links the next save to that draft.
        app.getDraftBoxHandler().setDraftBoxEntity(listed);
        db.getClip(0).duration = 1000;
        assertTrue(app.getDraftBoxHandler().saveDraft(db));
        drafts = manager.listDrafts(0, 10);
        assertEquals(1, drafts.size());
        // 4500 is the first clip's new 1000 ms plus the unchanged 3500 ms, so the stored duration
        // was rewritten on this save.
        assertEquals(4500, drafts.get(0).drafDuration);

        manager.deleteDrafts(drafts);
        assertEquals(0, manager.countDrafts());
        // Deleting must remove the draft's file on disk as well as its listed entry.
        assertFalse(new File(listed.filePath).exists());
    }

    @Test
    public void restoringDropsWhatWasDeletedFromTheDevice() throws Exception {
        // Built directly rather than taken from the application; getCurrentDraft below is expected
        // to give the draft this update writes.
        DraftBoxManager manager = new DraftBoxManager(RuntimeEnvironment.getApplication());
        MediaDatabase project = project();
        String gone = project.getClip(0).path;
        String song = project.getSoundList().get(0).path;
        assertTrue(manager.updateDraft(project, false));
        // The first picture and the song are removed only after saving, so the stored draft still
        // points at them when it is restored.
        new File(gone).delete();
        new File(song).delete();

        DraftBoxEntity restored = manager.loadDraftAndClean(manager.getCurrentDraft().filePath);
        assertEquals(1, restored.getMediaDatabase().getClipArray().size());
        // With the first picture gone, the cover path moves to the remaining picture.
        assertTrue(restored.showPicPath.endsWith("two.png"));
        assertEquals(0, restored.getMediaDatabase().getSoundList().size());

        // Index 1 of the saved project is two.png; once it is deleted no clip is left, and
        // restoring gives null instead of an empty draft.
        new File(project.getClip(1).path).delete();
        assertNull(manager.loadDraftAndClean(manager.getCurrentDraft().filePath));
    }

    @Test
    public void olderDraftFileIsReadBackWithItsProject() throws Exception {
        DraftBoxHandler handler = new DraftBoxHandler();
        handler.setDraftBoxData(project(), null, null, true);
        assertTrue(handler.saveDraftBoxData("Mine", true, false));

        // A fresh handler is used so the draft is read from the file on disk, not from the saving
        // handler's memory.
        DraftBoxEntity restored = new DraftBoxHandler().getDraftBoxData("Mine", false);
        assertNotNull(restored);
        MediaDatabase db = restored.getPreviewProjectDatabase();
        assertEquals(2, db.getClipArray().size());
        // Each clip's position index survives the round trip: the second clip reads back as 1.
        assertEquals(1, db.getClip(1).index);
        assertEquals("la la la", db.getTextList().get(0).title);
        // The draft file is named after the draft name plus the handler's extension.
        assertTrue(restored.getPath().endsWith("Mine" + DraftBoxHandler.getDraftBoxExt()));
    }
}
