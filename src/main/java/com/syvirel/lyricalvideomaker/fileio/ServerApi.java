/*
 * Talks to the app's config servers and to URLs given by the caller, and hands strings, booleans
 * or ItemInfo lists to IoConstants.ResultCallback. GET requests use HttpURLConnection on a new
 * thread with a shared connect timeout, while POST calls go through HttpPoster on the calling
 * thread. Each response body is read into text by readStream before being parsed or passed on.
 * Callback methods report through onSuccess or onFailed, while requestZone returns the text
 * directly.
 */
package com.syvirel.lyricalvideomaker.fileio;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.bean.ItemInfo;
import com.syvirel.lyricalvideomaker.http.HttpPoster;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.VersionUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 与服务器数据交互
 */

public class ServerApi {
    /**
     * Applied only as the connect timeout of the GET requests; no read timeout is set here.
     */
    private static int timeoutMillis = 10000;
    static ServerApi instance = new ServerApi();
    static String lastUrl = "";

    /**
     * 请求素材顶部广告
     *
     * @param page
     * @param item
     * @param callback
     */
    public static void requestTopAdverts(final int page, final int item,
                                         final IoConstants.ResultCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                String advertUrl = ConfigServer.getAdsUrl() + "materialTopAdvert";
                try {
                    // The wipeoffAd parameter is 1 when adsRemoved is set and 0 otherwise.
                    String isWipeoffAd = VideoEditorApplication.adsRemoved ? "1" : "0";
                    // If reading any app field throws, advertUrl keeps the bare endpoint, and that
                    // bare URL is still requested.
                    advertUrl = advertUrl

                            + "&page=" + page + "&item=" + item + "&osType=1"
                            + "&lang=" + VideoEditorApplication.language
                            + "&versionCode=" + VideoEditorApplication.versionCode
                            + "&versionName="
                            + VersionUtil.getVersionName(VideoEditorApplication.appContext)
                            + "&pkgname=" + VideoEditorApplication.packageName
                            + "&screenResolution="
                            + VideoEditorApplication.screenWidth + "*"
                            + VideoEditorApplication.screenHeight + "&wipeoffAd="
                            + isWipeoffAd;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The token is appended only when it is non-empty, and it is URL-encoded because
                // it goes into the query string.
                if (ConfigServer.token != null && ConfigServer.token.length() > 0) {
                    advertUrl = advertUrl + "&access_token="
                            + URLEncoder.encode(ConfigServer.token);
                }

                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(advertUrl)
                            .openConnection();
                    conn.setConnectTimeout(timeoutMillis);
                    conn.setRequestMethod("GET");
                    // Only status 200 is parsed; any other status fails with a fixed message, and
                    // connection or JSON errors fail with the exception message.
                    if (conn.getResponseCode() == 200) {
                        InputStream respinse = conn.getInputStream();
                        callback.onSuccess(parseAdverts(respinse));
                    } else {
                        callback.onFailed("网络请求失败");
                    }
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    private static List<ItemInfo> parseAdverts(InputStream result)
            throws Exception {
        List<ItemInfo> adverts = new ArrayList<ItemInfo>();

        String content = readStream(result);
        JSONObject jsonObject = new JSONObject(content);
        // A ret other than 1 yields an empty list, not a failure.
        int ret = jsonObject.getInt("ret");
        if (ret == 1) {
            JSONArray arrays = jsonObject.getJSONArray("advertlist");
            for (int i = 0; i < arrays.length(); i++) {
                // A missing key makes a get call throw JSONException, which drops the whole list
                // and reaches the caller's onFailed.
                ItemInfo advert = new ItemInfo();
                JSONObject object = arrays.getJSONObject(i);
                advert.id = object.getInt("id");
                advert.title = object.getString("name");
                advert.type = object.getInt("type");
                advert.extra = object.getString("advert_activity");
                advert.path = object.getString("advert_url");
                advert.thumbnail = object.getString("pic_url");
                adverts.add(advert);
            }
        }

        return adverts;
    }

    /**
     * Reads the stream as UTF-8 line by line, so each line ends with "\n" in the result; returns
     * null for a null stream or a read error.
     */
    private static String readStream(InputStream is) {

        String content = null;

        if (is != null) {

            try {

                StringBuilder sb = new StringBuilder();

                String line;

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));

                while ((line = reader.readLine()) != null) {

                    sb.append(line).append("\n");

                }
                content = sb.toString();

            } catch (Exception ex) {

                ex.printStackTrace();

            }

        }
        return content;
    }

    public static void queryUnlockerTime(String data, int feature,
                                         IoConstants.ResultCallback callback) {
        // Runs on the calling thread; the POST and the read both finish before the callback is
        // called.
        try {
            String reqUnlockerTimeURL = ConfigServer.getAdsUrl()
                    + "queryUnlockerTime&unlockerType=" + feature;
            DebugLog.logInfo("xxw", "reqUnlockerTime url="
                    + reqUnlockerTimeURL);
            InputStream resp = HttpPoster.post(reqUnlockerTimeURL, data);
            String content = readStream(resp);
            if (content != null) {
                JSONObject json = new JSONObject(content);
                boolean isUnlocker = false;
                // Feature 2 reads is_lite_unlocker and any other feature reads is_unlocker; only a
                // value of 1 yields true.
                if (feature == 2) {
                    isUnlocker = json.getInt("is_lite_unlocker") == 1;
                } else {
                    isUnlocker = json.getInt("is_unlocker") == 1;
                }
                callback.onSuccess(isUnlocker);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the body is null or anything before the return throws, JSON parsing
        // included.
        callback.onFailed("Http request fail");
    }

    /**
     * 下载成功上报，支持 1 贴纸 4 配乐 5、6 主题 7 音乐 8 字幕 10 特效
     *
     * @param type
     * @param param
     * @param data
     * @param callback
     */
    public static void reportDownloadSuccess(int type, String param,
                                             String data, IoConstants.ResultCallback callback) {
        String path = "";
        // Type 1 uses an endpoint on the ads server; types 4, 5, 6, 7, 8 and 10 use endpoints on
        // the zone server.
        switch (type) {
            case 1:
                path = ConfigServer.getAdsUrl()
                        + "downMaterialSuccess&downType=sticker";
                break;
            case 4:
                path = ConfigServer.getZoneUrl() + "/soundClient/downloadSuccess.htm";
                break;
            case 5:
            case 6:
                path = ConfigServer.getZoneUrl() + "/themeClient/downloadSuccess.htm";
                JSONObject js = new JSONObject();
                try {
                    js.put("主题", param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                path = ConfigServer.getZoneUrl() + "/musicClient/downloadSuccess.htm";
                JSONObject json = new JSONObject();
                try {
                    json.put("音乐名称", param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                path = ConfigServer.getZoneUrl() + "/subtitleClient/downloadSuccess.htm";
                break;
            case 10:
                path = ConfigServer.getZoneUrl() + "/fxClient/downloadSuccess.htm";
                break;
            default:
                break;
        }
        DebugLog.logInfo("cxs", "path=" + path);
        InputStream resp = null;
        // Type 1 is posted in plain form and every other type through postEncrypted.
        if (type == 1) {
            resp = HttpPoster.post(path, data);
        } else
            resp = HttpPoster.postEncrypted(path, data);

        String content = readStream(resp);
        // The raw body is passed on unparsed; only a null body counts as failure, so an error
        // payload from the server still reaches onSuccess.
        if (content != null) {
            callback.onSuccess(content);
        } else {
            callback.onFailed("Http request fail");
        }
    }


    /**
     * Synchronous encrypted POST to a zone path; returns the body text, or null when readStream
     * gets no stream or fails to read it.
     */
    public static String requestZone(String path, String data) {
        String url = ConfigServer.getZoneUrl() + path;

        DebugLog.logInfo("cxs", "path=" + url);
        InputStream resp = HttpPoster.postEncrypted(url, data);
        String content = readStream(resp);
        return content;
    }

    /**
     * The POST runs on the calling thread, and the callback fires before this method returns.
     */
    public static void requestZoneAsync(String path, String data,
                                        IoConstants.ResultCallback callback) {
        String url = ConfigServer.getZoneUrl() + path;
        DebugLog.logInfo("cxs", "path=" + url);
        InputStream resp = null;

        resp = HttpPoster.postEncrypted(url, data);
        String content = readStream(resp);
        if (content != null) {
            callback.onSuccess(content);
        } else {
            callback.onFailed("Http request fail");
        }

    }


    /**
     * Fetches a URL given by the caller on a new thread and passes back the body text unparsed;
     * fetchGiphyPage below behaves the same way.
     */
    public static void fetchGiphyJson(final String url, final IoConstants.ResultCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                DebugLog.logDebug("MaterialGiphyFragment", "URL==" + url);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url)
                            .openConnection();
                    conn.setConnectTimeout(timeoutMillis);
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == 200) {
                        InputStream respinse = conn.getInputStream();
                        // readStream can return null on a read error, and that null is passed to
                        // onSuccess as it is.
                        callback.onSuccess(readStream(respinse));
                    } else {
                        callback.onFailed("网络请求失败");
                    }
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    public static void fetchGiphyPage(final String url, final IoConstants.ResultCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                DebugLog.logDebug("MaterialGiphyFragment", "URL==" + url);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url)
                            .openConnection();
                    conn.setConnectTimeout(timeoutMillis);
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == 200) {
                        InputStream respinse = conn.getInputStream();
                        callback.onSuccess(readStream(respinse));
                    } else {
                        callback.onFailed("网络请求失败");
                    }
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                }
            }
        }).start();
    }

}
