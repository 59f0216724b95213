/*
 * Builds the voucher page, hands the parameters to its component and shows a dialog seeded with
 * the master and detail models. Returns 0 only if the dialog's recorded result reads "OK" once
 * setVisible returns, otherwise -1.
 */
package com.callebex.tfn.gl.client.voucher.modality;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

public class VoucherModalityHelper {

	public static int onShowVoucherModality(DBTableModel m, DBTableModel d,
			ParamCommand pc) {
		Pagedefine helppage = Pagefactory
				.createPage("总账.机制凭证");

		VoucherModalityComp comp = (VoucherModalityComp) helppage
				.getComp(VoucherModalityComp.COMPNAME);
		comp.setOtherPc(pc);

		VoucherModalityDlg dlg = new VoucherModalityDlg(helppage, m, d);

		dlg.pack();
		dlg.setVisible(true);
		String s = dlg.getSaverec();
		if (s.equals("OK"))
			return 0;

		return -1;
	}

}
