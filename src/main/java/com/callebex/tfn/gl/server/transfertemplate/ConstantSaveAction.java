/*
 * Saves the automatic-transfer constants table, sent as request command 1, into
 * T_GL_TRANSFER_CONST on the connection the caller supplies. On success it commits and answers
 * "+OK" followed by the ResultCommand returned by doSave. On any exception it rolls back, logs,
 * answers "-Error:" with the message and returns -1 instead of rethrowing.
 */
package com.callebex.tfn.gl.server.transfertemplate;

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
 * 自动转账常量保存
 */
public class ConstantSaveAction extends ServerAction {
	Category logger = Category.getInstance(ConstantSaveAction.class);

	private static final String action_name = "GL:保存自动转账常量";

	/**
	 * 初始化动作名
	 */
	public ConstantSaveAction() {
		super(action_name);
	}

	/**
	 * 动作处理
	 */
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent event)
			throws Exception {
		DataCommand dc = (DataCommand) req.commandAt(1);
		DBTableModel dm = dc.getDbmodel();
		try {
			ResultCommand rc = SqlExecHelper.doSave(con, dm,
					"T_GL_TRANSFER_CONST", "T_GL_TRANSFER_CONST");
			// The commit is inside the try, so a failing commit also reaches the catch and
			// triggers the rollback.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(rc);
			return 0;
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}

}
