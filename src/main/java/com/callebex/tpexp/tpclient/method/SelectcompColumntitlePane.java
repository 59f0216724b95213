package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

/**
 * 选择元件列: the columns of the component; the parameter becomes the title of the one selected
 * (methods turn it into the column name with getColumnnameBytitle).
 */
public class SelectcompColumntitlePane extends ParamsetupbasePane {
	private static final long serialVersionUID = 1L;

	public SelectcompColumntitlePane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		createChoicetable(createColumnDbmodel(comp), "title");
	}
}
