// Stand-in for the crypto helper library: turns a pass phrase into a cipher key with the JDK's MD5.
package common.security.crypto.util;

import java.security.MessageDigest;

public class KeyUtil {

    /**
     * A key of 8 characters per DES stage (3 for triple DES): the hex MD5 of the phrase, repeated
     * as needed.
     */
    public static String convertKey(String phrase, int stages, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(phrase.getBytes(charset));
            StringBuilder hex = new StringBuilder();
            while (hex.length() < 8 * stages) {
                for (byte b : digest) {
                    hex.append(String.format("%02x", b & 0xff));
                }
            }
            return hex.substring(0, 8 * stages);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
