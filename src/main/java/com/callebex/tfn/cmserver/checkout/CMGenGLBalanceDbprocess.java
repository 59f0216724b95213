/*
 * Starts generating general-ledger opening balances in the background and answers the request at
 * once with a transaction id. onProcess allocates the id from TransactionManager, starts
 * CheckThread and returns the id. The thread opens its own connection and runs
 * CMGenGLBalanceProc.genBalance for the user's account set. It commits on success or rolls back on
 * any exception, and in every case reports its "+OK" or "-Error" response through setFinished
 * before closing the connection.
 */
package com.callebex.tfn.cmserver.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

import org.apache.log4j.Category;

public class CMGenGLBalanceDbprocess extends SmartBaseProcessor {
	Category logger = Category.getInstance(CMGenGLBalanceDbprocess.class);

	@Override
	protected String getSmartCommand() {
		return "CM:出纳管理期初生成总账期初";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		try {
			// The thread never uses con; it runs after onProcess has returned, so it takes its own
			// connection from getConnection.
			int transactionid = TransactionManager.getInstance().allowTransactionid();
			CheckThread t = new CheckThread(userinfo, transactionid);
			t.start();

			ServerResponse.respTranscation(resp, transactionid);
		} catch (Exception e) {
			logger.error("error",e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
	}
	class CheckThread extends Thread {
		int transactionid;
		TUserinfo userinfo = null;

		public CheckThread(TUserinfo userinfo, int transactionid) {
			this.userinfo = userinfo;
			this.transactionid = transactionid;
		}

		@Override
		public void run() {
			ServerResponse response = new ServerResponse();
			Connection con = null;
			try {
				con = getConnection();
				CMGenGLBalanceProc proc = new CMGenGLBalanceProc();
				proc.setTransactionid(transactionid);
				proc.genBalance(con, userinfo.getAccountsetid());
				response.addCommand(new StringCommand("+OK"));
				con.commit();
			} catch (Exception e) {
				rollback(con);
				logger.error(e);
				response.addCommand(new StringCommand("-Error:" + e.getMessage()));
			} finally {
				TransactionManager.getInstance().setFinished(transactionid,
						response);
				close(con);
			}
		}
	}
}
