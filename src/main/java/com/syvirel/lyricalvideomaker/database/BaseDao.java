/*
 * Opens the app's SQLite database and creates its tables from SQL text kept in a bundled
 * properties resource. The resource is loaded once, lazily, into one shared Properties object.
 * Both onCreate and onUpgrade run the same pass, which executes the statement of every table named
 * in the comma-separated "tables" entry. The many open and close aliases all lead to the
 * SQLiteOpenHelper getters and to releaseDatabase, so a DAO takes a handle, does its work and
 * hands the handle back through close.
 */
package com.syvirel.lyricalvideomaker.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The app's SQLite database: drafts, made videos, downloads and the material and music histories.
 * The tables are those listed under "tables" in videoeditor.properties, each made by its entry
 * there. Every DAO opens a handle per call and closes it after.
 */
public class BaseDao extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "videoeditor.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which runs
     * every listed table statement again.
     */
    public static final int DATABASE_VERSION = 15;

    /**
     * Shared by all instances and null until the first statements() call fills it; it stays empty
     * if the resource is absent.
     */
    private static Properties tableStatements;

    public BaseDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /** The create statement of a table, from videoeditor.properties. */
    public static synchronized String getTableStatement(String table) {
        return statements().getProperty(table);
    }

    /**
     * Synchronized on the class, so two threads cannot both see null and load twice. A failed load
     * is only printed and is not retried, because the field is already set; every lookup then
     * returns null.
     */
    private static synchronized Properties statements() {
        if (tableStatements == null) {
            tableStatements = new Properties();
            try {
                InputStream in = BaseDao.class.getResourceAsStream("/videoeditor.properties");
                if (in != null) {
                    tableStatements.load(new InputStreamReader(in, "UTF-8"));
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tableStatements;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database goes through the same pass as an upgrade from version 0.
        upgradeDatabase(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeDatabase(db, oldVersion, newVersion);
    }

    /** Makes every table that is missing; tables that exist keep their rows. */
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An absent "tables" key gives an empty string, which splits into one empty name that has
        // no statement, so nothing runs.
        String tables = statements().getProperty("tables", "");
        for (String table : tables.split(",")) {
            // Names are trimmed, so spaces after the commas are allowed; a listed name with no
            // statement of its own is skipped.
            String sql = statements().getProperty(table.trim());
            if (sql != null) {
                db.execSQL(sql);
            }
        }
    }

    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeDatabase(db, oldVersion, newVersion);
    }

    public SQLiteDatabase getWritableDb() {
        return getWritableDatabase();
    }

    public SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }

    public SQLiteDatabase getDb() {
        return getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public SQLiteDatabase openWritableDatabase() {
        return getWritableDatabase();
    }

    public SQLiteDatabase openReadableDatabase() {
        return getReadableDatabase();
    }

    public void releaseDatabase(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /** Closes what a DAO call opened; either may be null. */
    protected void close(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        releaseDatabase(db);
    }

    protected void closeDb(SQLiteDatabase db, Cursor cursor) {
        close(db, cursor);
    }
}
