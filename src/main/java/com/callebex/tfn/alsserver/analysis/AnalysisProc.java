/*
 * Base for the report-analysis processors: subclasses supply the report-data, trend and
 * base-period queries, and this class runs the shared lookups of report columns, analysis case
 * items, summed budget amounts and the account set's period setting. Each method builds one
 * SqlSelect, runs it on the caller's connection and returns the resulting DBTableModel as it comes
 * back. Filter values are always read from row 0 of the condition model.
 */
package com.callebex.tfn.alsserver.analysis;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public abstract class AnalysisProc {

	public abstract DBTableModel getRptdata(Connection con,String reportid,DBTableModel conditemodel,TUserinfo userinfo) throws Exception;
	
	public abstract DBTableModel getRptTrenddata(Connection con,String reportid,DBTableModel conditemodel,TUserinfo userinfo)throws Exception;
	
	public DBTableModel getRptitemDbmodel(Connection con,String reportid) throws Exception{
	      SqlSelect select = new SqlSelect("t_als_report_col");
		  select.addSelectcolumn("*");
		  select.where("reportid",reportid);
		  
		  DBTableModel dm = SqlExecHelper.doSelect(con,select);

		  return dm;
	}
	
	public DBTableModel getAlscaseDbmodel(Connection con,String alsid) throws Exception{
	      SqlSelect select = new SqlSelect("t_als_case_item");
		  select.addSelectcolumn("*");
		  select.where("alsid",alsid);
		  select.orderAsc("ordernum");
		  
		  DBTableModel dm = SqlExecHelper.doSelect(con,select);

		  return dm;
	}
	
	/**
	 * Sums amount per itemid and counts null amounts as 0. alssel picks the period filter, and any
	 * other alssel value leaves only the alsid filter, so the sum covers every stored period.
	 */
	public DBTableModel getBudgetmodel(Connection con,DBTableModel conditemodel,String alsid,String anaflag) throws Exception{
  		String alssel = conditemodel.getItemValue(0,"alssel");
		String alsyear = conditemodel.getItemValue(0,"alsyear");
		String alsmonth = conditemodel.getItemValue(0,"alsmonth");
		String alsquarter = conditemodel.getItemValue(0,"alsquarter");
		String ei = "";
		String ai = "";
	
		SqlSelect select = new SqlSelect("t_als_case_budget");
		select.addSelectcolumn("itemid");
		select.addSelectcolumn("sum(nvl(amount,0)) amount");
		select.where("alsid",alsid);
		if(alssel.equals("1")){
			select.where("accyear",alsyear);
			select.where("accmonth",alsmonth);
		}else if(alssel.equals("2")){
			// Turns a quarter into a month range. For quarter 2, ei is 2*3-1=5 and ai is 3, and
			// the +1 steps below make them months 4 to 6. So accmonth here is 1-based, while the
			// tabindex queries in the subclasses use month-1.
			ei = DecimalHelper.sub(DecimalHelper.multi(alsquarter,"3",0),"1",0);
			ai = DecimalHelper.sub(ei,"2",0);
			ei = DecimalHelper.add(ei,"1",0);
			ai = DecimalHelper.add(ai,"1",0);
			select.where("accyear",alsyear);
			select.where("accmonth",">=",ai,0);
			select.where("accmonth","<=",ei,0);
		}else if(alssel.equals("3")){
			select.where("accyear",alsyear);
		}
		select.group("itemid");

		DBTableModel dm = SqlExecHelper.doSelect(con,select);

		return dm;
	}
	
	public abstract DBTableModel getBasemodel(Connection con,String reportid,DBTableModel conditemodel,String accountsetid) throws Exception;


	/**
	 * 取某一账套是否是13个会计期间 
	 * */
	public String getPeriodCount(Connection con,String accountsetid) throws Exception {
		SqlSelect select = new SqlSelect("t_sys_accountset");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		// Returns the isthirteenperiod value from the first matching account set row; the
		// subclasses pass it on as the period bound count.
		String count = dm.getItemValue(0,"isthirteenperiod");
		
		return count;
	}
}
