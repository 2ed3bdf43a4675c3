package com.syvirel.lyricalvideomaker.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable ids made from a string (a font's or a song's path): the same string always gives the
 * same id, so it can key a map or a database row.
 */
public class FontIdUtil {

    private static byte[] digest(String value) {
        try {
            return MessageDigest.getInstance("MD5")
                    .digest(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The MD5 of the string, in lower-case hex. */
    public static String hashString(String value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest(value)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static String getFontId(String fontPath) {
        return hashString(fontPath);
    }

    public static String getKey(String path) {
        return hashString(path);
    }

    /** A positive number made from the string's hash. */
    public static long toId(String value) {
        byte[] hash = digest(value);
        long id = 0;
        for (int i = 0; i < 8; i++) {
            id = (id << 8) | (hash[i] & 0xff);
        }
        return id & Long.MAX_VALUE;
    }
}
