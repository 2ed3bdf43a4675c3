/*
 * Keeps a local SQLite store of dated moments and their image rows, reached through one shared
 * instance from getInstance. The writable database is opened while the instance is built, so the
 * tables exist before any query runs. Moments hold a date string, a cover path and a picture
 * count, and image rows are tied to a moment only by the same date string. Callers insert images
 * and moments, read a moment by its date or by the greatest date, and update its count by dbId;
 * queryImages thins each day's image list by modification time.
 */
package com.syvirel.lyricalvideomaker.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.syvirel.lyricalvideomaker.tool.ImageDetailInfo;
import com.syvirel.lyricalvideomaker.tool.MomentsInfo;

import java.util.ArrayList;
import java.util.List;

public class AlbumDatabase extends SQLiteOpenHelper {
    /**
     * Built on the first getInstance call and reused for every later call, whatever context is
     * passed then.
     */
    private static AlbumDatabase instance;
    /**
     * Compiled on the first insertImageDetail call and reused; each call rebinds all twelve
     * parameters before it executes.
     */
    private SQLiteStatement insertImageStatement;
    private SQLiteStatement insertMomentStatement;
    /**
     * Field initializers run after the superclass constructor, so this opens album.db during
     * construction and triggers onCreate on first use.
     */
    private SQLiteDatabase database = getWritableDatabase();

    public static AlbumDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumDatabase(context);
        }
        return instance;
    }

    private AlbumDatabase(Context context) {
        super(context, "album.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        // dbId is an INTEGER PRIMARY KEY, so SQLite assigns it when insertMoment leaves it out.
        // Both statements use if not exists, so running them against existing tables changes
        // nothing.
        sQLiteDatabase.execSQL("create table if not exists moment(dbId INTEGER PRIMARY KEY,dateStr text,imagePath text,pictureCount integer)");
        sQLiteDatabase.execSQL("create table if not exists imageDetail (dbId integer,id integer,path text,isSelect integer,time integer,date text,time_modified integer,name text,section integer,mediatype integer,addTime integer,imageType integer,isDelete integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {

    }

    public MomentsInfo getLatestMoment() {
        Cursor cursor = null;
        MomentsInfo momentsInfo = null;
        try {
            // dateStr is text, so the latest moment is the one whose date string sorts last; null
            // when the table is empty or the query fails.
            cursor = this.database.rawQuery("select dbId,dateStr,imagePath,pictureCount from moment order by dateStr desc limit 1", null);
            if (cursor.moveToNext()) {
                momentsInfo = new MomentsInfo();
                momentsInfo.dbId = cursor.getInt(0);
                momentsInfo.dateStr = cursor.getString(1);
                momentsInfo.imagePath = cursor.getString(2);
                momentsInfo.pictureCount = cursor.getInt(3);
            }
            cursor.close();
            if (cursor != null) {
                cursor.close();
            }
            return momentsInfo;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return momentsInfo;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public MomentsInfo getMomentByDate(String str) {
        Cursor cursor = null;
        MomentsInfo momentsInfo = null;
        try {
            // Only the first matching row is read; null when no moment has this date.
            cursor = this.database.rawQuery("select dbId,dateStr,imagePath,pictureCount from moment where dateStr=?", new String[]{str});
            if (cursor.moveToNext()) {
                momentsInfo = new MomentsInfo();
                momentsInfo.dbId = cursor.getInt(0);
                momentsInfo.dateStr = cursor.getString(1);
                momentsInfo.imagePath = cursor.getString(2);
                momentsInfo.pictureCount = cursor.getInt(3);
            }
            cursor.close();
            if (cursor != null) {
                cursor.close();
            }
            return momentsInfo;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return momentsInfo;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Newest modification time first.
     */
    public List<ImageDetailInfo> getImagesByDate(String str) {
        return queryImages(str, true);
    }

    /**
     * z picks the order: true sorts time_modified descending, false ascending. Only rows with
     * imageType 1 for the given date are read. Returns null, not an empty list, when no row
     * matches or the query throws before any row is added.
     */
    public List<ImageDetailInfo> queryImages(String str, boolean z) {
        List<ImageDetailInfo> filteredList = null;
        List<ImageDetailInfo> arrayList = null;
        Cursor cursor = null;
        try {
            arrayList = new ArrayList<>();
            cursor = this.database.rawQuery("select dbId,id,path,isSelect,time,date,time_modified,name,section,mediatype,addTime,imageType,isDelete from imageDetail where imageType=1 and date=? order by time_modified " + (z ? "desc" : "asc"), new String[]{str});
            while (cursor.moveToNext()) {
                ImageDetailInfo imageDetailInfo = new ImageDetailInfo();
                imageDetailInfo.dbId = cursor.getInt(0);
                imageDetailInfo.id = cursor.getInt(1);
                imageDetailInfo.path = cursor.getString(2);
                imageDetailInfo.selected = cursor.getInt(3);
                imageDetailInfo.time = cursor.getInt(4);
                imageDetailInfo.dateStr = cursor.getString(5);
                imageDetailInfo.dateModified = cursor.getInt(6);
                imageDetailInfo.name = cursor.getString(7);
                imageDetailInfo.section = cursor.getInt(8);
                imageDetailInfo.mediaType = cursor.getInt(9);
                imageDetailInfo.addTime = cursor.getInt(10);
                imageDetailInfo.type = cursor.getInt(11);
                imageDetailInfo.isDelete = cursor.getInt(12);
                arrayList.add(imageDetailInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Rows collected before an exception are still filtered and returned.
        if (arrayList != null && arrayList.size() > 0) {
            filteredList = new ArrayList<>();
            long j = 0L;
            // Skip images modified less than 10 units after the previously kept one
            for (ImageDetailInfo imageDetailInfo : arrayList) {
                // j starts at 0, so an image whose time is below 10 is dropped even when it comes
                // first. Ascending 100, 105, 112: 100 is kept, 105 is 5 from 100 and dropped, 112
                // is 12 from 100 and kept. Math.abs makes the rule work the same way for
                // descending order.
                if (Math.abs(imageDetailInfo.dateModified - j) >= 10L) {
                    filteredList.add(imageDetailInfo);
                    j = imageDetailInfo.dateModified;
                }
            }
        }
        return filteredList;
    }

    public void insertImageDetail(ImageDetailInfo imageDetailInfo) {
        try {
            if (this.insertImageStatement == null) {
                this.insertImageStatement = this.database.compileStatement("insert into imageDetail(id,path,isSelect,time,date,time_modified,name,section,mediatype,addTime,imageType,isDelete) values(?,?,?,?,?,?,?,?,?,?,?,?)");
            }
            this.insertImageStatement.bindLong(1, imageDetailInfo.id);
            // Null path and name are stored as empty strings; dbId is not in the column list, so
            // it is left unset.
            this.insertImageStatement.bindString(2, imageDetailInfo.path == null ? "" : imageDetailInfo.path);
            // isSelect is always stored as 0, whatever the info holds.
            this.insertImageStatement.bindLong(3, 0L);
            this.insertImageStatement.bindLong(4, imageDetailInfo.time);
            // dateStr has no null guard; bindString rejects null with an exception, which the
            // catch prints, and no row is written.
            this.insertImageStatement.bindString(5, imageDetailInfo.dateStr);
            this.insertImageStatement.bindLong(6, imageDetailInfo.dateModified);
            this.insertImageStatement.bindString(7, imageDetailInfo.name == null ? "" : imageDetailInfo.name);
            this.insertImageStatement.bindLong(8, imageDetailInfo.section);
            this.insertImageStatement.bindLong(9, imageDetailInfo.mediaType);
            this.insertImageStatement.bindLong(10, imageDetailInfo.addTime);
            this.insertImageStatement.bindLong(11, imageDetailInfo.type);
            this.insertImageStatement.bindLong(12, imageDetailInfo.isDelete);
            // Failures are printed and swallowed, so the caller cannot tell whether a row was
            // inserted.
            this.insertImageStatement.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePictureCount(MomentsInfo momentsInfo) {
        try {
            this.database.beginTransaction();
            // The count and dbId are numbers joined into the SQL text; only the moment with that
            // dbId changes, and none does when no row has it.
            this.database.execSQL("update moment set pictureCount='" + momentsInfo.pictureCount + "' where dbId=" + momentsInfo.dbId);
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertMoment(MomentsInfo momentsInfo) {
        try {
            if (this.insertMomentStatement == null) {
                // dbId is omitted so SQLite picks the next rowid; the new id is not returned, so a
                // caller that needs it can read the moment back with getMomentByDate.
                this.insertMomentStatement = this.database.compileStatement("insert into moment(dateStr,imagePath,pictureCount) values(?,?,?)");
            }
            // Null date and path become empty strings, so a null dateStr is stored as an empty
            // date.
            this.insertMomentStatement.bindString(1, momentsInfo.dateStr == null ? "" : momentsInfo.dateStr);
            this.insertMomentStatement.bindString(2, momentsInfo.imagePath == null ? "" : momentsInfo.imagePath);
            this.insertMomentStatement.bindLong(3, momentsInfo.pictureCount);
            this.insertMomentStatement.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
