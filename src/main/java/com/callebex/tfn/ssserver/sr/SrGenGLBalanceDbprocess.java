/*
 * Starts receivable-to-GL opening balance generation on a separate thread and replies at once with
 * a transaction id. The thread opens its own connection and runs SrGenGLBalanceProc for the user's
 * account set. It then commits or rolls back, passes its response to TransactionManager under the
 * same id, and closes the connection. The work does not use the request's own connection or
 * response.
 */
package com.callebex.tfn.ssserver.sr;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.tfn.ssserver.ra.RaGenGLBalanceDbprocess;

import java.sql.Connection;

import org.apache.log4j.Category;

public class SrGenGLBalanceDbprocess extends SmartBaseProcessor{
    Category logger=Category.getInstance(RaGenGLBalanceDbprocess.class.getName());
	protected String getSmartCommand() {
		return "SS:应收期初生成总账期初";
	}
	
	class CheckThread extends Thread {
		int transactionid;
		TUserinfo userinfo=null;
		
		public CheckThread(TUserinfo userinfo,int transactionid) {
			this.userinfo=userinfo;
			this.transactionid=transactionid;
		}
		
		public void run() {
			ServerResponse resp1 = new ServerResponse();
			Connection con = null;
			
			try {
				// A new connection is taken here because onProcess returns as soon as the thread
				// starts.
				con=getConnection();
				SrGenGLBalanceProc proc=new SrGenGLBalanceProc();
				proc.setTransactionid(transactionid);
				proc.genBalance(con, userinfo.getAccountsetid());
				// "+OK" is added before the commit, so if the commit fails the response holds
				// "+OK" followed by the catch's error line.
				resp1.addCommand(new StringCommand("+OK"));
				
				con.commit();
			}catch (Exception e) {
				rollback(con);
				logger.error(e);
				resp1.addCommand(new StringCommand("-Error:"+e.getMessage()));
			} finally {
				// Runs on success and on failure, so the transaction id is always marked finished
				// with whatever response was built.
				TransactionManager.getInstance().setFinished(transactionid, resp1);
				SrGenGLBalanceDbprocess.this.close(con);
			}			
		}
	}

	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		try {
			int transactionid=TransactionManager.getInstance().allowTransactionid();
			
			CheckThread t=new CheckThread(userinfo,transactionid);
			t.start();
			ServerResponse.respTranscation(resp, transactionid);			
		}catch (Exception e) {
			logger.error("error",e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
	}

}
