/*
 * Manages a local SQLite database named "uniplayer" at schema version 2, creating four tables on
 * first open and rebuilding them on upgrade. One connection is held in db: openDatabase opens it
 * lazily, and closeDatabase closes it and clears the field. saveInstallation and loadInstallation
 * keep a single installation string. Each opens the connection itself and closes it in a finally
 * block, which also closes a connection a caller had opened earlier.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    Context context = null;
    /**
     * Null while closed; public so callers can run their own statements between openDatabase and
     * closeDatabase.
     */
    public SQLiteDatabase db = null;

    public AppDatabaseHelper(Context context) {
        super(context, "uniplayer", null, 2);
        this.context = context;
    }

    /**
     * getWritableDatabase runs onCreate or onUpgrade when the file is new or older than version 2.
     */
    public void openDatabase() {
        if (db == null) {
            db = getWritableDatabase();
        }
    }

    public void closeDatabase() {
        if (db != null) {
            db.close();
            // Cleared so the next openDatabase opens a fresh handle instead of reusing a closed
            // one.
            db = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS videoInfoCache(_id INTEGER PRIMARY KEY autoincrement,video_name INTEGER,video_size INTEGER,video_duration TEXT,video_scale TEXT,thumbnail_url TEXT,video_framerate TEXT,video_bitrate TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS privateList(_id INTEGER PRIMARY KEY autoincrement,video_name INTEGER,video_size INTEGER,video_namereal TEXT,video_path TEXT,thumbnail_url TEXT,mime_type TEXT)");
        // onCreate runs from getWritableDatabase after construction, so the table-name fields
        // already hold their values here.
        sqLiteDatabase.execSQL(createLikesTableSql());
        sqLiteDatabase.execSQL(createInstallationTableSql());
    }

    public final String likesTableName = "table_likes";
    public final String installationTableName = "installation";

    private String dropLikesTableSql() {
        return "drop table if exists " + likesTableName;
    }

    private String createLikesTableSql() {
        return new StringBuilder().append("create table ").append(this.likesTableName).append("(")
                .append("id integer primary key autoincrement,")
                .append("videourl text,")
                .append("likestate integer,")
                .append("userid text,")
                .append("videoowner text").append(")").toString();
    }

    /**
     * Drops and recreates three tables, and recreates the installation table without
     * dropping it first; the create statement has no "if not exists", so it fails if that table
     * already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        sqLiteDatabase.execSQL("drop table if exists videoInfoCache");
        sqLiteDatabase.execSQL("drop table if exists privateList");
        sqLiteDatabase.execSQL(dropLikesTableSql());
        onCreate(sqLiteDatabase);
    }

    private String dropInstallationTableSql() {
        return "drop table if exists " + installationTableName;
    }

    private String createInstallationTableSql() {
        return new StringBuilder().append("create table ").append(this.installationTableName).append("(")
                .append("id integer primary key autoincrement,")
                .append("installation text").append(")").toString();
    }

    /**
     * A null string returns before the database is opened, leaving any stored value untouched.
     */
    public void saveInstallation(String installationStr) {
        if (installationStr == null) {
            return;
        }
        openDatabase();
        try {
            // Dropping and recreating the table before the insert means the table holds only the
            // string from the latest save.
            db.execSQL(dropInstallationTableSql());
            db.execSQL(createInstallationTableSql());

            ContentValues values = new ContentValues();
            values.put("installation", installationStr);
            db.insert(installationTableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public String loadInstallation() {
        openDatabase();
        Cursor c = null;
        try {
            c = db.query(installationTableName, null, null, null, null, null, null);
            // Only the first row is read; with no rows, or when the query throws, the result is
            // null.
            if (c.moveToNext()) {
                String installationStr = c.getString(c.getColumnIndex("installation"));
                return installationStr;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block runs after the string is read, so the cursor and connection close
            // before the caller gets the value.
            if (c != null) {
                c.close();
            }
            closeDatabase();
        }
    }
}
