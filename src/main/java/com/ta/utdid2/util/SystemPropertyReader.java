/*
 * Reads an integer Android system property through reflection on the hidden
 * android.os.SystemProperties class and exposes one flag, debugEnabled, evaluated once when the
 * class initializes.
 */
package com.ta.utdid2.util;

import java.lang.reflect.Method;

public final class SystemPropertyReader {
	/**
	 * True only when the property reads exactly 1; a failed lookup yields 0 and therefore false.
	 */
	public static boolean debugEnabled = getSystemPropertyInt("alidebug") == 1 ? true : false;
	
	private static Class<?> systemPropertiesClass = null;
	private static Method getMethod = null;
	private static Method getIntMethod = null;
	private static int getSystemPropertyInt(String key) {
		try {
			if (systemPropertiesClass == null) {
				systemPropertiesClass = Class.forName("android.os.SystemProperties");
				getMethod = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class});
				getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", new Class[]{String.class, int.class});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int value = 0;
		try {
			// getInt is static, so the receiver argument is ignored. If the method lookup failed,
			// getIntMethod is null, and the exception this causes leaves the value at 0.
			value = (Integer) getIntMethod.invoke(systemPropertiesClass, key, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}	
	
}
