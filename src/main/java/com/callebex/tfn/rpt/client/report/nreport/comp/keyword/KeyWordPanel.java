/*
 * Edits the keyword list of a TabModl in a grid with add and delete buttons. setTabModel loads the
 * keywords into dbmodel rows, cell edits and the buttons change those rows, and onOk rebuilds the
 * TabModl keyword list from the rows. onOk also runs when the panel is removed from its ancestor
 * hierarchy. A row whose issys is "1" is built-in: its cells are not editable and it cannot be
 * deleted.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.keyword;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CFormlayout;
import com.callebex.np.gui.control.CFormlineBreak;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.tfn.rpt.client.report.model.KeyWord;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TableModelEvent;

/**
 * 定义关键字
 */
public class KeyWordPanel extends JPanel implements ActionListener,
		TablecontrolIF {

	/**
	 * KeyWordTable's editor reads dbmodel directly for its duplicate-name check. tabmodel stays
	 * null until setTabModel runs, and until then onOk does nothing beyond stopping the edit.
	 */
	KeyWordModel dbmodel = new KeyWordModel();
	CEditTableRowindicate table = null;
	TabModl tabmodel = null;

	public KeyWordPanel() {
		init();
		// Removing the panel from its ancestors triggers onOk, which pushes the current rows back
		// into tabmodel.
		this.addAncestorListener(new AncestorListener() {

			@Override
			public void ancestorRemoved(AncestorEvent arg0) {
				onOk();
			}

			@Override
			public void ancestorMoved(AncestorEvent arg0) {
			}

			@Override
			public void ancestorAdded(AncestorEvent arg0) {

			}
		});
	}

	private void init() {
		setLayout(new BorderLayout());
		table = new KeyWordTable(this, dbmodel);
		// Only the column is hidden from the view. The model still holds issys, and the
		// editability and delete checks read it there.
		table.removeColumn("issys");
		table.setTablecontrolif(this);
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
		table.initRowhead();
		add(csp, BorderLayout.CENTER);

		JPanel panel = new JPanel(new CFormlayout(5, 5));
		add(panel, BorderLayout.EAST);
		JButton btn = new JButton("增加");
		btn.setActionCommand("add");
		btn.addActionListener(this);
		panel.add(btn, new CFormlineBreak());
		btn = new JButton("删除");
		btn.setActionCommand("del");
		btn.addActionListener(this);
		panel.add(btn);

		// A second edit control is registered after the panel itself. It applies the same issys
		// rule as isCelleditable but shows no message.
		table.setTablecontrolif(new TablecontrolIF() {

			@Override
			public boolean isCelleditable(int row, String arg1) {
				String issys = dbmodel.getItemValue(row, "issys");
				if ("1".equals(issys)) {
					return false;
				} else {
					return true;
				}
			}

			@Override
			public Color getCellcolor(int arg0, String arg1) {
				return null;
			}

			@Override
			public Color getCellbgcolor(int arg0, String arg1) {
				return null;
			}
		});

		table.addTablelistener(new EditableTableListener() {

			@Override
			public void onItemchanged(int row, String colname, String oldvalue,
					String newvalue) {

			}
		});
	}

	/**
	 * 增加，删除按钮
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("add".equals(cmd)) {
			// The row count taken before appending is the new row's index. With 3 rows, the new
			// row is index 3 and gets type 数字 and issys "0", so it is never built-in.
			int row = dbmodel.getRowCount();
			dbmodel.appendRow();
			dbmodel.setItemValue(row, "type", "数字");
			dbmodel.setItemValue(row, "issys", "0");
			table.tableChanged(new TableModelEvent(dbmodel));
		} else if ("del".equals(cmd)) {
			int row = table.getRow();
			// The guard rejects three cases: no selection (-1), an index past the last row, and a
			// built-in row. For a built-in row, isSys shows its own message before this one.
			if (row <= -1 || row >= dbmodel.getRowCount() || isSys(row) == true) {
				CMessageDialog.infoMessage("提示", "请选择一个关键字");
				return;
			}
			dbmodel.removeRow(row);
			table.tableChanged(new TableModelEvent(dbmodel));
		}
	}

	@Override
	public Color getCellbgcolor(int arg0, String arg1) {
		return null;
	}

	@Override
	public Color getCellcolor(int arg0, String arg1) {
		return null;
	}

	@Override
	public boolean isCelleditable(int row, String colname) {
		System.out.println(row);
		if (this.isSys(row))
			return false;
		return true;
	}

	/**
	 * Returns true only when issys is exactly "1". It also shows a dialog every time it returns
	 * true, so each caller that hits a built-in row pops a message.
	 */
	public boolean isSys(int row) {
		String issys = dbmodel.getItemValue(row, "issys");
		if ("1".equals(issys)) {
			CMessageDialog.infoMessage("提示", "系统内置关键字,禁止修改");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces all rows with one row per keyword. The boolean issys becomes "1" or "0", which
	 * matches the string test in isSys.
	 */
	public void setTabModel(TabModl model) {
		this.tabmodel = model;
		dbmodel.clearAll();
		for (KeyWord kw : model.getKeywords()) {
			int row = dbmodel.getRowCount();
			dbmodel.appendRow();
			dbmodel.setItemValue(row, "name", kw.getName());
			dbmodel.setItemValue(row, "type", kw.getType());
			dbmodel.setItemValue(row, "issys", kw.isIssys() ? "1" : "0");
		}
		table.tableChanged(new TableModelEvent(dbmodel));
	}

	public void onOk() {
		// Any open cell edit is ended before the rows are read, so a value still in the editor
		// takes part in the rebuild.
		table.stopEdit();

		if (tabmodel == null) {
			return;
		}
		// The existing keyword list is cleared and refilled in place rather than replaced.
		// TabAdminDlg later reads model.getKeywords() to get the result.
		tabmodel.getKeywords().clear();
		// 写回表页模型
		for (int row = 0; row < dbmodel.getRowCount(); row++) {
			KeyWord kw = new KeyWord(dbmodel.getItemValue(row, "name"),
					dbmodel.getItemValue(row, "type"), "1".equals(dbmodel
							.getItemValue(row, "issys")));
			tabmodel.getKeywords().add(kw);
		}
	}
}
