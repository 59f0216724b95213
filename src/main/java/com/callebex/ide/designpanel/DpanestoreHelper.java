package com.callebex.ide.designpanel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Enumeration;

import org.apache.log4j.Category;

/**
 * Writes and reads the layout file of a DesignablePanel, in the default charset as the form handlers
 * read it, one line each:
 * <pre>
 * &lt;panelsize&gt;width,height
 * &lt;scale&gt;true|false
 * &lt;fix&gt;name,name,...
 * &lt;comp&gt;name,x,y,width,height,hidden
 * </pre>
 * A &lt;comp&gt; line per component; its name may itself hold commas, the last five fields are read
 * from the right.
 */
public class DpanestoreHelper {
	static Category logger = Category.getInstance(DpanestoreHelper.class);

	public static void savePanel(File outf, DesignablePanel dpanel) {
		PrintWriter out = null;
		try {
			File dir = outf.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			out = new PrintWriter(new FileWriter(outf));
			Dimension size = dpanel.getPreferredSize();
			out.println("<panelsize>" + size.width + "," + size.height);
			out.println("<scale>" + dpanel.isScale());
			StringBuffer fix = new StringBuffer();
			for (String name : dpanel.getFixes()) {
				if (fix.length() > 0) {
					fix.append(",");
				}
				fix.append(name);
			}
			out.println("<fix>" + fix);
			Enumeration<Compinfo> en = dpanel.getCompinfos();
			while (en.hasMoreElements()) {
				Compinfo info = en.nextElement();
				Rectangle r = info.rect;
				if (r == null) {
					continue;
				}
				out.println("<comp>" + info.compname + "," + r.x + "," + r.y + "," + r.width + ","
						+ r.height + "," + info.hidden);
			}
		} catch (Exception e) {
			logger.error("error", e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Reads a layout file into the panel; false when the file is missing or unreadable.
	 */
	public static boolean loadPanel(File inf, DesignablePanel dpanel) {
		if (inf == null || !inf.isFile()) {
			return false;
		}
		try {
			return loadPanel(new FileReader(inf), dpanel);
		} catch (Exception e) {
			logger.error("error", e);
			return false;
		}
	}

	/**
	 * Reads a layout into the panel and closes the reader; false when it cannot be read.
	 */
	public static boolean loadPanel(Reader in, DesignablePanel dpanel) {
		BufferedReader rd = new BufferedReader(in);
		try {
			String line;
			while ((line = rd.readLine()) != null) {
				if (line.startsWith("<panelsize>")) {
					dpanel.readPanelsize(line);
				} else if (line.startsWith("<scale>")) {
					dpanel.readScale(line);
				} else if (line.startsWith("<fix>")) {
					dpanel.readFix(line);
				} else if (line.startsWith("<comp>")) {
					dpanel.readCreateFromline(line, false);
				}
			}
			return true;
		} catch (Exception e) {
			logger.error("error", e);
			return false;
		} finally {
			try {
				rd.close();
			} catch (Exception e) {
				logger.error("error", e);
			}
		}
	}
}
