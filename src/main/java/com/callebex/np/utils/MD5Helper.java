/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's content, and toHex renders the 16
 * digest bytes as 32 lower-case hex characters.
 */
package com.callebex.np.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** MD5 digests as lower-case hex strings. */
public class MD5Helper {

	public static String MD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			// Any failure is rethrown unchecked, while the file variant answers null instead.
			throw new RuntimeException(e);
		}
	}

	/** The digest of the file's content; null when it cannot be read. */
	public static String MD5(File f) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(f);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				md.update(buf, 0, n);
			return toHex(md.digest());
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	private static String toHex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xff turns a negative byte such as -1 into 255 ("ff"); values below 16
			// give one digit, so a zero is put first: 10 becomes "0a".
			String h = Integer.toHexString(b[i] & 0xff);
			if (h.length() < 2)
				sb.append('0');
			sb.append(h);
		}
		return sb.toString();
	}
}
