/*
 * Parameter-editor pane that lists module names in one read-only column; clicking a row writes
 * that name into the parameter and confirms with onOk. Rows come from the id-to-name mapping in
 * Products, plus one extra 系统管理 row only when the owning method's name is "系统.打开帮助文档". init must
 * run before loadData, because loadData fills the model that init creates, and the mouse listener
 * is added last.
 */
package com.callebex.auth.client.authmethod;

import com.callebex.auth.client.enginer.Products;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ParamsetupbasePane;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JScrollPane;

public class AuthCheckProdParamPane extends ParamsetupbasePane {
	private DBTableModel dbmodel;

	private CEditableTable table;

	private String methodname = "";

	public AuthCheckProdParamPane(SpcompManager compmgr,
			IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp, String methodname) {
		super(compmgr, listener, param, comp);
		this.methodname = methodname;
		init();
		loadData();
		table.addMouseListener(new Tablemousehandler());
	}

	void loadData() {

		// Only the names, which are the map values, become rows; the key iteration order of the
		// map decides row order.
		Map<String, String> prodlist = Products.getInstance().idNameMapping;
		Iterator<String> it = prodlist.keySet().iterator();
		while (it.hasNext()) {
			String event = it.next();
			// appendRow followed by getRowCount minus one addresses the row just added.
			dbmodel.appendRow();
			int count = dbmodel.getRowCount();
			dbmodel.setItemValue(count - 1, "prodname", prodlist.get(event));
		}
		if (methodname.equals("系统.打开帮助文档")) {
			dbmodel.appendRow();
			int count = dbmodel.getRowCount();
			dbmodel.setItemValue(count - 1, "prodname", "系统管理");
		}
	}

	class Tablemousehandler extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// One click is enough to pick a row, and a negative row index is rejected so nothing
			// is stored.
			if (e.getClickCount() > 0 && table.getRow() >= 0) {
				int row = table.getRow();
				String prodname = dbmodel.getItemValue(row, "prodname");
				param.setValue(prodname);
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
	 * The key prodname must match the one that loadData and the click handler use; setting the
	 * column read-only keeps names from being edited in place.
	 */
	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("prodname",
				"varchar", "所属模块");
		col.setTablecolumnwidth(200);
		col.setReadonly(true);
		cols.add(col);
		return cols;
	}
}
