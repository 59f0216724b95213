/*
 * Builds this year's budgets by scaling last year's budgets by a percentage. For each yearly
 * budget row, genBudget scales maxbudget and minbudget and has BudgetService create the new yearly
 * budget. autoMBudget then copies the old budget's monthly rows under the new id, scales every
 * limit the same way and saves them to t_gl_mbudget.
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class AutoLastbudgetProcess {

	public void genBudget(Connection con, DBTableModel ydm, 
			ParamCommand pc) throws Exception {
		
		String ybudgetid = "";
		String lastybudgetid = "";
		
		String rate = pc.getValue("rate");
		String maxbudget = "";
		String minbudget = "";
		for(int row =0;row<ydm.getRowCount();row++)
		{
			// rate is a percentage: value × rate ÷ 100, e.g. maxbudget 5000 with rate 110 gives
			// 5500.
			maxbudget = DecimalHelper.divide(DecimalHelper.multi(ydm.getItemValue(row,"maxbudget"),rate,10),"100",2);
			minbudget = DecimalHelper.divide(DecimalHelper.multi(ydm.getItemValue(row,"minbudget"),rate,10),"100",2);
			ybudgetid = BudgetService.onAutoYBudget(con,ydm,row,pc,maxbudget,minbudget);
			// The old row's ybudgetid is read after the new budget is created and identifies which
			// monthly rows are copied.
			lastybudgetid = ydm.getItemValue(row,"ybudgetid");
			autoMBudget(con,ybudgetid,lastybudgetid,pc);			
		}
	}

	private void autoMBudget(Connection con, 
			String ybudgetid, String lastybudgetid, 
			ParamCommand pc) throws Exception {
		
		DBTableModel lastmdm = BudgetService.getMBudgetDbmodel(con,lastybudgetid);
		DBTableModel mdm = BudgetService.createMBudgetDbmodel(lastmdm);
		String rate = pc.getValue("rate");
		String[] cols = new String[]{
			"maxdebit",
			"maxcredit",
			"singmaxdebit",
			"singmindebit",
			"singmaxcredit",
			"singmincredit"
		};
		String lastmbudgetid = "";
		for(int row = 0;row<lastmdm.getRowCount();row++)
		{
			lastmbudgetid = lastmdm.getItemValue(row,"mbudgetid");
			mdm.appendRow();
			// Uses the same row index as lastmdm, so mdm must start with no rows.
			mdm.setItemValue(row,"ybudgetid",ybudgetid);
			// lastmbudgetid links each new monthly row back to the row it was copied from; the
			// month is kept and the year comes from the request.
			mdm.setItemValue(row,"lastmbudgetid",lastmbudgetid);
			mdm.setItemValue(row,"accyear",pc.getValue("accyear"));
			mdm.setItemValue(row,"accmonth",lastmdm.getItemValue(row,"accmonth"));
			String v = null; 
			for(int i = 0;i<cols.length;i++)
			{
				v = DecimalHelper.divide(DecimalHelper.multi(lastmdm.getItemValue(row,cols[i]),rate,10),"100",2);
				mdm.setItemValue(row,cols[i],v);
			}
		}
		SqlExecHelper.doSave(con,mdm,"t_gl_mbudget",null);
	}
}
