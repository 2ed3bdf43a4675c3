/*
 * Runs one POST request on a background thread. Only the first RequestData is used, and only when
 * its mode is 0: its JSON params are 3DES-encrypted and sent as an octet-stream body to a URL
 * built from its path. The response body is returned as text. While reading, each chunk's byte
 * count goes through publishProgress to the progress listener. The result reaches the callback on
 * the main thread through onPostExecute. Failures become a fixed error string instead of an
 * exception.
 */
package com.calretor.community.request;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.calretor.community.model.RequestData;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import common.security.crypto.util.KeyUtil;
import common.security.crypto.util.ThreeDesUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncRequestTask extends AsyncTask<RequestData, Integer, String> {

	public interface ResultCallback {

		void onResult(String result);
	}

	private ResultCallback resultCallback;
	/**
	 * Optional listener; when null, onStart and onProgress are skipped.
	 */
	private TransferListener progressListener;

	public AsyncRequestTask(ResultCallback resultCallback, TransferListener progressListener) {
		this.resultCallback = resultCallback;
		this.progressListener = progressListener;
	}

	@Override
	protected String doInBackground(RequestData... requests) {
		// The value returned here goes to onPostExecute, or to onCancelled(String) if the task was
		// cancelled.
		return doRequest(requests);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(String result) {
		// On cancellation the result callback is not invoked.
		notifyCancelled(result);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		deliverProgress(progress);
	}

	/**
	 * 任务被取消
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@SuppressLint("NewApi")
	protected void notifyCancelled(String result) {
		super.onCancelled(result);
	}

	protected void deliverResult(String result) {
		super.onPostExecute(result);
		// A missing callback is only logged, so the result is dropped.
		if (null == resultCallback) {
			DebugLog.logError("VideoShowAsyncRequestEntity",
					"_ActionApiInterFace OnVideoShowInitUI error by not init");
		} else {
			resultCallback.onResult(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (null != progressListener) {
			progressListener.onStart();
			DebugLog.logError("VideoShowAsyncRequestEntity",
					"VSCommunityUI OnVideoShowInitUI error by  callback");
		}
	}

	protected void deliverProgress(Integer... progress) {
		super.onProgressUpdate(progress);
		if (progressListener == null) {
			DebugLog.logError("VideoShowAsyncRequestEntity",
					"VSCommunityUI _VideoShowUpdateUI  error by  not init");
		} else {
			// Each value is the size of one read chunk, at most 1024, not a running total or
			// percentage.
			progressListener.onProgress(progress[0]);
		}
	}

	protected String doRequest(RequestData... requests) {
		// Only the first element is read; calling execute with no arguments would throw here on
		// the background thread.
		RequestData requestData = requests[0];
		// Any mode other than 0 sends nothing, and the callback receives an empty string.
		if (requestData.getMode() == 0) {
			return postRequest(requestData);
		}
		return "";
	}

	private String postRequest(RequestData requestData) {
		String strUrl = ApiUrls.withBaseUrl(requestData.getPath());
		DebugLog.logError("VideoShowAsyncRequestEntity", "post =====>" + strUrl);
		String strResultValue = "";
		// The key is converted by KeyUtil before encryption; any failure from here on is caught
		// below.
		try {
			// --------3des
			// ------加密开始
			String privateKey = "YOUR_DES_KEY";
			// 转换为3des支持的密钥
			privateKey = KeyUtil.convertKey(privateKey, 3, "UTF-8");

			// json字符串
			String paraJson = requestData.getParams();
			System.out.println("paraJson[" + paraJson + "]");

			// 加密结果
			byte[] threeDesValue = ThreeDesUtil.encrypt(privateKey.getBytes("UTF-8"),
					paraJson.getBytes("UTF-8"));
			// 打印结果
			System.out.println("threeDesValue[" + new String(threeDesValue, "utf-8") + "]");

			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// The length is that of the encrypted bytes, which form the entire body, not that of
			// the JSON text.
			conn.setRequestProperty("Content-Length",
					String.valueOf(threeDesValue.length));
			conn.setRequestProperty("Content-Type", "application/octet-stream");

			// The body is written and closed before getResponseCode, which waits for the server's
			// reply.
			conn.connect();
			DataOutputStream outStream = new DataOutputStream(
					conn.getOutputStream());
			outStream.write(threeDesValue);
			outStream.flush();
			outStream.close();
			// ------结束
			// -------3des
			if (conn.getResponseCode() == 200) {
				// 获取响应内容
				InputStream inStream = conn.getInputStream();
				String response = readStream(inStream);
				strResultValue = response;
				System.out.println("连接成功，response[" + response + "]");
			} else {
				InputStream inStream = conn.getInputStream();
				String response = readStream(inStream);
				strResultValue = response;
				System.out.println("连接失败，response[" + response + "]");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Network, encoding and encryption errors all produce this fixed string in place of a
			// response.
			strResultValue = "Exception error post is my";
		}
		return strResultValue;
	}

	private String readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// read returns -1 only at end of stream, so the loop collects the whole body.
		while ((len = inputStream.read(buffer)) != -1) {
			outstream.write(buffer, 0, len);
			publishProgress(len);
		}
		byte[] data = outstream.toByteArray();// 网页的二进制数据
		// Decodes with the platform default charset, not the UTF-8 named in the request header.
		String html = new String(data);
		return html;
	}
}
