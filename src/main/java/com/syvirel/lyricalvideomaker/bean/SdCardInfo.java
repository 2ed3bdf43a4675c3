/*
 * Public fields for storage-card count, total and free size, and path. toString prints them on one
 * line.
 */
package com.syvirel.lyricalvideomaker.bean;

public class SdCardInfo {

	public int sdCardNum;// the num of sdCards
	public long totalSize;
	public long freeSize;
	public String sdCardPath;

	@Override
	public String toString() {

		return "SDCardInfoBean" + " sdCardNum:" + sdCardNum + " totalSize:"
				+ totalSize + " freeSize:" + freeSize + " sdCardPath"
				+ sdCardPath;
	}
}
