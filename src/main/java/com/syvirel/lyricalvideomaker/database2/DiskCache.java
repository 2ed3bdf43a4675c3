/*
 * Picks a directory for cached files, a "LazyList" folder on mounted external storage or else the
 * app cache directory, creates it if absent, and deletes its top-level files on clear.
 */
package com.syvirel.lyricalvideomaker.database2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCache {
	private File cacheDir;

	public DiskCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		    cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
		else
		    cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		// listFiles gives null when the directory is missing or unreadable, so there is nothing to
		// delete.
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}

}
