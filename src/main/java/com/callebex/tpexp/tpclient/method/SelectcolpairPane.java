/*
 * Edits a column-pair parameter as a two-column table. The stored value is parsed into rows, and
 * each column offers its component's titles as a combo box when that component is given. An edited
 * cell or a deleted row rewrites the parameter through writeParam and onOk. Adding a row only
 * appends and selects a blank row; the value changes once both cells of that row are filled.
 */
package com.callebex.tpexp.tpclient.method;

import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

/**
 * 对应列清单: pairs of a column of the help page's component (comp) and a column of this page's
 * component (comp2), both by title, one row each; the parameter is "名:值;名:值" as
 * ColumnpairParam reads it. Each edit, added or deleted row writes the parameter at once.
 */
public class SelectcolpairPane extends ParamsetupbasePane {
	private static final long serialVersionUID = 1L;
	protected ISppaneComponent comp2;
	protected DBTableModel dbmodel;
	protected CEditableTable table;

	public SelectcolpairPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp, ISppaneComponent comp2) {
		this(compmgr, listener, param, comp, comp2, "本页面列");
	}

	/**
	 * Without comp2 the value column is free text.
	 */
	protected SelectcolpairPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp, ISppaneComponent comp2, String valuetitle) {
		super(compmgr, listener, param, comp);
		this.comp2 = comp2;
		dbmodel = createDbmodel("name", "帮助页面列", "value", valuetitle);
		setTitlechoices(dbmodel.getDBColumnDisplayInfo("name"), comp);
		setTitlechoices(dbmodel.getDBColumnDisplayInfo("value"), comp2);
		// A separate ColumnpairParam does the parsing so its rules apply: a pair without ":" gives
		// the same name on both sides, and blank entries are dropped.
		ColumnpairParam pairs = new ColumnpairParam(param.getName());
		pairs.setValue(param.getValue());
		for (NVPair p : pairs.getColumnpairs())
			appendRow(dbmodel, p.getName(), p.getValue());
		table = new CEditableTable(dbmodel);
		table.setHighlightselectedrow(true);
		table.addTablelistener(new EditableTableListener() {
			public void onItemchanged(int row, String colname, String oldvalue, String newvalue) {
				writeParam();
			}
		});
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(new JButton(new AbstractAction("增加") {
			public void actionPerformed(ActionEvent e) {
				// Ending the cell edit first commits any value still being typed before rows
				// change.
				table.stopEdit();
				dbmodel.appendRow();
				table.tableChanged(new TableModelEvent(dbmodel));
				table.setRow(dbmodel.getRowCount() - 1);
			}
		}));
		buttons.add(new JButton(new AbstractAction("删除") {
			public void actionPerformed(ActionEvent e) {
				table.stopEdit();
				// With no row selected the click does nothing.
				int row = table.getRow();
				if (row < 0)
					return;
				dbmodel.removeRow(row);
				table.tableChanged(new TableModelEvent(dbmodel));
				// Rewriting after the removal drops the deleted pair from the stored value.
				writeParam();
			}
		}));
		add(buttons, BorderLayout.NORTH);
	}

	/**
	 * The column's editor offers the component's column titles.
	 */
	static void setTitlechoices(DBColumnDisplayInfo col, ISppaneComponent c) {
		// A null component, such as an absent comp2, leaves the column as free text.
		if (c == null)
			return;
		col.setEditcomptype("combobox");
		for (String t : c.getColumntitles())
			col.addComboxBoxItem(t, t);
	}

	/**
	 * The rows with both sides given, in order.
	 */
	protected void writeParam() {
		StringBuffer sb = new StringBuffer();
		for (int r = 0; r < dbmodel.getRowCount(); r++) {
			// Both sides are trimmed, and a row with either side empty is skipped. For example,
			// rows (A, X), (B, blank) and (C, Y) give "A:X;C:Y".
			String name = dbmodel.getItemValue(r, "name").trim();
			String value = dbmodel.getItemValue(r, "value").trim();
			if (name.length() == 0 || value.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(";");
			sb.append(name).append(":").append(value);
		}
		param.setValue(sb.toString());
		onOk();
	}
}
