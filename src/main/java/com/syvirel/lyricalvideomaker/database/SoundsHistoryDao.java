/*
 * Keeps a sounds_history table with one row per MusicMaterial id and a ver_code column. save
 * inserts or updates the row and returns the ver_code it replaced, and findById reads a row back.
 * The model has no version field, so the ver_code value is carried in its category property.
 */
package com.syvirel.lyricalvideomaker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;

public class SoundsHistoryDao extends BaseDao {

    public SoundsHistoryDao(Context context) {
        super(context);
    }

    /**
     * Returns the stored ver_code from before this call, or 0 for a new row or a failure. toValues
     * always writes 0, so once a row has been saved, later saves return 0 unless something else
     * changes the column.
     */
    public int save(MusicMaterial model) {
        int ver_code = 0;
        SQLiteDatabase db = getWritableDb();
        Cursor cursor = null;
        String sql = String.format("select * from %s where _id='%s'", "sounds_history", model.getId());
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException sqliteException) {
                db.execSQL(VideoEditorPrefs.getProperty("sounds_history"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toValues(model);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                MusicMaterial m = fromCursor(cursor);
                db.update("sounds_history", values, " _id = ? ", new String[]{model.getId() + ""});
                ver_code = m.getCategory();
            } else {
                db.insert("sounds_history", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db, cursor);
        }
        return ver_code;
    }

    /**
     * Returns null when no row matches or the query fails; the stored ver_code comes back in the
     * category property.
     */
    public MusicMaterial findById(int _id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        MusicMaterial model = null;
        try {
            db = getReadableDb();
            String sql = String.format("select * from %s where _id='%s'", "sounds_history", _id);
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
        return model;
    }

    private ContentValues toValues(MusicMaterial model) {
        ContentValues values = new ContentValues();
        values.put("_id", model.getId());
        values.put("ver_code", 0);
        return values;
    }

    private MusicMaterial fromCursor(Cursor cursor) {
        MusicMaterial category = new MusicMaterial();
        category.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        category.setCategory(cursor.getInt(cursor.getColumnIndex("ver_code")));
        return category;
    }
}
