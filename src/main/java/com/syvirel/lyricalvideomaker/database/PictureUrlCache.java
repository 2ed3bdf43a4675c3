/*
 * Caches picture URLs by picture id in a SQLite table, through static methods only. Each save,
 * lookup and delete opens the database with openDatabase and closes it with closeDatabase before
 * returning, so no connection stays open between calls. The helper is made on first open from the
 * application context, with the database name xvideocache and version 3, and its onCreate builds
 * the table. Save, lookup and delete are synchronized on the class, and save, delete and
 * releaseHelper also hold lock.
 */
package com.syvirel.lyricalvideomaker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.util.FileHelper;

public class PictureUrlCache {
    private static PictureUrlDbHelper dbHelper = null;
    private static SQLiteDatabase database = null;
    /**
     * Zero-length array used only as a monitor object.
     */
    public static final byte[] lock = new byte[0];
    /**
     * Stays an empty string until initCacheDir finds external storage mounted.
     */
    public static String cacheDir = "";

    private static class PictureUrlDbHelper extends SQLiteOpenHelper {
        public PictureUrlDbHelper(Context context, String name) {
            super(context, name, null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            PictureUrlCache.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static void initCacheDir(Context context) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            cacheDir = StoragePaths.getCacheDir();
            FileHelper.makeDirs(cacheDir);
        }
    }

    public static void createTable(SQLiteDatabase db) {
        // Both columns are UNIQUE, so one id maps to one URL and one URL to one id.
        db.execSQL("CREATE TABLE pictureurl ( picture_id TEXT PRIMARY KEY UNIQUE NOT NULL, picture_url TEXT UNIQUE NOT NULL ); ");
    }

    public static synchronized long savePictureUrl(String pictureId, String pictureUrl) {
        long rowId = -1;
        if (!(pictureId == null || pictureUrl == null || pictureId.equals("") || pictureUrl.equals(""))) {
            ContentValues values = new ContentValues();
            values.put("picture_id", pictureId);
            values.put("picture_url", pictureUrl);
            try {
                synchronized (lock) {
                    rowId = -1;
                    openDatabase();
                    // Replace resolves a conflict on either unique column, so saving a URL already
                    // stored under another id removes that other row. Returns the new rowid, or -1
                    // when an input is null or empty or the write throws.
                    rowId = database.replaceOrThrow("pictureurl", null, values);
                }
            } catch (Exception e) {
            }
            // Runs after a failed write too, closing the connection.
            closeDatabase();
        }
        return rowId;
    }

    public static synchronized String getPictureUrl(String pictureId) {
        Cursor cursor = null;
        String str = null;
        if (pictureId != null) {
            if (!pictureId.equals("")) {
                try {
                    openDatabase();
                    String sql = "picture_id =? ";
                    String[] args = new String[]{pictureId};
                    String[] columns = new String[]{"picture_url"};
                    cursor = database.query("pictureurl", columns, sql, args, null, null, null);
                    // Every branch closes the cursor and the database; the result is null for an
                    // empty id, a missing row or a query error.
                    if (cursor.isClosed()) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        closeDatabase();
                    } else if (cursor == null || cursor.getCount() <= 0) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        closeDatabase();
                    } else {
                        cursor.moveToFirst();
                        str = cursor.getString(cursor.getColumnIndex("picture_url"));
                        if (cursor != null) {
                            cursor.close();
                        }
                        closeDatabase();
                    }
                } catch (Exception e) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    closeDatabase();
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    closeDatabase();
                    throw th;
                }
            }
        }
        return str;
    }

    public static synchronized void deletePictureUrl(String pictureId) {
        if (!(pictureId == null || "".equals(pictureId))) {
            synchronized (lock) {
                openDatabase();
                // Deleting an id that is absent changes nothing.
                database.execSQL("delete from pictureurl where picture_id = ?", new Object[]{pictureId});
                closeDatabase();
            }
        }
    }

    public static void openDatabase() {
        if (database == null) {
            if (dbHelper == null) {
                // The first open builds the helper; later opens reuse it and only reopen the
                // database that closeDatabase released.
                dbHelper = new PictureUrlDbHelper(VideoEditorApplication.appContext, "xvideocache");
                database = dbHelper.getWritableDatabase();
                return;
            }
            database = dbHelper.getWritableDatabase();
        }
    }

    public static void closeDatabase() {
        if (database != null) {
            database.close();
            // Reset to null so that the next openDatabase asks the helper again.
            database = null;
        }
    }

    public static void releaseHelper() {
        synchronized (lock) {
            if (dbHelper != null) {
                try {
                    // dbHelper keeps its reference after close, so a later openDatabase reuses
                    // this helper and reopens the database.
                    dbHelper.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
