/*
 * Checks whether a transfer template can be used; the template id arrives as a string in request
 * command 1. TransferCheckUtil.isTransferUsestatus is asked first, and any non-zero result is
 * reported as a disabled template. Otherwise the template's entries are loaded through
 * TransferTemplateService and passed to onCheckTransfer with true. Success commits and answers
 * "+OK"; any exception rolls back, answers "-Error:" with the message and returns -1.
 */
package com.callebex.tfn.gl.server.transfertemplate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.server.transfertemplate.service.TransferTemplateService;
import com.callebex.tfn.gl.server.transfertemplate.util.TransferCheckUtil;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 检查转账模板是否有效
 * 
 */
public class TransferCheckAction extends ServerAction {
	Category logger = Category.getInstance(TransferCheckAction.class);

	private static final String action_name = "GL:检查自动转账模板";

	public TransferCheckAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent srvent)
			throws Exception {
		String transferid = ((StringCommand) req.commandAt(1)).getString();
		try {
			TransferCheckUtil util = new TransferCheckUtil();
			int r = util.isTransferUsestatus(con, transferid);
			// Only a status result of 0 lets the check go on; every other value ends in the
			// disabled-template error.
			if (r != 0) {
				throw new Exception("转账模板已经禁用");
			}
			DBTableModel transdtl = TransferTemplateService
					.getTransferEntry(con, transferid);
			util.onCheckTransfer(con, transdtl, true);
			// The commit happens only after both checks pass; on failure the catch rolls back the
			// connection's work.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			return 0;
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}
}
