// Stand-in for the signing helper library: a hex MD5 digest by the JDK.
package translate.sign.crypto.md5;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String text, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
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
