/*
 * Serves the payment detail report. When the command matches, it selects forty-two columns as
 * stored from the view t_ss_supaydtl_rpt_v, covering bill, supplier, goods, money and voucher
 * fields, with no grouping. The conditions are the user's account set plus one parsed condition
 * per pair value of the request's second command. Rows are sorted by date and supplier code, and
 * the reply is "+OK" followed by the table, or the exception message alone if any step fails.
 */
package com.callebex.tfn.ssserver.rpt.supaydtl;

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
 * 付款明细报表
 */
public class SupayDtlRptProcess extends SmartSTSaveProcessor {
    @Override
    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
            throws Exception {

        String cmd = req.getCommand();
        if ("SS.付款单明细报表查询".equals(cmd)) {
            // Pair names are never read; only the values reach the query. The cast happens before
            // the try, so a wrong command type throws out of the method without an error reply.
            ParamCommand pc = (ParamCommand) req.commandAt(1);
            int size = pc.getNvpairs().size();


            Connection con = null;
            try {
                con = this.getConnection();

                SqlSelect sc = new SqlSelect("t_ss_supaydtl_rpt_v");
                sc.addSelectcolumn("goodstype");
                sc.addSelectcolumn("billno");
                sc.addSelectcolumn("busidate");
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
                sc.addSelectcolumn("goodsid");
                sc.addSelectcolumn("goodsname");
                sc.addSelectcolumn("goodscode");
                sc.addSelectcolumn("goodsauxcode");
                sc.addSelectcolumn("goodsauxname");
                sc.addSelectcolumn("goodsunitid");
                sc.addSelectcolumn("goodsunit");
                sc.addSelectcolumn("goodsqty");
                sc.addSelectcolumn("useprice");
                sc.addSelectcolumn("thismoney");
                sc.addSelectcolumn("curthismoney");
                sc.addSelectcolumn("dismoney");
                sc.addSelectcolumn("curdismoney");
                sc.addSelectcolumn("usestatus");
                sc.addSelectcolumn("sourceno");
                sc.addSelectcolumn("sourceid");
                sc.addSelectcolumn("supayid");

                sc.addSelectcolumn("voucherid");
                sc.addSelectcolumn("voucherno");
                sc.addSelectcolumn("VOUCHERDATE");
                sc.addSelectcolumn("voucherflag");

                sc.addSelectcolumn("total");
                sc.addSelectcolumn("curtotal");
                sc.addSelectcolumn("dcredate");


                sc.addSelectcolumn("dtlmoney");
                sc.addSelectcolumn("curnodismoney");
                sc.addSelectcolumn("nodismoney");

                // This is always the first condition; the client conditions are added after it in
                // the same where list.
                sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
                        userinfo.getAccountsetid(), 0));
                for (int i = 0; i < size; i++) {
                    String value = pc.getNvpairs().get(i).getValue();
                    // With zero pairs the loop adds nothing, and the account set filter alone
                    // applies.
                    sc.where.addSubcond(SqlWheresubcond.parse(value));
                }
                // Rows sort by busidate, then supplycode; rows that share both keys have no fixed
                // order among themselves.
                sc.orderAsc("busidate,supplycode");
                DBTableModel dm = SqlExecHelper.doSelect(con, sc);

                // Only a read ran, yet the transaction is committed before finally closes the
                // connection.
                con.commit();
                resp.addCommand(new StringCommand("+OK"));
                DataCommand dc = new DataCommand();
                // A null dm leaves the reply with "+OK" and no DataCommand.
                if (dm != null) {
                    dc.setDbmodel(dm);
                    resp.addCommand(dc);
                }

                return 0;
            } catch (Exception e) {
                // con is null here if getConnection itself threw.
                if (con != null) {
                    con.rollback();
                }
                e.printStackTrace();
                // On failure there is no "+OK", only the message text, and the method still
                // returns 0.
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
