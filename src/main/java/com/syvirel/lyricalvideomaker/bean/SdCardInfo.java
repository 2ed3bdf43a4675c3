package com.syvirel.lyricalvideomaker.bean;

/**
 * Storage summary for an SD card. Sizes are longs; the unit is set wherever they are filled.
 * toString prints no separator after sdCardPath.
 */
public class SdCardInfo {

	public int sdCardNum;// the num of sdCards
	public long totalSize;
	public long availableSize;
	public String path;
	/** 1 the built-in storage, 2 the removable card. */
	public int type;

	@Override
	public String toString() {

		return "SDCardInfoBean" + " sdCardNum:" + sdCardNum + " totalSize:"
				+ totalSize + " freeSize:" + availableSize + " sdCardPath"
				+ path;
	}
}
