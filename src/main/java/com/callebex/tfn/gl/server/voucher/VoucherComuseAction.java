/*
 * Saves a voucher as a reusable template. The client sends five models: the source header, a
 * one-row option model whose columns hold "1" for each part to keep, the source entries, a header
 * model to fill and an entry model to fill. The header is filled and saved to t_gl_voucher_comuse
 * first. The masterid it returns then links every entry copied afterwards, and the entries are
 * saved and everything is committed together. On failure the action rolls back, reports the
 * message and rethrows.
 */
package com.callebex.tfn.gl.server.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 功能：常用凭证管理action
 */
public class VoucherComuseAction extends ServerAction {
    Category logger = Category.getInstance(this.getClass());

    private static final String action_name = "总账.常用凭证管理";

    public VoucherComuseAction() {
        super(action_name);
    }

    public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
                       String tablename, ServerEvent svrevent) throws Exception {
        DBTableModel mdm = ((DataCommand) req.commandAt(1)).getDbmodel();
        DBTableModel ddm = ((DataCommand) req.commandAt(2)).getDbmodel();
        DBTableModel edm = ((DataCommand) req.commandAt(3)).getDbmodel();
        DBTableModel mmdm = ((DataCommand) req.commandAt(4)).getDbmodel();
        DBTableModel eedm = ((DataCommand) req.commandAt(5)).getDbmodel();
        int currow = 0;
        // Values are written to row 0, which is the appended row only when mmdm arrives with no
        // rows.
        mmdm.appendRow();
        mmdm.setItemValue(0, "vouchercode", ddm.getItemValue(0, "vouchercode"));
        mmdm.setItemValue(0, "vouchertypeid", mdm.getItemValue(0, "vouchertypeid"));
        mmdm.setItemValue(0, "vouchername", ddm.getItemValue(0, "vouchername"));
        mmdm.setItemValue(0, "accountsetid", mdm.getItemValue(0, "accountsetid"));
        // The attachment count and the reference are copied only when the option row asks for
        // them. Otherwise those columns keep whatever appendRow left in them.
        if (ddm.getItemValue(0, "attachments").equals("1")) {
            mmdm.setItemValue(0, "attachments", mdm.getItemValue(0, "attachments"));
        }
        if (ddm.getItemValue(0, "voucherreference").equals("1")) {
            mmdm.setItemValue(0, "voucherreference", mdm.getItemValue(0, "voucherreference"));
        }
        ResultCommand rc = SqlExecHelper.doSave(con, mmdm, "t_gl_voucher_comuse",
                                                "t_gl_voucher_comuse");
        // The new master key is read from the first result line of the save, at the position
        // masterid has among mmdm's columns. This relies on the result line being laid out like
        // mmdm.
        int idx = mmdm.getColumnindex("masterid");
        String masterid = (String) rc.getLineresult(0).elementAt(idx);
        //增加分录
        try {
            for (int i = 0; i < edm.getRowCount(); i++) {
                // Entries with a null or empty account are skipped. For example, three source rows
                // with the second one blank give two template entries.
                if (edm.getItemValue(i, "accountid") != null &&
                    edm.getItemValue(i, "accountid").length() != 0) {
                    // New rows start after any rows eedm already holds, so currow is the index of
                    // the row appended next.
                    currow = eedm.getRowCount();
                    eedm.appendRow();
                    eedm.setItemValue(currow, "masterid", masterid);
                    if (ddm.getItemValue(0, "exchangerate").equals("1")) {
                        eedm.setItemValue(currow, "exchangerate", edm.getItemValue(i, "exchangerate"));
                    }
                    eedm.setItemValue(currow, "accountid", edm.getItemValue(i, "accountid"));
                    if (ddm.getItemValue(0, "explanation").equals("1")) {
                        eedm.setItemValue(currow, "explanation", edm.getItemValue(i, "explanation"));
                    }
                    // Each option flag gates a group of columns. "money" copies both debit and
                    // credit; "quantity" copies the two quantities and the unit; "accounting"
                    // copies the project, department, employee, company and goods ids.
                    // accountsetid and commodityid are always copied.
                    if (ddm.getItemValue(0, "money").equals("1")) {
                        eedm.setItemValue(currow, "debit", edm.getItemValue(i, "debit"));
                        eedm.setItemValue(currow, "credit", edm.getItemValue(i, "credit"));
                    }
                    if (ddm.getItemValue(0, "quantity").equals("1")) {
                        eedm.setItemValue(currow, "debitqty", edm.getItemValue(i, "debitqty"));
                        eedm.setItemValue(currow, "creditqty", edm.getItemValue(i, "creditqty"));
                        eedm.setItemValue(currow, "unitqty", edm.getItemValue(i, "unitqty"));
                    }
                    if (ddm.getItemValue(0, "fmid").equals("1")) {
                        eedm.setItemValue(currow, "fmid", edm.getItemValue(i, "fmid"));
                    }
                    if (ddm.getItemValue(0, "accounting").equals("1")) {
                        eedm.setItemValue(currow, "projectid", edm.getItemValue(i, "projectid"));
                        eedm.setItemValue(currow, "deptid", edm.getItemValue(i, "deptid"));
                        eedm.setItemValue(currow, "employeeid", edm.getItemValue(i, "employeeid"));
                        eedm.setItemValue(currow, "companyid", edm.getItemValue(i, "companyid"));
                        eedm.setItemValue(currow, "goodsid", edm.getItemValue(i, "goodsid"));
                    }
                    eedm.setItemValue(currow, "accountsetid", edm.getItemValue(i, "accountsetid"));
                    eedm.setItemValue(currow, "commodityid", edm.getItemValue(i, "commodityid"));
                    System.out.println("########################################");
                }
            }
            SqlExecHelper.doSave(con, eedm, "t_gl_voucherentry_comuse", "t_gl_voucherentry_comuse_v");
            System.out.println("**********************************************************");
            con.commit();
            resp.addCommand(new StringCommand("+OK"));
            return 0;
        } catch (Exception e) {
            con.rollback();
            logger.error(e);
            resp.addCommand(new StringCommand(e.getMessage())); //返回错误信息
            // This action rethrows instead of returning -1 as the approval and review actions do,
            // so the caller receives the exception as well as the message.
            throw e;
        }
    }
}
