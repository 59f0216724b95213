package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

/**
 * 过滤条件清单: pairs of a column of the help page's component (by title) and its condition
 * value, "名:值;名:值". A value "@元件名.列标题" is read from this page when the help opens
 * (SelectWheresHelper.getWheres); any other value is a constant.
 */
public class SelectwherepairPane extends SelectcolpairPane {
	private static final long serialVersionUID = 1L;

	public SelectwherepairPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(compmgr, listener, param, comp, null, "值(常量或@元件名.列)");
	}
}
