/*
 * Reads a class-path resource as text or as an image. A null path, a missing resource or any
 * exception gives null, and an exception also has its stack trace printed.
 */
package com.callebex.tfn.mainframe.help;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * 读主窗口的 json 布局与图片，路径是类路径上的绝对路径(如 /com/callebex/tfn/mainframe/...)。
 * 读不到时返回 null，由调用者处理。
 */
public class IOHelper {

	public static String readStringFromFileByChar(String path, String charset) {
		if (path == null) {
			return null;
		}
		try (InputStream in = IOHelper.class.getResourceAsStream(path)) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The loop ends when read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The whole content is decoded at once. An unknown charset name throws, is caught, and
			// gives null.
			return new String(out.toByteArray(), charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 先读 path1，读不到再读 path2
	 */
	public static String readStringFromFileByChar(String path1, String path2, String charset) {
		// The second path is tried only when the first gives null, whether it was missing or
		// failed to read.
		String content = readStringFromFileByChar(path1, charset);
		if (content == null) {
			content = readStringFromFileByChar(path2, charset);
		}
		return content;
	}

	public static BufferedImage readImageFromFile(String path) {
		if (path == null) {
			return null;
		}
		try (InputStream in = IOHelper.class.getResourceAsStream(path)) {
			// ImageIO.read returns null when no registered reader recognises the data.
			return in == null ? null : ImageIO.read(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
