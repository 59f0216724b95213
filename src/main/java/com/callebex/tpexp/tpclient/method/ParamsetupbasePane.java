package com.callebex.tpexp.tpclient.method;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CTableFocuscellListener;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 参数设置界面: the editor of one method parameter in the page designer, shown by the method's
 * setupParamUI. A subclass sets param's value and calls onOk, which tells the designer.
 */
public class ParamsetupbasePane extends JPanel {
	private static final long serialVersionUID = 1L;

	protected SpcompManager compmgr;
	protected IParamsetupListener listener;
	protected CompmethodParam param;
	protected ISppaneComponent comp;

	public ParamsetupbasePane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(new BorderLayout());
		this.compmgr = compmgr;
		this.listener = listener;
		this.param = param;
		this.comp = comp;
	}

	public SpcompManager getCompmgr() {
		return compmgr;
	}

	/**
	 * Tells the designer that the parameter has its new value.
	 */
	protected void onOk() {
		if (listener != null)
			listener.onParamchanged(param);
	}

	/**
	 * A model of varchar columns, given as name, title, name, title...
	 */
	protected static DBTableModel createDbmodel(String... namestitles) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (int i = 0; i + 1 < namestitles.length; i += 2) {
			DBColumnDisplayInfo col = new DBColumnDisplayInfo(namestitles[i], "varchar", namestitles[i + 1]);
			col.setTablecolumnwidth(150);
			cols.add(col);
		}
		return new DBTableModel(cols);
	}

	/**
	 * Appends a row of values to the model.
	 */
	protected static void appendRow(DBTableModel dm, String... values) {
		int r = dm.getRowCount();
		dm.appendRow();
		for (int c = 0; c < values.length; c++)
			dm.setItemValue(r, c, values[c]);
		dm.setdbStatus(r, DBTableModel.STATUS_SAVED);
	}

	/**
	 * The columns of a component, colname and title, one row each, in the component's order.
	 */
	protected static DBTableModel createColumnDbmodel(ISppaneComponent c) {
		DBTableModel dm = createDbmodel("title", "列标题", "colname", "列名");
		for (DBColumnDisplayInfo info : c.getDbmodel().getDisplaycolumninfos())
			appendRow(dm, info.getTitle(), info.getColname());
		return dm;
	}

	/**
	 * A read-only table of the choices, filling the pane. The row whose valuecol is the
	 * parameter's value starts selected; selecting a row (click or keys) sets the parameter to
	 * that row's valuecol and calls onOk.
	 */
	protected CEditableTable createChoicetable(final DBTableModel dm, final String valuecol) {
		CEditableTable table = new CEditableTable(dm);
		table.setReadonly(true);
		table.setHighlightselectedrow(true);
		add(new JScrollPane(table), BorderLayout.CENTER);
		table.setRow(dm.searchColumnvalue(valuecol, param.getValue()));
		table.addFocuscellListener(new CTableFocuscellListener() {
			public void onFocus(int row, int col) {
				if (row < 0 || row >= dm.getRowCount())
					return;
				param.setValue(dm.getItemValue(row, valuecol));
				onOk();
			}
		});
		return table;
	}
}
