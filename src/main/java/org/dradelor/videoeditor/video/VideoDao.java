/*
 * Stores and reads saved-video records in the myvideo_prj table through a BaseDao helper. Each
 * method opens its own database handle, runs one statement or query, and closes the handle before
 * returning. Rows are mapped into VideoItem objects, with an empty video name filled from the file
 * path. listVideos pages the rows by show_time and drops excluded names, findByNewName keeps the
 * match with the highest video_ordinal, and maxVideoId supplies the largest id so that callers can
 * choose the next one.
 */
package org.dradelor.videoeditor.video;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syvirel.lyricalvideomaker.database.BaseDao;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoDao {
	
	private BaseDao dbHelper;
	
	public VideoDao(Context context) {
		dbHelper = new BaseDao(context);
	}
	
	public void insertVideo(VideoItem videoItem){
		SQLiteDatabase db = dbHelper.getWritableDb();
		// A videoId of 0 leaves video_id out, so the table supplies it; any other id is written as
		// given.
		if(videoItem.videoId == 0){
			db.execSQL("insert into myvideo_prj(" +
					"file_path, file_size, video_name, show_time, video_duration, " +
					"is_show_name, video_new_name,video_ordinal)" +
				" values(?,?,?,?,?,?,?,?)", 
				new Object[]{videoItem.filePath,
							 videoItem.fileSize,
							 videoItem.videoName,
							 videoItem.showTime,
							 videoItem.videoDuration,							 
							 videoItem.isShowName,
							 videoItem.newName,
							 videoItem.ordinal});
		}else{
			db.execSQL("insert into myvideo_prj(" +
					"video_id, file_path, file_size, video_name, show_time, video_duration, " +
					"is_show_name, video_new_name,video_ordinal)" +
				" values(?,?,?,?,?,?,?,?,?)", 
				new Object[]{videoItem.videoId,
							 videoItem.filePath,
							 videoItem.fileSize,
							 videoItem.videoName,
							 videoItem.showTime,
							 videoItem.videoDuration,							 
							 videoItem.isShowName,
							 videoItem.newName,
							 videoItem.ordinal});
		}
		if(db != null) db.close();
	}
	
	public void deleteByPath(String filePath){
		SQLiteDatabase db = dbHelper.getWritableDb();
		// Removes every row whose file_path equals the argument, which may be more than one row.
		db.execSQL("delete from myvideo_prj where file_path=?", new Object[]{filePath});
		if(db != null) db.close();
	}
	
	public void deleteById(Integer videoId){
		SQLiteDatabase db = dbHelper.getWritableDb();
		db.execSQL("delete from myvideo_prj where video_id=?", new Object[]{videoId});
		if(db != null) db.close();
	}
	
	public void deleteByIds(List<VideoItem> list){
		SQLiteDatabase db = dbHelper.getWritableDb();
		// Same quoted IN list as for drafts: ids 5 and 9 give "where video_id in('5','9')",
		// deleted in one statement.
		StringBuilder sb=new StringBuilder();
		sb.append("(");
		boolean isFirst = true;
		for (VideoItem item : list) {
			if(isFirst){
				sb.append("'").append(item.videoId).append("'");
				isFirst = false;
			}else{
				sb.append(",'").append(item.videoId).append("'");
			}
		}
		sb.append(")");
		String _sql="delete from myvideo_prj where video_id in"+sb.toString();
		db.execSQL(_sql);
		if(db != null) db.close();		
	}

	public VideoItem findByNewName(String newName){
		SQLiteDatabase db = dbHelper.getReadableDb();
		// Among rows sharing the new name, the one with the highest video_ordinal wins.
		Cursor cursor = db.rawQuery("select * from myvideo_prj where video_new_name=? order by video_ordinal desc limit 1", new String[]{newName});
		// A blank item is built before the query and replaced by null when no row matches.
		VideoItem videoItem = new VideoItem();
		if (cursor.moveToFirst()) {
			videoItem.videoId= cursor.getInt(cursor.getColumnIndex("video_id"));
			videoItem.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
			videoItem.fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
			videoItem.videoName= cursor.getString(cursor.getColumnIndex("video_name"));
			// An empty name becomes the file name without its extension, so "/a/b/song.mp4" gives
			// "song"; a null path or one with no '.' throws, the trace is printed and the name
			// stays as it was read.
			if(TextUtils.isEmpty(videoItem.videoName)){
				try {
					videoItem.videoName = videoItem.filePath.substring(videoItem.filePath.lastIndexOf("/")+1,videoItem.filePath.lastIndexOf("."));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			videoItem.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
			// fileSize and videoDuration are read as text, matching the String fields in
			// VideoItem.
			videoItem.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
			videoItem.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
			videoItem.newName = cursor.getString(cursor.getColumnIndex("video_new_name"));
			videoItem.ordinal = cursor.getInt(cursor.getColumnIndex("video_ordinal"));
			cursor.close();
			if(db != null) db.close();
		} else {
			cursor.close();
			if(db != null) db.close();
			videoItem = null;
		}
		return videoItem;
	}
	
	public List<VideoItem> listVideos(int offset, int maxResult){
		List<VideoItem> list = new ArrayList<VideoItem>();
		SQLiteDatabase db = dbHelper.getReadableDb();
		// offset and maxResult map onto "limit offset,count", so 0,10 reads the 10 rows with the
		// latest show_time.
		Cursor cursor = db.rawQuery("select * from myvideo_prj order by show_time desc limit ?,?", new String[]{String.valueOf(offset), String.valueOf(maxResult)});
		while (cursor.moveToNext()) {
			VideoItem videoItem = new VideoItem();
			videoItem.videoId= cursor.getInt(cursor.getColumnIndex("video_id"));
			videoItem.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
			videoItem.fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
			videoItem.videoName= cursor.getString(cursor.getColumnIndex("video_name"));
			if(TextUtils.isEmpty(videoItem.videoName)){
				try {
					videoItem.videoName = videoItem.filePath.substring(videoItem.filePath.lastIndexOf("/")+1,videoItem.filePath.lastIndexOf("."));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			videoItem.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
			videoItem.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
			videoItem.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
			videoItem.newName = cursor.getString(cursor.getColumnIndex("video_new_name"));
			videoItem.ordinal = cursor.getInt(cursor.getColumnIndex("video_ordinal"));
			// Filtering comes after the limit, so the list can be shorter than maxResult.
			if(!FileUtils.isExcludedName(videoItem.videoName)){
				list.add(videoItem);
			}
		}
		cursor.close();
		if(db != null) db.close();
		return list;
	}
	
	public int countVideos(){
		int count = 0;
		SQLiteDatabase db = dbHelper.getReadableDb();
		// count(*) always returns one row, so getInt(0) reads the total.
		Cursor cursor = db.rawQuery("select count(*) from myvideo_prj", null);
		cursor.moveToFirst();
		count = cursor.getInt(0);
		cursor.close();
		if(db != null) db.close();
		return count;
	}
	
	public int maxVideoId(){
		int videoId = 0;
		// Any failure while opening or querying is printed and gives 0.
		try {
			SQLiteDatabase db = dbHelper.getReadableDb();
			Cursor cursor = db.rawQuery("select max(video_id) from myvideo_prj",null);
			cursor.moveToFirst();
			videoId = cursor.getInt(0);
			cursor.close();
			if(db != null) db.close();
		} catch (Exception e) {
			e.printStackTrace();
			videoId = 0;
		}
		return videoId;
	}
}
