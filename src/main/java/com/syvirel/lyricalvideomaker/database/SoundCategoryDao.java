/*
 * Stores a version number per sound category id in the sound_category table. A LyricLine model
 * carries the id in its index and the version in its start time. save inserts or updates the row
 * and returns the version it replaced, and findVersionCode reads the stored version back. Errors
 * in both methods are printed and swallowed.
 */
package com.syvirel.lyricalvideomaker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syvirel.lyricalvideomaker.material2.LyricLine;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;

public class SoundCategoryDao extends BaseDao {

    public SoundCategoryDao(Context context) {
        super(context);
    }

    /**
     * Returns the previous ver_code, or 0 when the id is new or a step fails. For example, a row
     * holding 7 saved with start time 8 returns 7 and is left holding 8.
     */
    public int save(LyricLine model) {
        int ver_code = 0;
        SQLiteDatabase db = getWritableDb();
        Cursor cursor = null;
        String sql = String.format("select * from %s where _id='%s'", "sound_category", model.getIndex());
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException sqliteException) {
                db.execSQL(VideoEditorPrefs.getProperty("sound_category"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toValues(model);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The old row is read before the update so its version can be returned.
                LyricLine m = fromCursor(cursor);
                db.update("sound_category", values, " _id = ? ", new String[]{model.getIndex() + ""});
                ver_code = m.getStartTime();
            } else {
                db.insert("sound_category", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db, cursor);
        }
        return ver_code;
    }

    /**
     * Returns 0 both for a missing row and for a stored version of 0, so callers cannot tell those
     * two cases apart.
     */
    public int findVersionCode(int _id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        LyricLine model = null;
        try {
            db = getReadableDb();
            String sql = String.format("select * from %s where _id='%s'", "sound_category", _id);
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                model = fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db, cursor);
        }
        if (model != null) {
            return model.getStartTime();
        }
        return 0;
    }

    private ContentValues toValues(LyricLine model) {
        ContentValues values = new ContentValues();
        values.put("_id", model.getIndex());
        values.put("ver_code", model.getStartTime());
        return values;
    }

    private LyricLine fromCursor(Cursor cursor) {
        LyricLine category = new LyricLine();
        category.setIndex(cursor.getInt(cursor.getColumnIndex("_id")));
        category.setStartTime(cursor.getInt(cursor.getColumnIndex("ver_code")));
        return category;
    }
}
