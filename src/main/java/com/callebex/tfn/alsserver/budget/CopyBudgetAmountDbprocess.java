/*
 * Copies budget amounts from one period to another within the same account set and analysis flag.
 * It reads the source rows by accyear, accmonth and anaflag from row 0 of the request model, then
 * the rows already stored in the target period named by copyaccyear and copyaccmonth. If the
 * target is empty, it inserts a copy of every source row there with new budget ids and then
 * applies the amount update. Otherwise it only updates the amounts of existing target rows, item
 * by item. A missing source period raises an exception before anything is written.
 */
package com.callebex.tfn.alsserver.budget;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;

public class CopyBudgetAmountDbprocess extends SmartBaseProcessor{
	@Override
	protected String getSmartCommand() {
		return "ALS:复制预算";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		DataCommand dc = (DataCommand) req.commandAt(1);
		DBTableModel dm = dc.getDbmodel();
		SqlSelect select = new SqlSelect("t_als_case_budget");
		select.addSelectcolumn("*");
		select.where("accyear",dm.getItemValue(0, "accyear"));
		select.where("accmonth",dm.getItemValue(0, "accmonth"));
		select.where("anaflag",dm.getItemValue(0, "anaflag"));
		select.where("accountsetid",userinfo.getAccountsetid());
		DBTableModel budgetdm = SqlExecHelper.doSelect(con, select);
		// Without source rows there is nothing to copy, so the else branch throws before the
		// target period is read.
		if(budgetdm!=null && budgetdm.getRowCount()!=0){
		String amount  = "";
		String itemid  = "";
		String alsid  = "";
		String budgetid  = "";
		String ordernum  = "";
		select = new SqlSelect("t_als_case_budget");//查询复制目标期间的记录
		select.addSelectcolumn("*");
		select.where("accyear",dm.getItemValue(0, "copyaccyear"));
		select.where("accmonth",dm.getItemValue(0, "copyaccmonth"));
		select.where("anaflag",dm.getItemValue(0, "anaflag"));
		select.where("accountsetid",userinfo.getAccountsetid());
		DBTableModel oldbudgetdm = SqlExecHelper.doSelect(con, select);
		// An empty target period gets new rows first, so the amount updates that follow have rows
		// to match.
		if(oldbudgetdm==null || oldbudgetdm.getRowCount()==0){
			for(int row = 0;row<budgetdm.getRowCount();row++){
				amount = budgetdm.getItemValue(row, "amount");
				itemid = budgetdm.getItemValue(row, "itemid");
				alsid = budgetdm.getItemValue(row, "alsid");
				ordernum = budgetdm.getItemValue(row, "ordernum");
				// Each copied row gets a new budgetid from the sequence, and the source row's id
				// is not reused.
				budgetid = SequenceService.genSequence(con, "t_als_case_budget_seq", "T_ALS_CASE_BUDGET", "budgetid");
				SqlInsert insert = new SqlInsert();
				insert.table = new SqlTable("t_als_case_budget");
				insert.addColumnvalue(new SqlInsertColumnvalue("accyear",dm.getItemValue(0, "copyaccyear"),0));
				insert.addColumnvalue(new SqlInsertColumnvalue("budgetid",budgetid,3));
				insert.addColumnvalue(new SqlInsertColumnvalue("accmonth",dm.getItemValue(0, "copyaccmonth"),0));
				insert.addColumnvalue(new SqlInsertColumnvalue("amount",amount,0));
				insert.addColumnvalue(new SqlInsertColumnvalue("itemid",itemid,0));
				insert.addColumnvalue(new SqlInsertColumnvalue("anaflag",dm.getItemValue(0, "anaflag"),0));
				insert.addColumnvalue(new SqlInsertColumnvalue("alsid",alsid,0));
				insert.addColumnvalue(new SqlInsertColumnvalue("ordernum",ordernum,0));
				insert.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid(),0));
				SqlapiFactory.getDefault().execInsert(con, insert);
				
			}
				// Repeats the per-item amount update over the rows just inserted, matching on the
				// same columns as the existing-target branch.
				for(int row = 0;row<budgetdm.getRowCount();row++){
					amount = budgetdm.getItemValue(row, "amount");
					itemid = budgetdm.getItemValue(row, "itemid");
					SqlUpdate update = new SqlUpdate();
					update.table = new SqlTable("t_als_case_budget");
					update.addColumnvalue(new SqlUpdateColumnvalue("amount",amount,0));
					update.where("itemid",itemid);
					update.where("accyear",dm.getItemValue(0, "copyaccyear"));
					update.where("accmonth",dm.getItemValue(0, "copyaccmonth"));
					update.where("accountsetid",userinfo.getAccountsetid());
				 	SqlapiFactory.getDefault().execUpdate(con, update);
			}
			resp.addCommand(new StringCommand("+OK"));
		}else{
			// Target rows are matched by itemid, target year, target month and account set, and
			// anaflag is not part of the match. A source item with no target row updates nothing,
			// and target items missing from the source keep their amounts.
			for(int row = 0;row<budgetdm.getRowCount();row++){
				amount = budgetdm.getItemValue(row, "amount");
				itemid = budgetdm.getItemValue(row, "itemid");
				SqlUpdate update = new SqlUpdate();
				update.table = new SqlTable("t_als_case_budget");
				update.addColumnvalue(new SqlUpdateColumnvalue("amount",amount,0));
				update.where("itemid",itemid);
				update.where("accyear",dm.getItemValue(0, "copyaccyear"));
				update.where("accmonth",dm.getItemValue(0, "copyaccmonth"));
				update.where("accountsetid",userinfo.getAccountsetid());
			 	SqlapiFactory.getDefault().execUpdate(con, update);
			}
			resp.addCommand(new StringCommand("+OK"));
			return;
		}
		}else{
			throw new Exception("没有找到对应历史期间的记录！");
		}

}
}
