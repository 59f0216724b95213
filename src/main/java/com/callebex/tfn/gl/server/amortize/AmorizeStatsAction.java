/*
 * Moves an amortization master record between statuses on request. Command 1 gives the masterid
 * and command 2 a flag choosing the transition: 1 confirms (0 to 1), 2 undoes confirmation (1 to
 * 0), 3 stops (2 to 4) and 4 resumes (4 to 2). Each transition locks the master row and checks the
 * current status before writing the new one. The whole request is committed or rolled back as one
 * unit.
 */
package com.callebex.tfn.gl.server.amortize;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class AmorizeStatsAction extends ServerAction {
	Category logger = Category.getInstance(AmorizeStatsAction.class);

	private static final String action_name = "GL:自动摊销总单状态处理";

	public AmorizeStatsAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent svrevent)
			throws Exception {
		// Both commands are read outside the try block, so a missing or non-string command
		// propagates with no rollback and no error reply.
		String masterid = ((StringCommand) req.commandAt(1)).getString();
		String flag = ((StringCommand) req.commandAt(2)).getString();
		try {
			// A flag value other than 1 to 4 matches no branch, yet the request still commits and
			// replies "+OK".
			if (flag.equals("1"))
				onConfirmAction(con, masterid);
			else if (flag.equals("2"))
				unConfirmAction(con, masterid);
			else if (flag.equals("3"))
				onStopAction(con, masterid);
			else if (flag.equals("4")) {
				unStopAction(con, masterid);
			}

			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			return 0;
		} catch (Exception e) {
			con.rollback();
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			logger.error(e);
		}return -1;
	}

	/**
	 * Only a record in status 0 can be confirmed. A missing record or any other status throws
	 * before any update is made.
	 */
	private void onConfirmAction(Connection con, String masterid)
			throws Exception {
		DBTableModel dm = getAmortizeDbmodel(con, masterid);
		if ((dm == null) || (dm.getRowCount() == 0)) {
			throw new Exception("没有找到自动分摊记录!");
		}

		String amortstats = dm.getItemValue(0, "amortstats");
		if (!amortstats.equals("0"))
			throw new Exception("非临时状态不能确定！");
		onUpdateStats(con, masterid, "1");
	}

	private void unConfirmAction(Connection con, String masterid)
			throws Exception {
		DBTableModel dm = getAmortizeDbmodel(con, masterid);
		if ((dm == null) || (dm.getRowCount() == 0)) {
			throw new Exception("没有找到自动分摊记录!");
		}

		String amortstats = dm.getItemValue(0, "amortstats");
		if (!amortstats.equals("1"))
			throw new Exception("非待摊销状态不能回退确定！");
		onUpdateStats(con, masterid, "0");
	}

	/**
	 * Stopping requires status 2 and sets status 4, which unStopAction turns back into 2.
	 */
	private void onStopAction(Connection con, String masterid) throws Exception {
		DBTableModel dm = getAmortizeDbmodel(con, masterid);
		if ((dm == null) || (dm.getRowCount() == 0)) {
			throw new Exception("没有找到自动分摊记录!");
		}

		String amortstats = dm.getItemValue(0, "amortstats");
		if (!amortstats.equals("2"))
			throw new Exception("非正在摊销状态不能终止摊销记录！");
		onUpdateStats(con, masterid, "4");
	}

	private void unStopAction(Connection con, String masterid) throws Exception {
		DBTableModel dm = getAmortizeDbmodel(con, masterid);
		if ((dm == null) || (dm.getRowCount() == 0)) {
			throw new Exception("没有找到自动分摊记录!");
		}

		String amortstats = dm.getItemValue(0, "amortstats");
		if (!amortstats.equals("4"))
			throw new Exception("非终止状态记录不能回退终止！");
		onUpdateStats(con, masterid, "2");
	}

	private DBTableModel getAmortizeDbmodel(Connection con, String masterid)
			throws Exception {
		SqlSelect select = new SqlSelect("t_gl_amortize");
		select.addSelectcolumn("*");
		select.where("masterid", masterid);
		// The row lock holds until commit or rollback, so the status read here cannot change
		// before onUpdateStats writes.
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}

	/**
	 * Writes only amortstats with no check of its own, so each caller validates the transition
	 * first.
	 */
	private void onUpdateStats(Connection con, String masterid, String stats)
			throws Exception {
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_gl_amortize");
		update.columnvalue("amortstats", stats, 0);
		update.where("masterid", masterid);
		SqlapiFactory.getDefault().execUpdate(con, update);
	}

}
