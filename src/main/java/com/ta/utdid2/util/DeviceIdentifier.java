package com.ta.utdid2.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

public final class DeviceIdentifier {
	private static String generateRandomId() {
		int i1 = (int) (System.currentTimeMillis() / 1000);
		int i2 = (int) System.nanoTime();
		int i3 = new java.util.Random().nextInt();
		int i4 = new java.util.Random().nextInt();

		byte[] bytes = new byte[16];
		byte[] b1 = ByteConverter.toBytes(i1);
		byte[] b2 = ByteConverter.toBytes(i2);
		byte[] b3 = ByteConverter.toBytes(i3);
		byte[] b4 = ByteConverter.toBytes(i4);

		System.arraycopy(b1, 0, bytes, 0, 4);
		System.arraycopy(b2, 0, bytes, 4, 4);
		System.arraycopy(b3, 0, bytes, 8, 4);
		System.arraycopy(b4, 0, bytes, 12, 4);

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
