/*
 * Stores and reads draft records in the drafbox_prj table through a BaseDao helper. Each method
 * takes its own readable or writable database from the helper, runs one statement or query, and
 * closes it before returning, so no handle is kept between calls. The three query methods turn
 * rows into DraftBoxEntity objects the same way, filling an empty draft name from the file path.
 * listDrafts pages the rows by show_time and filters out some names, while the two finders keep
 * the matching row with the highest ordinal. maxDraftId gives callers the largest id stored so
 * far.
 */
package org.dradelor.videoeditor.draft;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syvirel.lyricalvideomaker.database.BaseDao;
import org.dradelor.videoeditor.database.DraftBoxEntity;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class DraftDao {
	
	/**
	 * Helper that hands out the database; it is created once per DraftDao and asked for a fresh
	 * handle in every method.
	 */
	private BaseDao dbHelper;
	
	public DraftDao(Context context) {
		dbHelper = new BaseDao(context);
	}
	
	public void insertDraft(DraftBoxEntity dbEntity){
		SQLiteDatabase db = dbHelper.getWritableDb();
		// A draftId of 0 leaves draf_id out of the column list, so the table supplies its value;
		// any other id is written as given, which lets a caller insert with an id taken from
		// maxDraftId.
		if(dbEntity.draftId == 0){
			db.execSQL("insert into drafbox_prj(" +
					"file_path, draf_name, editor_time, show_pic_path,show_time," +
					"show_duration,is_show_name,ordinal,ordinal_name)" +
				" values(?,?,?,?,?,?,?,?,?)", 
				new Object[]{dbEntity.filePath,
							 dbEntity.drafName,
							 dbEntity.editorTime,
							 dbEntity.showPicPath,							 
							 dbEntity.showTime,
							 dbEntity.drafDuration,
							 dbEntity.isShowName,
							 dbEntity.ordinal,
							 dbEntity.ordinalName});
		}else{
			db.execSQL("insert into drafbox_prj(" +
					"draf_id, file_path, draf_name, editor_time, show_pic_path,show_time," +
					"show_duration,is_show_name,ordinal,ordinal_name)" +
				" values(?,?,?,?,?,?,?,?,?,?)", 
				new Object[]{dbEntity.draftId,
							 dbEntity.filePath,
							 dbEntity.drafName,
							 dbEntity.editorTime,
							 dbEntity.showPicPath,							 
							 dbEntity.showTime,
							 dbEntity.drafDuration,
							 dbEntity.isShowName,
							 dbEntity.ordinal,
							 dbEntity.ordinalName});
		}
		// Closes the handle this call opened; the next call asks the helper for a new one.
		if(db != null) db.close();
	}
	
	public void deleteDraft(Integer draftId){
		SQLiteDatabase db = dbHelper.getWritableDb();
		db.execSQL("delete from drafbox_prj where draf_id=?", new Object[]{draftId});
		if(db != null) db.close();
	}
	
	public void deleteDrafts(List<DraftBoxEntity> list){
		SQLiteDatabase db = dbHelper.getWritableDb();
		// Builds one IN list from every entity's draftId, each quoted, so ids 3 and 7 give
		// "('3','7')" and both rows go in a single statement; an empty list gives "()".
		StringBuilder sb=new StringBuilder();
		sb.append("(");
		boolean isFirst = true;
		for (DraftBoxEntity item : list) {
			if(isFirst){
				sb.append("'").append(item.draftId).append("'");
				isFirst = false;
			}else{
				sb.append(",'").append(item.draftId).append("'");
			}
		}
		sb.append(")");
		// The list is appended straight after "in", giving for example "delete from drafbox_prj
		// where draf_id in('3','7')".
		String _sql="delete from drafbox_prj where draf_id in"+sb.toString();
		db.execSQL(_sql);
		if(db != null) db.close();		
	}
	
	public void updateDraft(DraftBoxEntity dbEntity){
		SQLiteDatabase db = dbHelper.getWritableDb();
		// Overwrites every column except draf_id on the row whose id equals dbEntity.draftId; the
		// id is bound last to match the trailing where clause.
		db.execSQL("update drafbox_prj set " +
				"file_path=?,draf_name=?,editor_time=?,show_pic_path=?,show_time=?,show_duration=?,is_show_name=?,ordinal=?,ordinal_name=? " +
				"where draf_id=?",
				new Object[]{dbEntity.filePath,
						 dbEntity.drafName,
						 dbEntity.editorTime,
						 dbEntity.showPicPath,							 
						 dbEntity.showTime,
						 dbEntity.drafDuration,
						 dbEntity.isShowName,
						 dbEntity.ordinal,
						 dbEntity.ordinalName,
						 dbEntity.draftId});
		if(db != null) db.close();
	}
	
	public DraftBoxEntity findDraftByName(String drafName){
		SQLiteDatabase db = dbHelper.getReadableDb();
		// When several rows share the name, the one with the highest ordinal is returned.
		Cursor cursor = db.rawQuery("select * from drafbox_prj where draf_name = ? order by ordinal desc limit 1", new String[]{drafName});
		DraftBoxEntity dbEntity = null;
		// Both branches close the cursor and the database before leaving, so the caller gets
		// either a detached entity or null.
		if (cursor.moveToFirst()) {
			dbEntity = new DraftBoxEntity();
			dbEntity.draftId = cursor.getInt(cursor.getColumnIndex("draf_id"));
			dbEntity.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
			dbEntity.drafName = cursor.getString(cursor.getColumnIndex("draf_name"));
			// An empty stored name falls back to the file name without its extension, so
			// "/sdcard/x/clip.mp4" gives "clip"; a null path or one with no '.' throws inside the
			// try, the trace is printed and the name stays as it was read.
			if(TextUtils.isEmpty(dbEntity.drafName)){
				try {
					dbEntity.drafName = dbEntity.filePath.substring(dbEntity.filePath.lastIndexOf("/")+1,dbEntity.filePath.lastIndexOf("."));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dbEntity.editorTime= cursor.getLong(cursor.getColumnIndex("editor_time"));
			dbEntity.showPicPath = cursor.getString(cursor.getColumnIndex("show_pic_path"));
			dbEntity.showTime= cursor.getLong(cursor.getColumnIndex("show_time"));
			dbEntity.drafDuration = cursor.getInt(cursor.getColumnIndex("show_duration"));
			dbEntity.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
			dbEntity.ordinal = cursor.getInt(cursor.getColumnIndex("ordinal"));
			dbEntity.ordinalName = cursor.getString(cursor.getColumnIndex("ordinal_name"));
			cursor.close();
			if(db != null) db.close();
		} else {
			cursor.close();
			if(db != null) db.close();
			return null;
		}
		return dbEntity;
	}
	
	public DraftBoxEntity findDraftByNameOrOrdinalName(String drafOrdinalName){
		SQLiteDatabase db = dbHelper.getReadableDb();
		// The same string is bound twice, so a row matches when either its draf_name or its
		// ordinal_name equals it; ties again go to the highest ordinal.
		Cursor cursor = db.rawQuery("select * from drafbox_prj where draf_name = ? or ordinal_name=? order by ordinal desc limit 1", new String[]{drafOrdinalName, drafOrdinalName});
		DraftBoxEntity dbEntity = null;
		if (cursor.moveToFirst()) {
			dbEntity = new DraftBoxEntity();
			dbEntity.draftId = cursor.getInt(cursor.getColumnIndex("draf_id"));
			dbEntity.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
			dbEntity.drafName = cursor.getString(cursor.getColumnIndex("draf_name"));
			// Same fallback as in findDraftByName: the name is the last path segment minus its
			// extension.
			if(TextUtils.isEmpty(dbEntity.drafName)){
				try {
					dbEntity.drafName = dbEntity.filePath.substring(dbEntity.filePath.lastIndexOf("/")+1,dbEntity.filePath.lastIndexOf("."));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dbEntity.editorTime= cursor.getLong(cursor.getColumnIndex("editor_time"));
			dbEntity.showPicPath = cursor.getString(cursor.getColumnIndex("show_pic_path"));
			dbEntity.showTime= cursor.getLong(cursor.getColumnIndex("show_time"));
			dbEntity.drafDuration = cursor.getInt(cursor.getColumnIndex("show_duration"));
			dbEntity.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
			dbEntity.ordinal = cursor.getInt(cursor.getColumnIndex("ordinal"));
			dbEntity.ordinalName = cursor.getString(cursor.getColumnIndex("ordinal_name"));
			cursor.close();
			if(db != null) db.close();
		} else {
			cursor.close();
			if(db != null) db.close();
			return null;
		}
		return dbEntity;
	}
	
	public List<DraftBoxEntity> listDrafts(int offset, int maxResult){
		List<DraftBoxEntity> dbList = new ArrayList<DraftBoxEntity>();
		SQLiteDatabase db = dbHelper.getReadableDb();
		// Uses SQLite's "limit offset,count" form, so offset 20 with maxResult 10 skips the 20
		// newest rows by show_time and reads the next 10.
		Cursor cursor = db.rawQuery("select * from drafbox_prj order by show_time desc limit ?,?", new String[]{String.valueOf(offset), String.valueOf(maxResult)});
		while (cursor.moveToNext()) {
			DraftBoxEntity dbEntity = new DraftBoxEntity();
			dbEntity.draftId = cursor.getInt(cursor.getColumnIndex("draf_id"));
			dbEntity.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
			dbEntity.drafName = cursor.getString(cursor.getColumnIndex("draf_name"));
			if(TextUtils.isEmpty(dbEntity.drafName)){
				try {
					dbEntity.drafName = dbEntity.filePath.substring(dbEntity.filePath.lastIndexOf("/")+1,dbEntity.filePath.lastIndexOf("."));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dbEntity.editorTime= cursor.getLong(cursor.getColumnIndex("editor_time"));
			dbEntity.showPicPath = cursor.getString(cursor.getColumnIndex("show_pic_path"));
			dbEntity.showTime= cursor.getLong(cursor.getColumnIndex("show_time"));
			dbEntity.drafDuration = cursor.getInt(cursor.getColumnIndex("show_duration"));
			dbEntity.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
			dbEntity.ordinal = cursor.getInt(cursor.getColumnIndex("ordinal"));
			dbEntity.ordinalName = cursor.getString(cursor.getColumnIndex("ordinal_name"));
			// Rows are filtered after the limit is applied, so a page can hold fewer than
			// maxResult entries even when more rows exist.
			if(!FileUtils.isExcludedName(dbEntity.drafName)){
				dbList.add(dbEntity);
			}
		}
		cursor.close();
		if(db != null) db.close();
		return dbList;
	}
	
	public int countDrafts(){
		int count = 0;
		SQLiteDatabase db = dbHelper.getReadableDb();
		// count(*) always yields exactly one row, so moveToFirst and getInt(0) read the total
		// directly.
		Cursor cursor = db.rawQuery("select count(*) from drafbox_prj", null);
		cursor.moveToFirst();
		count = cursor.getInt(0);
		cursor.close();
		if(db != null) db.close();
		return count;
	}
	
	public int maxDraftId(){
		int draftId = 0;
		// Any failure while opening or querying is printed and reported as 0 instead of being
		// thrown.
		try {
			SQLiteDatabase db = dbHelper.getReadableDb();
			Cursor cursor = db.rawQuery("select max(draf_id) from drafbox_prj",null);
			cursor.moveToFirst();
			draftId = cursor.getInt(0);
			cursor.close();
			if(db != null) db.close();
		} catch (Exception e) {
			e.printStackTrace();
			draftId = 0;
		}
		return draftId;
	}
}
