/*
 * Deletes a transfer scheme and its detail rows, identified by the id in request command 1. The
 * work runs in one transaction on a connection this processor opens itself. onDelTransfer locks
 * the scheme row and refuses the deletion if the row is missing or if a voucher generated from the
 * scheme exists. It then deletes the details before the header. Any exception rolls back, answers
 * "-Error" plus the message and returns -1.
 */
package com.callebex.tfn.gl.server.transfertemplate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * 转账方案删除。
 */
public class TransfertemplateDelDbprocess extends RequestProcessorAdapter {
	/**
	 * Any other command makes process return -1, which leaves the request for another processor.
	 */
	private String COMMAND_TRANSFERTEMPLATE = "GL:删除转账方案";

	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		String cmd = req.getCommand();
		if (!cmd.equals(COMMAND_TRANSFERTEMPLATE)) {
			return -1;
		}
		String transferid = ((StringCommand) req.commandAt(1)).getString();
		Connection con = null;
		try {
			con = getConnection();
			onDelTransfer(con, transferid);
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		} catch (Exception e) {
			if (con != null) {
				con.rollback();
			}
			// The message is appended directly after "-Error", with no separator.
			resp.addCommand(new StringCommand("-Error" + e.getMessage()));
			logger.error(e);
			return -1;
		} finally {
			if (con != null) {
				con.close();
			}
		}
		return 0;
	}

	/**
	 * 删除转账方案及其明细
	 * 
	 * @param con
	 * @param transferid
	 * @throws Exception
	 */
	private void onDelTransfer(Connection con, String transferid)
			throws Exception {
		SqlSelect select = new SqlSelect("t_gl_transfertemplate");
		select.addSelectcolumn("*");
		select.where("transferid", transferid);
		// Selecting for update locks the scheme row until commit or rollback, so other
		// transactions cannot change it while the checks and deletes run.
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if (dm == null || dm.getRowCount() == 0) {
			throw new Exception("没有找到转账方案");
		}
		// This check has no account-set or period filter, so a matching voucher from any period
		// blocks the deletion.
		select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("*");
		select.where("internalind", "3");
		select.where("voucheroriginid", transferid);
		dm = SqlExecHelper.doSelect(con, select);
		if (dm != null && dm.getRowCount() > 0) {
			throw new Exception("方案已经生成凭证，不能删除！");
		}
		// Details are deleted first and then the header. Both deletes share one transaction, so if
		// either fails, the rollback leaves both tables unchanged.
		SqlDelete delete = new SqlDelete();
		delete.table("t_gl_transfertemplate_dtl");
		delete.where("transferid", transferid);
		SqlapiFactory.getDefault().execDelete(con, delete);

		delete = new SqlDelete();
		delete.table("t_gl_transfertemplate");
		delete.where("transferid", transferid);
		SqlapiFactory.getDefault().execDelete(con, delete);
	}

}
