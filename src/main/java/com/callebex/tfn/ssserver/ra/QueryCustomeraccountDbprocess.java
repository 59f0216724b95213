/*
 * Lists, for the caller's account set, each customer that has opening receivable records (initflag
 * "1"), with the customer's accountid2 and that account's name, and returns the list to the
 * client. The columns are aliased goodsid, goodsname, goodsaccountid and goodsaccountname, and
 * UpdateCustomerAccountDbprocess reads goodsid and goodsaccountid back when edited rows are saved.
 */
package com.callebex.tfn.ssserver.ra;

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

public class QueryCustomeraccountDbprocess extends SmartBaseProcessor {
    @Override
	protected String getSmartCommand() {
        return "SS:查询客户预收科目";
    }

    @Override
	protected void onProcess(Connection con, TUserinfo userinfo,
                             ClientRequest req, ServerResponse resp) throws Exception {
        SqlJoinSelect jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_acc_sarec a"));
        jselect.addTable(new SqlTable("pub_customer b"));
        jselect.addTable(new SqlTable("t_gl_account c"));
        // distinct turns the many t_acc_sarec rows a customer can have into one row per customer
        // and account.
        jselect.addSelectcolumn("distinct a.customid goodsid");
        jselect.addSelectcolumn("b.customname goodsname");
        jselect.addSelectcolumn("b.accountid2 goodsaccountid");
        jselect.addSelectcolumn("c.accountname goodsaccountname");
        jselect.where.addJoincond(new SqlWhereJoincond("a.customid","b.customid"));
        // The true flag is the same form that RaInitCheckDbprocess marks as a left join, so a
        // customer whose accountid2 matches no t_gl_account row is meant to stay in the list with
        // an empty account name.
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.accountid2"),
                new SqlWherecolumn("c.accountid"), true));
        jselect.where("a.accountsetid", userinfo.getAccountsetid());
        jselect.where("a.initflag","1");

        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
        DataCommand dc = new DataCommand();
        dc.setDbmodel(dm);

        // The status string goes first and the data command second, the same order
        // RaInitCheckDbprocess uses.
        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dc);
    }
}
