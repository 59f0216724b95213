/*
 * Runs cash review or un-review over a batch of vouchers sent by the client. The request carries a
 * model whose rows each hold a voucherid, followed by a string flag. Each row is validated with
 * VoucherCashService.onCheckCash and updated with onUpdateCasher, and its outcome is written into
 * that row's "message" column. The whole model goes back after "+OK", so the client can see which
 * vouchers succeeded.
 */
package com.callebex.tfn.gl.server.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VoucherCashierAction extends ServerAction {
    Category logger = Category.getInstance(this.getClass());

    private static final String action_name = "总账.凭证复核处理";

    public VoucherCashierAction() {
        super(action_name);
    }

    public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
                       String tablename, ServerEvent svrevent) throws Exception {
//		得到参数list
        int i = 1;
        DataCommand dc = (DataCommand) req.commandAt(i++);
        DBTableModel dm = dc.getDbmodel();
        // An absent or empty batch returns 0 and adds nothing to the response.
        if (dm == null || dm.getRowCount() == 0) {
            return 0;
        }
        // "1" selects un-review and any other string selects review.
        String antiflag = ((StringCommand) req.commandAt(i++)).getString(); //是否反复核

        try {
            dm = onCashier(con, dm, userinfo, resp, antiflag.equals("1"));
            resp.addCommand(new StringCommand("+OK"));
            //返回各行的处理结果
            dc.setDbmodel(dm);
            resp.addCommand(dc);
            con.commit();

            return 0;
        } catch (Exception e) {
            con.rollback();
            resp.addCommand(new StringCommand(e.getMessage())); //返回错误信息
            logger.error("error", e);
        }
        return -1;
    }

    /**
     * Each row is committed or rolled back on its own, so a failing voucher does not undo the ones
     * already done. Its error text takes the place of "+OK" in the message column. Example: in a
     * batch of three where the second voucher is already reviewed, the messages end as "+OK",
     * "Err:凭证已经复核！", "+OK". Exceptions raised inside a row's try are caught and do not stop later
     * rows.
     */
    private DBTableModel onCashier(Connection con, DBTableModel dm,
                                   TUserinfo userinfo, ServerResponse resp, boolean anti) throws
            Exception {
        String voucherid = "";
        for (int k = 0; k < dm.getRowCount(); k++) {
            voucherid = dm.getItemValue(k, "voucherid");
            try {
                if (voucherid == null || voucherid.length() == 0) {
                    throw new Exception("没有找到凭证！");
                }
                DBTableModel voucherdm = TVoucherService.getVoucherDbmodel(con, voucherid);
                if (voucherdm == null || voucherdm.getRowCount() == 0) {
                    throw new Exception("Err:没有找到凭证！");
                }
                VoucherCashService.onCheckCash(con, voucherdm, anti, userinfo);
                VoucherCashService.onUpdateCasher(con, voucherid, anti, userinfo);
                dm.setItemValue(k, "message", "+OK");
                con.commit();
            } catch (Exception e) {
                con.rollback();
                logger.error(e);
                //错误信息写入该行
                dm.setItemValue(k, "message", e.getMessage());
            }
        }
        return dm;
    }
}
