/*
 * Parameter-editor pane that lists import/export plan page names read from table t_sys_impexp_doc
 * through RemoteSelectHelper, in one read-only column. Clicking a row stores that page name in the
 * parameter and calls onOk. The constructor runs init, then loadData, then adds the mouse
 * listener.
 */
package com.callebex.auth.client.authmethod;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ParamsetupbasePane;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;

public class ImpExpPlanParamPane extends ParamsetupbasePane {
	private DBTableModel dbmodel;

	private CEditableTable table;

	private String methodname = "";

	public ImpExpPlanParamPane(SpcompManager compmgr,
			IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp, String methodname) {
		super(compmgr, listener, param, comp);
		this.methodname = methodname;
		init();
		loadData();
		table.addMouseListener(new Tablemousehandler());
	}

	void loadData() {

		// If select throws, the exception is discarded and dm stays null, so the pane shows an
		// empty list; the same happens when select returns null.
		RemoteSelectHelper sh = new RemoteSelectHelper("t_sys_impexp_doc");
		DBTableModel dm = null;
		try {
			dm = sh.select();
		} catch (Exception e) {
		}
		if (dm == null) {
			return;
		}
		// Rows are copied in the order the selection returns them, and only pagename is kept.
		for (int i = 0; i < dm.getRowCount(); i++) {
			dm.getItemValue(i, "seqid");
			String pagename = dm.getItemValue(i, "pagename");
			dbmodel.appendRow();
			int count = dbmodel.getRowCount();
			dbmodel.setItemValue(count - 1, "pagename", pagename);
		}
	}

	class Tablemousehandler extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// As in the module pane, a single click on a valid row picks it and confirms.
			if (e.getClickCount() > 0 && table.getRow() >= 0) {
				int row = table.getRow();
				String pagename = dbmodel.getItemValue(row, "pagename");
				param.setValue(pagename);
				onOk();
			}
		}
	}

	void init() {
		dbmodel = new DBTableModel(createCols());
		table = new CEditableTable(dbmodel);
		this.setLayout(new BorderLayout());
		JScrollPane sp = new JScrollPane(table);
		this.add(sp, BorderLayout.CENTER);
	}

	/**
	 * The key pagename must match the one that loadData and the click handler use.
	 */
	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("pagename",
				"varchar", "导入导出方案");
		col.setTablecolumnwidth(200);
		col.setReadonly(true);
		cols.add(col);
		return cols;
	}
}
