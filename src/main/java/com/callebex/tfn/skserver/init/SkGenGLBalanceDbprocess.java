/*
 * Generates general-ledger opening balances from inventory initial data without holding the
 * request open. onProcess reserves a transaction id from TransactionManager, starts a CheckThread
 * with it and returns the id to the client at once. The thread opens its own connection and runs
 * SkGenGLBalanceProc for the user's account set. It commits on success or rolls back on failure.
 * It then records a "+OK" or "-Error:" response under that transaction id.
 */
package com.callebex.tfn.skserver.init;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 生成总账期初
 */
public class SkGenGLBalanceDbprocess extends SmartBaseProcessor{
   Category logger = Category.getInstance(SkGenGLBalanceDbprocess.class);
	protected String getSmartCommand(){
		 return "SK:存货核算期初生成总账期初";
	}
	protected void onProcess(Connection con,TUserinfo userinfo,ClientRequest req, ServerResponse resp)throws Exception{
        try {
            // The id is reserved before the thread starts, so the thread and the reply to the
            // client name the same transaction.
            int         transactionid = TransactionManager.getInstance().allowTransactionid();
            CheckThread t = new CheckThread(userinfo, transactionid);
            t.start();
            ServerResponse.respTranscation(resp, transactionid);        	
        }catch (Exception e) {
            logger.error("error",e);
            resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
       }				
	}
    /**
     * This is an inner, non-static class, so run() can call the enclosing processor's
     * getConnection, rollback and close and use its logger.
     */
    class CheckThread extends Thread {
        int                     transactionid;
        TUserinfo      userinfo = null;

        public CheckThread(TUserinfo userinfo, int transactionid) {
            this.userinfo = userinfo;
            this.transactionid = transactionid;
        }

        public void run() {
            ServerResponse resp1 = new ServerResponse();
            Connection con = null;
            try {
            	// The request's connection is not used here; this thread owns the connection it
            	// takes and must commit, roll back and close it itself.
            	con = getConnection();
            	SkGenGLBalanceProc proc = new SkGenGLBalanceProc();
            	proc.setTransactionid(this.transactionid);
            	proc.genBalance(con, userinfo.getAccountsetid());
                resp1.addCommand(new StringCommand("+OK"));
                con.commit();
            } catch (Exception e) {
                // A failure in generation or commit undoes this connection's uncommitted balance
                // writes.
                rollback(con);
                logger.error(e);
                resp1.addCommand(new StringCommand("-Error:" + e.getMessage()));
            } finally {
                // This sits in finally, so the transaction is marked finished with either status
                // even when generation fails.
                TransactionManager.getInstance().setFinished(transactionid, resp1);
                close(con);
            }
        }
    }
}
