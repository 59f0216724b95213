/*
 * Lists every tab page with an editable lock checkbox and copies the lock flags back to the
 * TabDesc objects of the shared TabModl. Rows are matched to pages by name, not by index. Edits
 * apply at once through the item-changed listener and again in onOk when the panel leaves its
 * ancestor, and showing the panel again reloads every row from the model through setTabModel.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.keyword;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.tfn.rpt.client.report.model.TabDesc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TableModelEvent;

public class TableLockPanel extends JPanel {
	DBTableModel model = new TabDBModel();
	CEditTableRowindicate table = null;
	TabModl tabmodel = null;

	public TableLockPanel() {
		init();
		// ancestorAdded reloads only once a model has been set; ancestorRemoved flushes edits
		// through onOk.
		addAncestorListener(new AncestorListener() {

			public void ancestorRemoved(AncestorEvent event) {
				onOk();
			}

			public void ancestorMoved(AncestorEvent event) {

			}

			public void ancestorAdded(AncestorEvent event) {
				if (tabmodel != null)
					setTabModel(tabmodel);
			}
		});
	}

	private void init() {
		table = new CEditTableRowindicate(model);
		setLayout(new BorderLayout());
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
		table.initRowhead();
		add(csp, BorderLayout.CENTER);
		table.addTablelistener(new EditableTableListener() {

			@Override
			public void onItemchanged(int row, String colname, String oldvalue,
					String newvalue) {
				// Only lock-column edits are applied. The first page with the same name gets the
				// flag: "1" means locked, and any other value means unlocked.
				if (colname.equals("islock")) {
					String name = model.getItemValue(row, "name");
					for (TabDesc tab : tabmodel.getTabs()) {
						if (tab.getName().equals(name)) {
							tab.setIslock("1".equals(newvalue));
							return;
						}
					}
				}
			}
		});
		table.setTablecontrolif(new TablecontrolIF() {
			// Page names stay read-only because they are the key used to find each TabDesc.
			public boolean isCelleditable(int row, String colname) {
				if (colname.equals("name"))
					return false;
				return true;
			}

			public Color getCellcolor(int row, String colname) {
				return null;
			}

			public Color getCellbgcolor(int row, String colname) {
				return null;
			}
		});
	}

	/**
	 * Defines two columns: the page name, and a number column shown as a checkbox holding "1" or
	 * "0".
	 */
	static class TabDBModel extends DBTableModel {
		public TabDBModel() {
			super(createcols());
		}

		private static Vector<DBColumnDisplayInfo> createcols() {
			Vector<DBColumnDisplayInfo> v = new Vector();
			DBColumnDisplayInfo info = new DBColumnDisplayInfo("name",
					"varchar", "表页");
			v.add(info);
			info = new DBColumnDisplayInfo("islock",
					"number", "锁定");
			info.setEditcomptype("checkbox");
			v.add(info);
			return v;
		}
	}

	/**
	 * Stores the model, then rebuilds every row from it, writing each lock flag as "1" or "0".
	 */
	public void setTabModel(TabModl tabmodel) {
		this.tabmodel = tabmodel;
		model.clearAll();
		for (TabDesc tab : tabmodel.getTabs()) {
			int row = model.getRowCount();
			model.appendRow();
			model.setItemValue(row, "name", tab.getName());
			model.setItemValue(row, "islock", tab.isIslock() ? "1" : "0");
		}
		table.tableChanged(new TableModelEvent(model));
	}

	/**
	 * Calls stopEdit first, then sets each row's lock flag on the first page with a matching name;
	 * rows whose name matches no page are skipped.
	 */
	public void onOk() {
		table.stopEdit();
		for (int row = 0; row < model.getRowCount(); row++) {
			String name = model.getItemValue(row, "name");
			for (TabDesc tab : tabmodel.getTabs()) {
				if (tab.getName().equals(name)) {
					tab.setIslock("1".equals(model.getItemValue(row, "islock")));
					break;
				}
			}
		}
	}
}
