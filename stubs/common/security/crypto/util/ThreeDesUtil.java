// Stand-in for the crypto helper library: triple-DES encryption done by the JDK.
package common.security.crypto.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class ThreeDesUtil {

    /** DESede/ECB/PKCS5Padding with the first 24 bytes of the key. */
    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
        return cipher.doFinal(data);
    }
}
