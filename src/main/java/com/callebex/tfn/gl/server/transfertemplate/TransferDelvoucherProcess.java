/*
 * Deletes the voucher that an automatic transfer generated in the user's current period. process
 * accepts only one command name. onDeleteVoucher opens its own connection and looks for vouchers
 * of the user's account set, year and month whose internalind is "3" and whose voucheroriginid is
 * the transfer id from command 1. It hands the first match to VoucherDeleteUtil, commits on
 * success and rolls back on error, and the finally block closes the connection.
 */
package com.callebex.tfn.gl.server.transfertemplate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.action.VoucherDeleteUtil;

import java.sql.Connection;

/**
 * 自动转账凭证删除处理类
 */
public class TransferDelvoucherProcess extends RequestProcessorAdapter {

	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		String cmd = req.getCommand();
		if (!cmd.equals("GL:自动转账删除凭证")) {
			return -1;
		}
		return onDeleteVoucher(userinfo, req, resp);
	}

	/**
	 * 执行删除
	 * 
	 * @param userinfo
	 * @param req
	 * @param resp
	 */
	private int onDeleteVoucher(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		String transferid = ((StringCommand) req.commandAt(1)).getString();
		Connection con = null;
		try {
			con = getConnection();
			SqlSelect select = new SqlSelect("t_gl_voucher");
			select.addSelectcolumn("*");
			select.where("accountsetid", userinfo.getAccountsetid());
			select.where("accyear", userinfo.getAccyear());
			select.where("accmonth", userinfo.getAccmonth());
			// Vouchers with internalind "3" and this voucheroriginid are the ones tied to the
			// transfer; TransfertemplateDelDbprocess uses the same pair.
			select.where("internalind", "3");
            select.where("voucheroriginid", transferid);
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			// No match is treated as an error, so the client receives "-Error:" and not "+OK".
			if (dm == null || dm.getRowCount() == 0) {
				throw new Exception("没有可以删除的凭证！");
			}
			// Only row 0 is deleted; any further matching vouchers stay in place.
			String voucherid = dm.getItemValue(0, "voucherid");
			VoucherDeleteUtil util = new VoucherDeleteUtil();
			util.onDeleteAction(con, voucherid, userinfo, false);
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		} catch (Exception e) {
			// con is still null if getConnection failed, which is why both rollback and close
			// check it first.
			if (con != null)
				con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		} finally {
			if (con != null)
				con.close();
		}
		return 0;
	}

}
