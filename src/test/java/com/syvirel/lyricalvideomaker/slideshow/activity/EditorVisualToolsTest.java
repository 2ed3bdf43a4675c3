/*
 * Robolectric tests that drive the editor's visual tools the way a user does: text and fonts,
 * stickers from the gallery, the store, a drawing or a drag, filters, transitions and sound
 * effects. Most tests follow the same path. They build the editor from picked photos, tap a tool
 * on the edit tab, and build that tool as its own activity from the intent the editor sent. Then
 * they press the tool's tick and feed its result to the editor's onActivityResult. Because the
 * tool is built apart from the editor, its result is handed over by hand, and the editor only
 * updates its preview after it gets window focus back and the main looper is idled. Checks read
 * the editor's project and its player's media database through reflection on private fields.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.FontListAdapter;
import com.syvirel.lyricalvideomaker.adapter.RecyclerViewHorizontalAdapter;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.FxSoundRegistry;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.model.EffectEntity;
import com.syvirel.lyricalvideomaker.model.FxEntity;
import com.syvirel.lyricalvideomaker.model.FxMediaDatabase;
import com.syvirel.lyricalvideomaker.model.TimelineItem;
import com.syvirel.lyricalvideomaker.tool.EditableSticker;
import com.syvirel.lyricalvideomaker.tool.FreePuzzleView;
import com.syvirel.lyricalvideomaker.ucrop.UCropActivity;
import com.syvirel.lyricalvideomaker.util.FontIdUtil;
import com.xinmei365.fontsdk.bean.Font;

import hl.productor.fxlib.FxFrame;
import hl.productor.player.DisplayConfig;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Each test builds its own editor and tool activities. The temporary folder is the only state the
 * tests share, and the rule gives each test a fresh one.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorVisualToolsTest {

    /**
     * The rule makes an empty folder before each test and deletes it afterwards. The picked
     * photos, the font copy and the GIF and PNG sticker files all live in it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The editor as the app opens it: home, new video, the photos picked (one pick of several), next. */
    private ActivityController<EditorActivity> editorWithPickedPhotos(String... names) throws Exception {
        // One file is made for each name, in the given order, so a later clip index matches the
        // name's position; for example, "b.png" becomes clip 1.
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = EditorStart.photo(folder.getRoot(), names[i]);
        }
        // All files are handed over in a single call, as one pick of several photos rather than
        // one pick per photo.
        return EditorStart.fromPicker(files);
    }

    /** The edit tab's tool at the given position, tapped as the user does; answers the intent the editor sends. */
    private Intent openTool(EditorActivity editor, int position) {
        ((RadioButton) editor.findViewById(R.id.toolbox_edit)).setChecked(true);
        // The tapped view is made fresh from the adapter, and the id passed equals the position.
        AdapterView<?> tools = editor.findViewById(R.id.ln_editor_advance);
        tools.performItemClick(tools.getAdapter().getView(position, null, tools), position, position);
        // Robolectric removes each started intent from its queue as it is read, so every call
        // consumes one. If the tap started nothing, the call returns null and reading its intent
        // throws.
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    /** The sticker tool, opened from the edit tab as the user does. */
    private ConfigStickerActivity openStickerTool(EditorActivity editor) {
        // Position 6 of the edit tools opens the sticker tool, which the next assertion checks.
        Intent intent = openTool(editor, 6);
        assertEquals(ConfigStickerActivity.class.getName(), intent.getComponent().getClassName());
        // The tool is built from the editor's own intent, so it receives the project and preview
        // size the editor put in the extras; setup drives it through create, start and resume
        // before focus is given.
        ConfigStickerActivity stickers = Robolectric.buildActivity(ConfigStickerActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        // Runs the tasks the tool posted to the main looper while starting, before the tool is
        // handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return stickers;
    }

    /** The sticker tool's add button, which opens its sticker list; gives the list's view. */
    private static View openStickerList(ConfigStickerActivity stickers) {
        stickers.findViewById(R.id.ib_add_sticker_conf_sticker).performClick();
        // This is the popup most recently shown anywhere in the application, so it must be read
        // right after the click that opened it.
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(list.isShowing());
        return list.getContentView();
    }

    /** The sticker tool's tick, its result handed to the editor, and the editor back in front. */
    private static List<FxStickerEntity> finishStickerTool(ActivityController<EditorActivity> controller,
                                                           ConfigStickerActivity stickers) {
        // The tick finishes the tool with its result code and result intent, which the shadow
        // keeps for reading afterwards.
        shadowOf(stickers).clickMenuItem(R.id.action_next_tick);
        assertTrue(stickers.isFinishing());
        // Request code 2 is the code the editor used when it started the text tool in the first
        // test; the sticker and effect tools are answered with it too.
        controller.get().onActivityResult(2, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        // The preview checks depend on this focus step and the idle after it: without them the
        // preview still plays the project as it was before the tool.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is read only after the focus step, so callers see the stickers both as the
        // project keeps them and as the preview was given them.
        return project(controller.get()).getStickerList();
    }

    /** The project the editor keeps. */
    private static MediaDatabase project(EditorActivity editor) {
        // The private field is looked up by name at run time, so renaming it breaks every test
        // that reads the project, and the compiler does not catch it.
        return ReflectionHelpers.getField(editor, "mediaDatabase");
    }

    /** What the editor's preview plays. */
    private static FxMediaDatabase preview(EditorActivity editor) {
        // The main editor's player is held in "player"; the old editor's player is held in
        // "videoPlayer", as the last test reads it.
        return ReflectionHelpers.<DisplayConfig>getField(editor, "player").getMediaDatabase();
    }

    @Test
    public void theEditTabShowsTheToolsAndATappedToolOpensWithTheProjectAndThePreviewSize() throws Exception {
        EditorActivity editor = editorWithPickedPhotos("a.png").get();
        View themes = editor.findViewById(R.id.ln_editor_theme);
        AdapterView<?> tools = editor.findViewById(R.id.ln_editor_advance);
        ((RadioButton) editor.findViewById(R.id.toolbox_edit)).setChecked(true);
        // Checking the edit radio button swaps the panels: the theme strip hides and the tool list
        // shows.
        assertEquals(View.GONE, themes.getVisibility());
        assertEquals(View.VISIBLE, tools.getVisibility());
        // Position 5 is the text tool.
        View textTool = tools.getAdapter().getView(5, null, tools);
        tools.performItemClick(textTool, 5, 5);

        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ConfigTextActivity.class.getName(), started.intent.getComponent().getClassName());
        // The editor starts tools for a result with request code 2, the same code the other tests
        // pass back to onActivityResult.
        assertEquals(2, started.requestCode);
        // The project travels as a serializable extra. With one picked photo it has exactly one
        // clip.
        MediaDatabase handed = (MediaDatabase) started.intent.getSerializableExtra("serializableImgData");
        assertEquals(1, handed.getClipArray().size());
        assertEquals(0, started.intent.getIntExtra("editorClipIndex", -1));
        // The preview's size, fitted to the display (320 px wide here).
        assertEquals(320, started.intent.getIntExtra("glWidthEditor", 0));
        // Only the height's sign is checked, since the assertion above fixes only the width.
        assertTrue(started.intent.getIntExtra("glHeightEditor", 0) > 0);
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
        // The add button opens a text input dialog, which becomes the latest dialog.
        text.findViewById(R.id.ib_add_text_conf_text).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // Left empty, the text is refused with the code's hint and the dialog stays open.
        input.findViewById(R.id.bt_dialog_ok).performClick();
        // The toast carries a custom view, so its text is read from that view's tv_toast_content
        // rather than from the toast itself.
        assertEquals(text.getString(R.string.editor_text_info2), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_toast_content)).getText().toString());
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.dialog_edit)).setText("la la love");
        input.findViewById(R.id.bt_dialog_ok).performClick();
        // The first text is placed before it is edited; the idle lets the posted work from the OK
        // tap run.
        shadowOf(Looper.getMainLooper()).idle();

        // A tap on the text on the preview opens it for editing (FreePuzzleView's onTap).
        text.showEditTextDialog();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit must be a new dialog, not the input dialog still showing.
        assertTrue("edit dialog", edit != input && edit.isShowing());
        ((EditText) edit.findViewById(R.id.dialog_edit)).setText("la la land");
        edit.findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(text).clickMenuItem(R.id.action_next_tick);
        assertTrue(text.isFinishing());
        editor.onActivityResult(2, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        // There is one entry, with the edited title, so editing replaces the text instead of
        // adding a second one.
        assertEquals(1, project(editor).getTextList().size());
        assertEquals("la la land", project(editor).getTextList().get(0).title);
        // Back in front, the editor hands the project to its preview.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The preview's text entity holds the same string in content, while the project's entity
        // holds it in title.
        assertEquals("la la land", preview(editor).getTextList().get(0).content);
    }

    @Test
    public void aDownloadedFontPickedInTheTextSettingsIsKeptOnTheTextAndDrawnWithIt() throws Exception {
        // A font the font store downloaded earlier, in the font folder.
        File fonts = folder.newFolder("fonts");
        // The property points at the temporary font folder. The finally block clears it so later
        // tests in the same JVM do not inherit it.
        System.setProperty("fontsdk.local", fonts.getPath());
        try {
            File font = new File(fonts, "CutiveMono.ttf");
            // The font is copied from the test resources. A missing resource gives a null stream,
            // and the copy then throws.
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/CutiveMono.ttf")) {
                Files.copy(in, font.toPath());
            }
            ActivityController<EditorActivity> controller = editorWithPickedPhotos("a.png", "b.png");
            EditorActivity editor = controller.get();
            ConfigTextActivity text = Robolectric.buildActivity(ConfigTextActivity.class, openTool(editor, 5)).setup()
                    .windowFocusChanged(true).get();
            shadowOf(Looper.getMainLooper()).idle();
            text.findViewById(R.id.ib_add_text_conf_text).performClick();
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.dialog_edit)).setText("la la land");
            input.findViewById(R.id.bt_dialog_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The text settings' font tab lists the downloaded font beside the button to the font store.
            text.findViewById(R.id.bt_text_set).performClick();
            View settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            settings.findViewById(R.id.toolbox_default_font).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_config_text_default_font).getVisibility());
            GridView myFonts = settings.findViewById(R.id.gv_config_text_my_font);
            // There are two entries. Entry 0 is the button to the font store, used below, and
            // entry 1 is the downloaded font, labelled with its file name without the extension.
            assertEquals(2, myFonts.getAdapter().getCount());
            assertEquals("CutiveMono", ((TextView) myFonts.getAdapter().getView(1, null, myFonts)
                    .findViewById(R.id.itemType)).getText().toString());
            myFonts.getAdapter().getView(0, null, myFonts).findViewById(R.id.btn_add_more_font).performClick();
            ShadowActivity.IntentForResult store = shadowOf(text).getNextStartedActivityForResult();
            // The font store is opened with categoryIndex 7; the sticker store test expects 4.
            assertEquals(7, store.intent.getIntExtra("categoryIndex", 0));
            // The font store answers a tap on a downloaded font with the font's id.
            String fontId = FontIdUtil.getFontId(font.getPath());
            // The store's answer is delivered with result code 12 and the id as a String extra.
            // The sticker store test sends the same key as an int.
            shadowOf(text).receiveResult(store.intent, 12, new Intent().putExtra("apply_new_material_id", fontId));
            shadowOf(Looper.getMainLooper()).idle();

            shadowOf(text).clickMenuItem(R.id.action_next_tick);
            editor.onActivityResult(2, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
            controller.windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fontId, project(editor).getTextList().get(0).font_type);
            assertEquals(fontId, preview(editor).getTextList().get(0).textFontType);
            // The text is drawn with the typeface of the font's file.
            assertEquals(Typeface.createFromFile(font), VideoEditorApplication.getTypeface(fontId));
        } finally {
            // This runs even when an assertion fails, so the property never leaks into other
            // tests.
            System.clearProperty("fontsdk.local");
        }
    }

    @Test
    public void theMyFontsGridEmptiesWhenItsNameListDoes() {
        // The adapter is built from the application context with the arguments 100 and null, as
        // they stand.
        FontListAdapter fonts = new FontListAdapter(RuntimeEnvironment.getApplication(), 100, null);
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        grid.setAdapter(fonts);
        // One name and no Font objects give one grid item, so the count follows the name list.
        fonts.setFonts(Arrays.asList("more_font"), new ArrayList<Font>());
        assertEquals(1, grid.getCount());
        // A null name list counts as empty and leaves the grid with no items.
        fonts.setFonts(null, new ArrayList<Font>());
        assertEquals(0, grid.getCount());
    }

    @Test
    public void anEffectStripEmptiedByItsNewItemsTellsItsView() {
        // The strip starts with one item, so an emptying can be observed.
        RecyclerViewHorizontalAdapter strip = new RecyclerViewHorizontalAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<TimelineItem>(Arrays.asList(new TimelineItem())), false, 7);
        // The counter is a one-element array because the anonymous observer can only capture an
        // effectively final local, and it still needs to change the count.
        final int[] told = {0};
        strip.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0]++;
            }
        });
        // An empty list replaces the items instead of being appended: the count drops from 1 to 0,
        // and observers are told exactly once.
        strip.addItems(new ArrayList<TimelineItem>());
        assertEquals(0, strip.getItemCount());
        assertEquals(1, told[0]);
    }

    @Test
    public void aPictureStickerAndAGifAddedInTheStickerEditorAreKeptInTheProject() throws Exception {
        ActivityController<EditorActivity> controller = editorWithPickedPhotos("a.png", "b.png");
        EditorActivity editor = controller.get();
        ConfigStickerActivity stickers = openStickerTool(editor);

        // A picture from the gallery goes through the cropper (into the app's folder on the mounted storage) before
        // it becomes a sticker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openStickerList(stickers).findViewById(R.id.btn_sticker_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(stickers).getNextStartedActivityForResult();
        // The gallery is started through a chooser; the real request, ACTION_GET_CONTENT, sits in
        // the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
        File picture = folder.newFile("heart.png");
        FileOutputStream out = new FileOutputStream(picture);
        // The picture is a 32 by 32 PNG, which passes through the cropper.
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(stickers).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // A gallery picture is not added directly; the next started activity is the cropper.
        ShadowActivity.IntentForResult crop = shadowOf(stickers).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ViewGroup cropScreen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // The Done control is found by its position in the crop screen's root, not by id, so
        // reordering that layout breaks this step.
        cropScreen.getChildAt(1).performClick(); // Done
        // The cropper's result goes back to the sticker tool under the crop request, the same way
        // the gallery's did.
        shadowOf(stickers).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // A GIF is taken as it is, up to 512 px wide.
        File wide = folder.newFile("banner.gif");
        // At 600 px wide the GIF is over the limit; it is refused with the toast and adds no
        // sticker, as the final count of two confirms.
        ImageIO.write(new BufferedImage(600, 20, BufferedImage.TYPE_INT_RGB), "gif", wide);
        openStickerList(stickers).findViewById(R.id.btn_sticker_gallery).performClick();
        gallery = shadowOf(stickers).getNextStartedActivityForResult();
        shadowOf(stickers).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wide)));
        assertEquals(stickers.getString(R.string.import_gif_width_limit), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_toast_content)).getText().toString());
        File gif = folder.newFile("wink.gif");
        // A 24 by 24 GIF is within the limit and is taken as it is.
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "gif", gif);
        openStickerList(stickers).findViewById(R.id.btn_sticker_gallery).performClick();
        gallery = shadowOf(stickers).getNextStartedActivityForResult();
        shadowOf(stickers).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        shadowOf(Looper.getMainLooper()).idle();

        List<FxStickerEntity> kept = finishStickerTool(controller, stickers);
        // The kept stickers are the cropped PNG and the small GIF, in the order they were added.
        assertEquals(2, kept.size());
        // The cropped picture is kept under a new .png path that must exist as a file.
        assertTrue(kept.get(0).path.endsWith(".png") && new File(kept.get(0).path).isFile());
        // The GIF keeps its own path, with no copy made.
        assertEquals(gif.getPath(), kept.get(1).path);
        assertEquals(2, preview(editor).getStickerList().size());
    }

    @Test
    public void aStickerMaterialDownloadedFromTheStickerListIsListedAndPlaced() throws Exception {
        ActivityController<EditorActivity> controller = editorWithPickedPhotos("a.png", "b.png");
        ConfigStickerActivity stickers = openStickerTool(controller.get());
        openStickerList(stickers).findViewById(R.id.btn_sticker_store).performClick();
        ShadowActivity.IntentForResult store = shadowOf(stickers).getNextStartedActivityForResult();
        assertEquals(MaterialCategoryActivity.class.getName(), store.intent.getComponent().getClassName());
        // The sticker store is opened with categoryIndex 4.
        assertEquals(4, store.intent.getIntExtra("categoryIndex", 0));

        // In the store the user downloads a sticker material (its record and its unpacked pictures, as a finished
        // download leaves them) and taps it to use it.
        DownloadTask download = new DownloadTask();
        // The material id is stored as a String here but answered below as the int 301.
        download.materialID = "301";
        download.materialName = "Hearts";
        download.materialType = 1;
        download.sFilePath = StoragePaths.getMaterialSavePath();
        // State 3 is the value this test uses for a finished download.
        download.state = 3;
        // The record is saved straight into the download manager's database, as the store would
        // leave it.
        VideoEditorApplication.getInstance().getDownloadManager().database.saveDownload(download);
        // The unpacked pictures sit in a folder named from the material id followed by "material",
        // under the material save path.
        File pack = new File(download.sFilePath, "301material");
        pack.mkdirs();
        // Two pictures in the folder give two stickers in the list.
        EditorStart.photo(pack, "heart.png");
        EditorStart.photo(pack, "star.png");
        shadowOf(stickers).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("apply_new_material_id", 301));
        // A plain idle runs only tasks that are due now. idleFor also moves the clock on 500 ms,
        // so tasks posted with a delay up to that long run before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The list opens again with the material's stickers; a tap places one.
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(list.isShowing());
        GridView grid = list.getContentView().findViewById(R.id.gv_sticker_list);
        assertEquals(2, grid.getAdapter().getCount());
        // Item 1 is the picture the final assertion names, star.png.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        List<FxStickerEntity> kept = finishStickerTool(controller, stickers);
        assertEquals(1, kept.size());
        // Both sides go through File.getPath so separator differences do not fail the comparison.
        assertEquals(new File(pack, "star.png").getPath(), new File(kept.get(0).path).getPath());
        // The sticker's resName comes from the material name in the download record.
        assertEquals("Hearts", kept.get(0).resName);
        assertEquals(1, preview(controller.get()).getStickerList().size());
    }

    @Test
    public void aStickerDraggedByItsHandleIsScaledInTheProjectAndThePreview() throws Exception {
        ActivityController<EditorActivity> controller = editorWithPickedPhotos("a.png", "b.png");
        ConfigStickerActivity stickers = openStickerTool(controller.get());
        File gif = folder.newFile("wink.gif");
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "gif", gif);
        openStickerList(stickers).findViewById(R.id.btn_sticker_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(stickers).getNextStartedActivityForResult();
        shadowOf(stickers).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        shadowOf(Looper.getMainLooper()).idle();
        // The width is read before the drag, as the gallery added it.
        float width = project(controller.get()).getStickerList().get(0).stickerWidth;

        // The handle at the sticker's corner, dragged twice as far from its centre.
        FreePuzzleView board = stickers.findViewById(R.id.freepuzzleview_sticker);
        EditableSticker sticker = board.getTokenList().getSelectedCell();
        RectF handle = sticker.getRotateRect();
        PointF centre = sticker.getCenter();
        // The point is the centre reflected through the handle, so it lies at twice the handle's
        // distance from the centre along the same line. For example, a centre at 100 and a handle
        // at 140 give 180: the distance goes from 40 to 80, so the sticker should scale by two.
        float x = 2 * handle.centerX() - centre.x;
        float y = 2 * handle.centerY() - centre.y;
        // All three events share the same down time t, with later event times, so they form one
        // gesture.
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY(), 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        List<FxStickerEntity> kept = finishStickerTool(controller, stickers);
        // A 1 px tolerance allows for rounding in the scaled width.
        assertEquals(2 * width, kept.get(0).stickerWidth, 1f);
        FxStickerEntity played = preview(controller.get()).getStickerList().get(0);
        assertEquals(2 * width, played.stickerWidth, 1f);
    }

    @Test
    public void aStickerDrawnFromTheStickerListIsPlaced() throws Exception {
        // The device's GL check found 4-byte RGBA reads fastest (Robolectric's bitmaps copy no other pixels).
        FxFrame.saveFormatPrefs(RuntimeEnvironment.getApplication(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 2);
        ActivityController<EditorActivity> controller = editorWithPickedPhotos("a.png", "b.png");
        ConfigStickerActivity stickers = openStickerTool(controller.get());
        openStickerList(stickers).findViewById(R.id.btn_sticker_draw).performClick();
        // The engine saves the frame it shows as the cover, then the drawing board opens.
        Intent board = EditorStart.drawUntilNextScreen(stickers,
                EditorStart.renderer(stickers, R.id.rl_fx_openglview_conf_sticker), EditorStart.LIMIT);
        assertEquals(DrawStickerActivity.class.getName(), board.getComponent().getClassName());
        // The cover file must exist and be non-empty by the time the board opens.
        assertTrue(new File(StoragePaths.getCoverPath()).length() > 0);

        // The board is driven on to visible before it is drawn on.
        DrawStickerActivity drawing = Robolectric.buildActivity(DrawStickerActivity.class, board).setup().visible().get();
        long t = SystemClock.uptimeMillis();
        // A single stroke runs from (5, 5) to (50, 50), a down followed by an up with no move
        // between them.
        drawing.paintView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        drawing.paintView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 50, 0));
        drawing.findViewById(R.id.draw_done).performClick();
        shadowOf(stickers).receiveResult(board, shadowOf(drawing).getResultCode(), shadowOf(drawing).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        List<FxStickerEntity> kept = finishStickerTool(controller, stickers);
        assertEquals(1, kept.size());
        // The sticker's path is exactly the path the board returned in draw_sticker_path.
        assertEquals(shadowOf(drawing).getResultIntent().getStringExtra("draw_sticker_path"), kept.get(0).path);
        assertTrue(new File(kept.get(0).path).length() > 0);
    }

    @Test
    public void aFilterPickedInTheFilterEditorIsKeptOnTheClips() throws Exception {
        ActivityController<EditorActivity> controller = editorWithPickedPhotos("a.png", "b.png");
        EditorActivity editor = controller.get();
        // Position 7 is the filter tool.
        Intent intent = openTool(editor, 7);
        assertEquals(ConfigFilterActivity.class.getName(), intent.getComponent().getClassName());
        ConfigFilterActivity filters = Robolectric.buildActivity(ConfigFilterActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();

        AdapterView<?> list = filters.findViewById(R.id.hlv_fx);
        // Position 2 of the filter list is tapped; getFxIdByPosition maps the same position to the
        // id expected below.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(filters).clickMenuItem(R.id.action_next_tick);
        // The tick asks whether the picked filter goes to every clip.
        ShadowDialog.getLatestDialog().findViewById(R.id.opera_current_values).performClick();
        assertTrue(filters.isFinishing());
        // The filter tool is answered with request code 10, not 2.
        editor.onActivityResult(10, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        int filterId = FxManager.getFxIdByPosition(2);
        // Choosing the option to apply to every clip means each clip, both of them here, carries
        // the filter.
        for (MediaClip clip : project(editor).getClipArray()) {
            assertEquals(filterId, clip.fxFilterEntity.filterId);
        }
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The preview's clip 1, the second picture, carries the id in fiterEffectID.
        assertEquals(filterId, preview(editor).getClipList().get(1).fiterEffectID);
    }

    @Test
    public void aFilterPickedForAClipTappedInTheStoryboardIsKeptOnThatClipOnly() throws Exception {
        EditorActivity editor = editorWithPickedPhotos("a.png", "b.png").get();
        Intent intent = openTool(editor, 7);
        ConfigFilterActivity filters = Robolectric.buildActivity(ConfigFilterActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();

        AdapterView<?> storyboard = filters.findViewById(R.id.clipgridview);
        // The storyboard shows the clips to tap.
        assertTrue(storyboard.isShown());
        // Tapping clip 1 first makes the filter picked next apply to that clip alone.
        storyboard.performItemClick(storyboard.getAdapter().getView(1, null, storyboard), 1, 1);
        AdapterView<?> list = filters.findViewById(R.id.hlv_fx);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // Back, and the changes kept.
        filters.onBackPressed();
        // Back asks whether to keep the changes; OK keeps them and finishes with a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        editor.onActivityResult(10, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());

        // The untouched first clip keeps -1 as its filter id.
        assertEquals(-1, project(editor).getClip(0).fxFilterEntity.filterId);
        assertEquals(FxManager.getFxIdByPosition(2), project(editor).getClip(1).fxFilterEntity.filterId);
    }

    @Test
    public void aTransitionPickedForAllClipsIsKeptAndPlayedBetweenThem() throws Exception {
        ActivityController<EditorActivity> controller = editorWithPickedPhotos("a.png", "b.png");
        EditorActivity editor = controller.get();
        // Position 8 is the transition tool.
        Intent intent = openTool(editor, 8);
        assertEquals(ConfigTransActivity.class.getName(), intent.getComponent().getClassName());
        ConfigTransActivity transitions = Robolectric.buildActivity(ConfigTransActivity.class, intent).setup().get();

        ListView list = transitions.findViewById(R.id.trans_list);
        // Here the tapped item is the list's own laid-out child 1, not a view made from the
        // adapter.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ((CheckBox) transitions.findViewById(R.id.trans_apply_all)).setChecked(true);
        transitions.findViewById(R.id.draw_done).performClick();

        editor.onActivityResult(10, shadowOf(transitions).getResultCode(), shadowOf(transitions).getResultIntent());
        int transId = project(editor).getClip(0).fxTransEntityNew.transId;
        // A positive id shows a transition was set, and the second clip must carry the same id.
        assertTrue(transId > 0);
        assertEquals(transId, project(editor).getClip(1).fxTransEntityNew.transId);
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The preview plays it from the first picture into the second.
        FxMediaDatabase preview = preview(editor);
        EffectEntity between = null;
        // If several effects match the id, the last match is kept.
        for (EffectEntity effect : preview.getEffectList()) {
            if (effect.effectID == transId) {
                between = effect;
            }
        }
        assertNotNull(between);
        // Identity comparison shows the effect links the exact clip objects the preview plays,
        // first to second.
        assertTrue(between.clipEntity0 == preview.getClipList().get(0) && between.clipEntity1 == preview.getClipList().get(1));
    }

    @Test
    public void anEffectAddedInTheEffectEditorIsKeptInTheProject() throws Exception {
        // The first built-in effect, its config in its folder as the store leaves it.
        int fxId = FxSoundRegistry.getFxTypeId(1);
        File fxFolder = new File(FxSoundRegistry.getFxValueString(fxId, 6));
        fxFolder.mkdirs();
        FileOutputStream config = new FileOutputStream(new File(fxFolder, "sound.json"));
        // The config gives a duration of 1500, which the kept effect must carry.
        config.write("{\"duration\":1500,\"width\":1,\"height\":1,\"sounds\":[{\"file\":\"boom.mp3\",\"start\":0,\"mode\":0,\"volume\":80}]}".getBytes("UTF-8"));
        config.close();

        // Effects are a tool of the editor a photo shared from another app opens (the old editor).
        File photo = folder.newFile("beach.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The share intent names the old editor explicitly and carries the photo as EXTRA_STREAM.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))
                .setClassName(RuntimeEnvironment.getApplication(), EditorOldActivity.class.getName());
        ActivityController<EditorOldActivity> controller = EditorStart.open(EditorOldActivity.class, share);
        EditorOldActivity editor = controller.get();
        ((RadioButton) editor.findViewById(R.id.toolbox_edit)).setChecked(true);
        AdapterView<?> tools = editor.findViewById(R.id.ln_editor_advance);
        // On the old editor, position 2 of the edit tools opens the effect tool.
        tools.performItemClick(tools.getAdapter().getView(2, null, tools), 2, 2);
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ConfigFxActivity.class.getName(), intent.getComponent().getClassName());
        ConfigFxActivity effects = Robolectric.buildActivity(ConfigFxActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();

        effects.findViewById(R.id.conf_add_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView materials = popup.getContentView().findViewById(R.id.rv_effect);
        // The RecyclerView is given an explicit size and layout, because
        // findViewHolderForAdapterPosition returns null for positions not laid out.
        materials.scrollToPosition(2);
        materials.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        materials.layout(0, 0, 320, 200);
        // Past the store entry and "none": the built-in effect.
        materials.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(effects).clickMenuItem(R.id.action_next_tick);
        assertTrue(effects.isFinishing());
        editor.onActivityResult(2, shadowOf(effects).getResultCode(), shadowOf(effects).getResultIntent());
        // Effects are kept in the project's U3D effect list, read here through reflection like the
        // other project fields.
        List<FxEntity> kept = ReflectionHelpers.<MediaDatabase>getField(editor, "mediaDatabase").getFxU3DEntityList();
        assertEquals(1, kept.size());
        assertEquals(fxId, kept.get(0).fxId);
        assertEquals(1500, kept.get(0).duration);
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Back in front, the old editor reloads its preview with the effect.
        FxMediaDatabase preview = ReflectionHelpers.<DisplayConfig>getField(editor, "videoPlayer").getMediaDatabase();
        // The preview's effect path is the config's folder with a trailing slash.
        assertEquals(fxFolder.getPath() + "/", preview.getFxEntityList().get(0).u3dFxPath);
    }
}
