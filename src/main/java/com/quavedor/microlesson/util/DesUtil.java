package com.quavedor.microlesson.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

    /**
     * Shared with the server; DES uses its first 8 bytes.
     */
    private static final String DES_KEY = "YOUR_DES_KEY";

    /**
     * Decrypts Base64 text made with DES/ECB/PKCS5Padding under DES_KEY; null when it cannot be
     * decrypted.
     */
    public static String decryptDES(String encrypted) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(utf8))));
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), utf8);
        } catch (Exception e) {
            MLog.w("DesUtil", e.toString());
            return null;
        }
    }
}
