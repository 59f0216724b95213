/*
 * Runs general-ledger balance generation from supplier invoices as background work and answers at
 * once with a transaction id. onProcess reserves the id from TransactionManager, passes it with
 * the user info to a CheckThread, and returns. The thread runs SpGenGLBalanceProc on a connection
 * it opens itself. It reports its outcome by marking that id finished with a response that holds
 * "+OK" or "-Error:".
 */
package com.callebex.tfn.ssserver.sp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

import org.apache.log4j.Category;

public class SpGenGLBalanceDbprocess extends SmartBaseProcessor {
    Category logger=Category.getInstance(SpGenGLBalanceDbprocess.class);
    protected String getSmartCommand() {
        return "SS:应付期初生成总账期初";
    }

    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws  Exception {
            try {
                // If reserving the id or starting the thread throws, the client gets "-Error:"
                // with the message in place of a transaction id.
                int transactionid = TransactionManager.getInstance().allowTransactionid();
                CheckThread t = new CheckThread(userinfo, transactionid);
                t.start();
                ServerResponse.respTranscation(resp, transactionid);
            } catch (Exception e) {
                logger.error("error", e);
                resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
            }

    }

    /**
     * The worker commits or rolls back on its own connection, not on the one passed to onProcess,
     * so the request can return before generation ends.
     */
    class CheckThread extends Thread {
         int transactionid;
         TUserinfo userinfo=null;
        public CheckThread(TUserinfo userinfo,int transactionid){
            this.userinfo=userinfo;
            this.transactionid=transactionid;
        }
        public void run(){
            ServerResponse resp1 = new ServerResponse();
            Connection con=null;
            try { 
                con=getConnection();
                SpGenGLBalanceProc proc=new SpGenGLBalanceProc();
                proc.setTransactionid(transactionid);
                proc.genBalance(con,userinfo.getAccountsetid());
                resp1.addCommand(new StringCommand("+OK"));
                con.commit();
            } catch (Exception e) {
                rollback(con);
                logger.error(e);
                resp1.addCommand(new StringCommand("-Error:" + e.getMessage()));
                return;
            }finally{
                // finally still runs after the return in the catch, so the transaction is marked
                // finished in both outcomes before the connection is closed.
                TransactionManager.getInstance().setFinished(transactionid, resp1);

                close(con);
            }        
        }
    }
}
