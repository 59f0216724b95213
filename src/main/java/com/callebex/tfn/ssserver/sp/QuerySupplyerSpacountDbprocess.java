/*
 * Lists each supplier that has invoices with initflag "1" in the user's account set, together with
 * the supplier's payable account id and that account's name, and returns the rows after a "+OK"
 * status. The query joins invoices, suppliers and accounts with SqlJoinSelect and runs once
 * through SqlExecHelper.doSelect.
 */
package com.callebex.tfn.ssserver.sp;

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

public class QuerySupplyerSpacountDbprocess extends SmartBaseProcessor {
    protected String getSmartCommand() {
        return "SS:查询供应商应付科目";
    }

    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception { 

        SqlJoinSelect jselect=new SqlJoinSelect();

        jselect.addTable(new SqlTable("t_su_invoice a"));
        jselect.addTable(new SqlTable("pub_supplyer b"));
        jselect.addTable(new SqlTable("t_gl_account c"));
        // distinct collapses a supplier with many invoices into one row. The goods* aliases are
        // the column names that UpdateSupplyAccountDbprocess reads back (goodsid, goodsaccountid)
        // when edits are saved.
        jselect.addSelectcolumn("distinct a.supplyid goodsid");
        jselect.addSelectcolumn("b.supplyname goodsname");
        jselect.addSelectcolumn("b.accountid1 goodsaccountid");
        jselect.addSelectcolumn("c.accountname goodsaccountname");

        jselect.where.addJoincond(new SqlWhereJoincond("a.supplyid","b.supplyid"));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.accountid1"),new SqlWherecolumn("c.accountid"),true));
        jselect.where("a.accountsetid",userinfo.getAccountsetid());
        jselect.where("a.initflag","1");

        DBTableModel dm=SqlExecHelper.doSelect(con,jselect);
        DataCommand dc=new DataCommand();
        dc.setDbmodel(dm);
        // The status command goes into the response ahead of the data command that carries the
        // rows.
        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dc);
    }
}
