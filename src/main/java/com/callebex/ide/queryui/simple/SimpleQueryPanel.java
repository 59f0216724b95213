package com.callebex.ide.queryui.simple;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.designpanel.IDesignablepaneSave;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * The condition form of a query: one field for each query column that has its column info, in the
 * columns' order, on one row. Its layout is read through saver; listener is told of each change.
 */
public class SimpleQueryPanel extends DesignablePanel {
	private static final long serialVersionUID = 1L;

	public SimpleQueryPanel(IDesignablepaneSave saver, Iterable<SimpleQueryColumn> columns, String compname,
			DesignableformChanged listener) {
		super(compname, saver);
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (SimpleQueryColumn col : columns) {
			if (col.getInfo() != null) {
				cols.add(col.getInfo());
			}
		}
		createFromDbmodelNew(new DBTableModel(cols));
		dbmodel2form();
		if (listener != null) {
			addDesignableformChangeListener(listener);
		}
	}
}
