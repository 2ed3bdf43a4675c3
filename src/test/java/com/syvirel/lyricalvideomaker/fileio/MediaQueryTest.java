/*
 * Registers a content provider under the MediaStore authority so that MediaQuery.queryMedia runs
 * its real queries against SQLite tables the test fills. insert writes a small file into a
 * temporary folder and adds a row pointing at it, with its folder as the bucket name and one time
 * used for both dates. The test adds photos, a PDF row and clips in four folders and checks how
 * queryMedia groups and orders them in mode 1, then counts the albums of mode 2.
 */
package com.syvirel.lyricalvideomaker.fileio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.syvirel.lyricalvideomaker.tool.Album;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaQueryTest {

    /** The media store of the test: an SQLite table per collection, queried with the caller's SQL. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, fresh for each provider created.
            db = SQLiteDatabase.create(null);
            // Both tables share one schema, so the single query and insert methods serve either
            // collection.
            for (String table : new String[]{"images", "video"}) {
                db.execSQL("create table " + table + "(_id integer primary key, _data text, bucket_display_name text,"
                        + " _display_name text, date_added integer, date_modified integer, duration integer)");
            }
            return true;
        }

        private static String table(Uri uri) {
            // Any URI with a video path segment goes to the video table; every other URI, not only
            // image ones, goes to images.
            return uri.getPathSegments().contains("video") ? "video" : "images";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection, arguments and order are passed on as the caller gave them, so
            // SQL built by the code under test runs for real and fails on unknown columns.
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned URI is the collection URI plus the new row id; SQLiteDatabase.insert
            // gives -1 when the row fails.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private void insert(Uri collection, String dir, String name, long modified) throws Exception {
        File file = new File(folder.getRoot(), dir + "/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("bucket_display_name", dir);
        row.put("_display_name", name);
        // One value for both dates keeps the order the same whichever date the query sorts on.
        row.put("date_added", modified);
        row.put("date_modified", modified);
        row.put("duration", 4000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(collection, row);
    }

    @Test
    public void photosAndClipsAreGroupedByTheirFolder() throws Exception {
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Camera", "a.jpg", 1000);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Camera", "b.png", 3000);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Screenshots", "c.jpg", 2000);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Docs", "notes.pdf", 4000);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Camera", "d.mp4", 5000);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "e.3gp", 500);

        List<Album> albums = MediaQuery.queryMedia(RuntimeEnvironment.getApplication(), 1);

        // photo folders first, newest first; the Camera clip joins the Camera photos
        assertEquals(3, albums.size());
        assertEquals("Camera", albums.get(0).bucketName);
        assertEquals(3, albums.get(0).images.size());
        assertTrue(albums.get(0).images.get(0).path.endsWith("b.png"));
        // d.mp4 is the newest item at 5000 yet comes last: the Camera photos, b then a, come
        // before the clip.
        assertTrue(albums.get(0).images.get(2).path.endsWith("d.mp4"));
        // Screenshots, newest at 2000, follows Camera, whose newest photo is at 3000; Docs, whose
        // 4000 row is a PDF, is expected to be absent.
        assertEquals("Screenshots", albums.get(1).bucketName);
        assertEquals("Movies", albums.get(2).bucketName);
        assertEquals(1, albums.get(2).size);

        assertEquals(2, MediaQuery.queryMedia(RuntimeEnvironment.getApplication(), 2).size());
    }
}
