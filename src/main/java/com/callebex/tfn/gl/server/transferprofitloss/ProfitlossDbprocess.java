/*
 * Runs the period profit-and-loss carry-forward in the background and tells the client how to find
 * the result later. process accepts only one command name, and onExadjust takes the condition
 * table and the profit/loss table from request commands 1 and 2. It then reserves a transaction
 * id, starts a ProfitlossThread and replies at once with that id alone. The thread does the work
 * through ProfitlossProc on a connection it opens itself, commits or rolls back, and files its
 * "+OK" or "-Error:" response with TransactionManager under the same id.
 */
package com.callebex.tfn.gl.server.transferprofitloss;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;

import java.sql.Connection;

/**
 * 期间损益结转处理类。
 */
public class ProfitlossDbprocess extends RequestProcessorAdapter {
	/**
	 * A request with any other command makes process return -1, which leaves the request for
	 * another processor.
	 */
	private String COMMAND_PROFITLOSS = "GL:期间损益自动结转";

	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		String cmd = req.getCommand();
		if (!cmd.equals(COMMAND_PROFITLOSS)) {
			return -1;
		}

		// onExadjust catches its own failures and writes them into resp, so process returns 0
		// whenever the command matched, even if the thread never started.
		onExadjust(req, resp, userinfo);

		return 0;
	}

	/**
	 * 执行处理
	 * 
	 * @param req
	 * @param resp
	 */
	private void onExadjust(ClientRequest req, ServerResponse resp,
			TUserinfo userinfo) {
		DataCommand dc1 = (DataCommand) req.commandAt(1);
		DataCommand dc2 = (DataCommand) req.commandAt(2);
		DBTableModel conddm = dc1.getDbmodel();
		DBTableModel pfldm = dc2.getDbmodel();
		try {
			// The id is reserved before the thread starts, so the immediate reply and the thread's
			// later result share one transaction id.
			int transactionid = TransactionManager.getInstance()
					.allowTransactionid();
			ProfitlossThread t = new ProfitlossThread(conddm, pfldm, userinfo,
					transactionid);
			t.start();
			// The response now carries only the transaction id; the actual outcome is stored later
			// by the thread through setFinished.
			ServerResponse.respTranscation(resp, transactionid);
		} catch (Exception e) {
			logger.error("error", e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
	}

	class ProfitlossThread extends Thread {
		int transactionid;
		DBTableModel conddm = null;
		DBTableModel pfldm = null;
		TUserinfo userinfo = null;

		public ProfitlossThread(DBTableModel conddm, DBTableModel pfldm,
				TUserinfo userinfo, int transactionid) {
			this.conddm = conddm;
			this.pfldm = pfldm;
			this.userinfo = userinfo;
			this.transactionid = transactionid;
		}

		public void run() {
			ServerResponse resp1 = new ServerResponse();
			Connection con = null;
			try {
				con = getConnection();
				ProfitlossProc proc = new ProfitlossProc();
				proc.setTransactionid(transactionid);
				proc.onProfitloss(con, conddm, pfldm, userinfo);
				// The commit is reached only if onProfitloss returns normally; any exception skips
				// it and rolls the whole carry-forward back.
				con.commit();
				resp1.addCommand(new StringCommand("+OK"));
			} catch (Exception e) {
				rollback(con);
				logger.error(e);
				resp1.addCommand(new StringCommand("-Error:" + e.getMessage()));
			} finally {
				// This runs in finally, so the transaction is marked finished with either outcome.
				// The connection is closed after the response has been registered.
				TransactionManager.getInstance().setFinished(transactionid,
						resp1);
				close(con);
			}

		}
	}

}
