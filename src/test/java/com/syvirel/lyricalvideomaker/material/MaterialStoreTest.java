/*
 * Drives the materials screens from end to end under Robolectric, against a MaterialServer that
 * serves list JSON and zipped files written into a temporary folder. setUp stores a two-theme list
 * and the zip for theme 101, makes storage mounted with free space and wifi the active network,
 * then starts the server and points ConfigServer at it. Each test adds, rewrites or deletes its
 * own lists and zips before opening a screen. category opens a store row by way of the home screen
 * and the store list, and records the screen it opens for grid and firstCell. download taps a
 * control and runs the FileDownloaderService that the tap started. await polls a condition until
 * work on background threads has landed.
 */
package com.syvirel.lyricalvideomaker.material;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.AppStart;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database.FileDownLogDao;
import com.syvirel.lyricalvideomaker.database.MaterialTextStyleDao;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.materialdownload.FileDownloaderService;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorChooseActivityTab;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorStart;
import com.syvirel.lyricalvideomaker.slideshow.activity.MainActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.MaterialActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.MaterialCategoryActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.MaterialCategorySettingActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.ThemeVideoPriviewDialogActivity;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperHeaderGridview;

import materialserver.MaterialServer;

import org.dradelor.videoeditor.database.ConfigServer;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The materials store against the material server stand-in, entered from home → Materials → a category's row:
 * themes (listed, downloaded and applied in the editor from the add icon or the preview, a missing file reported),
 * text styles (a page of them that failed once asked for again, a pull that reloads them), stickers and GIFs downloaded, and a download
 * deleted on the category's manage screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MaterialServer server;
    private MaterialCategoryActivity activity;

    @Before
    public void setUp() throws Exception {
        // Both themes share sortIndex 5; the first cell of the grid is expected to be Sunrise and
        // the second Rain.
        list("themeClient/getThemes", "{\"name\":\"\",\"nextStartId\":0,\"musics\":["
                + "{\"id\":101,\"fileName\":\"Sunrise\",\"description\":\"warm\",\"sortIndex\":5},"
                + "{\"id\":102,\"fileName\":\"Rain\",\"description\":\"grey\",\"sortIndex\":5}]}");
        // Arguments after the name alternate entry name and text. musicConfig is a JSON string
        // nested inside the config, naming song.aac, which the editor test later finds unpacked.
        zip("themeClient/101", "config.json", "{\"effectList\":[{\"type\":1,\"duration\":2000,\"start_time\":0,"
                + "\"end_time\":2000,\"path\":\"scene/\"}],\"musicConfig\":\"{\\\"path\\\":\\\"song.aac\\\",\\\"en\\\":\\\"Sunrise song\\\"}\"}",
                "song.aac", "la la");
        // a device with room on its mounted storage, on wifi
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered for both the external and the data directory: 100000 blocks, of which 50000
        // are free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set directly because newInstance takes no name, so code that reads
        // getTypeName sees WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) VideoEditorApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

        // The server reads the folder while it runs: tests add, delete and rewrite lists after
        // this point, and its replies follow those changes.
        server = new MaterialServer(folder.getRoot()).start();
        ConfigServer.setServer(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes lists/<name>.json, the place the server's list requests are read from.
     */
    private void list(String name, String json) throws Exception {
        File file = new File(folder.getRoot(), "lists/" + name + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** A material's zip on the server, of the given entry names and texts. */
    private void zip(String name, String... entries) throws Exception {
        File file = new File(folder.getRoot(), "files/" + name + ".zip");
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries must come in name and text pairs; an odd count throws at entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }

    /**
     * waitUntil returns false when its time runs out, which fails the test with "timed out"
     * instead of hanging.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", AppStart.waitUntil(condition));
    }

    /** Home, Materials, then the store's row at that position: the category screen it opens. */
    private MaterialCategoryActivity category(int row) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_materials).performClick();
        MaterialActivity store = Robolectric.buildActivity(MaterialActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        ListView rows = store.findViewById(R.id.lv_material_category);
        // The row's own view is passed along with its position and an id equal to that position,
        // as a real tap would do.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        activity = Robolectric.buildActivity(MaterialCategoryActivity.class, shadowOf(store).getNextStartedActivity())
                .setup().get();
        return activity;
    }

    private GridView grid(int id) {
        // The id names the SuperHeaderGridview wrapper; getList returns the GridView inside it,
        // whose adapter holds the cells.
        return ((SuperHeaderGridview) activity.findViewById(id)).getList();
    }

    /** The grid's first cell, once the main thread has shown that many. */
    private View firstCell(int gridId, int count) throws Exception {
        // The adapter stays null until the first page arrives on the main thread; waiting for the
        // exact count also means the page expected has been applied, not just any page.
        await(() -> grid(gridId).getAdapter() != null && grid(gridId).getAdapter().getCount() == count);
        return grid(gridId).getAdapter().getView(0, null, grid(gridId));
    }

    /** Taps the view on a screen and runs the download service the tap starts, as Android does. */
    private static void download(android.app.Activity screen, View view) throws Exception {
        // getNextStartedService removes each entry it returns, so this drains the services that
        // earlier screens started and leaves the tap's as the next one.
        while (shadowOf(screen).getNextStartedService() != null) {
            // services the screens before started
        }
        view.performClick();
        // peek leaves the entry in place, so the following get still returns the same intent.
        await(() -> shadowOf(screen).peekNextStartedService() != null);
        Intent started = shadowOf(screen).getNextStartedService();
        // Robolectric does not run a started service on its own, so the service is created and
        // sent the tap's intent with flags 0 and start id 1.
        Robolectric.buildService(FileDownloaderService.class, started).create().startCommand(0, 1);
    }

    private static void awaitDownloaded(String id) throws Exception {
        // Integer.valueOf(3).equals avoids unboxing a null while the id has no state in the map
        // yet.
        await(() -> Integer.valueOf(3).equals(VideoEditorApplication.getInstance().getMaterialStateMap().get(id)));
    }

    private static FileDownLogDao downloads() {
        // The download manager's database field holds the download records, which the tests query
        // directly.
        return VideoEditorApplication.getInstance().getDownloadManager().database;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void themeListFromTheServerIsShown() throws Exception {
        category(0);
        // A count of 2 waits until both themes are listed before reading the first cell.
        assertEquals("Sunrise", text(firstCell(R.id.lv_theme_list_material, 2), R.id.tv_name_material_item));
        View second = grid(R.id.lv_theme_list_material).getAdapter().getView(1, null, grid(R.id.lv_theme_list_material));
        assertEquals("Rain", text(second, R.id.tv_name_material_item));
    }

    @Test
    public void aThemeDownloadedInTheStoreOpensTheEditorWithItAndItsSong() throws Exception {
        // Theme 101 unpacks into its own 101material folder. The player is told this path lasts
        // 3000 ms with no preparation delay, so the editor can open the song.
        String song = StoragePaths.getU3dThemeRootPath() + "101material/song.aac";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(3000, 0));
        category(0);
        download(activity, firstCell(R.id.lv_theme_list_material, 2).findViewById(R.id.btn_download_material_item));
        awaitDownloaded("101");

        // its add icon: the picker for a new video with the theme, then the picked photo and next
        firstCell(R.id.lv_theme_list_material, 2).findViewById(R.id.iv_download_state_material_item).performClick();
        // The add icon started the picker. Its intent and a photo written under the temporary
        // folder go to EditorStart.fromPicker, which returns the editor's controller.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ActivityController<EditorActivity> editor = EditorStart.fromPicker(picker, EditorStart.photo(folder.getRoot(), "beach.png"));
        // The project is a private field, so it is read by reflection.
        MediaDatabase project = ReflectionHelpers.getField(editor.get(), "mediaDatabase");
        assertEquals(101, project.getFxThemeU3DEntity().fxThemeId);
        // Both the path and the name come from the theme's musicConfig: the song is at its
        // unpacked path, and the name is its "en" text.
        assertEquals(song, project.getSoundList().get(0).path);
        assertEquals("Sunrise song", project.getSoundList().get(0).name);
        // the music service the editor binds for it
        await(() -> ReflectionHelpers.getField(editor.get(), "audioService") != null);
    }

    @Test
    public void aThemeDownloadedAndAppliedInItsPreviewOpensThePickerWithIt() throws Exception {
        category(0);
        firstCell(R.id.lv_theme_list_material, 2).findViewById(R.id.btn_preview_material_item).performClick();
        // The preview is started for a result, so its result can be handed back to the category
        // screen below.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        ThemeVideoPriviewDialogActivity preview = Robolectric.buildActivity(ThemeVideoPriviewDialogActivity.class,
                opened.intent).setup().get();
        Button button = preview.findViewById(R.id.btn_emoji_download_materail_detail);
        download(preview, button);
        // The button's text changing to the apply string shows that the download finished.
        await(() -> preview.getString(R.string.material_apply).equals(button.getText().toString()));
        // unpacked where the editor reads a theme
        assertTrue(new File(StoragePaths.getU3dThemeRootPath() + "101material/config.json").isFile());

        button.performClick();
        // Robolectric does not carry an activity's result back on its own, so the preview's result
        // code and intent are delivered to the category screen by hand.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.class.getName(), picker.getComponent().getClassName());
        // A default of 0 makes a missing extra fail the check.
        assertEquals(101, picker.getIntExtra("apply_new_theme_id", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadMissingOnTheServerIsReported() throws Exception {
        // The zip is removed while the list still names theme 101, so the list shows it but its
        // download fails.
        new File(folder.getRoot(), "files/themeClient/101.zip").delete();
        category(0);
        download(activity, firstCell(R.id.lv_theme_list_material, 2).findViewById(R.id.btn_download_material_item));
        String failure = activity.getString(R.string.download_fail_try_again);
        await(() -> ShadowToast.getLatestToast() != null && ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.tv_toast_content)).getText().toString().endsWith(failure));
        // After the failure the download task for 101 stays in the application's task list, and
        // its state is checked.
        assertEquals(6, VideoEditorApplication.getInstance().getTaskList().get("101").state);
    }

    @Test
    public void aNewTextStyleIsListedAndDownloadedForTheTextTool() throws Exception {
        // The style's sortIndex of 8 matches the type later passed to getDownloadedMaterials,
        // which is how this style is found among the downloads.
        list("subtitleClient/getSubtitles", "{\"name\":\"\",\"nextStartId\":0,"
                + "\"musics\":[{\"id\":301,\"fileName\":\"Neon\",\"sortIndex\":8,\"length\":1}]}");
        zip("subtitleClient/301", "config.json", "{\"name\":\"Neon\"}");
        category(3);
        View cell = firstCell(R.id.lv_theme_list_material, 1);
        assertEquals("Neon", text(cell, R.id.tv_name_material_item));
        download(activity, cell.findViewById(R.id.btn_download_material_item));
        awaitDownloaded("301");

        // the text effects the text tool lists, the style kept as seen, its files unpacked
        List<MusicMaterial> styles = downloads().getDownloadedMaterials(8);
        assertEquals(1, styles.size());
        assertEquals("Neon", styles.get(0).getFileName());
        assertNotNull(new MaterialTextStyleDao(activity).getStyle(301));
        DownloadTask recorded = downloads().findByMaterialId(301);
        // The record's sFilePath plus the style's 301material folder is where the zip's entries
        // are expected to land.
        assertEquals("{\"name\":\"Neon\"}", new String(Files.readAllBytes(
                new File(recorded.sFilePath, "301material/config.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aTextStylePageThatFailedToLoadIsLoadedOnTheNextScroll() throws Exception {
        StringBuilder styles = new StringBuilder();
        // Builds 50 entries with ids 1 to 50 and a comma before every one but the first.
        for (int id = 1; id <= 50; id++) {
            styles.append(id > 1 ? "," : "").append("{\"id\":").append(id).append(",\"fileName\":\"Style ").append(id).append("\"}");
        }
        // A non-zero nextStartId with a full page gives the list room to ask for more.
        list("subtitleClient/getSubtitles", "{\"name\":\"\",\"nextStartId\":50,\"musics\":[" + styles + "]}");
        category(3);
        firstCell(R.id.lv_theme_list_material, 50);
        GridView grid = grid(R.id.lv_theme_list_material);
        // Child 1 of the SuperHeaderGridview is the paging spinner, by the order in which its
        // constructor adds views.
        View more = ((ViewGroup) activity.findViewById(R.id.lv_theme_list_material)).getChildAt(1);

        // the next page fails once: the list's end shows the spinner, then the failure hides it
        new File(folder.getRoot(), "lists/subtitleClient/getSubtitles.json").delete();
        // With 50 items and the last one selected, no items remain after the last visible one,
        // which is within the threshold, so a page is asked for while the list file is missing.
        grid.setSelection(49);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, more.getVisibility());
        // The spinner being hidden after the failure means loadingMore was cleared too, which is
        // what lets the retry below go out.
        await(() -> more.getVisibility() == View.GONE);

        // back up, and the list's end asks for that page again
        list("subtitleClient/getSubtitles", "{\"name\":\"\",\"nextStartId\":51,\"musics\":[{\"id\":51,\"fileName\":\"Style 51\"}]}");
        // Going back to the top leaves many items after the last visible one, so no request goes
        // out; returning to item 49 then brings a fresh scroll near the end.
        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        grid.setSelection(49);
        shadowOf(Looper.getMainLooper()).idle();
        // 51 is the first 50 styles plus the one on the retried page.
        await(() -> grid.getAdapter().getCount() == 51);
    }

    @Test
    public void aPullOnTheTextStylesReloadsThemAndItsSpinnerStops() throws Exception {
        list("subtitleClient/getSubtitles", "{\"name\":\"\",\"nextStartId\":1,\"musics\":[{\"id\":1,\"fileName\":\"Style 1\"}]}");
        category(3);
        firstCell(R.id.lv_theme_list_material, 1);
        SuperHeaderGridview styles = activity.findViewById(R.id.lv_theme_list_material);

        // a second style on the server; the finger pulls the list down from its top
        list("subtitleClient/getSubtitles", "{\"name\":\"\",\"nextStartId\":2,\"musics\":[{\"id\":1,\"fileName\":\"Style 1\"},"
                + "{\"id\":2,\"fileName\":\"Style 2\"}]}");
        View pulled = styles.getSwipeToRefresh();
        // One timestamp is used for every event's down time and event time.
        long at = android.os.SystemClock.uptimeMillis();
        // Each step is an action and a y position, with x fixed at 100: down at 20, then moves to
        // 60 and 400, and up at 400, a 380-pixel drag from the top.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            pulled.dispatchTouchEvent(MotionEvent.obtain(at, at, step[0], 100, step[1], 0));
        }
        // A second of looper time lets the refresh layout react to the pull before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(styles.getSwipeToRefresh().isRefreshing());
        // the pull's spinner animation would end in a draw, which Robolectric does not run: its end tells the listener
        ReflectionHelpers.<android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener>getField(pulled, "mListener").onRefresh();
        // Two cells mean the reload applied the new list. The change notification reached the
        // observer that setAdapter registered, which is why the spinner has stopped.
        await(() -> grid(R.id.lv_theme_list_material).getAdapter().getCount() == 2);
        assertFalse(styles.getSwipeToRefresh().isRefreshing());
    }

    @Test
    public void aStickerTappedInTheStoreIsDownloadedForTheStickerTool() throws Exception {
        // The sticker's sortIndex of 1 matches the type later passed to getDownloadedMaterials.
        list("material/getMaterialList", "{\"ret\":1,\"name\":\"\",\"musics\":[{\"id\":401,\"fileName\":\"Heart\",\"sortIndex\":1}]}");
        zip("material/401", "heart.png", "red");
        category(4);
        // Stickers sit in their own grid, and the download starts from a tap on the cell's frame
        // rather than on a button.
        download(activity, firstCell(R.id.lv_emoji_list_material, 1).findViewById(R.id.fl_material_material_item));
        awaitDownloaded("401");

        List<MusicMaterial> stickers = downloads().getDownloadedMaterials(1);
        assertEquals(1, stickers.size());
        assertEquals("Heart", stickers.get(0).getFileName());
        DownloadTask recorded = downloads().findByMaterialId(401);
        // The stored text of the zip entry shows the file was unpacked under the record's path.
        assertEquals("red", new String(Files.readAllBytes(
                new File(recorded.sFilePath, "401material/heart.png").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aGifFoundInTheSearchIsDownloaded() throws Exception {
        File gifs = new File(folder.getRoot(), "files/giphy");
        gifs.mkdirs();
        // Two GIFs of different sizes give files with different bytes, so the byte comparison
        // below tells which one was downloaded.
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "gif", new File(gifs, "cat.gif"));
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "gif", new File(gifs, "wink.gif"));
        // The Giphy and translate settings both point at the same server, and commit writes them
        // before the screen opens and reads them.
        VideoEditorApplication.getInstance().getSharedPreferences(ConfigServer.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ConfigServer.GIPHY_SETTING, server.getBaseUrl())
                .putString(ConfigServer.TRANSLATE_SETTING, server.getBaseUrl()).commit();
        category(6);
        // Both GIFs are listed before the search, so the count of 1 below shows the search
        // narrowed the list.
        firstCell(R.id.lv_theme_list_material, 2);

        EditText search = activity.findViewById(R.id.edt_toolbar_search);
        search.setText("wink");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        download(activity, firstCell(R.id.lv_theme_list_material, 1).findViewById(R.id.btn_download_material_item));
        // The download record is looked up by the GIF's name, and the saved file must match the
        // served one byte for byte.
        await(() -> downloads().findByGiphyId("wink") != null);
        assertArrayEquals(Files.readAllBytes(new File(gifs, "wink.gif").toPath()),
                Files.readAllBytes(new File(StoragePaths.getGiphyDir(), "wink.gif").toPath()));
    }

    @Test
    public void aThemeDeletedOnTheManageScreenOfTheStoreIsGone() throws Exception {
        category(0);
        download(activity, firstCell(R.id.lv_theme_list_material, 2).findViewById(R.id.btn_download_material_item));
        awaitDownloaded("101");

        // Idling first lets the toolbar's menu be set up before the manage item is invoked.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_material_manage, 0);
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaterialCategorySettingActivity.class.getName(), manage.getComponent().getClassName());
        MaterialCategorySettingActivity settings = Robolectric.buildActivity(MaterialCategorySettingActivity.class, manage)
                .setup().get();
        GridView kept = ((SuperHeaderGridview) settings.findViewById(R.id.listview_material_setting)).getList();
        // Only the downloaded theme 101 is listed on the manage screen.
        await(() -> kept.getAdapter() != null && kept.getAdapter().getCount() == 1);
        View cell = kept.getAdapter().getView(0, null, kept);
        assertEquals("Sunrise", text(cell, R.id.tv_material_name));

        cell.findViewById(R.id.btn_remove_emoji_setting_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        // The cell leaves the adapter as soon as the dialog is confirmed, while removing the
        // record lands later and is awaited.
        assertEquals(0, kept.getAdapter().getCount());
        await(() -> downloads().findByMaterialId(101) == null);
    }
}
