/*
 * Checks MusicHistoryDao's listening history: saving a song again replaces its entry, entries list
 * newest last_time first, a second dao on the same context sees them, and remove drops one by
 * path.
 */
package com.syvirel.lyricalvideomaker.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.syvirel.lyricalvideomaker.model.SongInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicHistoryDaoTest {

    private static SongInfo song(String path, long lastTime) {
        SongInfo song = new SongInfo();
        // The name is the text after the last slash, "/sdcard/Music/a.mp3" giving "a.mp3"; a path
        // without a slash is kept whole.
        song.name = path.substring(path.lastIndexOf('/') + 1);
        song.path = path;
        song.duration = 180000;
        song.last_time = lastTime;
        return song;
    }

    @Test
    public void historyKeepsEachSongOnceNewestFirstAndForgetsRemovedOnes() {
        Context context = RuntimeEnvironment.getApplication();
        MusicHistoryDao dao = new MusicHistoryDao(context);
        dao.save(song("/sdcard/Music/a.mp3", 100));
        dao.save(song("/sdcard/Music/b.mp3", 200));
        // played again later: the same song moves up instead of being listed twice
        dao.save(song("/sdcard/Music/a.mp3", 300));

        // A fresh dao reads the history, so it outlives the instance that wrote it.
        ArrayList<SongInfo> recent = new MusicHistoryDao(context).listRecent(0, 10);
        assertEquals(2, recent.size());
        assertEquals("/sdcard/Music/a.mp3", recent.get(0).path);
        assertEquals("/sdcard/Music/b.mp3", recent.get(1).path);
        // With 1 as first argument only b comes back, as when the newest entry is skipped.
        assertEquals(1, dao.listRecent(1, 10).size());

        dao.remove("/sdcard/Music/a.mp3");
        recent = dao.listRecent(0, 10);
        assertEquals(1, recent.size());
        assertEquals("b.mp3", recent.get(0).name);
    }
}
