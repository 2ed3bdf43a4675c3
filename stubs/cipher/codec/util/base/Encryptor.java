// Stand-in for the codec helper library: triple-DES encryption done by the JDK.
package cipher.codec.util.base;

import common.security.crypto.util.ThreeDesUtil;

public class Encryptor {

    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        return ThreeDesUtil.encrypt(key, data);
    }
}
