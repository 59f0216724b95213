/*
 * Answers period-closing questions for the business module. isCheckout and onCheckBusiOut query a
 * table with fixed filters and return true only when exactly one matching row comes back. Zero
 * rows, several rows or a query error (which is logged) all count as false. getMiniPeriod asks the
 * server for the earliest period not yet closed.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;

import org.apache.log4j.Category;

public class BusiCheckoutManager {
	static Category logger = Category.getInstance(BusiCheckoutManager.class);
    
	//判断是否已经关帐
	public static boolean  isCheckout(String accountsetid,String accyear,String accmonth){
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_busi_period_checkout");
		rsh.addparam("accountsetid",accountsetid);
		rsh.addparam("accyear",accyear);
		rsh.addparam("accmonth",accmonth);
		rsh.addparam("checkout","1");
		try {
			DBTableModel dm = rsh.select(); 
			if (dm.getRowCount()!=1){
				return false;
			}else{
				return true;
			}
		} catch (Exception e) {
			logger.error("error",e);
			return false;
		}
		
	}
	//取最早未关帐期间
	public static ParamCommand getMiniPeriod(){
		ClientRequest req = new ClientRequest("BUSI.查询最小未结账期间");
		ServerResponse resp = null;
	    try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
           logger.error(e);
           return null;
        }
        String cmd = resp.getCommand();
        if (cmd.equals("+OK")) {
            ParamCommand pc = (ParamCommand) resp.commandAt(1);
            return pc;
        } else {
            ErrorManager.showError(cmd);
            return null;
        }
       
	}
	/**
	 * True only when the account set's single row has busicheckout set to 1.
	 */
	public static boolean onCheckBusiOut(String accountsetid){
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
		rsh.addparam("accountsetid",accountsetid);
		rsh.addparam("busicheckout","1");
		try {
			DBTableModel dm = rsh.select(); 
			if (dm.getRowCount()!=1){
				return false;
			}else{
				return true;
			}
		} catch (Exception e) {
			logger.error("error",e);
			return false;
		}
	}

}
