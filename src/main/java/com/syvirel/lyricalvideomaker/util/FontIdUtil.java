/*
 * Derives string keys from texts by MD5 hex and non-negative number ids from a path's hashCode;
 * getFontId and getKey give the same hash.
 */
package com.syvirel.lyricalvideomaker.util;

/** Short stable ids and keys made from paths and texts (font ids, song ids, cache names). */
public class FontIdUtil {

    /** The MD5 of a text as hex; "" for null. */
    public static String hashString(String text) {
        if (text == null) {
            return "";
        }
        String md5 = ChecksumUtils.getStringMd5(text);
        // When ChecksumUtils gives null, the decimal hashCode stands in, which still gives the
        // same key for the same text.
        return md5 == null ? String.valueOf(text.hashCode()) : md5;
    }

    /** The id a font file is known by: the hash of its path. */
    public static String getFontId(String path) {
        return hashString(path);
    }

    public static String getKey(String path) {
        return hashString(path);
    }

    /** A positive number id for a path, e.g. for songs that have no id of their own. */
    public static long toId(String path) {
        if (path == null) {
            return 0;
        }
        // Masking with 0xffffffffL reads the int hash as unsigned, so a hashCode of -1 becomes
        // 4294967295 and ids are never negative.
        return path.hashCode() & 0xffffffffL;
    }
}
