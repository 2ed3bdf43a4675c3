/*
 * Keeps a recently-used song list in the music_history table, one row per song_id. A song whose
 * songId is 0 is keyed by FontIdUtil.toId of its path, and both save and toValues derive that key
 * the same way. save inserts or updates a row, remove deletes rows by path, and listRecent pages
 * through rows newest first by last_time. toValues and fromCursor map every SongInfo field to and
 * from its column.
 */
package com.syvirel.lyricalvideomaker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syvirel.lyricalvideomaker.model.SongInfo;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.FontIdUtil;
import com.syvirel.lyricalvideomaker.util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * @title 音乐历史记录
 */
public class MusicHistoryDao extends BaseDao {

    public MusicHistoryDao(Context context) {
        super(context);
    }

    /**
     * The lookup key must match the song_id that toValues writes, or an update would miss the
     * existing row and a duplicate would be inserted.
     */
    public void save(SongInfo model) {
        String sql;
        SQLiteDatabase db = getWritableDb();
        Cursor cursor = null;
        if (0L == model.songId) {
            sql = String.format("select * from %s where song_id='%s'", "music_history", FontIdUtil.toId(model.path));
        } else {
            sql = String.format("select * from %s where song_id='%s'", "music_history", model.songId);
        }
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException sqliteException) {
                db.execSQL(VideoEditorPrefs.getProperty("music_history"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toValues(model);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // songs without an id are keyed by their path
                db.update("music_history", values, " song_id = ? ",
                        new String[]{(0L == model.songId ? FontIdUtil.toId(model.path) : model.songId) + ""});
            } else {
                db.insert("music_history", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db, cursor);
        }
    }

    /**
     * Matches on the path column with a bound argument, so every row with that path is deleted.
     * When no row matches, the early return still runs the finally block and closes the database
     * and cursor.
     */
    public void remove(String musicPath) {
        SQLiteDatabase db = getWritableDb();
        Cursor cursor = db.rawQuery(String.format("select * from %s where path=?", "music_history"), new String[]{musicPath});
        try {
            if (cursor.getCount() <= 0) {
                return;
            }
            cursor.moveToFirst();
            db.delete("music_history", " path = ? ", new String[]{musicPath});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db, cursor);
        }
    }

    /**
     * index is an offset and size is a row count. For example, index 20 with size 10 yields the
     * 21st to 30th most recent songs. An empty list comes back when no rows match or the query
     * fails.
     */
    public ArrayList<SongInfo> listRecent(int index, int size) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<SongInfo> list = new ArrayList<>();
        try {
            db =  getReadableDb();
            // Locale.US keeps the %d numbers in ASCII digits, which SQLite needs in a LIMIT
            // clause.
            cursor = db.rawQuery(String.format(Locale.US,"select * from %s order by %s desc limit %d,%d", "music_history", "last_time", index, size), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db, cursor);
        }
        return list;
    }

    private ContentValues toValues(SongInfo model) {
        ContentValues values = new ContentValues();
        values.put("name", model.name);
        values.put("artist", model.artist);
        values.put("time", model.time);
        values.put("duration", model.duration);
        values.put("album_artist", model.albumArtist);
        values.put("express", model.express);
        values.put("music_name", model.musicName);
        values.put("music_express", model.musicExpress);
        if (0L == model.songId) {
            values.put("song_id", FontIdUtil.toId(model.path));
        } else {
            values.put("song_id", model.songId);
        }
        values.put("album_id", model.albumId);
        values.put("path", model.path);
        values.put("type", model.type ? 1 : 0);
        // isplay is reset to 0 on every insert and update, whatever the model holds.
        values.put("isplay", 0);
        values.put("file_state", model.fileState);
        values.put("last_time", model.last_time);
        return values;
    }

    private SongInfo fromCursor(Cursor cursor) {
        boolean z = true;
        SongInfo categoryModel = new SongInfo();
        categoryModel.name = cursor.getString(cursor.getColumnIndex("name"));
        categoryModel.artist = cursor.getString(cursor.getColumnIndex("artist"));
        categoryModel.time = cursor.getString(cursor.getColumnIndex("time"));
        categoryModel.duration = cursor.getInt(cursor.getColumnIndex("duration"));
        categoryModel.albumArtist = cursor.getString(cursor.getColumnIndex("album_artist"));
        categoryModel.express = cursor.getString(cursor.getColumnIndex("express"));
        categoryModel.musicName = cursor.getString(cursor.getColumnIndex("music_name"));
        categoryModel.musicExpress = cursor.getString(cursor.getColumnIndex("music_express"));
        // song_id is read as a string because a path-derived key may be stored there. If
        // StringUtils.isNumber rejects it, songId becomes 0, which makes a later save key the row
        // by its path again.
        String songId = cursor.getString(cursor.getColumnIndex("song_id"));
        if (StringUtils.isNumber(songId)) {
            categoryModel.songId = Long.parseLong(songId);
        } else {
            categoryModel.songId = 0L;
        }
        categoryModel.albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
        categoryModel.path = cursor.getString(cursor.getColumnIndex("path"));
        categoryModel.type = cursor.getInt(cursor.getColumnIndex("type")) != 0;
        if (cursor.getInt(cursor.getColumnIndex("isplay")) == 0) {
            z = false;
        }
        categoryModel.isplay = z;
        categoryModel.fileState = cursor.getInt(cursor.getColumnIndex("file_state"));
        categoryModel.last_time = cursor.getLong(cursor.getColumnIndex("last_time"));
        return categoryModel;
    }
}
