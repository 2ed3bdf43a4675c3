/*
 * A raw Comparator that casts both arguments to ImageDetailInfo, so any other type throws
 * ClassCastException.
 */
package com.syvirel.lyricalvideomaker.tool;

import java.util.Comparator;

/**
 * Sorts image infos by date modified, newest first.
 */
public class ImageDetailComparator implements Comparator{

	@Override
	public int compare(Object arg0, Object arg1) {
		ImageDetailInfo arg00 = (ImageDetailInfo)arg0;
		ImageDetailInfo arg11 = (ImageDetailInfo)arg1;
		return compareInfos(arg00, arg11);
	}
	
	public int compareInfos(ImageDetailInfo m1, ImageDetailInfo m2) {
		// The larger dateModified sorts first: m1=200 and m2=100 returns -1.
		if(m2.dateModified < m1.dateModified)
			return -1;
		else if(m2.dateModified == m1.dateModified)
			return 0;
		else
			return 1;
	}

}
