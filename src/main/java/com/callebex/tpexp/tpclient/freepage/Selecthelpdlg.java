package com.callebex.tpexp.tpclient.freepage;

import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.DbcacheSearchtableComp;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A help page shown as a modal dialog: getResult() is 0 when a row was chosen (确定), -1 when
 * cancelled.
 */
public class Selecthelpdlg extends JDialog {
	protected Pagedefine page;
	protected int result = -1;

	public Selecthelpdlg(Frame owner, Pagedefine page) {
		super(owner, page.getPagetitle(), true);
		this.page = page;
		SplitablePane splitpane = page.getSplitpane();
		splitpane.getCompmanager().setRunmode(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(splitpane, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(new JButton(new AbstractAction("确定") {
			public void actionPerformed(ActionEvent e) {
				result = 0;
				setVisible(false);
			}
		}));
		buttons.add(new JButton(new AbstractAction("取消") {
			public void actionPerformed(ActionEvent e) {
				result = -1;
				setVisible(false);
			}
		}));
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Sizes the dialog to the page and starts the page (its methods and 页面初始化后).
	 */
	public void pack() {
		super.pack();
		setSize(page.getPredefinesize());
		setLocationRelativeTo(getOwner());
		page.getSplitpane().afterInit();
	}

	public int getResult() {
		return result;
	}

	/**
	 * Opens the help page, searching its component for text under the conditions wheres (column,
	 * value); when a row is chosen, copies the pairs of colmap (help column, target column) into
	 * row of target. Returns 0 when copied.
	 */
	public static int showHelp(String pagename, String compname, String text, Vector<NVPair> wheres,
			DBTableModel target, int row, Vector<NVPair> colmap) {
		Pagedefine page = Pagefactory.createPage(pagename);
		ISppaneComponent helpcomp = page.getComp(compname);
		if (helpcomp == null)
			return -1;
		if (helpcomp instanceof DbcacheSearchtableComp && wheres != null) {
			DbcacheSearchtableComp sc = (DbcacheSearchtableComp) helpcomp;
			for (NVPair p : wheres)
				sc.getCondpane().getDbmodel().setItemValue(0, p.getName(), p.getValue());
			sc.getCondpane().dbmodel2form();
		}
		Selecthelpdlg dlg = new Selecthelpdlg(null, page);
		dlg.pack();
		helpcomp.search("", text == null ? "" : text);
		dlg.setVisible(true);
		dlg.dispose();
		int hr = helpcomp.getRow();
		if (dlg.getResult() != 0 || hr < 0)
			return -1;
		for (NVPair p : colmap)
			target.setItemValue(row, p.getValue(), helpcomp.getItemvalue(hr, p.getName()));
		return 0;
	}
}
