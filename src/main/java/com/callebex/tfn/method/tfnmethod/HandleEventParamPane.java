/*
 * Provides a parameter editor that lists the event names found in the component's handle map in a
 * one-column, read-only table. A click on a row writes that event name into the parameter and
 * confirms with onOk. The constructor builds the model and table in init before loadData fills
 * them, and it adds the mouse listener last.
 */
package com.callebex.tfn.method.tfnmethod;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

public class HandleEventParamPane extends ParamsetupbasePane {


	private static final long serialVersionUID = 1L;

	private DBTableModel dbmodel;
	private CEditableTable table;

	public HandleEventParamPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(compmgr, listener, param, comp);

		init();
		loadData();
		table.addMouseListener(new Tablemousehandler());
	}

	/**
	 * Appends one row per map key and ignores the map's values. The row index is the row count
	 * read before appending, so with 2 rows present the new key goes into row 2. A null map leaves
	 * the table empty. Row order follows the HashMap's key iteration, not the order in which keys
	 * were added.
	 */
	void loadData() {
		HashMap<String, String> map = comp.getHanldeMap();
		if (map == null)
			return;

		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String event = it.next();

			int r = dbmodel.getRowCount();
			dbmodel.appendRow();
			dbmodel.setItemValue(r, "eventname", event);

		}
		// Tells the table that the model changed, so the appended rows are displayed.
		table.tableChanged(new TableModelEvent(dbmodel));
	}

	/**
	 * The table is read-only, so it can only be used to pick a row; the selected row is
	 * highlighted.
	 */
	void init() {
		dbmodel = new DBTableModel(createCols());
		table = new CEditableTable(dbmodel);
		table.setReadonly(true);
		table.setHighlightselectedrow(true);

		this.setLayout(new BorderLayout());
		JScrollPane sp = new JScrollPane(table);
		this.add(sp, BorderLayout.CENTER);
	}

	class Tablemousehandler extends MouseAdapter {

		public void mouseClicked(MouseEvent e) {
			// A click count above 0 holds for every click, so a single click already selects. A
			// row index below 0, meaning no current row, is ignored.
			if (e.getClickCount() > 0) {
				if (table.getRow() >= 0) {

					int row = table.getRow();
					String eventname = dbmodel.getItemValue(row, "eventname");

					param.setValue(eventname);
					onOk();
				}
			}
		}
	}

	/**
	 * Defines a single column whose name, eventname, is the key that loadData and the click
	 * handler use.
	 */
	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;

		col = new DBColumnDisplayInfo("eventname", "varchar", "个性事件名");
		col.setTablecolumnwidth(200);
		cols.add(col);

		return cols;
	}

}
