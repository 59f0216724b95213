/*
 * Lists the suppliers that have opening prepayment rows in the user's account set, each with its
 * name and the ledger account held in accountid2. It replies +OK followed by the table. The
 * goods-named aliases are the columns UpdateSupplyAccountDbprocess reads back: goodsid as the
 * supplyid and goodsaccountid as the new accountid2.
 */
package com.callebex.tfn.ssserver.pa;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * 
 * <p>Title:查询供应商预付科目</p>
 */

public class QuerySupplyaccountDbprocess extends SmartBaseProcessor {

	protected String getSmartCommand() {
		return "SS:查询供应商预付科目";
	}

	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		           SqlJoinSelect jselect = new SqlJoinSelect();
		           jselect.addTable(new SqlTable("t_acc_supay a"));
		           jselect.addTable(new SqlTable("pub_supplyer b"));
		           jselect.addTable(new SqlTable("t_gl_account c"));
		           // DISTINCT covers the whole selected row, so a supplier with several opening
		           // bills appears once rather than once per bill.
		           jselect.addSelectcolumn("distinct a.supplyid goodsid");
		           jselect.addSelectcolumn("b.supplyname goodsname");
		           jselect.addSelectcolumn("b.accountid2 goodsaccountid");
		           jselect.addSelectcolumn("c.accountname goodsaccountname");
		           jselect.where.addJoincond(new SqlWhereJoincond("a.supplyid", "b.supplyid"));
		           jselect.where
		                   .addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
		                           "b.accountid2"), new SqlWherecolumn(
		                           "c.accountid"), true));
		           // Both filters apply to t_acc_supay only; the supplier and account tables are
		           // reached solely through the join conditions.
		           jselect.where("a.accountsetid", userinfo.getAccountsetid());
		           jselect.where("a.initflag", "1");
		           DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		           DataCommand dc = new DataCommand();
		           dc.setDbmodel(dm);
		           resp.addCommand(new StringCommand("+OK"));
		           resp.addCommand(dc);
      }

}
