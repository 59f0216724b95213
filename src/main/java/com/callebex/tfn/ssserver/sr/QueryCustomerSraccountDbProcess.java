/*
 * Lists, for the user's account set, each customer found on invoices flagged as initial entries,
 * together with the receivable account stored on that customer and that account's name. It builds
 * one joined select over invoices, customers and GL accounts, then replies with "+OK" followed by
 * the result table. The aliases goodsid and goodsaccountid are the names
 * UpdateCustomerSrAccountDbprocess reads back, so a client can edit this table and return it.
 */
package com.callebex.tfn.ssserver.sr;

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

public class QueryCustomerSraccountDbProcess extends SmartBaseProcessor{

	protected String getSmartCommand() {
		return "SS:查询客户应收科目";
	}
	
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {

	    SqlJoinSelect jselect = new SqlJoinSelect();
	    jselect.addTable(new SqlTable("t_sa_invoice a"));
		jselect.addTable(new SqlTable("pub_customer b"));
		jselect.addTable(new SqlTable("t_gl_account c"));
		
		// In SQL the distinct prefix covers the whole selected row, so a customer with many
		// flagged invoices comes back once rather than once per invoice.
		jselect.addSelectcolumn("distinct a.customid goodsid");
		jselect.addSelectcolumn("a.customname goodsname");
		jselect.addSelectcolumn("b.accountid1 goodsaccountid");
		jselect.addSelectcolumn("c.accountname goodsaccountname");
		jselect.where.addJoincond(new SqlWhereJoincond("a.customid", "b.customid"));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.accountid1"), new SqlWherecolumn("c.accountid"), true));

		jselect.where("a.accountsetid", userinfo.getAccountsetid());
		// nvl turns a null initflag into 0, so invoices that were never flagged are left out.
		jselect.where("nvl(a.initflag,0)","1");
        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
        
        DataCommand dc = new DataCommand();
        dc.setDbmodel(dm);
        
        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dc);
	}

}
