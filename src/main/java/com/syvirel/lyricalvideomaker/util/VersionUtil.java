/*
 * Reads versionName from the package manager, and escapes a version so it can go in a query
 * string.
 */
package com.syvirel.lyricalvideomaker.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** The app's version as the package manager knows it. */
public class VersionUtil {

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The version name as a URL query value. */
    public static String encodeVersionName(String versionName) {
        try {
            // String.valueOf turns null into the text "null" before encoding; UTF-8 is a charset
            // every Java platform must support, and the catch returns the raw text.
            return URLEncoder.encode(String.valueOf(versionName), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(versionName);
        }
    }
}
