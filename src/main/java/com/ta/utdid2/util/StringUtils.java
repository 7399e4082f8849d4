/*
 * Offers a null-or-empty test for strings and a hash built with the same 31-based formula as
 * String.hashCode.
 */
package com.ta.utdid2.util;

public final class StringUtils {
	
	public static boolean isEmpty(String str) {
		return str == null || str.length() <= 0 ? true : false;
	}
	
	public static int hash(String str) {
		int h = 0;
		if (str.length() > 0) {
			char[] val = str.toCharArray();
			for (int i=0; i<val.length; i++) {
				// Overflow wraps; for example, "ab" gives 31*97+98 = 3105. A null argument throws.
				h = 31 * h + val[i];
			}
		}
		return h;
	}
	
}
