package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;

import com.callebex.auth.client.login.TpLoginpanel;
import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.CompFormsaveHandler;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.fa.manage.GdzcClearDlg;
import com.callebex.tfn.fa.voucher.FavoucherDlg;
import com.callebex.tfn.mainframe.popmenu.SelectaccPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The form layouts (comps/paneform/&lt;name&gt;.form) of the panes the login, 修改操作日期, 资产清理 and 资产凭证设置 open:
 * each names every field of its pane and places the shown ones inside the pane's size. The panes of the pages are
 * checked as the main window opens them (MainframeMenusOnDisplayTest).
 */
public class PaneFormsOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** Panes whose layout other parts write (杜邦分析, 业务凭证设置). */
	static final List<String> OTHERS = Arrays.asList("alsdupontacctrade0pane", "alsdupontacctrade1pane",
			"alsdupontacctrade2pane", "busivoucherpane");

	@BeforeClass
	public static void login() throws Exception {
		FinancePagesTest.login(folder.getRoot());
	}

	@Test
	public void theDialogsPanesKeepTheirFieldsInside() throws Exception {
		final List<String> faults = new ArrayList<String>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				check(new TpLoginpanel(), faults);
				check(new SelectaccPanel(), faults);
				DBTableModel card = new DBTableModel(new Vector<DBColumnDisplayInfo>(Arrays.asList(
						new DBColumnDisplayInfo("accyear", "number", "年"), new DBColumnDisplayInfo("accmonth", "number", "月"),
						new DBColumnDisplayInfo("cardid", "number", "卡片"), new DBColumnDisplayInfo("gdzccode", "varchar", "编码"),
						new DBColumnDisplayInfo("gdzcname", "varchar", "名称"))));
				card.appendRow();
				card.setItemValue(0, "accyear", "2026");
				card.setItemValue(0, "accmonth", "12");
				GdzcClearDlg clear = new GdzcClearDlg(card, 0);
				clear.pack();
				checkAll(clear, faults);
				clear.dispose();
				FavoucherDlg voucher = new FavoucherDlg();
				voucher.pack();
				checkAll(voucher, faults);
				voucher.dispose();
				// 修改密码: its three fields whole inside the dialog
				com.callebex.tfn.mainframe.popmenu.ChangePwdDlg pwd = new com.callebex.tfn.mainframe.popmenu.ChangePwdDlg();
				pwd.pack();
				fields(pwd, pwd.getContentPane(), faults);
				pwd.dispose();
			}
		});
		// and every layout shipped keeps its shown fields inside its size
		for (File form : new File("comps/paneform").listFiles()) {
			List<String> lines = Files.readAllLines(form.toPath());
			String[] size = lines.get(0).substring("<panelsize>".length()).split(",");
			for (String line : lines)
				if (line.startsWith("<comp>") && line.endsWith(",false")) {
					String[] v = line.split(",");
					int n = v.length;
					if (Integer.parseInt(v[n - 5]) + Integer.parseInt(v[n - 3]) > Integer.parseInt(size[0])
							|| Integer.parseInt(v[n - 4]) + Integer.parseInt(v[n - 2]) > Integer.parseInt(size[1]))
						faults.add(form.getName() + ": " + line);
				}
		}
		assertEquals("[]", faults.toString());
	}

	/** The layout of the pane in c, and each password field in c shown whole and wide enough inside content. */
	static void fields(Component c, Container content, List<String> faults) {
		if (c instanceof DesignablePanel)
			check((DesignablePanel) c, faults);
		if (c instanceof javax.swing.JPasswordField) {
			java.awt.Rectangle r = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), content);
			if (!new java.awt.Rectangle(content.getSize()).contains(r) || r.width < 100)
				faults.add(c.getName() + " at " + r);
		}
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				fields(k, content, faults);
	}

	/** Checks every pane in c that reads its layout through a form handler (it logs when the layout is missing). */
	static void checkAll(Component c, List<String> faults) {
		if (c instanceof DesignablePanel) {
			Object saver = field(c, "saver");
			if (saver instanceof CompFormsaveHandler || saver instanceof PaneFormsaveHandler)
				check((DesignablePanel) c, faults);
		}
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				checkAll(k, faults);
	}

	/** The pane's layout file names each of its components, shows those with a look-up, and keeps the shown ones inside. */
	static void check(DesignablePanel pane, List<String> faults) {
		String name = (String) field(pane, "prefix");
		File form = new File("comps/paneform", name + ".form");
		if (!form.exists()) {
			if (!OTHERS.contains(name))
				faults.add(name + ": no form");
			return;
		}
		Set<String> named = new HashSet<String>();
		try {
			for (String line : Files.readAllLines(form.toPath()))
				if (line.startsWith("<comp>")) {
					int end = line.length();
					for (int i = 0; i < 5; i++)
						end = line.lastIndexOf(',', end - 1);
					named.add(line.substring("<comp>".length(), end));
				}
		} catch (Exception e) {
			faults.add(name + ": " + e);
			return;
		}
		Dimension size = pane.getPreferredSize();
		for (Enumeration<Compinfo> en = pane.getCompinfos(); en.hasMoreElements();) {
			Compinfo info = en.nextElement();
			if (info.realcomp == null)
				continue;
			if (!named.contains(info.compname))
				faults.add(name + ": " + info.compname + " not in the form");
			else if (info.hidden && pane.getDbmodel() != null && pane.getDbmodel().getColumninfo(info.compname) != null
					&& pane.getDbmodel().getColumninfo(info.compname).getHovdefine() != null)
				faults.add(name + ": " + info.compname + " has a look-up and is hidden");
			else if (!info.hidden && (info.rect.x + info.rect.width > size.width || info.rect.y + info.rect.height > size.height))
				faults.add(name + ": " + info.compname + " outside " + size.width + "x" + size.height);
		}
	}

	static Object field(Object o, String name) {
		try {
			Field f = DesignablePanel.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
