package com.callebex.tpexp.tpclient.page;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.tpexp.tpclient.config.SplitpageConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Finds and reads page files: page "模块.子目录.页面" is freepage/模块/子目录/页面.freepage under
 * the program's home.
 */
public class Pagefactory {
	static Category logger = Category.getInstance(Pagefactory.class);
	public static final String PAGEDIR = "freepage";
	public static final String SUFFIX = ".freepage";

	public static File getPagefilepath(String pagename) {
		return new File(PAGEDIR, pagename.replace('.', File.separatorChar) + SUFFIX);
	}

	/**
	 * Reads the page for a dialog; a page that cannot be read is shown as an error and comes back
	 * empty.
	 */
	public static Pagedefine createPage(String pagename) {
		Pagedefine page = Pagedefine.newPage();
		File f = getPagefilepath(pagename);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))) {
			SplitpageConfig.loadConfig(page, in);
		} catch (Exception e) {
			logger.error("页面读取失败:" + f.getPath(), e);
			ErrorManager.showError(e.getMessage());
		}
		return page;
	}

	/**
	 * The name and title of every page file.
	 */
	public static Vector<Pageinfo> getPageinfos() {
		Vector<Pageinfo> infos = new Vector<Pageinfo>();
		collect(new File(PAGEDIR), infos);
		return infos;
	}

	private static void collect(File dir, Vector<Pageinfo> infos) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f, infos);
			} else if (f.getName().endsWith(SUFFIX)) {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))) {
					String[] nt = SplitpageConfig.readNameTitle(in);
					infos.add(new Pageinfo(nt[0], nt[1]));
				} catch (Exception e) {
					logger.error("页面读取失败:" + f.getPath(), e);
				}
			}
		}
	}
}
