package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.model.FxMediaDatabase;

import hl.productor.player.DisplayConfig;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorVisualToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<EditorActivity> editorWithPickedPhotos(String... names) throws Exception {
        ClipData clips = null;
        for (String name : names) {
            File file = folder.newFile(name);
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            if (clips == null) {
                clips = new ClipData("photos", new String[]{"image/png"}, item);
            } else {
                clips.addItem(item);
            }
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_new_video).performClick();
        EditorChooseActivityTab picker = Robolectric.buildActivity(EditorChooseActivityTab.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Intent picked = new Intent();
        picked.setClipData(clips);
        picker.onActivityResult(EditorChooseActivityTab.REQUEST_SYSTEM_PICKER, Activity.RESULT_OK, picked);
        picker.findViewById(R.id.btn_choose_next).performClick();
        return EditorStart.open(shadowOf(picker).getNextStartedActivity());
    }

    /** The edit tab's tool at the given position, tapped as the user does; answers the intent the editor sends. */
    private Intent openTool(EditorActivity editor, int position) {
        ((RadioButton) editor.findViewById(R.id.toolbox_edit)).setChecked(true);
        AdapterView<?> tools = editor.findViewById(R.id.ln_editor_advance);
        tools.performItemClick(tools.getAdapter().getView(position, null, tools), position, position);
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    private static MediaDatabase project(EditorActivity editor) {
        return ReflectionHelpers.getField(editor, "mediaDatabase");
    }

    private static FxMediaDatabase preview(EditorActivity editor) {
        return ReflectionHelpers.<DisplayConfig>getField(editor, "player").getMediaDatabase();
    }

    @Test
    public void lyricsTextAddedInTheTextEditorIsKeptInTheProject() throws Exception {
        ActivityController<EditorActivity> controller = editorWithPickedPhotos("a.png", "b.png");
        EditorActivity editor = controller.get();
        Intent intent = openTool(editor, 5);
        assertEquals(ConfigTextActivity.class.getName(), intent.getComponent().getClassName());
        ConfigTextActivity text = Robolectric.buildActivity(ConfigTextActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        text.findViewById(R.id.ib_add_text_conf_text).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // Left empty, the text is refused with the code's hint and the dialog stays open.
        input.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals(text.getString(R.string.editor_text_info2), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_toast_content)).getText().toString());
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.dialog_edit)).setText("la la love");
        input.findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A tap on the text on the preview opens it for editing (FreePuzzleView's onTap).
        text.showEditTextDialog();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue("edit dialog", edit != input && edit.isShowing());
        ((EditText) edit.findViewById(R.id.dialog_edit)).setText("la la land");
        edit.findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(text).clickMenuItem(R.id.action_next_tick);
        assertTrue(text.isFinishing());
        editor.onActivityResult(2, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        assertEquals(1, project(editor).getTextList().size());
        assertEquals("la la land", project(editor).getTextList().get(0).title);
        // Back in front, the editor hands the project to its preview.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("la la land", preview(editor).getTextList().get(0).content);
    }
}
