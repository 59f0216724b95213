/*
 * Runs the fixed-asset opening checkout, or its undo, on a background thread. onProcess reads
 * isstart, accyear and accmonth from the request, reserves a transaction id, starts a CheckThread
 * and replies at once with only that id. The thread does the work through FAInitCheckoutProc on
 * its own connection, commits or rolls back, and hands its reply to TransactionManager under the
 * same id.
 */
package com.callebex.tfn.faserver.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

import org.apache.log4j.Category;

public class FAInitCheckoutDbprocess extends SmartBaseProcessor {

	Category logger = Category.getInstance(FAInitCheckoutDbprocess.class);

	protected String getSmartCommand() {
		return "FA:固定资产期初结账";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,ClientRequest req, ServerResponse resp) throws Exception {
		// The parameters come from the command at index 1. A different command type there makes
		// this cast fail before the try block, so no error reply is added by this method.
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		String isstart = pc.getValue("isstart");
		String accyear = pc.getValue("accyear");
		String accmonth = pc.getValue("accmonth");
		String accountsetid = userinfo.getAccountsetid();
		try {
			int transactionid = TransactionManager.getInstance().allowTransactionid();
			CheckThread t = new CheckThread(con, userinfo,accountsetid,isstart,accyear,accmonth,transactionid);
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
		Connection con = null;
		String isstart = "";
		String accyear = "";
		String accmonth = "";
		String accountsetid = "";

		public CheckThread(Connection con, TUserinfo userinfo,String accountsetid,String isstart,String accyear,String accmonth,
											 int transactionid) {
			this.con = con;
			this.userinfo = userinfo;
			this.transactionid = transactionid;
			this.isstart = isstart;
		  this.accyear = accyear;
		  this.accmonth = accmonth;
		  this.accountsetid = accountsetid;
		}

		public void run() {
			ServerResponse resp1 = new ServerResponse();
			// The local con shadows the field, so the work, commit and rollback use a connection
			// from getConnection rather than the one passed in with the request.
			Connection con = null;
			try {
				con = getConnection();
				FAInitCheckoutProc proc = new FAInitCheckoutProc();
				proc.setTransactionid(transactionid);
				// Any isstart other than "1", including empty, runs the undo; a null isstart
				// throws here and ends as an error reply.
				if (isstart.equals("1")) {
					proc.onInitCheckout(con,accountsetid,accyear,accmonth,userinfo);
				} else {
					proc.unInitCheckout(con,accountsetid,accyear,accmonth,userinfo);
				}
				resp1.addCommand(new StringCommand("+OK"));
				resp1.addCommand(new StringCommand(proc.getInfo()));
				con.commit();
			} catch (Exception e) {
				rollback(con);
				logger.error(e);
				resp1.addCommand(new StringCommand("-Error:" + e.getMessage()));
			} finally {
				// resp1 is always reported, holding either +OK with proc's info or the error text,
				// so the transaction id is marked finished even on failure before the thread's
				// connection is closed.
				TransactionManager.getInstance().setFinished(transactionid, resp1);
				close(con);
			}
		
	 }
	}
}
