/*
 * Gives TAccountBalanceGenProc its payable-specific input: one row per invoice with initflag "1"
 * in an account set, with amounts, payable account and business fields. It also supplies a map
 * that says which selected column feeds each balance field. getBusinessDbmodel names the columns
 * by alias and putBusinessMapvalue refers to those aliases, so the two must be changed together.
 */
package com.callebex.tfn.ssserver.sp;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceGenProc;

import java.sql.Connection;
import java.util.HashMap;

public class SpGenGLBalanceProc extends TAccountBalanceGenProc {
    @Override
    protected DBTableModel getBusinessDbmodel(Connection con, String accountsetid) throws Exception {
        SqlJoinSelect jselect=new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_su_invoice a"));
        jselect.addTable(new SqlTable("pub_supplyer b"));
        jselect.addTable(new SqlTable("t_gl_account c"));
        // nvl turns a null total or curtotal into 0, so an invoice without amounts still yields
        // numeric values. total is exposed as fmendmoney and curtotal as endmoney.
        jselect.addSelectcolumn("nvl(total,0) fmendmoney");
        jselect.addSelectcolumn("nvl(curtotal,0) endmoney");
        jselect.addSelectcolumn("b.accountid1 accountid");
        jselect.addSelectcolumn("a.fmid fmid");
        jselect.addSelectcolumn("a.supplyid supplyid");
        jselect.addSelectcolumn("a.buyerid buyerid");
        jselect.addSelectcolumn("a.deptid deptid");
        jselect.addSelectcolumn("a.billno billno");
        jselect.addSelectcolumn("a.busidate busidate");
        jselect.addSelectcolumn("a.invoiceid invoiceid");
        
        jselect.where.addJoincond(new SqlWhereJoincond("a.supplyid","b.supplyid"));
        jselect.where.addJoincond(new SqlWhereJoincond("b.accountid1","c.accountid"));
        jselect.where("a.initflag","1");
        jselect.where("a.accountsetid",accountsetid);
        DBTableModel dm=SqlExecHelper.doSelect(con,jselect);

        return dm;
    }

    @Override
    protected void putBusinessMapvalue(HashMap<String, String> busimap) {
        // Each value must equal an alias selected in getBusinessDbmodel. For example, businessid
        // reads the invoiceid column and companyid reads supplyid. Renaming an alias there without
        // changing the matching value here breaks the mapping.
        busimap.put("businessid","invoiceid");
        busimap.put("businessno","billno");
        busimap.put("businessdate","busidate");
        busimap.put("fmendbalance","fmendmoney");
        busimap.put("endbalance","endmoney");
        busimap.put("accountid","accountid");
        busimap.put("fmid","fmid");
        busimap.put("employeeid","buyerid");
        busimap.put("companyid","supplyid");
        busimap.put("deptid","deptid");

    }
}
