/*
 * Static, process-wide fields that start at zero and are shared by every reader; nothing in this
 * class stores them anywhere.
 */
package com.syvirel.lyricalvideomaker.fileio;

/**
 * The newest material version numbers per category that the server announced; the store marks a
 * category new when its number is above the one last seen.
 */
public class ConfigCounters {

    public static int themeCount;
    public static int musicCount;
    public static int fxCount;
    public static int soundCount;
    public static int stickerCount;
    public static int subtitleCount;
}
