package com.calretor.community.request;

/**
 * 线程服务类的回调
 */
public interface ResponseHandler {

	/**
	 * 请求返回 上层处理
	 */
	void onResponse(String responseAction, int status, String response);
}
