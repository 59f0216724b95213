package com.callebex.tpexp.tpclient.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	public static void copyFile(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * A temporary copy of a file the program ships (e.g. comps/paneform/x.form): the classpath
	 * resource of that path, else the file under the program's home; null when neither exists.
	 */
	public static File getFileFromJar(String path) {
		InputStream in = FileUtils.class.getClassLoader().getResourceAsStream(path);
		try {
			if (in == null) {
				File f = new File(path);
				if (!f.exists())
					return null;
				in = new FileInputStream(f);
			}
			String name = new File(path).getName();
			int pos = name.lastIndexOf(".");
			File tmp = File.createTempFile("tpexp", pos < 0 ? "" : name.substring(pos));
			Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return tmp;
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(in);
		}
	}
}
