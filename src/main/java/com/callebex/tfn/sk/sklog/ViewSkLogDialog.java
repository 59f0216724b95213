/*
 * Dialog that shows the stock costing log page and, once initialised, loads only the entries for
 * the current operator's accounting year and month through the page's controller.
 */
package com.callebex.tfn.sk.sklog;

import com.callebex.np.auth.TUserinfo;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

public class ViewSkLogDialog extends VisiablepageDlg {
	private static final long serialVersionUID = 6499819767598660465L;
	Category logger = Category.getInstance(getClass());

	public ViewSkLogDialog(Pagedefine page, boolean istoolbar)
			throws HeadlessException {
		super(page, istoolbar);
		comp = page.getComp("存货核算.查看核算日志_table");
	}

	ISppaneComponent comp = null;

	protected void onOK() {
		super.onOK();

	}
	
	protected void onAfterInit() {
		super.onAfterInit();
		// The cast requires the page's smart controller to be a SkLogController; any other
		// controller throws ClassCastException here.
		SkLogController control = (SkLogController) page.getCompmanager()
				.getSmartcontroller();

		String accyear = TUserinfo.getCurrentoperator().getAccyear();
		String accmonth = TUserinfo.getCurrentoperator().getAccmonth();

		control.autoRetrieve(" accyear=" + accyear + " and accmonth=" + accmonth);

	}

	public Dimension getPreferredSize() {
		// A fixed preferred size of 900 by 680 pixels is what pack uses to size the dialog.
		return new Dimension(900, 680);
	}

}
