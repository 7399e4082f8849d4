/*
 * Hashes text or a whole stream with MD5 and writes the 16-byte digest as 32 lower-case hex
 * digits, so both entry points give the same form. Each call takes a fresh MessageDigest, so calls
 * on different threads share no state.
 */
package com.quavedor.microlesson.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * 32 lower-case hex digits of the MD5 of the text's UTF-8 bytes.
     */
    public static String md5(String text) {
        MessageDigest digest = newDigest();
        return toHex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static String md5Digest(InputStream in) throws IOException {
        MessageDigest digest = newDigest();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; wrapping it keeps the
            // checked exception away from callers.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masks after the shift because bytes are signed: 0xAB is -85, shifting gives
            // 0xFFFFFFFA, and & 0xF leaves 0xA, so the byte prints as "ab".
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
