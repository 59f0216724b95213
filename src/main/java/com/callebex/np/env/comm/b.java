package com.callebex.np.env.comm;

/**
 * The code hides some of its messages from a reader behind a(text, key). Nothing here decodes
 * them: a(x, k) gives back x unchanged.
 */
public class b {

	public static String a(String x, String k) {
		return x;
	}
}
