// Stand-in for the crypto helper library: a hex SHA-1 digest by the JDK.
package common.security.crypto.util;

import java.security.MessageDigest;

public class HashUtil {

    public static String hash(String text, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(charset));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
