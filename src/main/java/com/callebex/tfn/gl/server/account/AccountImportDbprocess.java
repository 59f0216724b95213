/*
 * Handles the default-account import command asynchronously. The request carries a template name
 * and an account set id; a transaction id is allocated and returned to the client at once. A
 * background thread then runs the import on its own connection and commits or rolls back. In every
 * case it records its "+OK" or "-Error:" response under that transaction id and closes the
 * connection.
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;

import java.sql.Connection;

public class AccountImportDbprocess extends RequestProcessorAdapter  {
	private String COMMAND_ACCOUNT_IMPORT = "GL:导入缺省科目";

	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		String cmd=req.getCommand();

		// Any other command returns -1 without writing to the response.
		if (cmd.equals(COMMAND_ACCOUNT_IMPORT)==false){
			return -1;
		}
		onImport(req,resp,userinfo);

		return 0;
	}
	private void onImport(ClientRequest req, ServerResponse resp, TUserinfo userinfo) {
		//模板名称
		String modulname=((StringCommand)req.commandAt(1)).getString();
		String accountsetid=((StringCommand)req.commandAt(2)).getString();
		int transactionid;
		try {
			//创建一个新的线程执行导入
			transactionid = TransactionManager.getInstance().allowTransactionid();
			AccountImportThread t=new AccountImportThread(modulname,accountsetid,transactionid);
			t.start();
			// Only the transaction id is sent back here; the outcome of the import is delivered
			// later through setFinished.
			ServerResponse.respTranscation(resp, transactionid);
		} catch (Exception e) {
			logger.error("error",e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
	}
	class AccountImportThread extends Thread{
		int transactionid ;
		String accountsetid=null;
		String modulname="";
		public AccountImportThread(String modulname,String accountsetid, int transactionid) {
			this.modulname=modulname;
			this.accountsetid = accountsetid;
			this.transactionid = transactionid;
		}
		public void run(){
			ServerResponse  resp1=new ServerResponse();
			Connection con=null;
			try {
				con = getConnection();
				AccountImportProc proc=new AccountImportProc();
				proc.setTransactionid(transactionid);
				proc.onImport(con, modulname,accountsetid );
				con.commit();
				resp1.addCommand(new StringCommand("+OK"));
				}catch (Exception e) {
					AccountImportDbprocess.this.rollback(con);
					logger.error(e);
					resp1.addCommand(
							new StringCommand("-Error:"+e.getMessage()));
					// The finally block still runs after this return, so the failure response is
					// recorded.
					return;
				}finally{
					TransactionManager.getInstance().setFinished(transactionid, resp1);
					System.out.println(transactionid);
					AccountImportDbprocess.this.close(con);
				}
		}
	}

	
}
