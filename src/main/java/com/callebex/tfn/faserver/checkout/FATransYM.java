/*
 * Works out the year and month that cards and balances are carried into, stored in taccyear and
 * taccmonth and read through the getters after getTransYM.
 */
package com.callebex.tfn.faserver.checkout;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class FATransYM {
	public FATransYM() {
	}
	public String taccyear = "";
	public String taccmonth = "";
	public void getTransYM(Connection con,String accountsetid,String accyear,String accmonth,boolean isInit) throws Exception{
		taccyear = accyear;
		taccmonth = accmonth;
		// A start, or any month other than 12 and 13, keeps the input period unchanged.
		if(isInit)
			return;
		if(accmonth.equals("13")){
			taccyear = DecimalHelper.add(accyear,"1",0);
			taccmonth = "1";
		}
		else if(accmonth.equals("12")){
			String cnt = "12";
			SqlSelect select = new SqlSelect("t_sys_accountset");
			select.addSelectcolumn("isthirteenperiod");
			select.where("accountsetid",accountsetid);
			DBTableModel dm = SqlExecHelper.doSelect(con,select);
			if(dm != null && dm.getRowCount()>0)
				cnt = dm.getItemValue(0,"isthirteenperiod");
			// With no account-set row cnt stays "12", so month 12 rolls to month 1 of the next
			// year; any other value keeps year and month 12.
			if(cnt.equals("12")){
				taccyear = DecimalHelper.add(accyear,"1",0);
				taccmonth = "1";
			}		
		}
	}
	public String getTaccyear() {
		return taccyear;
	}
	public String getTaccmonth() {
		return taccmonth;
	}
}
