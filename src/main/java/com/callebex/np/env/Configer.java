/*
 * Loads a properties file once in the constructor and keeps changes in memory until saveConfigfile
 * writes all of them back. A missing file gives empty settings. Failures to read or write are
 * logged and not thrown, so a caller sees no error.
 */
package com.callebex.np.env;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Category;

/** Settings kept in a properties file: read when made, written back by saveConfigfile(). */
public class Configer {
	Category logger = Category.getInstance(Configer.class);
	File configfile;
	Properties props = new Properties();

	public Configer(File configfile) {
		this.configfile = configfile;
		if (!configfile.exists())
			return;
		InputStream in = null;
		try {
			in = new FileInputStream(configfile);
			props.load(in);
		} catch (Exception e) {
			logger.error("error", e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	/** The value, or null when the key is not set. */
	public Object get(String key) {
		return props.getProperty(key);
	}

	public void put(String key, String value) {
		// A null value is stored as "", since Properties refuses null values.
		props.setProperty(key, value == null ? "" : value);
	}

	public void saveConfigfile() {
		OutputStream out = null;
		try {
			// The parent folders are made first, so a file in a new folder can be written;
			// getAbsoluteFile gives a parent even for a bare file name.
			File dir = configfile.getAbsoluteFile().getParentFile();
			if (dir != null)
				dir.mkdirs();
			out = new FileOutputStream(configfile);
			props.store(out, null);
		} catch (Exception e) {
			logger.error("error", e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}
}
