/*
 * Parameter-editor pane for choosing several components. It lists every component of the manager
 * with its name, its type and a checkbox column, and ticks those named in the parameter's
 * comma-separated value. Whenever any cell changes, it rewrites the value from all ticked rows.
 * Unlike the single-pick panes, it uses a table edit listener instead of a mouse listener and
 * calls onOk on every change.
 */
package com.callebex.auth.client.authmethod;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ParamsetupbasePane;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JScrollPane;

public class SelectEditcompsPane extends ParamsetupbasePane {
	private DBTableModel dbmodel;
	private CEditableTable table;

	public SelectEditcompsPane(SpcompManager compmgr,
			IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		init();
		loadData();
		table.addTablelistener(new TableeditHandler());
	}

	void loadData() {
		for (ISppaneComponent c : this.compmgr.getComps()) {
			// r is read before appendRow, so it is the index of the new row.
			int r = dbmodel.getRowCount();
			dbmodel.appendRow();
			dbmodel.setItemValue(r, "compname", c.getCompname());
			dbmodel.setItemValue(r, "comptype", c.getComptype());
		}
		// The stored value is split on commas and each piece is looked up in compname; pieces that
		// match no row are ignored. Example: "a,b" with only a listed ticks one row.
		String value = param.getValue();
		String[] ss = value.split(",");
		for (int i = 0; i < ss.length; i++) {
			String title = ss[i];
			int fr = dbmodel.searchColumnvalue("compname", title);
			if (fr >= 0) {
				dbmodel.setItemValue(fr, "selected", "1");
			}
		}
	}

	void init() {
		dbmodel = new DBTableModel(createCols());
		table = new CEditableTable(dbmodel);
		table.setHighlightselectedrow(true);
		this.setLayout(new BorderLayout());
		JScrollPane sp = new JScrollPane(table);
		this.add(sp, BorderLayout.CENTER);
	}

	class TableeditHandler implements EditableTableListener {
		@Override
		public void onItemchanged(int row, String colname, String oldvalue,
				String newvalue) {
			// The list is rebuilt from every row instead of from row and newvalue, so names follow
			// table order rather than tick order: ticking row 2 and then row 0 gives row 0's name,
			// a comma, then row 2's name.
			StringBuffer sb = new StringBuffer();
			for (int r = 0; r < dbmodel.getRowCount(); r++) {
				String recstatu = dbmodel.getItemValue(r, "compname");
				String selected = dbmodel.getItemValue(r, "selected");
				if ("1".equals(selected)) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(recstatu);
				}
			}
			param.setValue(sb.toString());
			onOk();
		}
	}

	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("compname", "varchar", "元件名");
		col.setTablecolumnwidth(200);
		col.setReadonly(true);
		cols.add(col);
		col = new DBColumnDisplayInfo("comptype", "varchar", "元件类型");
		col.setTablecolumnwidth(100);
		col.setReadonly(true);
		cols.add(col);
		// This is the only editable column; a row counts as selected only when its value is "1",
		// the same test used in loadData and the edit handler.
		col = new DBColumnDisplayInfo("selected", "varchar", "选中状态");
		col.setTablecolumnwidth(60);
		col.setEditcomptype("checkbox");
		col.setReadonly(false);
		cols.add(col);
		return cols;
	}
}
