/*
 * Fetches a URL over HttpURLConnection and streams the body into a file, reporting success as 1
 * and any failure as 0 instead of throwing.
 */
package com.syvirel.lyricalvideomaker.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads one file in the calling thread. */
public class FileDownloader {

    /** Saves the address's content at the path: 1 when it is written whole, 0 otherwise. */
    public static int download(String url, String savePath) {
        File target = new File(savePath);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 returns 0 before the file is opened, so a file already at
            // the path is left untouched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 0;
            }
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return 1;
        } catch (Exception e) {
            // A failure while connecting or writing deletes the target, so a truncated download is
            // never left at the path; the connection is still closed in finally.
            target.delete();
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
