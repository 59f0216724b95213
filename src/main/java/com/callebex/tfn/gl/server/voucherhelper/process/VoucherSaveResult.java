/*
 * Carries the outcome of one voucher save back to the caller: the master and entry ResultCommand
 * objects and the warning text from the entry check. Both save paths fill all three just before
 * returning, and cash-flow results are not included.
 */
package com.callebex.tfn.gl.server.voucherhelper.process;

import com.callebex.np.communicate.ResultCommand;

public class VoucherSaveResult {
	ResultCommand masterResult = null;
	ResultCommand detailResult = null;
	String warnmessage = null;
	
	public ResultCommand getMasterResult() {
		return masterResult;
	}
	
	public void setMasterResult(ResultCommand masterResult) {
		this.masterResult = masterResult;
	}

	public ResultCommand getDetailResult() {
		return detailResult;
	}

	public void setDetailResult(ResultCommand detailResult) {
		this.detailResult = detailResult;
	}

	public String getWarnmessage() {
		return warnmessage;
	}

	public void setWarnmessage(String warnmessage) {
		this.warnmessage = warnmessage;
	}
	
	
}
