/*
 * Approves or un-approves one voucher named by a request parameter, inside the caller's
 * transaction. The voucher model is loaded, handed to VoucherApproveService.onCheckApprove and
 * then to onUpdateApprove, and loaded again so the reply carries the row as stored after the
 * update. Success commits and answers "+OK" plus the model. Any exception rolls back, answers the
 * exception message and returns -1.
 */
package com.callebex.tfn.gl.server.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VoucherApproverAction extends ServerAction {
    Category logger = Category.getInstance(this.getClass());

    private static final String action_name = "总账.凭证审核处理";

    public VoucherApproverAction() {
        super(action_name);
    }

    @Override
    public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
                       String tablename, ServerEvent svrevent) throws Exception {
        // Parameters come from the second request command. An "anti" value of "1" selects
        // un-approval and any other value selects approval, while "nofoot" goes to onUpdateApprove
        // unchanged.
        ParamCommand pc = (ParamCommand) req.commandAt(1);
        String voucherid = pc.getValue("voucherid");
        String antiflag = pc.getValue("anti");              //是否反审核处理
        String nofoot = pc.getValue("nofoot");

        try {
            if (voucherid == null || voucherid.length() == 0) {
                throw new Exception("没有找到凭证！");
            }
            DBTableModel voucherdm = TVoucherService.getVoucherDbmodel(con, voucherid);
            if (voucherdm == null || voucherdm.getRowCount() == 0) {
                throw new Exception("Err:没有找到凭证！");
            }
            // The check runs before the update, so a rejected request never reaches
            // onUpdateApprove.
            VoucherApproveService.onCheckApprove(con, voucherdm, antiflag.equals("1"), userinfo);
            VoucherApproveService.onUpdateApprove(con, voucherid, antiflag.equals("1"), nofoot,
                                                  userinfo);
            // The model is loaded again here instead of reusing voucherdm, so the client sees the
            // flags that were just written.
            DBTableModel dm = TVoucherService.getVoucherDbmodel(con, voucherid);
            /*     返回审核结果     */
            DataCommand dc = new DataCommand();
            dc.setDbmodel(dm);
            con.commit();
            resp.addCommand(new StringCommand("+OK"));
            resp.addCommand(dc);
            return 0;
        } catch (Exception e) {
            con.rollback();
            resp.addCommand(new StringCommand(e.getMessage())); //返回错误信息
            logger.error("error", e);
        }
        return -1;
    }

}
