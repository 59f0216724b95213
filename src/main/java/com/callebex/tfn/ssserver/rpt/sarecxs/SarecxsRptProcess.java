/*
 * Runs a receipt chronological report query. When the command matches, the values of the
 * name-value pairs in the request's second command become where conditions on the view
 * t_ss_sarecxs_rpt_v, alongside a filter on the user's account set. The response gets "+OK" and
 * the result table, or only the exception message on failure. The connection from the base class
 * is closed in finally on every path.
 */
package com.callebex.tfn.ssserver.rpt.sarecxs;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * 收款单序时报表查询
 */
public class SarecxsRptProcess extends SmartSTSaveProcessor {
    @Override
    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
            throws Exception {

        String cmd = req.getCommand();
        if ("SS.收款单序时报表查询".equals(cmd)) {
            // Only the pair values are used; the names are ignored. If the command at index 1 is
            // not a ParamCommand, this cast throws before the try, so the exception leaves the
            // method.
            ParamCommand pc = (ParamCommand) req.commandAt(1);
            int size = pc.getNvpairs().size();
            Connection con = null;
            try {
                con = this.getConnection();

                SqlSelect sc = new SqlSelect("t_ss_sarecxs_rpt_v");
                sc.addSelectcolumn("sarecid");
                sc.addSelectcolumn("deptid");
                sc.addSelectcolumn("deptname");
                sc.addSelectcolumn("salerid");
                sc.addSelectcolumn("salername");
                sc.addSelectcolumn("fmid");
                sc.addSelectcolumn("fmname");
                sc.addSelectcolumn("exchange");
                sc.addSelectcolumn("customid");
                sc.addSelectcolumn("customname");
                sc.addSelectcolumn("customcode");
                sc.addSelectcolumn("billno");
                sc.addSelectcolumn("busidate");
                sc.addSelectcolumn("settlemode");
                sc.addSelectcolumn("billtypes");
                sc.addSelectcolumn("total");
                sc.addSelectcolumn("dtlmoney");
                sc.addSelectcolumn("remmoney");
                sc.addSelectcolumn("curremmoney");
                sc.addSelectcolumn("curtotal");
                sc.addSelectcolumn("curdtlmoney");
                sc.addSelectcolumn("usestatus");
                sc.addSelectcolumn("dismoney");
                sc.addSelectcolumn("curdismoney");
                sc.addSelectcolumn("voucherid");
                sc.addSelectcolumn("voucherflag");
                sc.addSelectcolumn("voucherno");
                sc.addSelectcolumn("voucherdate");
                // This filter is added before any client condition, so with zero pairs the query
                // returns every row of this account set.
                sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
                        userinfo.getAccountsetid(), 0));

                for (int i = 0; i < size; i++) {
                    String value = pc.getNvpairs().get(i).getValue();
                    sc.where.addSubcond(SqlWheresubcond.parse(value));
                }
                // Rows sort by busidate, then by billno within one date.
                sc.orderAsc("busidate,billno");
                DBTableModel dm = SqlExecHelper.doSelect(con, sc);

                con.commit();
                // "+OK" is added first, so a null dm gives a reply with "+OK" and no DataCommand.
                resp.addCommand(new StringCommand("+OK"));
                DataCommand dc = new DataCommand();
                if (dm != null) {
                    dc.setDbmodel(dm);
                    resp.addCommand(dc);
                }

                return 0;
            } catch (Exception e) {
                if (con != null) {
                    // con is still null if getConnection threw, which is why it is checked before
                    // rollback.
                    con.rollback();
                }
                e.printStackTrace();
                // The error reply has no "+OK". After finally the method still returns 0, the same
                // as for an unmatched command, which adds nothing to resp.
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
