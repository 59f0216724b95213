/*
 * Starts business period-end checkout or reverse checkout in the background. process reserves a
 * transaction id from TransactionManager, starts a BusiCheckThread with that id and answers at
 * once with it. The thread runs BusiCheckoutProc on its own connection, and its progress messages
 * are appended under the same id. When it finishes, it posts its final "+OK" or "-Error" reply to
 * TransactionManager under that id.
 */
package com.callebex.tfn.skserver.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;

import java.sql.Connection;

import org.apache.log4j.Category;

public class BusiCheckoutDbprocess extends RequestProcessorAdapter  {

	Category logger = Category.getInstance(BusiCheckoutDbprocess.class);
	
	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception
	{
		if (!req.getCommand().equals("BUSI:业务期末结账"))
			return 0;
		
		// The second command carries the mode: "1" means checkout, and any other value means
		// reverse checkout.
		String ischeckout = ((StringCommand)req.commandAt(1)).getString();
		
		String accountsetid = userinfo.getAccountsetid();
		try
		{
			int transactionid = TransactionManager.getInstance().allowTransactionid();
			BusiCheckThread t = new BusiCheckThread(ischeckout,accountsetid,transactionid,userinfo);
			t.start();
			ServerResponse.respTranscation(resp,transactionid);
		}
		catch (Exception e)
		{
			logger.error("error",e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
		return 0;	
	}
	
	/**
	 * This is an inner, non-static class, so getConnection, rollback, close and logger are those
	 * of the enclosing processor.
	 */
	class  BusiCheckThread extends java.lang.Thread {
		
		int transactionid;                    //事务号
		String ischeckout = null; //期末结账判断 1 计算结账，其它 反结账 
		String accountsetid = "";          //账套ID
		TUserinfo  userinfo = null;
		
		public BusiCheckThread(String ischeckout,String accountsetid,int transactionid,TUserinfo  userinfo) {
			this.transactionid = transactionid;
			this.accountsetid = accountsetid;
			this.ischeckout = ischeckout;
			this.userinfo = userinfo;
		}

		@Override
		public void run() {
			ServerResponse resp1 = new ServerResponse();
			Connection con = null;
			try		{
				con = getConnection();
				BusiCheckoutProc bsp = new BusiCheckoutProc();
				bsp.setTransactionid(transactionid);
				if (ischeckout.equals("1")) bsp.onBusiCheckout(con, userinfo, accountsetid);
				   else bsp.unBusiCheckout(con,accountsetid);
				// The commit comes only after the whole checkout or reversal has succeeded. Any
				// exception rolls back everything done on this connection.
				con.commit();
				resp1.addCommand(new  StringCommand("+OK"));
			} catch (Exception e)	{
				rollback(con);
				logger.error(e);
				resp1.addCommand(new   StringCommand("-Error:\n" + e.getMessage()));
				// The finally block still runs after this return, so the error reply is recorded
				// and the connection closed.
				return;
			} finally {
				TransactionManager.getInstance().setFinished(transactionid, resp1);
				close(con);
			}
		}
	}
	
}
