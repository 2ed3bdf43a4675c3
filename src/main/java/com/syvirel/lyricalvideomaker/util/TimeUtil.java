/*
 * Static clock helpers: several names for the current time, one process-wide stopwatch shared by
 * every caller, and SimpleDateFormat text in the US locale. Formatting uses the device time zone,
 * while getDaysBetween parses in UTC.
 */
package com.syvirel.lyricalvideomaker.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Clock readings, a stopwatch for the logs, and the date texts of names and lists. */
public class TimeUtil {

    /**
     * Set when the class loads, so an elapsed() before any start() counts from the first use of
     * this class.
     */
    private static long markTime = System.currentTimeMillis();

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long randomSeed() {
        // A nanosecond clock, not wall time, whose value only makes sense as a seed or a
        // difference.
        return System.nanoTime();
    }

    /** Starts the stopwatch that elapsed() and its other names read. */
    public static void start() {
        markTime = System.currentTimeMillis();
    }

    public static void markStart() {
        start();
    }

    public static void startTimer() {
        start();
    }

    /** Milliseconds since the stopwatch was started. */
    public static long elapsed() {
        return System.currentTimeMillis() - markTime;
    }

    public static long elapsedTime() {
        return elapsed();
    }

    public static long getElapsedTime() {
        return elapsed();
    }

    public static long getGapTime() {
        return elapsed();
    }

    /** A time as "yyyyMMddHHmmss", with the milliseconds after it when withMillis. */
    public static String formatTime(long time, boolean withMillis) {
        // The digits have fixed width, so the texts sort in time order; with milliseconds, three
        // more digits follow.
        return format(time, withMillis ? "yyyyMMddHHmmssSSS" : "yyyyMMddHHmmss");
    }

    public static String formatTimestamp(long time, boolean withMillis) {
        return formatTime(time, withMillis);
    }

    public static String formatDate(long time, boolean withMillis) {
        return formatTime(time, withMillis);
    }

    /** The day of a time in seconds (as MediaStore dates its files), as "yyyy-MM-dd". */
    public static String formatDate(long seconds) {
        // Multiplied by 1000 into milliseconds: 86400 seconds becomes 86400000 ms, one day after
        // the epoch.
        return format(seconds * 1000, "yyyy-MM-dd");
    }

    public static String getCurrentDate(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    public static String formatCurrentTime(String pattern) {
        return getCurrentDate(pattern);
    }

    /** Whole days from the first date to the second, both in the pattern; 0 when one can't be read. */
    public static long getDaysBetween(String from, String to, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // UTC removes daylight-saving shifts, so two midnights are always a whole number of
        // 24-hour days apart.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long start = format.parse(from).getTime();
            long end = format.parse(to).getTime();
            // Integer division drops part days, and a from later than to gives a negative count.
            return (end - start) / (24L * 60 * 60 * 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Where a time falls within a repeating cycle of that length. */
    public static float getLocalTime(float time, float cycleTime) {
        if (cycleTime <= 0) {
            return time;
        }
        // Example: time 7.5 in a cycle of 3 gives 1.5; a negative time gives a negative result,
        // because % keeps the sign of the dividend.
        return time % cycleTime;
    }

    private static String format(long time, String pattern) {
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
