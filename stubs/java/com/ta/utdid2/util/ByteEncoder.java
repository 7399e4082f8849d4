package com.ta.utdid2.util;

import android.util.Base64;

/**
 * Stand-in for the UTDID SDK's encoder (not served), written from its caller
 * (DeviceIdentifier): Base64 text of bytes, flags as android.util.Base64 (2 = no line wrap).
 */
public final class ByteEncoder {
    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
