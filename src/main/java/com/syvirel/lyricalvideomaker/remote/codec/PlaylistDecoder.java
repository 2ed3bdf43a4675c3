/*
 * Trims and Base64-decodes the served text, XORs each byte with the UTF-8 key repeating from its
 * start, then reads the bytes as UTF-8.
 */
package com.syvirel.lyricalvideomaker.remote.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The remote playlist as it is served: Base64 text (read with the given android.util.Base64 flags)
 * of the JSON bytes, each XORed with the key's bytes in turn.
 */
public class PlaylistDecoder {

    public static String decode(String text, String key, int base64Flags) {
        byte[] data = Base64.decode(text.trim(), base64Flags);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // With an empty key, i % 0 throws ArithmeticException for any non-empty data.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
