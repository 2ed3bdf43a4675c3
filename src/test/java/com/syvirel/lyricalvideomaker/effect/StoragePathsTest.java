/*
 * Checks where StoragePaths puts the app's working folders. By default they sit under a folder on
 * external storage and under the app's own external files folder, each returned with a trailing
 * slash and created on request. With a bundle set on the application, the caller's temp and output
 * folders replace them.
 */
package com.syvirel.lyricalvideomaker.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {

    /**
     * The bundle lives on the application object the getters read, so it is cleared to bring back
     * the default folders.
     */
    @After
    public void tearDown() {
        ((VideoEditorApplication) RuntimeEnvironment.getApplication()).thirdPartBundle = null;
    }

    @Test
    public void workFoldersAreMadeUnderTheAppFolder() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/1VideoEditor/";
        assertEquals(root, StoragePaths.getAppRootDir());
        assertEquals(root + "tmp/", StoragePaths.getTempDir());
        // The folder is expected to exist right after the getter is called, so the getter creates
        // it.
        assertTrue(new File(root + "tmp").isDirectory());
        assertEquals(root + "workspace/", StoragePaths.getWorkspaceDir());
        assertTrue(new File(StoragePaths.getOutputDirPath(3)).isDirectory());
        assertTrue(StoragePaths.getThemeMaterialDir().endsWith("/Android/data/com.syvirel.lyricalvideomaker/files/theme/"));
        assertTrue(new File(StoragePaths.getThemeMaterialDir()).isDirectory());
    }

    @Test
    public void aCallingAppChoosesTheTempAndOutputFolders() {
        Bundle params = new Bundle();
        params.putString("com.obsavel.videoeditor.param.temp_dir_path", "/data/caller/tmp");
        params.putString("com.obsavel.videoeditor.param.output_dir_path", "/data/caller/out/");
        ((VideoEditorApplication) RuntimeEnvironment.getApplication()).thirdPartBundle = params;
        // A trailing slash is added: "/data/caller/tmp" becomes "/data/caller/tmp/", while the
        // output path, already ending in one, stays as given.
        assertEquals("/data/caller/tmp/", StoragePaths.getTempDir());
        assertEquals("/data/caller/tmp/", VideoEditorApplication.getTempDirPath());
        assertEquals("/data/caller/out/", StoragePaths.getOutputDirPath(3));
    }
}
