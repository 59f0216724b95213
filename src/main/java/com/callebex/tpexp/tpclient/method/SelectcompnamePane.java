/*
 * Puts every component the manager holds into a table as a row of name, type and title, and offers
 * that table for choosing. The chosen row's compname value becomes the parameter.
 */
package com.callebex.tpexp.tpclient.method;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

/**
 * 选择元件: the components of the page; the parameter becomes the name of the one selected.
 */
public class SelectcompnamePane extends ParamsetupbasePane {
	private static final long serialVersionUID = 1L;

	public SelectcompnamePane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		// Column keys alternate with their shown headings. appendRow below fills the values in the
		// same order.
		DBTableModel dm = createDbmodel("compname", "元件名", "comptype", "元件类型", "title", "标题");
		for (ISppaneComponent c : compmgr.getComps())
			appendRow(dm, c.getCompname(), c.getComptype(), c.getTitle());
		createChoicetable(dm, "compname");
	}
}
