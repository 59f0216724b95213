/*
 * Handles the "CM:出纳期末结账" command. It reads a flag from command 1, starts a background thread and
 * replies at once with a transaction id. The thread gets its own connection and runs the
 * period-end checkout or its reversal through CnglCheckoutProc. It then commits or rolls back, and
 * finally records "+OK" or "-Error" for that id with TransactionManager.setFinished.
 */
package com.callebex.tfn.cmserver.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 出纳与总账的对账结账 服务类
 * */
public class CnglCheckoutDbprocess extends SmartBaseProcessor{
    Category logger = Category.getInstance(CnglCheckoutDbprocess.class);
	@Override
    protected String getSmartCommand() {
		return "CM:出纳期末结账";
	}

/**
 * 出纳 期 期结账与总账期末结账对账
 * @param con
 * @param userinfo
 * @param req
 * @param resp
 */
	@Override
    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)
            throws Exception {
        // "1" requests the period-end checkout; any other value requests the reversal.
        String ischeckout = ((StringCommand)req.commandAt(1)).getString();
        String accountsetid = userinfo.getAccountsetid();

        try {
            // The same id goes to the thread and into the response, so progress messages and the
            // final result filed under it match this request.
            int transactionid = TransactionManager.getInstance().allowTransactionid();
            CnglCheckThread t = new CnglCheckThread(ischeckout, accountsetid, transactionid);
            t.start();
            ServerResponse.respTranscation(resp, transactionid);
		} catch (Exception e) {
            logger.error("error", e);
            resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
	}
    class CnglCheckThread extends Thread{
        int transactionid;
        String ischeckout = null;
        String accountsetid = "";
        public CnglCheckThread(String ischeckout, String accountsetid, int transactionid) {
            this.transactionid = transactionid;
            this.accountsetid = accountsetid;
            this.ischeckout  = ischeckout;
        }
        @Override
        public void run() {
            ServerResponse resp = new ServerResponse();
            Connection con = null;
            try {
                con = CnglCheckoutDbprocess.this.getConnection();
                CnglCheckoutProc ccp = new CnglCheckoutProc();
                ccp.setTransactionid(transactionid);
                if (ischeckout.equals("1")) {

                    ccp.onCnglCheckout(con, accountsetid); // 出纳总账期末结账
                } else {

                    ccp.unCnglCheckout(con, accountsetid); // 出纳总账期末反结账
                }
                // The commit comes only after the whole procedure succeeds, so any exception rolls
                // back every step together.
                con.commit();
                resp.addCommand(new StringCommand("+OK"));
            } catch (Exception e) {
                CnglCheckoutDbprocess.this.rollback(con);
                logger.error(e);
                resp.addCommand(new StringCommand("-Error:\n" + e.getMessage()));
            } finally{
                // Placed in finally, so the transaction is marked finished with whichever result
                // was built, and the connection is then closed.
                TransactionManager.getInstance().setFinished(transactionid, resp);
                CnglCheckoutDbprocess.this.close(con);
            }
        }
    }

}
