package com.callebex.tpexp.tpclient.method;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.page.Pagefactory;
import com.callebex.tpexp.tpclient.page.Pageinfo;

/**
 * 选择页面: every page file; the parameter becomes the name (模块.页面) of the one selected, as
 * Pagefactory.createPage takes it.
 */
public class SelectpagePane extends ParamsetupbasePane {
	private static final long serialVersionUID = 1L;

	public SelectpagePane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		DBTableModel dm = createDbmodel("pagename", "页面名称", "pagetitle", "页面标题");
		for (Pageinfo info : Pagefactory.getPageinfos())
			appendRow(dm, info.getPagename(), info.getPagetitle());
		createChoicetable(dm, "pagename");
	}
}
