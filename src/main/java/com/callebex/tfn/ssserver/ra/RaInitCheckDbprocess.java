package com.callebex.tfn.ssserver.ra;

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
 * Compares opening receivables with the general ledger. It sums the opening totals per customer
 * account for the caller's account set, fills each row's glbalance from t_gl_accountbalance, and
 * returns the rows. The main query selects a literal 0 as glbalance so that the column exists, and
 * setAccountDbmodelValue then overwrites it row by row. Rows with no account get an empty
 * glbalance and a fixed text as the account name.
 */
public class RaInitCheckDbprocess extends SmartBaseProcessor {

    @Override
    protected String getSmartCommand() {

        return "SS:预收初始化期初检查";
    }

    @Override
    protected void onProcess(Connection con, TUserinfo userinfo,
                             ClientRequest req, ServerResponse resp) throws Exception {
        String accountsetid = userinfo.getAccountsetid();
        // Reads the GL.01 and GL.02 parameters for the account set. accyear filters the balance
        // lookup, and accmonth is only compared against "1".
        String accyear = SysparamHelper.getParamValue(con, "GL.01",accountsetid);
        String accmonth = SysparamHelper.getParamValue(con, "GL.02",accountsetid);

        SqlJoinSelect jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_acc_sarec a"));
        jselect.addTable(new SqlTable("pub_customer b"));
        jselect.addTable(new SqlTable("t_gl_account c"));
        jselect.addSelectcolumn("sum(nvl(total,0)) endmoney");
        // Placeholder column. Without it, the later setItemValue calls would have no glbalance
        // column to write into.
        jselect.addSelectcolumn("0 glbalance");
        jselect.addSelectcolumn("b.accountid2 accountid");
        jselect.addSelectcolumn("c.accountname accountname");

        jselect.where.addJoincond(new SqlWhereJoincond("a.customid",
                "b.customid"));
        jselect.where.addJoincond(new SqlWhereJoincond(new
                SqlWherecolumn("b.accountid2"),
                new SqlWherecolumn("c.accountid"), true)); // 使用左联接
        // Every selected column that is not summed is listed here, as the sum requires. With these
        // groups, an account with three customers gives one row whose endmoney is their combined
        // total.
        jselect.groupcolumns.add(new SqlGroupcolumn("c.accountid"));
        jselect.groupcolumns.add(new SqlGroupcolumn("b.accountid2"));
        jselect.groupcolumns.add(new SqlGroupcolumn("c.accountname"));
        jselect.where("a.initflag", "1");
        jselect.where("a.accountsetid", userinfo.getAccountsetid());

        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
        // Runs one extra query per result row, so the cost grows with the number of distinct
        // accounts.
        setAccountDbmodelValue(con, dm, accyear, accmonth, accountsetid);
        DataCommand dc = new DataCommand();
        dc.setDbmodel(dm);

        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dc);
    }

    //设置总账金额
    private void setAccountDbmodelValue(Connection con,
                                        DBTableModel dbmodel,
                                        String accyear,
                                        String accmonth,
                                        String accountsetid) throws Exception {

        // A null or empty model has nothing to fill, and the client receives it unchanged.
        if (dbmodel == null || dbmodel.getRowCount() == 0) {

            return;

        }
        String accountid = "";

        //取总账表总账期初
        for (int row = 0; row < dbmodel.getRowCount(); row++) {
            accountid = dbmodel.getItemValue(row, "accountid");

            // A null or empty accountid comes from customers without accountid2, which the outer
            // join keeps.
            if (accountid != null&&accountid.length()!=0) {

                SqlSelect select = new SqlSelect("t_gl_accountbalance");

                if (accmonth.equals("1"))
                {

                    select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");

                } else {

                    select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");

                }
                // The lookup is keyed on the account set, the accyear parameter, month "1" and the
                // row's account. glbalance is therefore the summed fmendbalance of that account in
                // month 1 of the year.
                select.where("accountsetid", accountsetid);
                select.where("accyear", accyear);
                select.where("accmonth",  "1");
                select.where("accountid", accountid);

                DBTableModel gldm = SqlExecHelper.doSelect(con, select);
                // An aggregate query without grouping returns exactly one row, so row 0 exists
                // even when no balance row matches.
                dbmodel.setItemValue(row, "glbalance",
                                     gldm.getItemValue(0, "endbalance"));

            } else {

                // Replaces the 0 placeholder, so unassigned rows show no ledger figure.
                dbmodel.setItemValue(row, "glbalance", "");
                dbmodel.setItemValue(row, "accountname", "未指定科目");
            }

        }
    }
}
