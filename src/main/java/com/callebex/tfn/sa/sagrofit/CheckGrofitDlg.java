/*
 * Shows the sales gross profit page as a dialog for one bill. The constructor keeps the bill's
 * header model and entry model. After initialisation it passes both to the page's
 * GrofitController, which fills the page's card and table from them.
 */
package com.callebex.tfn.sa.sagrofit;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.Dimension;
import java.awt.HeadlessException;

public class CheckGrofitDlg extends VisiablepageDlg {

	private static final long serialVersionUID = 6170953390000977506L;
	DBTableModel masterdm;
	DBTableModel entrydm;
	/**
	 * Created once when the class loads and shared by every dialog instance, so each dialog works
	 * with the same page definition and the same controller object.
	 */
	static Pagedefine page = Pagefactory.createPage("销售管理.销售毛利");

	public CheckGrofitDlg(DBTableModel masterdm, DBTableModel entrydm)
			throws HeadlessException {
		super(page, true);
		this.entrydm = entrydm;
		this.masterdm = masterdm;
	}
	
	@Override
	protected void onAfterInit() {
		super.onAfterInit();
		// The cast requires the page's configured smart controller to be a GrofitController, or a
		// ClassCastException is thrown here.
		GrofitController control = (GrofitController) page.getCompmanager()
				.getSmartcontroller();
		control.bindModel(masterdm,entrydm);
	}
	
	@Override
	public Dimension getPreferredSize() {
		
		return new Dimension(900, 680);
	}
}
