package com.calretor.community.request;

/**
 * 异步传输进度回调
 */
public interface TransferListener {
	/**
	 * 传输开始
	 */
	void onStart();

	/**
	 * 传输进行中
	 * 
	 * @param i
	 *            进度值
	 */
	void onProgress(int i);
}
