/*
 * Reads the phone's device ID or subscriber ID through TelephonyManager. When the context or
 * manager is missing, the value is empty or the lookup throws, it substitutes a random Base64
 * string. Both readers use generateRandomId, which packs the current seconds, the low 32 bits of
 * nanoTime and two random ints into 16 bytes.
 */
package com.ta.utdid2.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

public final class DeviceIdentifier {
	private static String generateRandomId() {
		int seconds = (int) (System.currentTimeMillis() / 1000);
		int nanos = (int) System.nanoTime();
		int random1 = new java.util.Random().nextInt();
		int random2 = new java.util.Random().nextInt();

		byte[] bytes = new byte[16];
		System.arraycopy(ByteConverter.toBytes(seconds), 0, bytes, 0, 4);
		System.arraycopy(ByteConverter.toBytes(nanos), 0, bytes, 4, 4);
		System.arraycopy(ByteConverter.toBytes(random1), 0, bytes, 8, 4);
		System.arraycopy(ByteConverter.toBytes(random2), 0, bytes, 12, 4);

		// 16 bytes encode to 24 Base64 characters ending in "==", with no line break.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}	
	
	public static String readDeviceId(Context context) {
		String imei = null;
		try {
			if (context != null) {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					imei = tm.getDeviceId();	
				}
			}
		} catch (Exception e) {		
		}
		
		// The fallback is generated anew on each call, so repeated calls without telephony data
		// return different values.
		if (StringUtils.isEmpty(imei)) {
			imei = generateRandomId();
		}
		
		return imei;		
	}
	
	public static String readSubscriberId(Context context) {
		String imsi = null;
		try {
			if (context != null) {		
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					imsi = tm.getSubscriberId();
				}
			}
		} catch (Exception e) {		
		}
		
		if (StringUtils.isEmpty(imsi)) {
			imsi = generateRandomId();
		}
		
		return imsi;		
	}	
	
}
