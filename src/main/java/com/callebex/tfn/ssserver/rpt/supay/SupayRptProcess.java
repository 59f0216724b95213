/*
 * Runs a payment summary query on the view t_ss_supaysum_rpt_v. Rows of the user's account set are
 * narrowed by one where condition per pair value of the request's second command. They are grouped
 * by department, buyer, fm, supplier, settle mode, bill type and exchange, and eight money columns
 * are summed per group. The reply and connection handling follow the same path as the other report
 * processors: "+OK" plus the table, or the error message alone.
 */
package com.callebex.tfn.ssserver.rpt.supay;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * 付款单汇总报表
 */
public class SupayRptProcess extends SmartSTSaveProcessor {
    @Override
    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
            throws Exception {

        String cmd = req.getCommand();
        if ("SS.付款单汇总报表查询".equals(cmd)) {
            ParamCommand pc = (ParamCommand) req.commandAt(1);
            int size = pc.getNvpairs().size();

            Connection con = null;
            try {
                con = this.getConnection();

                SqlSelect sc = new SqlSelect("t_ss_supaysum_rpt_v");
                sc.addSelectcolumn("deptid");
                sc.addSelectcolumn("deptname");
                sc.addSelectcolumn("buyerid");
                sc.addSelectcolumn("buyername");
                sc.addSelectcolumn("fmid");
                sc.addSelectcolumn("fmname");
                sc.addSelectcolumn("exchange");
                sc.addSelectcolumn("supplyid");
                sc.addSelectcolumn("supplyname");
                sc.addSelectcolumn("supplycode");
                sc.addSelectcolumn("settlemode");
                sc.addSelectcolumn("billtypes");

                // nvl(x,0) turns nulls into zero before summing, so a group whose values are all
                // null sums to 0 instead of null. For example, totals of 100, null and 50 give
                // 150.
                sc.addSelectcolumn("sum(nvl(total,0)) total");
                sc.addSelectcolumn("sum(nvl(dtlmoney,0)) dtlmoney");
                sc.addSelectcolumn("sum(nvl(curdtlmoney,0)) curdtlmoney");
                sc.addSelectcolumn("sum(nvl(curtotal,0)) curtotal");

                sc.addSelectcolumn("sum(nvl(remmoney,0)) remmoney");
                sc.addSelectcolumn("sum(nvl(curremmoney,0)) curremmoney");
                sc.addSelectcolumn("sum(nvl(dismoney,0)) dismoney");
                sc.addSelectcolumn("sum(nvl(curdismoney,0)) curdismoney");

                // These twelve names are exactly the twelve plain select columns. A plain column
                // kept in the select but left out of this list would make the grouped query fail
                // in SQL.
                String[] groupcolumns = {"deptid", "deptname", "buyerid", "buyername",
                        "fmid", "fmname", "supplyid", "supplyname", "settlemode", "billtypes",
                        "exchange", "supplycode"};

                for (int i = 0; i < groupcolumns.length; i++) {
                    sc.groupcolumns.add(new SqlGroupcolumn(groupcolumns[i]));
                }

                // The account set filter and the client conditions go into the where list, so they
                // pick rows before grouping, not groups after it.
                sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
                        userinfo.getAccountsetid(), 0));
                for (int i = 0; i < size; i++) {
                    String value = pc.getNvpairs().get(i).getValue();
                    sc.where.addSubcond(SqlWheresubcond.parse(value));
                }
                // One supplier can span several groups, for example two departments, and the order
                // of those groups within one supplycode is not fixed.
                sc.orderAsc("supplycode");
                DBTableModel dm = SqlExecHelper.doSelect(con, sc);

                con.commit();
                // "+OK" comes before the data; when dm is null the reply holds only "+OK".
                resp.addCommand(new StringCommand("+OK"));
                DataCommand dc = new DataCommand();
                if (dm != null) {
                    dc.setDbmodel(dm);
                    resp.addCommand(dc);
                }

                return 0;
            } catch (Exception e) {
                if (con != null) {
                    con.rollback();
                }
                e.printStackTrace();
                resp.addCommand(new StringCommand(e.getMessage()));
            } finally {
                if (con != null) {
                    con.close();
                }
            }
        }
        return 0;
    }

}
