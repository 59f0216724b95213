/*
 * Accepts the exchange adjustment request and runs the work on a background thread, so the
 * response can return before the work ends. onExadjust takes the models from request commands 1
 * and 2, reserves a transaction id from TransactionManager, starts ExadjustThread and replies with
 * that id. The thread opens its own connection and looks up the fmid flagged 0 for the user's
 * account set. It passes everything to ExadjustProc, then commits or rolls back and records its
 * outcome against the transaction id.
 */
package com.callebex.tfn.gl.server.exadjustment;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class ExadjustDbprocess extends RequestProcessorAdapter {

	private String COMMAND_EXADJUST = "GL:汇兑损益处理";

	@Override
	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		String cmd = req.getCommand();
		// Any other command yields -1 without touching the response.
		if (!cmd.equals(COMMAND_EXADJUST))
			return -1;
		onExadjust(req, resp, userinfo);
		return 0;
	}

	private void onExadjust(ClientRequest req, ServerResponse resp,
			TUserinfo userinfo) {

		DataCommand dc1 = (DataCommand) req.commandAt(1);
		DataCommand dc2 = (DataCommand) req.commandAt(2);

		DBTableModel conddm = dc1.getDbmodel();
		DBTableModel extdm = dc2.getDbmodel();

		// If allocating the id or starting the thread fails, the error goes straight into the
		// response and no transaction id is sent.
		try {
			int transactionid = TransactionManager.getInstance()
					.allowTransactionid();
			ExadjustThread t = new ExadjustThread(conddm, extdm, userinfo,
					transactionid);
			t.start();
			ServerResponse.respTranscation(resp, transactionid);
		} catch (Exception e) {
			logger.error("error", e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
	}

	/**
	 * Holds the request's models and user info by reference; they are read on this thread after
	 * the request handler has already returned.
	 */
	class ExadjustThread extends Thread {
		int transactionid;
		DBTableModel conddm = null;
		DBTableModel extdm = null;
		TUserinfo userinfo = null;

		public ExadjustThread(DBTableModel conddm, DBTableModel extdm,
				TUserinfo userinfo, int transactionid) {
			this.conddm = conddm;
			this.extdm = extdm;
			this.userinfo = userinfo;
			this.transactionid = transactionid;
		}

		@Override
		public void run() {
			ServerResponse resp1 = new ServerResponse();
			Connection con = null;
			try {
				con = getConnection();
				ExadjustProc proc = new ExadjustProc();
				proc.setTransactionid(transactionid);

				SqlSelect select = new SqlSelect("pub_formoney");
				select.addSelectcolumn("fmid");
				select.where.addSubcond(new SqlWheresubcond("accountsetid",
						"=", userinfo.getAccountsetid(), 0));
				select.where.addSubcond(new SqlWheresubcond("fmflag",
						"=", "0", 0));
				// Only the first row with fmflag 0 is used. An empty result aborts before
				// ExadjustProc is called.
				DBTableModel dm = SqlExecHelper.doSelect(con, select);
				if (dm == null || dm.getRowCount() == 0)
					throw new Exception("没有找到本位币信息");
				String fmid = dm.getItemValue(0, "fmid");

				proc.onExadjustFormoney(con, conddm, extdm, fmid, userinfo);

				// The commit runs only after onExadjustFormoney returns normally; any exception
				// goes to the rollback below instead.
				con.commit();

				resp1.addCommand(new StringCommand("+OK"));
			} catch (Exception e) {
				rollback(con);
				logger.error(e);
				resp1.addCommand(new StringCommand("-Error:" + e.getMessage()));
			} finally {
				// This runs on success and failure alike, so the transaction id is always marked
				// finished with either the "+OK" or the "-Error:" response before the connection
				// is closed.
				TransactionManager.getInstance().setFinished(transactionid,
						resp1);
				close(con);
			}

		}
	}

}
