package com.callebex.tpexp.tpclient.component;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.np.gui.control.DBTableModel;

/**
 * A query condition card: its form holds the conditions, its 查询 button fires QueryEvent
 * ("命令:查询"), and the rows found can be kept as its result. It hears its form's changes.
 */
public class QuerycondComp extends CardcompBase implements DesignableformChanged {
	protected DBTableModel resultdm = null;

	public QuerycondComp() {
	}

	public DBTableModel getResultdm() {
		return resultdm;
	}

	public void setResultdm(DBTableModel resultdm) {
		this.resultdm = resultdm;
	}

	public void valueChanged(String colname, String value) {
		fireItemchanged(colname, value);
	}
}
