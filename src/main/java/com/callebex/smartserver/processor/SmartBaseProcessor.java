package com.callebex.smartserver.processor;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpserver.transcation.ServertranManager;

import java.sql.Connection;

/**
 * A handler of one command: process opens a connection, runs onProcess, commits when it returns,
 * and on an error (thrown, or answered "-Error") rolls back; a thrown one is answered
 * "-Error:"+message.
 */
public abstract class SmartBaseProcessor extends RequestProcessorAdapter {
	protected abstract String getSmartCommand();

	protected abstract void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception;

	/** Whether this processor answers command. */
	protected boolean isSmartCommand(String command) {
		return command.equals(getSmartCommand());
	}

	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		if (!isSmartCommand(req.getCommand())) {
			return super.process(userinfo, req, resp);
		}
		Connection con = null;
		try {
			con = getConnection();
			onProcess(con, userinfo, req, resp);
			if (resp.getCommandcount() > 0 && resp.commandAt(0) instanceof StringCommand
					&& resp.getCommand().startsWith("-Error")) {
				rollback(con);
				return -1;
			}
			if (!con.isClosed()) {
				con.commit();
			}
			return 0;
		} catch (Exception e) {
			logger.error(req.getCommand(), e);
			rollback(con);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		} finally {
			close(con);
		}
	}

	/**
	 * Saves dm into table (rows re-read from view, or table when view is empty) between the events
	 * "保存前" and "保存后" of table; a failed row fails the save. After the save its deleted rows are marked dbdeleted.
	 */
	public static ResultCommand save(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			DBTableModel dm, String table, String view) throws Exception {
		if (view != null && view.length() == 0) {
			view = null;
		}
		ServertranManager.fireEvent(con, userinfo, req, resp, "保存前", table, dm);
		ResultCommand rc = SqlExecHelper.doSave(con, dm, table, view);
		if (rc.getResult() != 0) {
			throw new Exception(rc.getMessage());
		}
		for (int r = 0; r < dm.getRowCount(); r++) {
			if (dm.getdbStatus(r) == DBTableModel.STATUS_DELETED) {
				dm.getRecordThunk(r).setDbdeleted(1);
			}
		}
		ServertranManager.fireEvent(con, userinfo, req, resp, "保存后", table, dm);
		return rc;
	}
}
