/*
 * Feeds opening receivable records into TAccountBalanceGenProc's balance generation.
 * getBusinessDbmodel selects the rows for one account set. putBusinessMapvalue maps the generic
 * field names the base class looks up to this query's column aliases. The two methods must stay in
 * step: each value in the map has to be an alias that the query selects.
 */
package com.callebex.tfn.ssserver.ra;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceGenProc;

import java.sql.Connection;
import java.util.HashMap;

public class RaGenGLBalanceProc extends TAccountBalanceGenProc {
    @Override
	protected DBTableModel getBusinessDbmodel(Connection con, String accountsetid) throws
            Exception {
        SqlJoinSelect jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_acc_sarec a"));
        jselect.addTable(new SqlTable("pub_customer b"));
        jselect.addTable(new SqlTable("t_gl_account c"));
        // nvl turns null amounts into 0. total becomes fmendmoney and curtotal becomes endmoney,
        // which the map passes on as fmendbalance and endbalance.
        jselect.addSelectcolumn("nvl(total,0) fmendmoney");
        jselect.addSelectcolumn("nvl(curtotal,0) endmoney");
        jselect.addSelectcolumn("b.accountid2 accountid");
        jselect.addSelectcolumn("a.fmid fmid");
        jselect.addSelectcolumn("a.customid customid");
        jselect.addSelectcolumn("a.salerid salerid");
        jselect.addSelectcolumn("a.deptid deptid");
        jselect.addSelectcolumn("a.sarecid sarecid");
        jselect.addSelectcolumn("a.billno billno");
        jselect.addSelectcolumn("a.busidate busidate");

        // Both join conditions here are given without the true flag that the other queries in this
        // package pass.
        jselect.where.addJoincond(new SqlWhereJoincond("a.customid","b.customid"));

        jselect.where.addJoincond(new SqlWhereJoincond("b.accountid2",
                "c.accountid"));
        jselect.where("a.initflag", "1");
        jselect.where("a.accountsetid", accountsetid);

        return SqlExecHelper.doSelect(con, jselect);
    }

    @Override
	protected void putBusinessMapvalue(HashMap<String, String> busimap) {
        // Keys are the base class's names and values are the aliases above; for example, companyid
        // is read from customid and employeeid from salerid.
        busimap.put("businessid", "sarecid");
        busimap.put("businessno", "billno");
        busimap.put("businessdate", "busidate");
        busimap.put("fmendbalance", "fmendmoney");
        busimap.put("endbalance", "endmoney");
        busimap.put("accountid", "accountid");
        busimap.put("fmid", "fmid");
        busimap.put("employeeid", "salerid");
        busimap.put("companyid", "customid");
        busimap.put("deptid", "deptid");
    }
}
