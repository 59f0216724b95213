/*
 * Serves the budget query command: it reads a condition row and a view name from the request,
 * queries the view for the requested period range, fills in missing budget rows period by period,
 * then queries again and returns that result. genBudget walks every year and period between the
 * start and the end of the range. For a period with no matching row in the first query result, it
 * calls insertBudget to add a row for each item of the analysis case. onQueryBudget is the shared
 * reader used before and after generation, and both it and genBudget read accyear, accmonth,
 * accyear2, accmonth2 and anaflag from row 0 of the condition model.
 */
package com.callebex.tfn.alsserver.budget;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;

public class BudgetQueryDbprocess extends SmartBaseProcessor{
	@Override
	protected String getSmartCommand() {
		return "ALS:查询预算";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		// The request must carry the condition rows at command index 1 and the parameters at index
		// 2, or the casts fail.
		DataCommand dc = (DataCommand) req.commandAt(1);
		ParamCommand pc = (ParamCommand) req.commandAt(2);
		DBTableModel conddm = dc.getDbmodel();
		String viewname = pc.getValue("viewname");
		// The first query only feeds genBudget's existence check; both it and the model genBudget
		// returns are replaced by the re-query, so the response includes the rows inserted in this
		// call.
		DBTableModel dm = onQueryBudget(con, conddm, viewname, userinfo);
		dm = genBudget(con,dm,conddm, userinfo, viewname);
		dm = onQueryBudget(con, conddm, viewname, userinfo);
		DataCommand dcx = new DataCommand();
		dcx.setDbmodel(dm);
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dcx);
		
	}
	/**
	 * Returns the model last read by insertBudget, or null when no period needed rows, and throws
	 * when no analysis case exists for the anaflag in this account set.
	 */
	private DBTableModel genBudget(Connection con, DBTableModel oridm,
			DBTableModel conddm, TUserinfo userinfo, String viewname) throws Exception {
		String accyear = conddm.getItemValue(0, "accyear");
		String accmonth = conddm.getItemValue(0, "accmonth");
		String accyear2 = conddm.getItemValue(0, "accyear2");
		String accmonth2 = conddm.getItemValue(0, "accmonth2");
		String anaflag = conddm.getItemValue(0, "anaflag");
		String count = "";
		SqlSelect select = new SqlSelect("t_sys_accountset");
		select.addSelectcolumn("isthirteenperiod");
		select.where("accountsetid",userinfo.getAccountsetid());
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		// Row 0 of the account set gives the last period of every year except the final one, and
		// it must parse as an integer.
		count  = dm.getItemValue(0, "isthirteenperiod");
		select = new SqlSelect("t_als_case_def");
		select.addSelectcolumn("alsid");
		select.where("anaflag",anaflag);
		select.where("accountsetid",userinfo.getAccountsetid());
		DBTableModel alsdm = SqlExecHelper.doSelect(con,select);
		if(alsdm!=null && alsdm.getRowCount()!=0){
			// Only the first matching case is used; when the first query returned rows, the scan
			// below replaces alsid with the value from the last row it reads.
			String alsid = alsdm.getItemValue(0, "alsid");
			String[] indexcolname = null;
			indexcolname =  new String[]{"alsid","itemid","accyear","accmonth"};
			// The index lets searchByindex find a row by case, item, year and month.
			oridm.createIndex(indexcolname);
			
			int ay = Integer.parseInt(accyear);//开始会计
			int ay2 = Integer.parseInt(accyear2);//结束会计
			int am = Integer.parseInt(accmonth);//开始月份
			int am2 = Integer.parseInt(accmonth2);//结束月份
			int endperiod = Integer.parseInt(count);// 每年需要做几个期间
			int startperiod = am;
			DBTableModel budgetdm = null;
			String itemid = "";
			String[]value = null;
			int[]frs = null;
			// Example: a range from 2022/11 to 2023/2 with a period count of 12 visits 2022
			// periods 11 to 12, then 2023 periods 1 to 2. The first year starts at accmonth, later
			// years start at 1, and the last year stops at accmonth2. If accyear2 is before
			// accyear, no period is visited.
			for(int y=ay;y<=ay2;y++){//会计循环
					if(y == ay2){
						endperiod = am2;
					}
					for(int i=startperiod;i<=endperiod;i++){//期间循环
						if(oridm!=null && oridm.getRowCount()>0){
							// Each row's case and item are tried against the current period, and
							// the first hit stops the scan, so any one existing row for the period
							// counts as the period being present.
							for(int r=0;r<oridm.getRowCount();r++){
								alsid = oridm.getItemValue(r, "alsid");
								itemid = oridm.getItemValue(r, "itemid");
								value = new String[]{alsid,itemid,String.valueOf(y),String.valueOf(i)};
								frs = oridm.searchByindex(value);
								if(frs!=null && frs.length>0){
									break;
								}
							}
						}
						// frs is only assigned inside the scan, so when the first result is empty
						// or null it stays null, and every visited period is generated.
						if(frs==null ||frs.length<=0){
							budgetdm = insertBudget(con, userinfo, alsid, y, i, anaflag, conddm,viewname);
						}
					}
				startperiod=1;
				}
			return budgetdm;
			}else{
				throw new Exception("没有找到对应的分析项目，不能设置预算！");
			}
		
	}
	
	/**
	 * Inserts one row for the given year and period for every item of the case whose genmode is
	 * not 0, then re-runs the query over the whole range.
	 */
	private DBTableModel insertBudget(Connection con,TUserinfo userinfo,String alsid,int y,int i,String anaflag,DBTableModel conddm,String viewname)throws Exception{
		 SqlSelect select = new SqlSelect("t_als_case_item");//查询出底层项目
		 select.addSelectcolumn("*");
		 select.where("alsid", alsid);
		 select.where("genmode","<>","0", 0);//排除genmode为0的项目
		 select.where("accountsetid",userinfo.getAccountsetid());
		 DBTableModel dm = SqlExecHelper.doSelect(con, select);
		 String budgetid = "";
		 if(dm!=null && dm.getRowCount()>0){
			 for(int j=0;j<dm.getRowCount();j++){
				 // A fresh id is drawn for each item, so every inserted row gets its own budgetid.
				 budgetid = SequenceService.getSequence(con,"T_ALS_CASE_BUDGET_SEQ","T_ALS_CASE_BUDGET","budgetid");
				 String itemid = dm.getItemValue(j, "itemid");
				 String ordernum = dm.getItemValue(j, "ordernum");
				 SqlInsert insert = new SqlInsert();
				 insert.table = new SqlTable("t_als_case_budget");
				 insert.addColumnvalue(new SqlInsertColumnvalue("budgetid",budgetid,3));
				 insert.addColumnvalue(new SqlInsertColumnvalue("itemid",itemid,0));
				 insert.addColumnvalue(new SqlInsertColumnvalue("alsid",alsid,0));
				 insert.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid(),0));
				 insert.addColumnvalue(new SqlInsertColumnvalue("accyear",String.valueOf(y),0));
				 insert.addColumnvalue(new SqlInsertColumnvalue("accmonth",String.valueOf(i),0));
				 insert.addColumnvalue(new SqlInsertColumnvalue("anaflag",anaflag,0));
				 insert.addColumnvalue(new SqlInsertColumnvalue("ordernum",ordernum,0));
				 SqlapiFactory.getDefault().execInsert(con, insert);
			 }
		 }
		 return onQueryBudget(con,conddm,viewname,userinfo);
	}
	
	private DBTableModel onQueryBudget(Connection con,DBTableModel conddm,String viewname, TUserinfo userinfo)throws Exception{
		String accyear = conddm.getItemValue(0, "accyear");
		String accmonth = conddm.getItemValue(0, "accmonth");
		String accyear2 = conddm.getItemValue(0, "accyear2");
		String accmonth2 = conddm.getItemValue(0, "accmonth2");
		String anaflag = conddm.getItemValue(0, "anaflag");
		SqlSelect select = new SqlSelect(viewname);
		select.addSelectcolumn("*");
		// Folds year and month into one comparable number, e.g. 2023 and 2 give 202302, so a range
		// that spans years compares correctly against accyear*100+accmonth.
		String slogicmm = DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0), accmonth, 0);
		String elogicmm = DecimalHelper.add(DecimalHelper.multi(accyear2, "100", 0), accmonth2, 0);
		select.where.addSubcond(new SqlWheresubcond("accyear*100+accmonth", ">=", slogicmm, 0));
		select.where.addSubcond(new SqlWheresubcond("accyear*100+accmonth", "<=", elogicmm, 0));
		select.where("anaflag",anaflag);
		select.where("accountsetid",userinfo.getAccountsetid());
		// Rows come back grouped by flag, then in period order, then by item ordernum.
		select.orderAsc(new String[]{"anaflag,accyear,accmonth,ordernum"});
		return SqlExecHelper.doSelect(con,select);
	}
	

}
