/*
 * Computes MD5 digests and renders them as 32 lower-case hex characters. getFileMd5 streams the
 * file in 8 KB chunks, optionally appends a salt, and returns null when the file can't be read;
 * getStringMd5 digests the UTF-8 bytes of a string. Both share toHex for the formatting.
 */
package com.syvirel.lyricalvideomaker.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 checksums of files and texts, as lower-case hex. */
public class ChecksumUtils {

    /**
     * The MD5 of a file's bytes; when salt is given it is digested after them. Null when the file
     * can't be read.
     */
    public static String getFileMd5(String path, String salt) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop after the last chunk has been
            // fed to the digest.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            if (salt != null) {
                // The salt goes in after the file content, so the result is the MD5 of the file
                // bytes followed by the salt's UTF-8 bytes.
                digest.update(salt.getBytes("UTF-8"));
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            // Closing is done in finally so the file is released on success and on every failure
            // path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String getStringMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask makes each byte an int from 0 to 255 and %02x pads it to two digits, e.g.
            // 10 becomes "0a" and -1 becomes "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
