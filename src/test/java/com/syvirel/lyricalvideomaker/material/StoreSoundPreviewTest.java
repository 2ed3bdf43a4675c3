/*
 * Opens MaterialSoundsActivity as a sound category with one sound served by a MaterialServer, taps
 * its row, and checks that the preview is fetched, unpacked and played. The list file and a zip
 * holding a three-byte audio.mp3 are written before the server starts. ShadowMediaPlayer is given
 * the unpacked file's duration and records every player created. There is no @After method, so the
 * server is stopped in the finally block.
 */
package com.syvirel.lyricalvideomaker.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.slideshow.activity.MaterialSoundsActivity;

import materialserver.MaterialServer;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A sound of the store's sound list, tapped to hear it: its preview comes from the material server and plays. */
@RunWith(RobolectricTestRunner.class)
public class StoreSoundPreviewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSoundRowTappedPlaysItsPreview() throws Exception {
        File lists = new File(folder.getRoot(), "lists/soundClient");
        lists.mkdirs();
        Files.write(new File(lists, "getSounds.json").toPath(), ("{\"name\":\"\",\"musics\":[{\"id\":301,"
                + "\"fileName\":\"Bell\",\"sourcePath\":\"bell.mp3\"}]}").getBytes(StandardCharsets.UTF_8));
        File files = new File(folder.getRoot(), "files/soundClient");
        files.mkdirs();
        // The zip holds audio.mp3 of three bytes, which the length check below expects after
        // unpacking.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(files, "301.zip")))) {
            zip.putNextEntry(new ZipEntry("audio.mp3"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }
        MaterialServer server = new MaterialServer(folder.getRoot()).start();
        ConfigServer.setServer(server.getBaseUrl());
        // The platform player reads the unpacked preview as 2 s long.
        String preview = StoragePaths.getAudioMaterialDir() + "/301material/audio.mp3";
        // Media info is registered for the unpacked path before any player prepares it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // The listener may add while the test streams the list, so a CopyOnWriteArrayList holds
        // the shadows.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        try {
            // as MaterialSoundsCategoryFragment opens a sound category
            Intent intent = new Intent(VideoEditorApplication.getInstance(), MaterialSoundsActivity.class);
            // These are the extras the category fragment passes when it opens a sound category.
            intent.putExtra("category_type", 3);
            intent.putExtra("categoryTitle", "Bells");
            MaterialSoundsActivity sounds = Robolectric.buildActivity(MaterialSoundsActivity.class, intent).setup().get();
            ListView list = sounds.findViewById(R.id.lv_material_category);
            // Uses MaterialStoreTest.await, so a timeout fails the test.
            MaterialStoreTest.await(() -> list.getAdapter().getCount() == 1);

            View row = list.getAdapter().getView(0, null, list);
            row.performClick();
            ImageView playing = row.findViewById(R.id.iv_sound_play_icon);
            // Playing shows as the row's play icon being visible with its animation running.
            MaterialStoreTest.await(() -> playing.getVisibility() == View.VISIBLE && ((AnimationDrawable) playing.getDrawable()).isRunning());
            assertEquals(3, new File(preview).length());
            // Any created player will do, as long as it has the preview as its data source and is
            // really playing.
            assertTrue(players.stream().anyMatch(p -> DataSource.toDataSource(preview).equals(p.getDataSource())
                    && p.isReallyPlaying()));
        } finally {
            server.stop();
        }
    }
}
