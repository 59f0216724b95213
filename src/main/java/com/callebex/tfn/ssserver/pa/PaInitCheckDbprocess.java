/*
 * Checks opening prepayments against the general ledger. onProcess sums the total of an account
 * set's opening prepayment rows for each supplier account. setAccountDbmodelValue then fills in,
 * row by row, the ledger's first-month fmendbalance for the same account in the year taken from
 * the system parameters. The client gets +OK followed by the combined table of endmoney,
 * glbalance, accountid and accountname.
 */
package com.callebex.tfn.ssserver.pa;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

/**
 * 
 * <p>
 * 预付期初检查
 * </p>
 * 
 */
public class PaInitCheckDbprocess extends SmartBaseProcessor {

	protected String getSmartCommand() {
		return "SS:预付初始化期初检查";
	}

	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		String accountsetid = userinfo.getAccountsetid();
		String accyear = SysparamHelper.getParamValue(con, "GL.01", accountsetid);//取得账套年
		String accmonth = SysparamHelper.getParamValue(con, "GL.02", accountsetid);//取得账套月
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_acc_supay a"));
		jselect.addTable(new SqlTable("pub_supplyer b"));
		jselect.addTable(new SqlTable("t_gl_account c"));
		jselect.addSelectcolumn("sum(nvl(total,0)) endmoney");
		// A placeholder that reserves the glbalance column; setAccountDbmodelValue overwrites it
		// in every row.
		jselect.addSelectcolumn("0 glbalance");
		jselect.addSelectcolumn("b.accountid2 accountid");
		jselect.addSelectcolumn("c.accountname accountname");
		jselect.where.addJoincond(new SqlWhereJoincond("a.supplyid", "b.supplyid"));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
				"b.accountid2"), new SqlWherecolumn("c.accountid"), true));
		// Grouping by account makes each row the sum of total for one account. For example,
		// suppliers with 100, 50 and a missing amount give endmoney 150.
		jselect.groupcolumns.add(new SqlGroupcolumn("c.accountid"));
		// Every non-aggregated selected column must also be grouped, hence accountid2 and
		// accountname besides c.accountid.
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountid2"));
		jselect.groupcolumns.add(new SqlGroupcolumn("c.accountname"));
		jselect.where("a.initflag", "1");
		jselect.where("a.accountsetid", userinfo.getAccountsetid());
		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		setAccountDbmodelValue(con, dm, accyear, accmonth, accountsetid);
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dc);

	}
	/**
	* 取需要的科目的期初余额
	* @param con Connection
	* @param dbmodel DBTableModel
	* @param accyear String
	* @param accmonth String
	* @param accountsetid String
	*/
	private void setAccountDbmodelValue(Connection con, DBTableModel dbmodel,
			String accyear, String accmonth, String accountsetid) throws Exception {
		// With no rows returned there is nothing to fill in.
		if (dbmodel == null || dbmodel.getRowCount() == 0)
			return;
		String accountid = "";
		for (int row = 0; row < dbmodel.getRowCount(); row++) {
			// 对每一行
			accountid = dbmodel.getItemValue(row, "accountid");
			// A row without an account cannot be matched in the ledger, so it gets a blank balance
			// and a placeholder name instead of a query.
			if (accountid == null || accountid.length() == 0) { // 没有指定科目ID
				dbmodel.setItemValue(row, "glbalance", "");
				dbmodel.setItemValue(row, "accountname", "未指定科目");
				continue;
			}
	      
			SqlSelect select = new SqlSelect("t_gl_accountbalance");
			if (accmonth.equals("1")) {
				select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
			} else {
				select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
			}
			select.where("accountsetid", accountsetid);
			select.where("accyear", accyear);
			// The month is fixed at 1, so the opening balance is always read from the first month
			// of accyear, whatever accmonth holds.
			select.where("accmonth", "1");
			select.where("accountid", accountid);
			DBTableModel gldm = SqlExecHelper.doSelect(con, select);
			// A sum with no GROUP BY returns one row, so row 0 exists; when no ledger row matches,
			// that sum is SQL NULL.
			dbmodel.setItemValue(row, "glbalance", gldm.getItemValue(0,"endbalance"));
		}
	}



}
