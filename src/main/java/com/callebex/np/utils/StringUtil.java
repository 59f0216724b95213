package com.callebex.np.utils;

public class StringUtil {

	/** Pads s on the left with zeros to len characters: ("7", 4) gives "0007"; a longer s stays. */
	public static String insertZero(String s, int len) {
		StringBuffer sb = new StringBuffer();
		for (int i = s.length(); i < len; i++)
			sb.append('0');
		return sb.append(s).toString();
	}
}
