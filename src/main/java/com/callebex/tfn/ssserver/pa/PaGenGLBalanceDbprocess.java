/*
 * Starts general-ledger opening-balance generation from opening prepayment data without blocking
 * the request. onProcess reserves a transaction id, launches a CheckThread and replies with that
 * id at once. The thread obtains its own connection and runs PaGenGLBalanceProc.genBalance for the
 * user's account set. It then commits or rolls back and reports its +OK or -Error response to
 * TransactionManager under the same id.
 */
package com.callebex.tfn.ssserver.pa;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
  * 
  * <p>Title:预付期初生成总账期初</p>
  */

public class PaGenGLBalanceDbprocess extends SmartBaseProcessor {

  /**
   * Shared with CheckThread, which logs its failures here.
   */
  Category logger =
      Category.getInstance(PaGenGLBalanceDbprocess.class);

	protected String getSmartCommand() {
		return "SS:预付期初生成总账期初";
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
      try {
  	      int transactionid = TransactionManager.getInstance().allowTransactionid();
	      CheckThread t = new CheckThread(userinfo,transactionid);
	      // The request's connection is not passed on; the thread obtains a connection of its own
	      // in run.
	      t.start();
	      ServerResponse.respTranscation(resp, transactionid);
      }
	  catch (Exception e) {
        logger.error("error", e);
        resp.addCommand(new StringCommand("-Error:" +
            e.getMessage()));
      }
	}
	
    class CheckThread extends Thread{

	  int transactionid;
      TUserinfo userinfo = null;
      public CheckThread(TUserinfo userinfo,int transactionid){
        this.userinfo = userinfo;
        this.transactionid = transactionid;
      }

      public void run(){
        ServerResponse resp1 = new ServerResponse();
	    Connection con = null;	
        try{
          con = getConnection();
          PaGenGLBalanceProc proc = new PaGenGLBalanceProc();
          proc.setTransactionid(transactionid);
          
    	  //获得总账系统的处理
          proc.genBalance(con, userinfo.getAccountsetid());
	
          resp1.addCommand(new StringCommand("+OK"));
          con.commit();
        }
        catch (Exception e) {
          rollback(con);
          logger.error(e);
          resp1.addCommand(new StringCommand("-Error:" + e.getMessage()));
        }finally {
          // Runs on success and failure alike, so the reserved id receives a response before the
          // connection is closed.
          TransactionManager.getInstance().setFinished(transactionid, resp1);
          close(con);
        }
      }
    }
}
