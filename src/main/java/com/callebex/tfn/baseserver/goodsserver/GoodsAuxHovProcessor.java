/*
 * Builds a choice table of the auxiliary-attribute codes already used in stock in/out documents
 * for one goods item. It reads the distinct code and name pairs from t_st_io_dtl joined to
 * t_st_io_doc. It also loads every pub_goods_aux row of the account set. It then refills the
 * client's table model: a blank row 0 comes first, then one row for each non-empty code. Each
 * slash-separated part of a code is matched to an aux code, and the match is written into the
 * column named "auxclassid" plus that code's class id. The same DataCommand comes back after
 * "+OK".
 */
package com.callebex.tfn.baseserver.goodsserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class GoodsAuxHovProcessor extends SmartBaseProcessor {
    public GoodsAuxHovProcessor() {
    }

    protected String getSmartCommand() {
        // Command name this processor answers to.
        return "Base:辅助属性hov命令处理";
    }

    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        // Request layout: command 1 holds goodsid, and command 2 carries the table model that gets
        // refilled.
        ParamCommand pc = (ParamCommand) req.commandAt(1);
        DataCommand dc = (DataCommand) req.commandAt(2);
        DBTableModel tabledm = dc.getDbmodel();
        SqlJoinSelect joinSelect = new SqlJoinSelect();
        joinSelect.addTable(new SqlTable("t_st_io_dtl a"));
        joinSelect.addTable(new SqlTable("t_st_io_doc b"));
        // DISTINCT covers the whole select list, so each row is a distinct code and name pair.
        joinSelect.columns("distinct (a.goodsauxcode)");
        joinSelect.columns("a.goodsauxname");
        joinSelect.where.addJoincond(new SqlWhereJoincond(("a.inoutid"), "b.inoutid"));
        // The goods filter is applied to the document table b, and the account-set filter to the
        // detail table a.
        joinSelect.where("b.goodsid ", pc.getValue("goodsid"));
        joinSelect.where("a.accountsetid", userinfo.getAccountsetid());
        DBTableModel datadm = SqlExecHelper.doSelect(con, joinSelect);
        SqlSelect auxSelect = new SqlSelect();
        auxSelect.table("pub_goods_aux a");
        auxSelect.addSelectcolumn("*");
        auxSelect.where("a.accountsetid",userinfo.getAccountsetid());
        DBTableModel auxdm = SqlExecHelper.doSelect(con, auxSelect);
        // After clearing, row 0 is left blank, which is why the row counter starts at 1.
        tabledm.clearAll();
        tabledm.appendRow();
        int row = 1;
        for (int i = 0; i < datadm.getRowCount(); i++) {
            String goodsauxcode = datadm.getItemValue(i, "goodsauxcode");
            String goodsauxname = datadm.getItemValue(i, "goodsauxname");

            // 跳过空的辅助属性编码
            if (goodsauxcode == null || goodsauxcode.equals("")) {
                continue;
            }

            // A row is appended only after the empty check, so row always points at the row just
            // appended.
            tabledm.appendRow();

            // For example, "R01/L02" gives "R01" and "L02". A leading or doubled slash gives empty
            // parts, which are skipped below.
            String[] auxcodes = goodsauxcode.split("/");
            for (String value :
                    auxcodes) {
                if (value.equals("")) {
                    continue;
                }

                // Every aux row is scanned for every part. A match with class id 7 writes its code
                // into column "auxclassid7". When two parts share a class, the later one wins.
                for (int j = 0; j < auxdm.getRowCount(); j++) {
                    String auxcode = auxdm.getItemValue(j, "auxcode");
                    String auxclassid = auxdm.getItemValue(j, "auxclassid");
                    if (value.equals(auxcode)) {
                        tabledm.setItemValue(row, "auxclassid" + auxclassid, auxcode);
                    }
                }
            }
                // The full original code and name are kept next to the per-class columns.
                tabledm.setItemValue(row, "auxname", goodsauxname);
                tabledm.setItemValue(row, "auxcode", goodsauxcode);
            row++;
        }
        System.out.println(row);

        resp.addCommand(new StringCommand("+OK"));
        // The rebuilt model is sent back in the same DataCommand the client sent.
        dc.setDbmodel(tabledm);
        resp.addCommand(dc);
    }

}
