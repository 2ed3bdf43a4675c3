/*
 * Tracks material themes in the material_theme_history table, one row per material id with an
 * is_new flag. save inserts or updates the row for a MusicMaterial and reports the flag it
 * replaced, and findById reads a row back. The model has no flag field, so toValues and fromCursor
 * carry the flag in its length property.
 */
package com.syvirel.lyricalvideomaker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;

public class MaterialThemeHistoryDao extends BaseDao {

    public MaterialThemeHistoryDao(Context context) {
        super(context);
    }

    /**
     * Returns the is_new value the row held before this call, or 0 for a new row or any failure.
     * toValues writes 0, so a row stored with 1 returns 1 on its next save and 0 on every save
     * after that.
     */
    public int save(MusicMaterial model) {
        int ver_code = 0;
        SQLiteDatabase db = getWritableDb();
        Cursor cursor = null;
        String sql = String.format("select * from %s where _id='%s'", "material_theme_history", model.getId());
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException sqliteException) {
                db.execSQL(VideoEditorPrefs.getProperty("material_theme_history"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toValues(model);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The old row is read before the update so that its flag can be returned.
                MusicMaterial m = fromCursor(cursor);
                db.update("material_theme_history", values, " _id = ? ", new String[]{model.getId() + ""});
                ver_code = m.getLength();
            } else {
                db.insert("material_theme_history", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db, cursor);
        }
        return ver_code;
    }

    /**
     * Returns null when no row matches or the query fails; the stored flag comes back in the
     * length property.
     */
    public MusicMaterial findById(int _id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        MusicMaterial model = null;
        try {
            db = getReadableDb();
            String sql = String.format("select * from %s where _id='%s'", "material_theme_history", _id);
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
        // Writing 0 here is what clears the flag each time a material is saved.
        values.put("is_new", 0);
        return values;
    }

    private MusicMaterial fromCursor(Cursor cursor) {
        MusicMaterial category = new MusicMaterial();
        category.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        category.setLength(cursor.getInt(cursor.getColumnIndex("is_new")));
        return category;
    }
}
