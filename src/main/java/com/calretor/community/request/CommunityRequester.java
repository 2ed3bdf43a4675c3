/*
 * Coordinates community requests through static maps keyed by request path. sendRequest signs the
 * request and stores it in pendingRequests; startRequest then registers the ResponseHandler in
 * callbacks and builds an HttpRequestThread, but does not start it, which is left to execute. When
 * the thread returns a result, the JSON actionId selects the handler, which receives the retCode
 * and the raw text. requestThread is a single static, so a second startRequest before execute
 * replaces the first thread.
 */
package com.calretor.community.request;

import android.content.Context;

import com.calretor.api.request.CommunityRequest;
import com.calretor.community.model.RequestData;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityRequester {

	public static HashMap<String, ResponseHandler> callbacks = new HashMap<String, ResponseHandler>();
	public static HashMap<String, RequestData> pendingRequests = new HashMap<String, RequestData>();
	public static Context appContext;
	private static ResponseHandler currentCallback;
	private static CommunityRequester instance;
	private static HttpRequestThread requestThread;

	public void sendRequest(CommunityRequest request, Context context,ResponseHandler callback) {
		try {
			if (request == null) {
				throw new NullPointerException("VSCommunityRequest request param is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestData requestData;
		appContext = context;
		DebugLog.logDebug("LoadingDialog call ", "show()" + request.getPath());
		// 请求sign
		String sign = RequestUtil.createRequestSign(context);
		// Each call makes a fresh sign and overwrites any sign already on the request.
		request.setSign(sign);
		// 设置请求参数
		requestData = new RequestData();
		requestData.setPath(request.getPath());
		requestData.setRequest(request);
		requestData.setParams(request.getParams());
		// 存储网络请求loginId
		if (requestData.getPath().equals("/user/login.htm")
				|| requestData.getPath().equals("/user/register.htm")) {
			// For the login and register paths the loginId is persisted twice, once here and again
			// inside AppState.setLoginId.
			PrefsUtil.savePreference(context, "xvideoshoweditor_LoginID",
					request.getLoginId());
			AppState.setLoginId(request.getLoginId());
		}
		// 存储请求
		if (pendingRequests.get(requestData.getPath()) != null) {
			pendingRequests.remove(requestData.getPath());
		}
		// Each path keeps one entry, so a newer request to the same path replaces the older one,
		// and its handler replaces the older handler in callbacks.
		pendingRequests.put(requestData.getPath(), requestData);
		// 配置异步线程
		startRequest(requestData.getPath(), callback);
	}

	private static void registerCallback(String responseAction, ResponseHandler callback) {
		if (callbacks.get(responseAction) != null) {
			callbacks.remove(responseAction);
		}
		callbacks.put(responseAction, callback);
	}

	public static CommunityRequester getInstance() {
		if (instance == null) {
			instance = new CommunityRequester();
		}
		return instance;
	}

	public static void startRequest(final String path, ResponseHandler callback) {
		registerCallback(path, callback);
		requestThread = new HttpRequestThread(pendingRequests.get(path),
				new AsyncRequestTask.ResultCallback() {

					@Override
					public void onResult(String result) {
						try {
							DebugLog.logDebug("VSCommunityRequest",
									"ResponseCallBack为" + result);
							// An empty result, which HttpRequestThread sends after an exception or
							// a non-200 reply, goes to the handler for this path with status 0 and
							// empty strings.
							if (result == null || result.length() == 0) {
								currentCallback = callbacks.get(path);
								currentCallback.onResponse("", 0, "");
							} else {
								// Routing uses the reply's actionId rather than the path, so a
								// handler fires only when actionId equals the path it was
								// registered under; retCode arrives as a string and is parsed to
								// an int.
								JSONObject response = new JSONObject(result);
								dispatchResponse(
										response.getString("actionId"),
										Integer.valueOf(response
												.getString("retCode")), result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		);
	}

	public void execute(String path) {
		// Passing false means no toast is shown; when the network is down, the thread never starts
		// and no handler is called.
		if(RequestUtil.isNetworkAvailable(appContext, false)){
			requestThread.start();
		}
	}

	private static void dispatchResponse(String path, int responseCode,
                                         String responseStr) {
		// Returns early when no handler has been registered.
		if (callbacks.size() == 0) {
			return;
		} else {
			currentCallback = callbacks.get(path);
			if (currentCallback != null) {
				currentCallback.onResponse(path, responseCode, responseStr);
			}
		}
	}
}
