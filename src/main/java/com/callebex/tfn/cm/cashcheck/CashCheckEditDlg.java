/*
 * Opens the cash-count page for an existing record: once the page is initialised it fetches the
 * page's controller and has it load the given checkid.
 */
package com.callebex.tfn.cm.cashcheck;

import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.HeadlessException;

public class CashCheckEditDlg extends CashCheckBaseDlg {

	private static final long serialVersionUID = 1L;
	String checkid =null;
	public CashCheckEditDlg(Pagedefine page,String checkid) throws HeadlessException {
		super(page);
		this.checkid = checkid;
	}
	@Override
	protected void onInitPage() {
		controller = (CashCheckEditController)page.getSplitpane().getCompmanager().getSmartcontroller();
		controller.bindCashCheck(this.checkid);
	}
	
}
