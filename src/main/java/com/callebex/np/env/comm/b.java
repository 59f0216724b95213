package com.callebex.np.env.comm;

/**
 * The code hides some of its messages from a reader behind a(text, key). Nothing here decodes
 * them (DESIGN §5): a(x, k) gives back x unchanged.
 */
public class b {

	public static String a(String x, String k) {
		return x;
	}
}
