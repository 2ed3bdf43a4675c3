/*
 * Gives the current epoch time in milliseconds and formats such a time as a local-time string.
 */
package com.syvirel.lyricalvideomaker.file;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * With hasBar, the fields are separated by dashes, a space and colons; without it, they form
     * one 14-digit run. Each call builds a new formatter in the default time zone.
     */
    public static String formatDate(final long time, boolean hasBar) {
        if (hasBar) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
        } else {
            return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
        }

    }
}
