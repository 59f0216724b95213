package com.callebex.tfnserver;

import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.util.SelectHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;

/** The base of the handlers of the platform's own commands: SQL with bound values and the usual answers. */
public class TfnDbprocess extends RequestProcessorAdapter {
	/** All rows of sql, its ?s bound to values in order. */
	public static DBTableModel select(Connection con, String sql, String... values) throws Exception {
		SelectHelper sh = new SelectHelper(sql);
		for (String value : values) {
			sh.bindParam(value);
		}
		return sh.executeSelect(con, 0, Integer.MAX_VALUE);
	}

	/** Runs the insert, update or delete sql, its ?s bound to values in order; returns the row count. */
	public static int update(Connection con, String sql, String... values) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/** "+OK" and the models, each as a DataCommand. */
	public static void respOK(ServerResponse resp, DBTableModel... dms) {
		resp.addCommand(new StringCommand("+OK"));
		for (DBTableModel dm : dms) {
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm);
			resp.addCommand(dc);
		}
	}

	/** "+OK" and a ParamCommand of the name, value pairs. */
	public static void respParam(ServerResponse resp, String... namevalues) {
		resp.addCommand(new StringCommand("+OK"));
		ParamCommand pc = new ParamCommand();
		for (int i = 0; i + 1 < namevalues.length; i += 2) {
			pc.addParam(namevalues[i], namevalues[i + 1]);
		}
		resp.addCommand(pc);
	}

	/** A long job: works on con, tells its progress under transactionid, and answers into jobresp. */
	public interface TransactionJob {
		void exec(Connection con, int transactionid, ServerResponse jobresp) throws Exception;
	}

	/**
	 * Runs job on a thread of its own with a new connection and answers the transaction id at once; the job's
	 * answer (or "-Error:" and a rollback when it fails) is the transaction's final response.
	 */
	public void execTransaction(final TransactionJob job, ServerResponse resp) {
		final int transactionid = TransactionManager.getInstance().allowTransactionid();
		new Thread() {
			public void run() {
				ServerResponse jobresp = new ServerResponse();
				Connection con = null;
				try {
					con = getConnection();
					job.exec(con, transactionid, jobresp);
				} catch (Exception e) {
					logger.error("transaction", e);
					rollback(con);
					jobresp = new ServerResponse();
					jobresp.addCommand(new StringCommand("-Error:" + e.getMessage()));
				} finally {
					close(con);
					TransactionManager.getInstance().setFinished(transactionid, jobresp);
				}
			}
		}.start();
		ServerResponse.respTranscation(resp, transactionid);
	}

	/** Whether the operator is the system administrator (-1) or in the system administrators' group 0. */
	public static boolean isSysoperator(Connection con, String operatorid) throws Exception {
		return "-1".equals(operatorid) || select(con,
				"select grpid from t_sys_operator_to_grp where operatorid = ? and grpid = 0", operatorid).getRowCount() > 0;
	}
}
