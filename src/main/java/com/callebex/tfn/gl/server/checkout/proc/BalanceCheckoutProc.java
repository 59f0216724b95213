/*
 * Carries account balances forward when a period is closed and removes them when it is reopened.
 * onClose reads every balance row of the closing period and, for each one, updates the matching
 * row in the next period or inserts one, passing whether the next month is 1. Progress goes to a
 * transaction record only when a non-negative id was given. unClose hands the removal to
 * unBalance.
 */
package com.callebex.tfn.gl.server.checkout.proc;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.tfn.gl.server.checkout.serivce.BalanceCheckoutService;

import java.sql.Connection;

public class BalanceCheckoutProc {

	/**
	 * A negative id turns progress messages off.
	 */
	int transactionid = -1;
	public BalanceCheckoutProc(int transactionid) {
		this.transactionid = transactionid;
	}
	/**
	 * 期末结账，科目余额表转存新期间
	 */
	public void onClose(Connection con, String accountsetid, String accyear, String accmonth,
			String naccyear, String naccmonth) throws Exception {
		DBTableModel oridm = BalanceCheckoutService.getCheckoutBalanceDbmodel(con, accountsetid, accyear, accmonth);
		int cnt = oridm.getRowCount();
		String seqid = null;
		for(int r=0;r<cnt;r++){
			seqid = BalanceCheckoutService.getBalanceSeqid(con,accountsetid,naccyear, naccmonth,oridm,r);
			if(seqid==null || seqid.length()==0)
				BalanceCheckoutService.insertBalance(con, naccyear, naccmonth, oridm, r ,naccmonth.equals("1"));
			else 
				BalanceCheckoutService.updateBalance(con, oridm, r, seqid, naccmonth.equals("1"),oridm.getItemValue(r, "direction"));
			// Progress is reported at rows 50, 100 and so on, and row 0 is skipped even though 0 %
			// 50 is 0; r+1 counts the current row, so r = 50 reports 51 rows.
			if(r!=0 && r%50 == 0)
				appendTranscationmsg("已经处理" + (r+1) +"条科目余额！");
		}
		appendTranscationmsg("科目余额处理完成！共" + cnt + "条科目余额！");
	}
	/**
	 * 反结账，科目余额表还原上期间
	 */
	public void unClose(Connection con, String accountsetid, String accyear, String accmonth) throws Exception {
		BalanceCheckoutService.unBalance(con, accountsetid, accyear, accmonth);
	}

	private void appendTranscationmsg(String msg) {
		// With no transaction id there is nothing to report to.
		if(transactionid<0)return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}
	
}
