/*
 * Fills in actual figures on the budgets of one account set and year. For each account of the set,
 * it finds that account's year budget in t_gl_ybudget. It then walks the budget's month rows in
 * t_gl_mbudget, and for each month reads the matching t_gl_accountbalance row and copies its
 * foreign-currency debit and credit into the month row. After the month loop, the foreign-currency
 * end balance read for the final month is written to the year budget. Every statement runs on the
 * connection the caller passes in.
 */
package com.callebex.tfn.gl.server.checkout.serivce;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class AccountBudgetService {

	/**
	 * Reads every account of the set and handles them one at a time. An account with no year
	 * budget for accyear is skipped, so only budgeted accounts receive actual figures.
	 */
	public static void onCalcBudget(Connection con,String accountsetid,String accyear)throws Exception{
		SqlSelect select = new SqlSelect("t_gl_account");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		
		DBTableModel accdm = SqlExecHelper.doSelect(con, select);
		
		String accountid = "";
		DBTableModel ybudgetdm = null;
		for(int i=0;i<accdm.getRowCount();i++){
			accountid = accdm.getItemValue(i, "accountid");
			
			ybudgetdm = getYbudgetDbmodel(con, accountsetid, accyear, accountid);
			if(ybudgetdm==null||ybudgetdm.getRowCount()==0){
				continue;
			}
			setRealMoney(con,ybudgetdm,accyear);
		}
		
	}
	/**
	 * Returns null rather than an empty model when no year budget matches; the caller checks for
	 * both and skips the account either way.
	 */
	private static DBTableModel getYbudgetDbmodel(Connection con,String accountsetid,String accyear,String accountid)throws Exception{
		SqlSelect select = new SqlSelect("t_gl_ybudget");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		select.where.addSubcond(new SqlWheresubcond("accountid","=",accountid,0));
		
		DBTableModel dm  = SqlExecHelper.doSelect(con, select);
		if(dm==null||dm.getRowCount()==0){
			return null;
		}
		return dm;
	}
	/**
	 * Only row 0 of budgetmodel is used, so if several year budgets match one account, the others
	 * get no actual figures. Row 0's account, fmid and auxiliary items decide which balance row
	 * each month reads.
	 */
	private static void setRealMoney(Connection con,DBTableModel budgetmodel,String accyear)throws Exception{
		
		String ybudgetid = budgetmodel.getItemValue(0, "ybudgetid");
		DBTableModel mbudgetmodel = getMBudgetDBModel(con, ybudgetid);
		String cols[] = new String[]{"accountsetid","accountid","fmid"};
		String items[] = new String []{"deptid","companyid","employeeid",
				"projectid","goodsid","ext1id","ext2id","ext3id","ext4id",
				"ext5id","ext6id"};
		
		String accmonth = "";
		SqlSelect select = null;
		SqlUpdate update = null;
		
		DBTableModel balancedm = null;
		
		for(int r=0;r<mbudgetmodel.getRowCount();r++){
			accmonth = mbudgetmodel.getItemValue(r, "accmonth");
			
			select = new SqlSelect("t_gl_accountbalance");
			select.addSelectcolumn("fmendbalance");
			select.addSelectcolumn("fmdebit");
			select.addSelectcolumn("fmcredit");
			select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
			select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
			
			// The balance row must match the budget's account set, account and fmid exactly; only
			// the auxiliary items below allow the empty case.
			for(int i=0;i<cols.length;i++){
				select.where.addSubcond(new SqlWheresubcond(cols[i],"=",budgetmodel.getItemValue(0, cols[i]),0));
			}
			String itemid = "";
			for(int i=0;i<items.length;i++){
				itemid = budgetmodel.getItemValue(0, items[i]);
				if(itemid.length()>0){
					select.where.addSubcond(new SqlWheresubcond(items[i],"=",budgetmodel.getItemValue(0, items[i]),0));
				}else{
					// an empty auxiliary item matches balance rows where it is null or 0
					select.where.addSubcond(new SqlWheresubcond("nvl("+items[i]+",0)","=","0",0));
				}
			}
			
			balancedm = SqlExecHelper.doSelect(con, select);
			
			
			// Month budget actuals are the period's foreign-currency movements, fmdebit and
			// fmcredit, not the end balance.
			update = new SqlUpdate();
			update.table = new SqlTable("t_gl_mbudget");
			update.addColumnvalue(new SqlUpdateColumnvalue("realdebit",balancedm.getItemValue(0, "fmdebit"),0));
			update.addColumnvalue(new SqlUpdateColumnvalue("realcredit",balancedm.getItemValue(0, "fmcredit"),0));
			update.where.addSubcond(new SqlWheresubcond("mbudgetid","=",mbudgetmodel.getItemValue(r, "mbudgetid"),0));
			SqlapiFactory.getDefault().execUpdate(con, update);
		}
		
		// the year budget takes the ending balance of the last month
		if(balancedm!=null&&balancedm.getRowCount()>0){
			 update = new SqlUpdate();
			 update.table = new SqlTable("t_gl_ybudget");
			 update.addColumnvalue(new SqlUpdateColumnvalue("realbudget",balancedm.getItemValue(0, "fmendbalance"),0));
			 update.where.addSubcond(new SqlWheresubcond("ybudgetid","=",ybudgetid,0));
			 SqlapiFactory.getDefault().execUpdate(con, update);
		}
	}
	
	/**
	 * Sorting by accmonth makes the last loop iteration in setRealMoney the last month in that
	 * order, and that month's balance is what the year budget receives.
	 */
	private static DBTableModel getMBudgetDBModel(Connection con,String ybudgetid)throws Exception{
		SqlSelect select = new SqlSelect("t_gl_mbudget");
		select.addSelectcolumn("mbudgetid");
		select.addSelectcolumn("accmonth");
		select.where.addSubcond(new SqlWheresubcond("ybudgetid","=",ybudgetid,0));
		select.orderAsc("accmonth");
		
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		
		return dm;
	}
	
}
