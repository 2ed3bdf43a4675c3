/*
 * Stores one version number per category index in the fx_category table, creating the table on
 * demand. saveCategory upserts a row and returns the version it replaced, and getCategoryVersion
 * reads the stored version back. The index maps to _id, and the start time of a LyricLine carries
 * the version in both directions.
 */
package com.syvirel.lyricalvideomaker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syvirel.lyricalvideomaker.material2.LyricLine;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;

public class FxCategoryDao extends BaseDao {
    public FxCategoryDao(Context context) {
        super(context);
    }

    public int saveCategory(LyricLine category) {
        int version = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDb();
        String sql = String.format("select * from %s where _id='%s'", new Object[]{"fx_category", Integer.valueOf(category.getIndex())});
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // Table is missing: create it and query again
                db.execSQL(VideoEditorPrefs.getProperty("fx_category"));
                // A second failure here falls to the outer catch, so 0 is returned.
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(category);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                LyricLine old = fromCursor(cursor);
                db.update("fx_category", values, " _id = ? ", new String[]{"" + category.getIndex()});
                // Returns the old version: saving index 5 with start time 3 over a row holding 2
                // updates the row to 3 and returns 2.
                version = old.getStartTime();
            } else {
                // A new row returns 0, the same as a failure.
                db.insert("fx_category", null, values);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            // closeDb is given both db and cursor; cursor is still null if the query threw.
            closeDb(db, cursor);
        }
        return version;
    }

    public int getCategoryVersion(int index) {
        int version = 0;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDb();
            cursor = db.rawQuery(String.format("select * from %s where _id='%s'", new Object[]{"fx_category", Integer.valueOf(index)}), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // 0 when no row exists or the query fails, so a stored version of 0 looks the same
                // as none.
                version = fromCursor(cursor).getStartTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db, cursor);
        }
        return version;
    }

    private ContentValues toContentValues(LyricLine category) {
        ContentValues values = new ContentValues();
        values.put("_id", Integer.valueOf(category.getIndex()));
        values.put("ver_code", Integer.valueOf(category.getStartTime()));
        return values;
    }

    private LyricLine fromCursor(Cursor cursor) {
        LyricLine category = new LyricLine();
        category.setIndex(cursor.getInt(cursor.getColumnIndex("_id")));
        category.setStartTime(cursor.getInt(cursor.getColumnIndex("ver_code")));
        return category;
    }
}
