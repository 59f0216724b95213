/*
 * Handles the command that closes or reopens the opening cashier period. It reads isstart, account
 * set, year and month from the request parameters, allocates a transaction id, and starts a thread
 * that does the work through BeginCheckoutProc. It replies at once with only that id. The thread
 * uses its own connection: it commits and records "+OK" plus the procedure's info text, or rolls
 * back and records "-Error:" with the message. In both cases it marks the transaction finished and
 * closes the connection.
 */
package com.callebex.tfn.cmserver.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 *出纳期初结账
 */
public class BeginCheckoutDbprocess extends SmartBaseProcessor {
	/**
	 * Shared by the request handler and, through the outer instance, by the worker thread.
	 */
	Category logger = Category.getInstance(BeginCheckoutDbprocess.class);

	@Override
	protected String getSmartCommand() {
		return "CM:出纳期初结账";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		ParamCommand pc = (ParamCommand)req.commandAt(1);
		String isstart = pc.getValue("isstart");
		String accountsetid = pc.getValue("accountsetid");
		String accyear = pc.getValue("accyear");
		String accmonth = pc.getValue("accmonth");
		
		try {
			// The id links the immediate reply to the result the thread later records with
			// setFinished.
			int transactionid = TransactionManager.getInstance().allowTransactionid();
			BeginCheckThread t = new BeginCheckThread(isstart, accountsetid, accyear, accmonth, transactionid);
			t.start();
			ServerResponse.respTranscation(resp, transactionid);
			
		} catch(Exception e){
			logger.error("error", e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
	}
	class BeginCheckThread extends Thread {
		int transactionid;
		String isstart = null;
		String accountsetid = null;
		String accyear = null;
		String accmonth = null;
		
		public BeginCheckThread(String isstart, String accountsetid, String accyear, String accmonth,
				int transactionid){
			this.transactionid = transactionid;
			this.accountsetid = accountsetid;
			this.accyear = accyear;
			this.accmonth = accmonth;
			this.isstart = isstart;
		}
		
		@Override
		public void run(){
			ServerResponse resp1 = new ServerResponse();
			Connection con = null;
			try {
				// A connection separate from the request's con, which this thread alone commits,
				// rolls back and closes.
				con = BeginCheckoutDbprocess.this.getConnection();				
				BeginCheckoutProc gcp = new BeginCheckoutProc();
				gcp.setTransactionid(transactionid);
				// Any isstart other than "1", including an empty value, runs the reversal.
				if(isstart.equals("1")) {
					gcp.onBeginCheckout(con, accountsetid, accyear, accmonth);
				} else {
					gcp.unBeginCheckout(con, accountsetid, accyear, accmonth);
				}
				con.commit();	
				resp1.addCommand(new StringCommand("+OK"));
				
				resp1.addCommand(new StringCommand(gcp.getInfo()));
			} catch(Exception e){
				BeginCheckoutDbprocess.this.rollback(con);
				BeginCheckoutDbprocess.this.logger.error(e);
				resp1.addCommand(new StringCommand("-Error:\n"+e.getMessage()));
				// The finally block still runs after this return, so the error response is
				// recorded and the connection closed.
				return;
			} finally{
				// Reached on both the success and error paths, so the transaction is marked
				// finished with whichever response was built.
				TransactionManager.getInstance().setFinished(transactionid,resp1);
				BeginCheckoutDbprocess.this.close(con);
			}	
		} 
	}

}
