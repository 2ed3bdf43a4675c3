// Stand-in for the codec helper library: turns a pass phrase into a cipher key with the JDK's MD5.
package cipher.codec.util.base;

import common.security.crypto.util.KeyUtil;

public class StringCodec {

    public static String transform(String phrase, int stages, String charset) {
        return KeyUtil.convertKey(phrase, stages, charset);
    }
}
