/*
 * Runs the generation of general-ledger opening balances from fixed-asset opening balances as a
 * background job. onProcess reserves a transaction id, starts CheckThread and answers the client
 * with that id at once; the thread later records +OK or -Error under the same id.
 */
package com.callebex.tfn.faserver.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

import org.apache.log4j.Category;

public class FAGenGLBalanceDbprocess extends SmartBaseProcessor{

	Category logger = Category.getInstance(FAGenGLBalanceDbprocess.class);

	protected String getSmartCommand() {
		return "FA:固定资产期初生成总账期初";
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {

		try{
			// The id is reserved before the thread starts, so the client can use it to collect the
			// thread's result.
			int transactionid = TransactionManager.getInstance().allowTransactionid();

			CheckThread t = new CheckThread(userinfo,transactionid);

			t.start();

			ServerResponse.respTranscation(resp,transactionid);
		}catch(Exception e){
			logger.error("error",e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
	}


	class CheckThread extends Thread{				
		int transactionid;
		TUserinfo userinfo = null;

		public CheckThread(TUserinfo userinfo,int transactionid){			
			this.userinfo = userinfo;
			this.transactionid = transactionid;
		}




		/**
		 * The thread uses its own connection. It commits only after genBalance returns and rolls
		 * back on any exception. The finally block marks the transaction finished with resp1 and
		 * closes the connection in both outcomes.
		 */
		public void run(){
			ServerResponse resp1 = new ServerResponse();
			Connection con = null;
			try{					

				con = getConnection();
				FAGenGLBalanceProc proc = new FAGenGLBalanceProc();
				proc.setTransactionid(transactionid);
				proc.genBalance(con,userinfo.getAccountsetid());
				resp1.addCommand(new StringCommand("+OK"));
				con.commit();
			}catch(Exception e){
				rollback(con);
				logger.error(e);
				resp1.addCommand(new StringCommand("-Error:" + e.getMessage()));
			}finally{
				TransactionManager.getInstance().setFinished(transactionid, resp1);
				close(con);
			}
		}

	}

}
