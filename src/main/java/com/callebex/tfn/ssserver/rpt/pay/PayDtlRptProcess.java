/*
 * Runs the accounts-payable detail report. It selects a fixed list of detail columns from the
 * t_ss_paydtl_rpt_v view, restricts them to the caller's account set plus any conditions the
 * client sends, and orders the rows by business date and then bill number. On success the reply is
 * "+OK" followed by a DataCommand with the result table. On failure the transaction is rolled back
 * and the exception message is returned instead. The connection is taken for each request and
 * closed in finally.
 */
package com.callebex.tfn.ssserver.rpt.pay;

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
 * @clsname PayDtlRptProcess
 * @desc 应付账款明细表
 */
public class PayDtlRptProcess extends SmartSTSaveProcessor {
    public PayDtlRptProcess() {
    }

    @Override
    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        String cmd = req.getCommand();
        if ("SS.应付账款明细报表查询".equals(cmd)) {
            ParamCommand pc = (ParamCommand) req.commandAt(1);
            // The pair count is read once; in the loop below only each pair's value is used, never
            // its name.
            int size = pc.getNvpairs().size();

            Connection con = null;
            try {
                con = this.getConnection();
                SqlSelect sc = new SqlSelect("t_ss_paydtl_rpt_v");
                sc.addSelectcolumn("supplyid");
                sc.addSelectcolumn("busidate");
                sc.addSelectcolumn("buyerid");
                sc.addSelectcolumn("buyername");
                sc.addSelectcolumn("fmid");
                sc.addSelectcolumn("fmname");
                sc.addSelectcolumn("exchange");
                sc.addSelectcolumn("supplycode");
                sc.addSelectcolumn("supplyname");
                sc.addSelectcolumn("deptid");
                sc.addSelectcolumn("deptname");
                sc.addSelectcolumn("usestatus");
                sc.addSelectcolumn("billno");
                sc.addSelectcolumn("billtypes");
                //本位币
                sc.addSelectcolumn("money");
                sc.addSelectcolumn("ordersmoney");
                sc.addSelectcolumn("remmoney");
                sc.addSelectcolumn("invoiceid");
                sc.addSelectcolumn("voucherflag");
                sc.addSelectcolumn("voucherid");
                sc.addSelectcolumn("voucherno");
                sc.addSelectcolumn("voucherdate");
                //外币
                sc.addSelectcolumn("curmoney");
                sc.addSelectcolumn("curordersmoney");
                sc.addSelectcolumn("curremmoney");

                // The account-set condition is added before any client condition, so every query
                // carries it whatever the client sends.
                sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(), 0));
                //客户端传入的条件加入where子句,值作为参数绑定
                for (int i = 0; i < size; i++) {
                    String value = pc.getNvpairs().get(i).getValue();
                    // Each value is parsed into one subcondition, so n pairs add n subconditions
                    // after the account-set one.
                    sc.where.addSubcond(SqlWheresubcond.parse(value));
                }
                // Two columns in one order string: rows with the same busidate are then ordered by
                // billno.
                sc.orderAsc("busidate,billno");
                DBTableModel dm = SqlExecHelper.doSelect(con, sc);
                con.commit();
                resp.addCommand(new StringCommand("+OK"));
                DataCommand dc = new DataCommand();
                // The data command is added only when the select returned a model, so a null
                // result yields a bare "+OK".
                if(dm !=null ){
                    dc.setDbmodel(dm);
                    resp.addCommand(dc);
                }
            }catch (Exception e) {
                // Rollback happens before the error message is added; a failed getConnection
                // leaves con null and skips it.
                if(con!=null) con.rollback();
                e.printStackTrace();
                resp.addCommand(new StringCommand(e.getMessage()));
            }finally {
                if (con != null) {
                    // Closing here covers both the success and failure paths.
                    con.close();
                }
            }

        }
        return 0;
    }
}
