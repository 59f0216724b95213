/*
 * Builds or removes opening balance records for an account set when initial checkout runs for a
 * given year and start month. Month-1 balance rows are the source. For a later start month, each
 * row has its ending balance calculated and is then inserted into the start month or updated
 * there, depending on whether a matching row already exists. Finally, ending balances for the
 * start month are calculated, while unCheckoutInit hands removal to unBalance.
 */
package com.callebex.tfn.gl.server.checkout.proc;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.server.checkout.serivce.BalanceCheckoutService;

import java.sql.Connection;

public class BalanceCheckoutInitProc {
	String accountsetid = "";
	String accyear = "";
	String accmonth = "";
	public BalanceCheckoutInitProc(String accountsetid, String accyear, String accmonth) {
		this.accountsetid = accountsetid;
		this.accyear = accyear;
		this.accmonth = accmonth;
	}
	
	public void onCheckoutInit(Connection con) throws Exception {
		DBTableModel oridm = BalanceCheckoutService.getCheckoutBalanceDbmodel(con, accountsetid, accyear,"1");
		// When the start month is 1, the month-1 rows are already the target, so no copy is made.
		if(!accmonth.equals("1")){
			String balanceid = "",dc="";
			String seqid = null;
			for(int row=0;row<oridm.getRowCount();row++){
				balanceid = oridm.getItemValue(row, "seqid");
				dc = oridm.getItemValue(row, "direction");
				BalanceCheckoutService.calcEnd(con, balanceid, dc);
				seqid = BalanceCheckoutService.getBalanceSeqid(con,
							accountsetid,accyear, accmonth,oridm,row);
				// A null or empty seqid means the start month has no matching row yet.
				if(seqid==null || seqid.length()==0)
					BalanceCheckoutService.insertBalance(con, accyear, accmonth, oridm, row,false);
				else	
					BalanceCheckoutService.updateBalance(con, oridm, row, seqid, false,dc);
			}
		}
		BalanceCheckoutService.calcEnd(con, accountsetid, accyear, accmonth);
	}
	
	public void unCheckoutInit(Connection con) throws Exception {
		BalanceCheckoutService.unBalance(con, accountsetid, accyear, accmonth);
	}
}
