/*
 * Static lookups for the cashier module, each a single RemoteSelectHelper query. Values are read
 * from the first matching row only. A failed query or no row gives an empty string, a pair of
 * empty strings, or null from getDBModel.
 */
package com.callebex.tfn.cm.common;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import org.apache.log4j.Category;

/**
 * 出纳公共
 */
public class CnglHelper {

    static Category logger = Category.getInstance(CnglHelper.class);
    
    /**
     * 取得账套的出纳启用标志
     * @param accountsetid 账套ID
     */
    public static String getCmcheckout(String accountsetid){
		// Returns the account set's cmcheckout column, which CmbeginComp names in getStartcolname
		// as the start flag.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
		rsh.addparam("accountsetid", accountsetid);
		DBTableModel dm=null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		if(dm==null || dm.getRowCount()==0){
			return "";
		}
		return dm.getItemValue(0, "cmcheckout");
    }
    
    /**
     * 取得指定年月的出纳月结标识
     */
    public static String getCmcheckout(String accountsetid,String accyear,String accmonth){
		// Reads the checkout flag of one period from t_cm_checkout, the table that
		// CheckoutTableComp displays.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_checkout");
		rsh.addparam("accountsetid", accountsetid);
		rsh.addparam("accyear", accyear);
		rsh.addparam("accmonth", accmonth);
		DBTableModel dm=null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		if(dm==null || dm.getRowCount()==0){
			return "";
		}
		return dm.getItemValue(0, "checkout");
    }
    
	/**
     * 取得开始、结束日期
     * @return {开始日期, 结束日期}
     */
    public static String[] getDateYM(String accountsetid,String accyear,String accmonth){
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period");
		rsh.addparam("accountsetid", accountsetid);
		rsh.addparam("accyear", accyear);
		rsh.addparam("accmonth", accmonth);
		DBTableModel dm=null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		
		// Both dates default to "", so the array always has two elements, for example {"", ""}
		// when the period is not found.
		String begindate = "";
		String enddate = "";
		if(dm!=null && dm.getRowCount()>0){
			begindate = dm.getItemValue(0, "begindate");
			enddate = dm.getItemValue(0, "enddate");
		}
		
		return new String[]{begindate,enddate};
    }
    
    /**
     * 取得当前账套下使用中的出纳账户模型
     * @param journaltype 账户类别,作为acctype查询
     */
    public static DBTableModel getDBModel(String accountsetid,String journaltype){
    	RemoteSelectHelper rsh = null;
    	// journaltype "1" or "2" becomes acctype, and only accounts with usestatus "1" are
    	// selected. The account set comes from the current operator, not from the accountsetid
    	// argument.
    	if(journaltype.equals("1")){
    		rsh = new RemoteSelectHelper("t_cm_cashacc_v");
    		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
    		rsh.addparam("acctype", "1");
    		rsh.addparam("usestatus", "1");
    	}else if(journaltype.equals("2")){
    		rsh = new RemoteSelectHelper("t_cm_cashacc_v");
    		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
    		rsh.addparam("acctype", "2");
    		rsh.addparam("usestatus", "1");
    	}
		// A failed query is logged, and null is returned.
		DBTableModel dm=null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		return dm;
	}
}
