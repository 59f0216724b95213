package com.callebex.tpexp.tpclient.config;

import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.freepage.SplitablePane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads a page file (format in app/freepage/README.md): the sections [页面], [布局], [元件],
 * [方法] (one for each method) and [工具栏], each followed by 名=值 lines; "#" starts a comment.
 */
public class SplitpageConfig {

	/**
	 * Fills the page: its name, title and size, its areas with their components, its methods
	 * with their parameter values (installed later by afterInit) and its toolbar items. An unknown
	 * component or method is an error.
	 */
	public static void loadConfig(Pagedefine page, BufferedReader in) throws Exception {
		SplitablePane splitpane = page.getSplitpane();
		SpcompManager compmgr = splitpane.getCompmanager();
		String section = "";
		CompmethodDefine method = null;
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				section = line.substring(1, line.length() - 1).trim();
				method = null;
				continue;
			}
			int pos = line.indexOf("=");
			if (pos < 0)
				throw new Exception("页面文件格式错误:" + line);
			String key = line.substring(0, pos).trim();
			String value = line.substring(pos + 1).trim();
			if (section.equals("页面")) {
				if (key.equals("名称"))
					page.setPagename(value);
				else if (key.equals("标题"))
					page.setPagetitle(value);
				else if (key.equals("大小")) {
					String[] wh = value.split(",");
					page.setPredefinesize(new Dimension(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim())));
				}
			} else if (section.equals("布局")) {
				String[] s = value.split(",");
				if (s.length != 4)
					throw new Exception("页面布局格式错误:" + line);
				splitpane.setSplit(key, s[0].trim(), s[1].trim(), s[2].trim(), s[3].trim());
			} else if (section.equals("元件")) {
				ISppaneComponent comp = CompFactory.createComp(value);
				if (comp == null)
					throw new Exception("找不到元件:" + value);
				compmgr.addComp(comp);
				splitpane.setAreacomp(key, (Component) comp);
			} else if (section.equals("方法")) {
				if (key.equals("名称")) {
					method = CompmethodFactory.createMethod(value);
					if (method == null)
						throw new Exception("找不到方法:" + value);
					compmgr.addMethod(method);
				} else if (method != null) {
					method.setParamvalue(key, value);
				}
			} else if (section.equals("工具栏")) {
				compmgr.addToolbaritem(key, value);
			}
		}
		splitpane.layoutAreas();
	}

	/**
	 * The 名称 and 标题 of the [页面] section.
	 */
	public static String[] readNameTitle(BufferedReader in) throws IOException {
		String[] nt = new String[] { "", "" };
		String section = "";
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("[")) {
				section = line;
				continue;
			}
			if (!section.equals("[页面]"))
				continue;
			int pos = line.indexOf("=");
			String key = pos < 0 ? "" : line.substring(0, pos).trim();
			if (key.equals("名称"))
				nt[0] = line.substring(pos + 1).trim();
			else if (key.equals("标题"))
				nt[1] = line.substring(pos + 1).trim();
		}
		return nt;
	}
}
