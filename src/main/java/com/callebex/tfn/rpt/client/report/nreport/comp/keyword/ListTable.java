/*
 * Read-only table that shows the single name column of a new ListDBModel.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.keyword;

import com.callebex.np.gui.control.CTable;

public class ListTable extends CTable {

	private static final long serialVersionUID = 1L;

	public ListTable() {
		super(new ListDBModel());
		this.setReadonly(true);
	}
}
