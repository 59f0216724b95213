/*
 * Reads the business-period table t_busi_period_checkout for one account set to answer checkout
 * questions: whether a given year and month is closed, how many closed periods lie after it, and
 * which are the earliest open and latest closed periods. onNextCheckout combines onCheckOut and
 * getMaxCheckoutYM. getBusiStart reads the configured start period from system parameters, and
 * onCheckBusiOut reads the account set's own busicheckout flag. Every method runs on the caller's
 * connection and never commits or closes it, so rows selected for update stay locked until the
 * caller ends the transaction.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class BusiCheckoutService {
    // 判断业务期间是否结账
    public static boolean onCheckOut(Connection con,String accyear,String accmonth,String accountsetid)throws Exception{
    	
    	SqlSelect select=new SqlSelect("t_busi_period_checkout");
    	select.addSelectcolumn("checkout");
    	
    	select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
    	select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
    	select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
    	// The period row is selected for update even though only a flag is read, so it stays
    	// locked for the rest of the caller's transaction.
    	select.setForupdate(true);
    	
    	DBTableModel dm=SqlExecHelper.doSelect(con, select);
    	// A period that has no row counts as not closed.
    	if(dm==null||dm.getRowCount()==0){
    		return false;
    	}
    	// Only the first row is read, and only the exact string "1" means closed.
    	return dm.getItemValue(0, "checkout").equals("1");
    }
    public static int isBusicheckoutCount(Connection con,String accyear,String accmonth,String accountsetid)throws Exception{
    	int cnt=0;
    	SqlSelect select=new SqlSelect("t_busi_period_checkout");
    	select.addSelectcolumn("count(*) cnt");
    	// logicmm is compared with year*100+month: accyear "12" and accmonth "3" give 1203. The
    	// count therefore covers closed periods strictly later than the given one.
    	select.where("logicmm",">",DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0),accmonth,0),0);
    	select.where("checkout","1");
    	select.where("accountsetid",accountsetid);
    	
    	DBTableModel dm=SqlExecHelper.doSelect(con, select);
    	if(dm==null||dm.getRowCount()==0){
    		return cnt;
    	}
    	String c=dm.getItemValue(0, "cnt");
    	// An empty count is treated as zero instead of failing in parseInt.
    	if(c.length()==0){
    		c="0";
    	}
    	cnt=Integer.parseInt(c);
    	return cnt;
    }
    
    
    //获得最小未结账年月
    public static TAccyearmonthInfo getMinCheckoutYM(Connection con,String accountsetid)throws Exception{
    	SqlSelect select=new SqlSelect("t_busi_period_checkout");
    	select.addSelectcolumn("*");
    	select.where("accountsetid",accountsetid);
    	// nvl makes a null checkout count as open, and the ascending logicmm order puts the
    	// earliest open period first.
    	select.where("nvl(checkout,0)","0");
    	select.orderAsc("logicmm");
    	select.setForupdate(true);
    	
    	DBTableModel dm=SqlExecHelper.doSelect(con, select);
    	// Null means no open period exists, either because there are no rows or because all are
    	// closed.
    	if(dm==null||dm.getRowCount()==0){
    		return null;
    	}
    	
    	return new TAccyearmonthInfo(dm.getItemValue(0, "accyear"),dm.getItemValue(0, "accmonth"));
    }
    
    //获得最大已结账年月
    public static TAccyearmonthInfo getMaxCheckoutYM(Connection con,String accountsetid)throws Exception{
    	SqlSelect select=new SqlSelect("t_busi_period_checkout");
    	select.addSelectcolumn("*");
    	select.where("accountsetid",accountsetid);
    	select.where("nvl(checkout,0)","1");
    	// The descending logicmm order puts the latest closed period first.
    	select.orderDesc("logicmm");
    	select.setForupdate(true);
    	
    	DBTableModel dm=SqlExecHelper.doSelect(con, select);
    	if(dm==null||dm.getRowCount()==0){
    		return null;
    	}
    	
    	return new TAccyearmonthInfo(dm.getItemValue(0, "accyear"),dm.getItemValue(0, "accmonth"));
    }
    //判断是否是下一个月结账 
    public static boolean onNextCheckout(Connection con,String accyear,String accmonth,String accountsetid)throws Exception{
    	// The result is true only when the given period is closed and is not the latest closed
    	// one, so a later period must be closed too. For example, with periods 1 and 2 closed,
    	// asking about 1 gives true and asking about 2 gives false.
    	boolean  ischeckout=onCheckOut(con,accyear,accmonth,accountsetid);
    	if(!ischeckout){
    		return false;
    	}
    	TAccyearmonthInfo info=getMaxCheckoutYM(con,accountsetid);
    	  
    	if(info==null){
    		return false;
    	}
    	String year=info.getAccyear();
    	String month=info.getAccmonth();
    	if(year.equals(accyear)&&month.equals(accmonth)){
    		return false;
    	}
    	return true;
    }
    
    //当前系统中启用的业务期间
    public static TAccyearmonthInfo getBusiStart(Connection con,String accountsetid)throws Exception{
    	// Both values come from the account set's system parameters BUSI.01 and BUSI.02 and are
    	// passed on unchanged.
    	String accyear=SysparamHelper.getParamValue(con, "BUSI.01", accountsetid);
    	String accmonth=SysparamHelper.getParamValue(con, "BUSI.02", accountsetid);
    	TAccyearmonthInfo info=new TAccyearmonthInfo();
    	info.setAccyear(accyear);
    	info.setAccmonth(accmonth);
    	return info;
    }
    public static boolean onCheckBusiOut(Connection con,String accountsetid)throws Exception{
    	SqlSelect se = new SqlSelect();
        se.table("t_sys_accountset");
        se.addSelectcolumn("*");
        se.where("accountsetid", accountsetid);
        
        DBTableModel dm = SqlExecHelper.doSelect(con, se);
        // A missing account set throws, unlike the other lookups here, which return false or null.
        if(dm==null||dm.getRowCount()==0){
        	throw new Exception("找不到帐套信息");
        }
        String isbusicheckout = dm.getItemValue(0, "busicheckout");
        // Only "1" means enabled; null or any other value gives false.
        if("1".equals(isbusicheckout)){
        	return true;
        }
        return false;
    }
}
