/*
 * Handles the client request to generate amortization vouchers by running the work on a separate
 * thread. process accepts only the command named by COMMAND_AMORTIZE. It obtains a transaction id
 * from TransactionManager, starts an AmortizeThread and replies at once with that id. The thread
 * does the work through AmortizeProc on its own connection and passes its final response to
 * TransactionManager under the same id.
 */
package com.callebex.tfn.gl.server.amortize;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;

import java.sql.Connection;

public class AmorizeVoucherProcess extends RequestProcessorAdapter {
	
	private String COMMAND_AMORTIZE = "GL:自动摊销生成凭证";

	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		String cmd = req.getCommand();
		// Any other command returns -1 without writing to the response.
		if(!cmd.equals(COMMAND_AMORTIZE)){
			return -1;
		}
		onAmortizeAction(req,resp,userinfo);
		return 0;
	}

	private void onAmortizeAction(ClientRequest req,ServerResponse resp,TUserinfo userinfo){
		String masterid = ((StringCommand) req.commandAt(1)).getString();
		try{
			int transactionid = TransactionManager.getInstance().allowTransactionid();
			AmortizeThread t = new AmortizeThread(masterid,userinfo,transactionid);
			t.start();
			ServerResponse.respTranscation(resp,transactionid);
		}catch (Exception e) {
			logger.error("error",e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
	}
	
	class AmortizeThread extends Thread{
		int transactionid;
		String masterid =null;
		TUserinfo userinfo = null;
		public AmortizeThread(String masterid,TUserinfo userinfo,int transactionid){
			this.masterid = masterid;
			this.userinfo = userinfo;
			this.transactionid = transactionid;
		}
		
		/**
		 * Commits only after AmortizeProc finishes and the reply holds "+OK", proc.result and
		 * proc.newmonth; any exception rolls back instead. The finally block always marks the
		 * transaction finished with whichever response was built, then closes the connection.
		 */
		public void run() {
			ServerResponse resp = new ServerResponse();
			Connection con = null;
			try {
				con = getConnection();
				AmortizeProc proc = new AmortizeProc();
				proc.setTransactionid(transactionid);
				proc.onAmortize(con, masterid, userinfo);
				String result = proc.result;
				String month = proc.newmonth;
				resp.addCommand(new StringCommand("+OK"));
				resp.addCommand(new StringCommand(result));
				resp.addCommand(new StringCommand(month));
				con.commit();
			} catch (Exception e) {
				rollback(con);
				logger.error(e);
				resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			} finally{
				TransactionManager.getInstance().setFinished(transactionid, resp);
				close(con);
			}
			
		}
		
	}

}
