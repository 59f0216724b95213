/*
 * Builds this year's budgets from last year's actual ledger balances, scaled by a percentage rate.
 * For each of last year's yearly budget rows, genBudget takes the highest and lowest end balance
 * from t_gl_accountbalance as the yearly maximum and minimum and creates the new yearly budget
 * through BudgetService. onMBudget then writes one monthly row for each old monthly row. Monthly
 * debit and credit ceilings come from the old rows' real amounts, and the single-entry limits come
 * from that month's balance rows. All balance queries match the budget row's account set, year,
 * account, currency and eleven auxiliary item ids.
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.util.Vector;

public class AutoLastrealProcess {

	public void genBudget(Connection con, DBTableModel ydm, ParamCommand pc) throws Exception {
		String rate = pc.getValue("rate");
		String ybudgetid = "";
		String lastybudgetid = "";
		Vector<String> v = null;
		
		String maxbudget = "";
		String minbudget = "";
		for(int mr = 0;mr<ydm.getRowCount();mr++)
		{
			v = getLastRealBalance(con,ydm,mr);
			// Index 0 holds the highest end balance and index 1 the lowest; each is scaled as
			// value × rate ÷ 100.
			maxbudget = DecimalHelper.divide(DecimalHelper.multi(v.get(0),rate,10),"100",2);
			minbudget = DecimalHelper.divide(DecimalHelper.multi(v.get(1),rate,10),"100",2);
			ybudgetid = BudgetService.onAutoYBudget(con,ydm,mr,pc,maxbudget,minbudget);
			lastybudgetid = ydm.getItemValue(mr,"ybudgetid");
			onMBudget(con,ybudgetid,lastybudgetid,ydm,mr,pc);
		}
		
	}

	/**
	 * 返回最大年金额和最小年金额
	 */
	private Vector<String> getLastRealBalance(Connection con, 
				DBTableModel ydm, int row) throws Exception {
		String[] cols = new String[]{
			"accountsetid",
			"accyear",
			"accountid",
			"fmid"
		};
		String[] items = new String[]{
			"deptid","companyid","employeeid","projectid","goodsid",	
			"ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"
		};
		SqlSelect select = new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("endbalance");
		for(int i = 0;i<cols.length;i++)
		{
			// The accyear comes from last year's budget row, so the balances matched are those of
			// the previous year across all its months.
			select.where.addSubcond(new SqlWheresubcond(cols[i],"=",ydm.getItemValue(row,cols[i]),0));
		}
		String item = "";
		for(int i = 0;i<items.length;i++)
		{
			item = ydm.getItemValue(row,items[i]);
			// A blank item id becomes "0" and the column is wrapped in nvl, so an unset auxiliary
			// item on the budget matches balance rows where that item is null or 0.
			if(item.length() == 0){
				item = "0";
			}
			select.where.addSubcond(new SqlWheresubcond("nvl("+items[i]+",0)","=", item,0));
		}
				
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		String highvalue = "";
		String lowvalue = "";
		String balance = "";
		for(int i = 0;i<dm.getRowCount();i++)
		{
			balance = dm.getItemValue(i,"endbalance");
			int r = DecimalHelper.comparaDecimal(balance, highvalue);
			// The first row seeds both extremes, and later rows replace them only when larger or
			// smaller; with no rows both keep their initial values.
			if(r>0 || i == 0)
			{
				highvalue = balance;
			}
			r = DecimalHelper.comparaDecimal(balance, lowvalue);
			if(r<0 || i == 0)
			{
				lowvalue = balance;
			}
		}
		Vector<String> v = new Vector<String>();
		v.add(highvalue);
		v.add(lowvalue);
		return v;	
	}

	private void onMBudget(Connection con, String ybudgetid, 
			String lastybudgetid, DBTableModel ydm, int mr, 
				ParamCommand pc) throws Exception {
		
		DBTableModel lastmdm = BudgetService.getMBudgetDbmodel(con,lastybudgetid);
		DBTableModel mdm = BudgetService.createMBudgetDbmodel(lastmdm);
		String rate = pc.getValue("rate");
		String[] cols = new String[]{
			"singmaxdebit",
			"singmindebit",
			"singmaxcredit",
			"singmincredit"
		};
		String lastmbudgetid = "";
		String accmonth = "";
		Vector<String> v = null;
		for(int row = 0;row<lastmdm.getRowCount();row++)
		{
			lastmbudgetid = lastmdm.getItemValue(row,"mbudgetid");
			accmonth = lastmdm.getItemValue(row,"accmonth");
			mdm.appendRow();
			mdm.setItemValue(row,"ybudgetid",ybudgetid);
			mdm.setItemValue(row,"lastmbudgetid",lastmbudgetid);
			mdm.setItemValue(row,"accyear",pc.getValue("accyear"));
			mdm.setItemValue(row,"accmonth",accmonth);
			// Monthly ceilings scale last year's recorded real debit and credit, e.g. realdebit
			// 2000 at rate 90 gives 1800.
			mdm.setItemValue(row,"maxdebit",DecimalHelper.divide(DecimalHelper.multi(lastmdm.getItemValue(row,"realdebit"),rate,10),"100",2));
			mdm.setItemValue(row,"maxcredit",DecimalHelper.divide(DecimalHelper.multi(lastmdm.getItemValue(row,"realcredit"),rate,10),"100",2));
			// The balance query runs once per monthly row and is restricted to that row's month.
			v = getVoucherValue(con,ydm,mr,accmonth);
			for(int i = 0;i<cols.length;i++)
			{
				mdm.setItemValue(row,cols[i],DecimalHelper.divide(DecimalHelper.multi(v.get(i),rate,10),"100",2));
			}
		}
		SqlExecHelper.doSave(con,mdm,"t_gl_mbudget",null);
	}

	private Vector<String> getVoucherValue(Connection con, 
			DBTableModel ydm, int mr, String accmonth) throws Exception {
		
		String[] cols = new String[]{
			"accountsetid",
			"accyear",
			"accountid",
			"fmid"
		};
		String[] items = new String[]{
			"deptid","companyid","employeeid","projectid","goodsid",	
			"ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"
		};
		SqlSelect select = new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("endbalance");
		select.addSelectcolumn("debit");
		select.addSelectcolumn("credit");
		for(int i = 0;i<cols.length;i++)
		{
			select.where.addSubcond(new SqlWheresubcond(cols[i],"=",ydm.getItemValue(mr,cols[i]),0));
		}
		String item = "";
		for(int i = 0;i<items.length;i++)
		{
			item = ydm.getItemValue(mr,items[i]);
			if(item.length() == 0){
				item = "0";
			}
			select.where.addSubcond(new SqlWheresubcond("nvl("+items[i]+",0)","=", item,0));
		}
		select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		String highdebit = "";
		String lowdebit = "";
		String highcredit = "";
		String lowcredit = "";
		
		String debit = "";
		String credit = "";
		for(int i = 0;i<dm.getRowCount();i++)
		{
			debit = dm.getItemValue(i,"debit");
			credit = dm.getItemValue(i,"credit");
			// Zero debits and credits are skipped, so a month with only zero amounts on one side
			// leaves that side's extremes unset.
			int r = DecimalHelper.comparaDecimal(debit, "0");
			if(r!=0)
			{
				r = DecimalHelper.comparaDecimal(debit, highdebit);
				if(r>0)
				{
					highdebit = debit;
				}
				r = DecimalHelper.comparaDecimal(debit, lowdebit);
				// An empty low value means no non-zero amount has been seen yet, so the first one
				// seeds it; e.g. debits 300 then 120 end with a low of 120.
				if(r<0 || lowdebit.length() == 0)
				{
					lowdebit = debit;
				}
			}
			r = DecimalHelper.comparaDecimal(credit, "0");
			if(r!=0)
			{
				r = DecimalHelper.comparaDecimal(credit, highcredit);
				if(r>0)
				{
					highcredit = credit;
				}
				r = DecimalHelper.comparaDecimal(credit, lowcredit);
				if(r<0 || lowcredit.length() == 0)
				{
					lowcredit = credit;
				}
			}		
		}
		Vector<String> v = new Vector<String>();
		//顺序对应 singmaxdebit, singmindebit, singmaxcredit, singmincredit
		v.add(highdebit);
		v.add(lowdebit);
		v.add(highcredit);
		v.add(lowcredit);
		return v;
	}
}
