package com.syvirel.lyricalvideomaker.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.materialdownload.FileDownloaderService;
import com.syvirel.lyricalvideomaker.slideshow.activity.MaterialCategoryActivity;
import com.syvirel.lyricalvideomaker.util.superlistviewandgridview.SuperHeaderGridview;

import materialserver.MaterialServer;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The theme store against the material server stand-in: the list it serves is shown, a theme
 * downloaded from it lands unpacked in the theme folder and is recorded, a missing file is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MaterialServer server;
    private MaterialCategoryActivity activity;

    @Before
    public void setUp() throws Exception {
        File lists = new File(folder.getRoot(), "lists/themeClient");
        lists.mkdirs();
        Files.write(new File(lists, "getThemes.json").toPath(), ("{\"name\":\"\",\"nextStartId\":0,"
                + "\"musics\":[{\"id\":101,\"fileName\":\"Sunrise\",\"description\":\"warm\"},"
                + "{\"id\":102,\"fileName\":\"Rain\",\"description\":\"grey\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        File files = new File(folder.getRoot(), "files/themeClient");
        files.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(files, "101.zip")))) {
            zip.putNextEntry(new ZipEntry("config.json"));
            zip.write("{\"name\":\"Sunrise\"}".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // a device with room on its storage, and the app's theme folder as an install leaves it
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        new File(StoragePaths.getThemeDir()).mkdirs();
        // on wifi
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) VideoEditorApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

        server = new MaterialServer(folder.getRoot()).start();
        ConfigServer.setServer(server.getBaseUrl());

        // as MaterialActivity opens the theme category
        Intent intent = new Intent(VideoEditorApplication.getInstance(), MaterialCategoryActivity.class);
        intent.putExtra("categoryIndex", 0);
        intent.putExtra("categoryTitle", "Themes");
        intent.putExtra("category_type", 0);
        activity = Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 45000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private GridView grid() {
        return ((SuperHeaderGridview) activity.findViewById(R.id.lv_theme_list_material)).getList();
    }

    /** The download button of the list's first theme, as the grid shows it. */
    private void clickDownloadOfFirstTheme() throws Exception {
        View item = grid().getAdapter().getView(0, null, grid());
        item.findViewById(R.id.btn_download_material_item).performClick();
        await(() -> Shadows.shadowOf(activity).peekNextStartedService() != null);
        Intent started = Shadows.shadowOf(activity).getNextStartedService();
        Robolectric.buildService(FileDownloaderService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void themeListFromTheServerIsShown() throws Exception {
        await(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 2);
        View first = grid().getAdapter().getView(0, null, grid());
        assertEquals("Sunrise", ((TextView) first.findViewById(R.id.tv_name_material_item)).getText().toString());
        View second = grid().getAdapter().getView(1, null, grid());
        assertEquals("Rain", ((TextView) second.findViewById(R.id.tv_name_material_item)).getText().toString());
    }

    @Test
    public void downloadedThemeIsUnpackedAndRecorded() throws Exception {
        await(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 2);
        clickDownloadOfFirstTheme();
        // the state the store shows is set once the download is unpacked and its record updated
        await(() -> Integer.valueOf(3).equals(
                VideoEditorApplication.getInstance().getMaterialStateMap().get("101")));
        DownloadTask recorded = VideoEditorApplication.getInstance().getDownloadManager().database.findByMaterialId(101);
        assertNotNull(recorded);
        assertEquals(3, recorded.state);
        File unpacked = new File(recorded.sFilePath, recorded.sFileName + "material/config.json");
        assertTrue(unpacked.getPath(), unpacked.isFile());
        assertEquals("{\"name\":\"Sunrise\"}", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadMissingOnTheServerIsReported() throws Exception {
        new File(folder.getRoot(), "files/themeClient/101.zip").delete();
        await(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 2);
        clickDownloadOfFirstTheme();
        String failure = activity.getString(R.string.download_fail_try_again);
        await(() -> ShadowToast.getLatestToast() != null && ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.tv_toast_content)).getText().toString().endsWith(failure));
        assertEquals(6, VideoEditorApplication.getInstance().getTaskList().get("101").state);
    }
}
