/*
 * Checks that readDeviceId, given no telephone id, yields a 16-byte Base64 id that starts with the
 * current Unix time in seconds.
 */
package com.ta.utdid2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentifierTest {

    @Test
    public void withoutATelephoneIdMakesASixteenByteIdLeadByTheCurrentSecond() {
        long now = System.currentTimeMillis() / 1000;
        String id = DeviceIdentifier.readDeviceId(null);

        // 16 bytes encode to 24 characters: six 4-character groups, with the last one padded.
        assertEquals(24, id.length());
        byte[] bytes = Base64.decode(id, Base64.NO_WRAP);
        assertEquals(16, bytes.length);
        // getInt reads the leading four bytes big-endian, and the two-second slack covers the
        // clock ticking during the call.
        assertTrue(Math.abs(ByteBuffer.wrap(bytes).getInt() - now) <= 2);
    }
}
