/*
 * Turns an accounting year and month into a date string by looking up the current account set's
 * row in t_sys_period. When both values are non-empty, it returns that period's end date.
 * Otherwise it reads the year and month from system parameters FA.01 and FA.02, takes that
 * period's begin date, and steps back one day. If the lookup fails or finds no row, the operator's
 * operate date is used instead. In the second case that fallback date is also moved back one day.
 */
package com.callebex.tfn.fa.manage;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.CalendarHelper;
import com.callebex.tfn.manager.sysparam.SysparamManager;

import java.util.Calendar;

import org.apache.log4j.Category;

public class PeriodDateHelper {
	static Category logger = Category.getInstance(PeriodDateHelper.class);
	
	public static String getPeriodDate(String accyear,String accmonth){
		String date = "";
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
		// A null accyear or accmonth throws NullPointerException here.
		if(accyear.length()!=0 && accmonth.length()!=0){
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period");
			rsh.addparam("accountsetid", accountsetid);
			rsh.addparam("accyear", accyear);
			rsh.addparam("accmonth", accmonth);
			DBTableModel dm = null;
			try {
				// Exceptions are swallowed, which leaves dm null so the operate-date fallback is
				// used.
				dm = rsh.select();
			} catch (Exception e) {
			}
			if(dm != null && dm.getRowCount()!=0)
				date = dm.getItemValue(0, "enddate").substring(0,10);
			else
				date = TUserinfo.getCurrentoperator().getOperatedate();
		}else{
			//未传入期间时取系统参数中的固定资产当前期间
			String faaccyear = SysparamManager.getInstance(accountsetid).getSysParam("FA.01");
			String faaccmonth = SysparamManager.getInstance(accountsetid).getSysParam("FA.02");
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period");
			rsh.addparam("accountsetid", accountsetid);
			rsh.addparam("accyear", faaccyear);
			rsh.addparam("accmonth", faaccmonth);
			DBTableModel dm = null;
			try {
				dm = rsh.select();
			} catch (Exception e) {
			}
			if(dm != null && dm.getRowCount()!=0)
				date = dm.getItemValue(0, "begindate").substring(0,10);
			else
				date = TUserinfo.getCurrentoperator().getOperatedate();
			//取前一天
			Calendar c = CalendarHelper.stringdate2Calendar(date);
			// This step runs in the parameter branch only, and it applies to both the begin date
			// and the fallback date.
			c.add(Calendar.DAY_OF_YEAR, -1);
			date = CalendarHelper.calendar2Stringdate(c);
		}
		return date;
	}
}
