package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every page of 总账, 固定资产, 出纳管理, 存货核算, 报表分析 and 基础数据 opens as the main window opens it:
 * its components are made and 页面初始化后 runs (a page may refuse to open, e.g. when its module is
 * not enabled yet). The messages pages show are closed.
 */
public class FinancePagesOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void login() throws Exception {
		FinancePagesTest.login(folder.getRoot());
		Thread closer = new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows())
						if (w instanceof Dialog && w.isVisible())
							w.dispose();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		closer.setDaemon(true);
		closer.start();
	}

	static void collect(File dir, String prefix, Vector<String> names) {
		for (File f : dir.listFiles()) {
			String name = prefix + "." + f.getName().replace(Pagefactory.SUFFIX, "");
			if (f.isDirectory())
				collect(f, name, names);
			else if (f.getName().endsWith(Pagefactory.SUFFIX))
				names.add(name);
		}
	}

	@Test
	public void everyPageOpens() throws Exception {
		Vector<String> names = new Vector<String>();
		for (String module : new String[] { "总账", "固定资产", "出纳管理", "存货核算", "报表分析", "基础数据" })
			collect(new File(Pagefactory.PAGEDIR, module), module, names);
		assertTrue(names.size() > 90);
		for (String name : names) {
			Pagedefine page = Pagefactory.createPage(name);
			assertFalse(name, page.getCompmanager().getComps().isEmpty());
			page.getSplitpane().afterInit();
		}
	}
}
