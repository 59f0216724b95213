/*
 * Shows a read-only table of the pages listed by Pagefactory.getPageinfos(), with one row per page
 * giving its name and title. A click on a row stores that row's title in the method parameter and
 * calls onOk. The constructor must call init before loadData, because loadData fills the model
 * that init creates. The mouse listener is attached to the table that init builds.
 */
package com.callebex.auth.client.authmethod;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ParamsetupbasePane;
import com.callebex.tpexp.tpclient.page.Pagefactory;
import com.callebex.tpexp.tpclient.page.Pageinfo;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;

//! 选择页面参数配置面板

public class SelectOppagePane extends ParamsetupbasePane {

	private DBTableModel dbmodel;
	private CEditableTable table;

	public SelectOppagePane(
			SpcompManager compmgr, 
			IParamsetupListener listener, 
			CompmethodParam param,
			ISppaneComponent comp) {
		super (compmgr, listener, param,comp);
		init();
		// This must run after init, since dbmodel is null until init assigns it.
		loadData();
		table.addMouseListener(new Tablemousehandler());
	}

	void loadData() {
		for (Pageinfo page : Pagefactory.getPageinfos()) {
			// r is the row count taken before appendRow, so the values go to index r. For example,
			// with three rows already present, r is 3.
			int r = dbmodel.getRowCount();
			dbmodel.appendRow();
			dbmodel.setItemValue(r, "pagename", page.getPagename());
			dbmodel.setItemValue(r, "pagetitle", page.getPagetitle());
		}
	}

	void init() {
		dbmodel = new DBTableModel( createCols() );
		table = new CEditableTable(dbmodel);
		table.setReadonly(true);
		table.setHighlightselectedrow(true);
		setLayout(new BorderLayout());
		JScrollPane sp = new JScrollPane(table);
		add(sp,BorderLayout.CENTER);
	}

	class Tablemousehandler extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// Any click count above zero qualifies, so a single click selects the page; a double
			// click is not required.
			if (e.getClickCount() > 0) {
				// A negative row means no row is selected, so the click is ignored and the
				// parameter is left unchanged.
				if (table.getRow() < 0)
					return;
				int row = table.getRow();
				String pagetitle = dbmodel.getItemValue(row, "pagetitle");
				// The page title, not the page name, becomes the parameter value.
				param.setValue(pagetitle);
				onOk();
			}
		}
	}

	/**
	 * The column keys "pagename" and "pagetitle" must match the keys that loadData and the click
	 * handler use to read and write cells.
	 */
	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols= new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("pagename", "varchar", "页面名称");
		col.setTablecolumnwidth(200);
		cols.add(col);
		col = new DBColumnDisplayInfo("pagetitle", "varchar", "页面标题");
		col.setTablecolumnwidth(100);
		cols.add(col);
		return cols;
	}

}
