/*
 * Performs one encrypted POST on its own thread and passes the body to a ResultCallback. run picks
 * the server from the request's server type, encrypts the params JSON with triple DES, writes the
 * ciphertext, and reads the reply while reporting each chunk to the progress listener. The
 * callback gets the body on a 200, an empty string for other statuses, and an empty string when an
 * exception happens before delivery. It runs on this worker thread, not the UI thread.
 */
package com.calretor.community.request;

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

import org.dradelor.videoeditor.database.ConfigServer;

public class HttpRequestThread extends Thread {

    private RequestData request = null;
    private AsyncRequestTask.ResultCallback resultCallback;
    /**
     * Never assigned in this class, so the null checks in readResponse skip progress reporting.
     */
    private TransferListener progressListener;
    /**
     * Prevents a second delivery: if onResult itself throws, the catch resets this flag instead of
     * sending an empty result.
     */
    private boolean responseDelivered = false;


    public HttpRequestThread(RequestData request, AsyncRequestTask.ResultCallback resultCallback) {
        this.request = request;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        super.run();
        String strUrl = "";
        String strResultValue = "";
        // Server type 0 puts the 1.0.1 segment between the app server and the path, so
        // /user/login.htm becomes app server + 1.0.1/user/login.htm; any other type uses the zone
        // URL directly.
        if (request.getServerType() == 0) {
            strUrl = ConfigServer.getAppServer()+ "1.0.1" + request.getPath();
        } else {
            strUrl = ConfigServer.getVSZoneUrl() + request.getPath();
        }
        // The key preparation and encryption match AsyncRequestTask, and the ciphertext bytes are
        // the whole body.
        try {
            // --------3des
            // ------加密开始
            String privateKey = "YOUR_DES_KEY";
            // 转换为3des支持的密钥
            privateKey = KeyUtil.convertKey(privateKey, 3, "UTF-8");
            // json字符串
            String paraJson = request.getParams();
            // 加密结果
            byte[] threeDesValue = ThreeDesUtil.encrypt(privateKey.getBytes("UTF-8"),
                    paraJson.getBytes("UTF-8"));

            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The connect timeout is 15 seconds, half of the one in AsyncRequestTask, and no read
            // timeout is set.
            conn.setConnectTimeout(15 * 1000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Length",
                    String.valueOf(threeDesValue.length));
            conn.setRequestProperty("Content-Type", "application/octet-stream");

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
                // available() counts only the bytes readable without blocking, not the full
                // response size.
                DebugLog.logDebug("VsCommunityHttpRequestThread filesize size", String.valueOf(inStream.available()));
                String response = readResponse(inStream);
                DebugLog.logDebug("input url", response);
                strResultValue = response;
                System.out.println("连接成功，response[" + response + "]");
            } else {
                // Non-200 replies are not read: readResponse receives null and returns an empty
                // string, which the requester treats as the empty-result case.
                InputStream inStream = null;
                String response = readResponse(inStream);
                DebugLog.logDebug("input url", response);
                strResultValue = response;
                System.out.println("连接失败，response[" + response + "]");
            }
            if (resultCallback == null) {
                DebugLog.logWarn("VsCommunityHttpRequestThread", "VsCommunityHttpRequestThread _responseListener error by not init");
            } else {
                // Set before the call, so an exception thrown from inside onResult does not lead
                // to a second, empty delivery.
                responseDelivered = true;
                resultCallback.onResult(strResultValue);
            }
        } catch (Exception e) {
            DebugLog.logWarn("ShuffleAdTest", "thread Exception");
            if (!responseDelivered) {
                DebugLog.logWarn("ShuffleAdTest", "thread Exception ResponseCallBack");
                // A failure before delivery, such as a refused connection, still reports an empty
                // string, so the handler receives status 0.
                resultCallback.onResult("");
            } else {
                responseDelivered = false;
            }
            e.printStackTrace();
            DebugLog.logWarn("VsCommunityHttpRequestThread", "VsCommunityHttpRequestThread Exception");
        }
    }

    private String readResponse(InputStream inputStream) throws IOException {

        if (inputStream != null) {
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            int totleSize = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                outstream.write(buffer, 0, len);
                if (progressListener != null) {
                    // Reports the length of each chunk, at most 1024 bytes, not a running total or
                    // a percentage.
                    progressListener.onProgress(len);
                }
                totleSize += len;
                DebugLog.logDebug("VsCommunityHttpRequestThread downLoad size", String.valueOf(totleSize));
            }

            byte[] data = outstream.toByteArray();// 网页的二进制数据
            // Decoded with the platform default charset.
            return new String(data);

        } else {
            DebugLog.logDebug("error", "inStream is null");
            return "";
        }
    }
}
