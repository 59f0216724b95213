/*
 * Returns trial-balance data for an account set, year, month and currency as two data commands
 * after "+OK": one model from getTrialDbmodel and one from getAccounttypeTrialDbmodel. When
 * isbegin is "1", both models are fetched for month 1 instead of the requested month. Any
 * exception rolls back and sends an "-Error:" command instead.
 */
package com.callebex.tfn.gl.server.checkout.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.server.checkout.serivce.TrialService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class TrialAction extends ServerAction {
	
	Category logger = Category.getInstance(TrialAction.class);

	private static final String action_name = "总账.查询试算平衡";
	
	public TrialAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String tablename, ServerEvent srvevent) throws Exception {
		ParamCommand  pc = (ParamCommand) req.commandAt(1);
		String accountsetid = pc.getValue("accountsetid");
		String accyear = pc.getValue("accyear");
		String accmonth = pc.getValue("accmonth");
		String fmid = pc.getValue("fmid");
		// isbegin may be null; the "1".equals form used in both service calls accepts that.
		String isbegin = pc.getValue("isbegin");
		try {

			DBTableModel traildm_1 = TrialService.getTrialDbmodel(con, accountsetid, accyear, 
								"1".equals(isbegin) ? "1" : accmonth, fmid);
			// For an opening request on a month other than 1, the month-1 rows get their begin
			// columns replaced by their end columns, so the client sees the month-1 ending figures
			// as opening balances; the account-type model is left unchanged.
			if(isbegin!=null && isbegin.equals("1") && !accmonth.equals("1")){
				for(int row=0;row<traildm_1.getRowCount();row++){
					traildm_1.setItemValue(row, "beginbalance", traildm_1.getItemValue(row, "endbalance"));
					traildm_1.setItemValue(row, "fmbeginbalance", traildm_1.getItemValue(row, "fmendbalance"));
				}
			}
			DBTableModel traildm_2 = TrialService.getAccounttypeTrialDbmodel(con, accountsetid, accyear, 
					"1".equals(isbegin) ? "1" : accmonth, fmid);
			
			DataCommand dc1 = new DataCommand();
			dc1.setDbmodel(traildm_1);
			DataCommand dc2 = new DataCommand();
			dc2.setDbmodel(traildm_2);
			// Both service calls only read data; the commit ends the transaction before the reply
			// is sent.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(dc1);
			resp.addCommand(dc2);
			return 0;
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}

}
