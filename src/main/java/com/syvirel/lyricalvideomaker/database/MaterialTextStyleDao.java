/*
 * Records which text style ids have been saved, in material_text_style_history, creating the table
 * on demand. saveStyle upserts a row whose is_new flag is always written as 0 and returns the flag
 * it replaced; getStyle reads a row back as a MusicMaterial. The style id maps to _id, and the
 * flag travels in the material's length field.
 */
package com.syvirel.lyricalvideomaker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;

public class MaterialTextStyleDao extends BaseDao {
    public MaterialTextStyleDao(Context context) {
        super(context);
    }

    public int saveStyle(MusicMaterial style) {
        int version = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDb();
        String sql = String.format("select * from %s where _id='%s'", new Object[]{"material_text_style_history", Integer.valueOf(style.getId())});
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // Table is missing: create it and query again
                db.execSQL(VideoEditorPrefs.getProperty("material_text_style_history"));
                // A second failure falls to the outer catch, and 0 is returned.
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(style);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                MusicMaterial old = fromCursor(cursor);
                db.update("material_text_style_history", values, " _id = ? ", new String[]{"" + style.getId()});
                // The previous is_new value, read into length by fromCursor; since toContentValues
                // always writes 0, it is 0 unless another writer set the column.
                version = old.getLength();
            } else {
                db.insert("material_text_style_history", null, values);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            closeDb(db, cursor);
        }
        return version;
    }

    public MusicMaterial getStyle(int t_style) {
        Cursor cursor = null;
        MusicMaterial style = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDb();
            // Null when no row has this id or the query fails.
            cursor = db.rawQuery(String.format("select * from %s where _id='%s'", new Object[]{"material_text_style_history", Integer.valueOf(t_style)}), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                style = fromCursor(cursor);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            closeDb(db, cursor);
        }
        return style;
    }

    private ContentValues toContentValues(MusicMaterial style) {
        ContentValues values = new ContentValues();
        values.put("_id", Integer.valueOf(style.getId()));
        // Every save clears the flag, whatever the style object holds.
        values.put("is_new", Integer.valueOf(0));
        return values;
    }

    private MusicMaterial fromCursor(Cursor cursor) {
        MusicMaterial style = new MusicMaterial();
        style.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        // is_new is read into length, and saveStyle relies on this pairing to return the old flag.
        style.setLength(cursor.getInt(cursor.getColumnIndex("is_new")));
        return style;
    }
}
