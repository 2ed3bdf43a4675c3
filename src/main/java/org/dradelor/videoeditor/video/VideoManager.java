/*
 * Wraps VideoDao with null checks and exception handling for the list of saved videos.
 * addVideo(String) builds a VideoItem from a file on disk and passes it to addVideo(VideoItem),
 * which sets the id to the current maximum plus one before inserting. Deletions, lookups and
 * listing pass straight through to VideoDao, and countVideos turns errors into 0.
 */
package org.dradelor.videoeditor.video;

import android.content.Context;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database.BaseDao;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.image.BitmapRotator;

import java.util.List;

public class VideoManager{
	
	private VideoDao videoDao;
	private Context context;
	
	/**
	 * Leaves videoDao and context unset, so the methods that use the database need the Context
	 * constructor.
	 */
	public VideoManager(){
		
	}
	
	public VideoManager(Context context){
		this.context = context;
		videoDao = new VideoDao(this.context);
	}
	
	/** Lists a video file the app made, named after the file, with its size and length, unless it is listed. */
	public boolean addVideo(String filePath){
		if(filePath == null){
			return false;
		}
		// The duplicate check reads every listed row, because countVideos sizes the page to the
		// whole table.
		for (VideoItem listed : listVideos(0, countVideos())) {
			if (filePath.equals(listed.filePath)) {
				return false; // already listed (an export records itself): a file is listed once
			}
		}
		java.io.File file = new java.io.File(filePath);
		VideoItem videoItem = new VideoItem();
		videoItem.filePath = filePath;
		videoItem.fileSize = String.valueOf(file.length());
		videoItem.videoName = file.getName();
		videoItem.newName = FileUtils.getBaseName(filePath);
		videoItem.showTime = System.currentTimeMillis();
		// The fourth metadata value divided by 1000 becomes whole seconds, which are printed as
		// mm:ss; for example, 125 gives "02:05", and minutes do not wrap, so 3725 gives "62:05".
		int seconds = BitmapRotator.getVideoMetadata(filePath)[3] / 1000;
		videoItem.videoDuration = String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
		return addVideo(videoItem);
	}

	/**
	 * 添加视频
	 */
	public boolean addVideo(VideoItem videoItem){
		if(videoItem != null){
			try {
				// Overwrites any id the caller set with one above the largest stored id, so 41
				// becomes 42.
				videoItem.videoId = videoDao.maxVideoId() + 1;
				videoDao.insertVideo(videoItem);
			} catch (Exception e) {
				// retry the insert once after the helper's upgrade step
				try {
					BaseDao dbHelper = new BaseDao(VideoEditorApplication.appContext);
			  		dbHelper.upgrade(dbHelper.getDatabase(), 0, 15);
			  		videoDao.insertVideo(videoItem);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// Returns true for any non-null item once the insert attempts are made; a failed retry
			// is only printed.
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * 删除根据path
	 */
	public boolean removeVideoByPath(String filePath){
		if(filePath != null){
			try {
				videoDao.deleteByPath(filePath);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public boolean removeVideo(VideoItem videoItem){
		if(videoItem != null){
			try {
				videoDao.deleteById(videoItem.videoId);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public void removeVideos(List<VideoItem> list){
		// No null check or exception handling here, unlike the single-item removals above.
		videoDao.deleteByIds(list);
	}
	
	public VideoItem findVideoByNewName(String newName){
		return videoDao.findByNewName(newName);
	}
	
	/**
	 * 查询视频
	 */
	public List<VideoItem> listVideos(int offset, int maxResult){
		return videoDao.listVideos(offset, maxResult);
	}
	
	/**
	 * 数量
	 */
	public int countVideos(){
		// Errors from the DAO are printed and reported as a count of 0.
		int count = 0;
		try {
			count  = videoDao.countVideos();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
