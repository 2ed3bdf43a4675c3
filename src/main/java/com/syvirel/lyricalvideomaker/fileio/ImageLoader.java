/*
 * Resolves an image URL to a local file path, first through the URL-to-file cache and otherwise by
 * downloading over HTTP and saving the file under the cache directory. Concurrent loads of one URL
 * are merged: the first caller downloads, later callers are parked in pendingRequests, and when
 * that download ends every parked listener for the URL gets the same path or failure. pendingUrls
 * and pendingRequests are static state guarded by lock. Apart from the empty-URL case, listeners
 * are called on worker threads.
 */
package com.syvirel.lyricalvideomaker.fileio;

import android.graphics.BitmapFactory;

import com.syvirel.lyricalvideomaker.database.PictureUrlCache;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageLoader
{
    /**
     * Listeners waiting on a URL whose download is already running; filled by addPending and
     * drained by notifyLoaded or notifyFailed.
     */
    private static List<PendingRequest> pendingRequests = new ArrayList<PendingRequest>();
    /**
     * URLs with a download in flight; an entry lives from addPending until the matching notify
     * call removes it.
     */
    private static List<String> pendingUrls = new ArrayList<String>();
    /**
     * A zero-length array used only as the monitor for both lists.
     */
    private static byte[] lock = new byte[0];

    public static void loadImage(final String url, final ImageListener listener)
    {
        // A null listener or a null or empty URL ends the call; only when a listener exists is it
        // told, synchronously and with status 0.
        if (listener == null || url == null || "".equals(url))
        {
            if (listener != null)
            {
                listener.onFailed(0, "图片url为空！");
            }
            return;
        }
        new Thread()
        {
            public void run()
            {
                // The cache check runs on the new thread, so the caller never waits on the cache
                // lookup or the header decoding.
                String path = resolveLocalImage(url);
                if (path != null)
                {
                    listener.onLoaded(path);
                }
                /** 下载过程中重复加载 */
                else if (!addPending(url, listener))
                {
                    downloadImage(listener, url);
                }
            }
        }.start();

    }

    /**
     * Returns true when a download for url is already running, after queuing the listener;
     * otherwise marks url as in flight and returns false, which makes the caller the downloader.
     * The check and the insert share one lock, so two threads cannot both become the downloader.
     */
    private static boolean addPending(String url, ImageListener listener)
    {
        synchronized (lock)
        {
            for (String uurl : pendingUrls)
            {
                if (uurl.equals(url))
                {
                    pendingRequests.add(new PendingRequest(url, listener));
                    return true;
                }
            }
            pendingUrls.add(url);
        }
        return false;
    }

    private static void notifyFailed(int statusCode, byte[] body, String url, String msg)
    {
        PendingRequest request = null;
        List<ImageListener> delivers = new ArrayList<ImageListener>();
        // Matching listeners are collected under the lock but called after it is released, so
        // callbacks never run while the lock is held.
        synchronized (lock)
        {
            for (Iterator<PendingRequest> it = pendingRequests.iterator();it.hasNext();)
            {
                request = it.next();
                if (url.equals(request.url))
                {
                    delivers.add(request.callback);
                    it.remove();
                }
            }
            // Clearing the URL ends its in-flight state, so a later load for it goes through the
            // cache check and may download again.
            pendingUrls.remove(url);
        }
        for (ImageListener l : delivers)
        {
            l.onFailed(statusCode, msg);
        }
    }

    /**
     * Same draining as notifyFailed, except each waiting listener receives the saved file path.
     */
    private static void notifyLoaded(String url, String filePath)
    {
        PendingRequest request = null;
        List<ImageListener> delivers = new ArrayList<ImageListener>();
        synchronized (lock)
        {
            for (Iterator<PendingRequest> it = pendingRequests.iterator();it.hasNext();)
            {
                request = it.next();
                if (url.equals(request.url))
                {
                    delivers.add(request.callback);
                    it.remove();
                }
            }
            pendingUrls.remove(url);
        }
        for (ImageListener l : delivers)
        {
            l.onLoaded(filePath);
        }
    }

    /**
     * Returns null on a cache miss. A cached file that makes decoding throw is dropped from both
     * the cache and the disk. A cached file decodeFile cannot read is dropped the same way.
     */
    public static String resolveLocalImage(String url)
    {
        long nanoTime = System.nanoTime();
        String filePath = PictureUrlCache.getPictureUrl(url);
        DebugLog.logInfo("ImageLoader", "get localPath nano: " + (System.nanoTime() - nanoTime)/1000000);
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads just the header without allocating pixels; outMimeType stays
        // null when the file is not a decodable image.
        options.inJustDecodeBounds = true;
        try
        {
            BitmapFactory.decodeFile(filePath, options);
            // The null check keeps a cache miss from being treated as an unreadable cached file.
            if (filePath != null && options.outMimeType == null)
                throw new IOException();
        }
        catch (Exception e)
        {
            PictureUrlCache.deletePictureUrl(url);
            File file = new File(filePath);
            if (file.exists())
                file.delete();
            filePath = null;
        }

        return filePath;
    }

    private static void downloadImage(final ImageListener listener, final String url)
    {
        httpGetBytes(url, new ResponseCallback()
        {
            @Override
            public void onResponse(int statusCode, byte[] body)
            {
                // Any status from 200 through 300 inclusive is decoded; everything else, including
                // the 0 that httpGetBytes sends for network errors, goes to the failure branch.
                if (statusCode >= 200 && statusCode <= 300)
                {
                    String contentType;
                    try
                    {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // The body is checked for a readable image header before anything is
                        // written, so a non-image response such as an error page is never cached.
                        BitmapFactory.decodeByteArray(body, 0, body.length, options);
                        contentType = options.outMimeType;
                        if (contentType == null || "".equals(contentType))
                            throw new IllegalArgumentException();
                    }
                    catch (Exception e)
                    {
                        // The downloading listener was never queued in pendingRequests, so it is
                        // told directly, and notifyFailed then handles the waiting listeners and
                        // the in-flight entry.
                        listener.onFailed(statusCode, "图片解析出错");
                        notifyFailed(statusCode, body, url, "图片解析出错");
                        return;
                    }

                    String result = saveImage(url, body, contentType);
                    // If saving fails, the listener and the waiting requests are notified of the
                    // failure, and the URL is removed from pendingUrls.
                    if (result != null)
                    {
                        listener.onLoaded(result);
                        notifyLoaded(url, result);
                    }
                    else
                    {
                        listener.onFailed(statusCode, "图片保存失败");
                        notifyFailed(statusCode, body, url, "图片保存失败");
                    }
                }
                else
                {
                    listener.onFailed(statusCode, "图片请求失败");
                    notifyFailed(statusCode, body, url, "图片请求失败");
                }
            }
        });
    }

    private static String saveImage(String url, byte[] body, String contentType)
    {
        // Each download gets a fresh random file name under the cache directory.
        String fileName = newImagePath(contentType);
        try
        {
            // If writing or recording fails, the partial file and any cache entry are removed and
            // null is returned, which downloadImage reports as a save failure.
            FileUtils.writeFile(fileName, body);
            PictureUrlCache.savePictureUrl(url, fileName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            File file = new File(fileName);
            if (file.exists())
                file.delete();
            PictureUrlCache.deletePictureUrl(url);
            fileName = null;
        }
        return fileName;
    }

    private static String newImagePath(String contentType)
    {
        // The long's decimal string holds a hyphen only as a minus sign, so split drops it: -4567
        // splits into "" and "4567" and yields "4567", while 4567 yields itself.
        String[] parts = String.valueOf(UUID.randomUUID().getLeastSignificantBits()).split("-");
        String name = parts.length > 1 ? parts[1] : parts[0];

        return PictureUrlCache.cacheDir + "downloadimages/" + name;
    }

    public static void httpGetBytes(final String url, final ResponseCallback callback)
    {
        new Thread()
        {

            public void run()
            {
                HttpGet httpGet = new HttpGet(url);
                HttpClient httpClient = new DefaultHttpClient();
                try
                {
                    // Only plain http URLs are fetched; any other scheme throws, lands in the
                    // generic catch and is reported like a network error.
                    if (url.startsWith("http://"))
                    {
                        HttpResponse response = httpClient.execute(httpGet);
                        int statusCode = response.getStatusLine().getStatusCode();

                        // The callback runs on this download thread with the whole body read into
                        // memory, whatever the status code.
                        callback.onResponse(statusCode, EntityUtils.toByteArray(response.getEntity()));
                    }
                    else
                    {
                        throw new RuntimeException("公共资源下载失败，uri: " + url);
                    }
                }
                catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                    // Network failures reach the callback as status 0 with a fixed message as the
                    // body, never as an exception to the caller.
                    callback.onResponse(0, "网络异常".getBytes());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    callback.onResponse(0, "网络异常".getBytes());
                }
                catch (Exception e)
                {
                    DebugLog.logInfo("OFHttpProxy", e.getMessage());
                    e.printStackTrace();
                    callback.onResponse(0, "网络异常".getBytes());
                }
            }
        }.start();
    }

    /**
     * Pairs a waiting listener with the URL it waits for; entries are matched by equals on url.
     */
    private static class PendingRequest
    {
        String url;
        ImageListener callback;

        PendingRequest(String url, ImageListener listener)
        {
            this.url = url;
            this.callback = listener;
        }
    }

    /**
     * Callbacks for a load: onLoaded gets a local file path, and onFailed gets a status code that
     * is 0 when the URL is empty or the request did not complete.
     */
    public interface ImageListener
    {
        void onLoaded(String filePath);

        void onFailed(int statusCode, String msg);
    }
}
