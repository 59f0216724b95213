/*
 * Runs the start or reverse-start action for an account set. A subclass page check runs first,
 * then the start flag is read from the server and permission is checked. A BeginCloseDlg then
 * collects the period, and onStart sends the chosen year and month to the subclass's process. Each
 * step returns early on a nonzero result or a failed query.
 */
package com.callebex.tfn.base.begin;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tpexp.tpclient.component.Cardcomp;

import org.apache.log4j.Category;

/** *
 * 启用取消启用
 * 
 */

public abstract class BeginCloseComp extends Cardcomp {
	Category logger = Category.getInstance(BeginCloseComp.class);

	/**
	 * Default period passed to the dialog; left empty, the dialog falls back to the account set's
	 * own start year and month.
	 */
	protected String byear = "";
	protected String bmonth = "";

	public void onBeginClose() {
		int r = 0;
		r = onBeginCompPage();
		if (r != 0) {
			return;
		}
		// 判断是否启用
		boolean isStart;
		try {
			isStart = BeginHelper.getAccountsetStartInfo(getStartcolname());
		} catch (RuntimeException e) {
			// A failed query offers neither starting nor reversing it.
			ErrorManager.showError(e.getMessage());
			return;
		}
		// checkout is true when the set is not yet started, so the dialog offers starting; the
		// same flag is later sent as isstart, e.g. an unstarted set sends "1".
		boolean checkout = !isStart;
		// 1.校验权限
		r = onCheckAuth(checkout);
		if (r != 0) {
			return;
		}
		BeginCloseDlg dlg = new BeginCloseDlg(checkout, isCwsys(), isYwsys(),
				byear, bmonth);
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.isOk()) {
			String accyear = dlg.syear;
			String accmonth = dlg.smonth;
			onStart(checkout, accyear, accmonth);
		}
	}

	protected abstract int onCheckAuth(boolean checkout);

	protected abstract int onBeginCompPage();

	protected abstract String getProcess();

	protected abstract String getStartcolname();

	protected boolean isCwsys() {
		return false;
	}

	protected boolean isYwsys() {
		return false;
	}

	protected void onStart(boolean isStart, String accyear, String accmonth) {
		ClientRequest req = new ClientRequest(getProcess());
		ParamCommand pcmd = new ParamCommand();
		req.addCommand(pcmd);
		pcmd.addParam("isstart", isStart ? "1" : "0");
		pcmd.addParam("accountsetid", getAccountsetid());
		pcmd.addParam("accyear", accyear);
		pcmd.addParam("accmonth", accmonth);
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse res = null;
		try {
			res = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			ErrorManager.showError(e.getMessage());
		}
	}

}
