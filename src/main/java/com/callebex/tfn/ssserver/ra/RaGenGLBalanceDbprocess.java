/*
 * Generates general-ledger opening balances from the opening receivable records on a background
 * thread and answers the request at once with a transaction id. The id is reserved before the
 * thread starts and handed to the client by respTranscation. The worker later records its own
 * result under that id through TransactionManager.setFinished. The worker takes its own connection
 * from getConnection, not the request's con, and commits or rolls it back itself.
 */
package com.callebex.tfn.ssserver.ra;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

import org.apache.log4j.Category;

public class RaGenGLBalanceDbprocess extends SmartBaseProcessor {
    Category logger = Category.getInstance(RaGenGLBalanceDbprocess.class);

    @Override
    protected String getSmartCommand() {
        return "SS:预收期初生成总账期初";
    }

    @Override
    protected void onProcess(Connection con, TUserinfo userinfo,
                             ClientRequest req, ServerResponse resp) throws Exception {
        try {
            // The id is taken before the thread starts so that the worker has a slot to report its
            // result to.
            int transactionid = TransactionManager.getInstance().
                allowTransactionid();
            CheckThread t = new CheckThread(userinfo, transactionid);
            t.start();
            // onProcess returns here while the generation may still be running.
            ServerResponse.respTranscation(resp, transactionid);
        } catch (Exception e) {
            logger.error("error", e);
            resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
        }
    }

    /**
     * Holds copies of userinfo and the id because it runs after onProcess has returned.
     */
    class CheckThread extends Thread {
        int transactionid;
        TUserinfo userinfo = null;

        public CheckThread(TUserinfo userinfo, int transactionid) {
            this.userinfo = userinfo;
            this.transactionid = transactionid;
        }

        public void run() {
            ServerResponse resp1 = new ServerResponse();
            Connection con = null;
            try {
                con = getConnection();
                RaGenGLBalanceProc proc = new RaGenGLBalanceProc();
                proc.setTransactionid(transactionid);

                // Work is scoped to the caller's account set.
                proc.genBalance(con, userinfo.getAccountsetid());

                resp1.addCommand(new StringCommand("+OK"));
                // The commit comes after "+OK" is queued, so a commit failure sends control to the
                // catch block.
                con.commit();

            } catch (Exception e) {
                rollback(con);

                logger.error(e);

                resp1.addCommand(new StringCommand("-Error:" + e.getMessage()));
                return;
            } finally {
                // The finally block also runs after the return in the catch block, so on both
                // paths the transaction is marked finished with the response built so far and the
                // connection is closed.
                TransactionManager.getInstance().setFinished(transactionid,
                        resp1);
                close(con);
            }
        }
    }
}
