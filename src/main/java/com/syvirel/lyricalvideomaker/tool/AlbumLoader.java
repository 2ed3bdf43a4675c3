/*
 * Walks a media cursor once and groups its rows into albums keyed by the folder part of each path.
 * Only rows whose path has a slash and whose file size is positive are kept. Each kept row becomes
 * an ImageDetailInfo added to its album, and the first row of a folder creates the album and gives
 * it its id, bucket name and cover. The cursor is closed on every exit, and an exception ends the
 * walk, returning the albums gathered so far.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.database.Cursor;
import android.provider.MediaStore;

import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This utility class groups media rows from a cursor into albums.
 */
public class AlbumLoader {

	/**
	 * Groups the cursor's media rows into albums by parent folder and closes the cursor.
	 * 
	 * @return the albums in the order they were found
	 */

	public static List<Album> loadAlbums(int mode, Cursor cursor, String mimeType) {
		Map<String, Album> albumMap = new HashMap<String, Album>();
		List<Album> albums = new ArrayList<Album>();
		String album, albumFieldName, title;
		String lpath;
		// Mode 0 reads the columns named path and albums; any other mode reads the MediaStore data
		// path and the bucket display name.
		if (mode == 0) {
			lpath = "path";
			albumFieldName = "albums";
		} else {
			lpath = "_data";
			albumFieldName = "bucket_display_name";
		}

		// Any value other than the exact string image counts as video, which also reads the
		// duration column; a null mimeType throws here.
		int type = mimeType.equals("image") ? 1 : 0;
		try {
			if (cursor.moveToFirst()) {
				do {
					String path = cursor.getString(cursor.getColumnIndex(lpath));
					// File check.
					if (path.indexOf("/") != -1 && FileUtils.getFileSize(path, true) > 0) {
						int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						album = cursor.getString(cursor.getColumnIndex(albumFieldName));
						title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
						long dateAdd_mill = 0;
						try {
							dateAdd_mill = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A date of 0, whether stored or left after the read above failed, falls
						// back to the modified date; a failure there ends the whole walk through
						// the outer catch.
						if (dateAdd_mill == 0) {
							dateAdd_mill = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
						}
						long dateModify_mill = 0;
						if (type == 0) {
							dateModify_mill = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
						}
						ImageDetailInfo imgInfo = new ImageDetailInfo();
						imgInfo.width = albumId;
						imgInfo.path = path;
						imgInfo.dateModified = dateAdd_mill;
						imgInfo.dateAdded = dateModify_mill;
						imgInfo.mimeType = title == null ? "" : title;
						imgInfo.title = TimeUtil.formatDate(dateAdd_mill);
						// E.g. /sdcard/DCIM/a.jpg and /sdcard/DCIM/b.jpg both key to /sdcard/DCIM
						// and land in one album.
						String folderKey = path.substring(0, path.lastIndexOf("/"));
						if (albumMap.containsKey(folderKey)) {
							Album imgAlbum = albumMap.get(folderKey);
							imgAlbum.size++;
							imgAlbum.images.add(imgInfo);
						} else {
							Album imgAlbum = new Album();
							imgAlbum.id = albumId;
							imgAlbum.bucketName = album;
							imgAlbum.size++;
							imgAlbum.folderPath = folderKey;
							imgAlbum.coverPath = path;
							List<ImageDetailInfo> imgList = new ArrayList<ImageDetailInfo>();
							imgList.add(imgInfo);
							imgAlbum.images = imgList;
							albumMap.put(folderKey, imgAlbum);
							albums.add(imgAlbum);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			albumMap.clear();
		}
		return albums;
	}
}
