/*
 * Imports vouchers from the journal rows sent by the client without holding the request open.
 * onProcess takes the row set, reserves a transaction id from TransactionManager, starts
 * ImpvoucherThread and replies at once with that id. The thread runs JournalImpvoucherProc on its
 * own connection and then commits or rolls back. It stores a "+OK" or "-Error" reply under the
 * same id through setFinished before closing the connection.
 */
package com.callebex.tfn.cmserver.journal;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

import org.apache.log4j.Category;

public class JournalImpvoucherDbprocess extends SmartBaseProcessor
{
    Category logger = Category.getInstance(JournalImpvoucherDbprocess.class);


    protected String getSmartCommand()
    {
        return "CM:日记账引入凭证";
    }


    /**
     * The import does not run on con. The thread obtains its own connection, so its commit or
     * rollback is separate from this request.
     */
    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req,ServerResponse resp) throws Exception
    {
        DataCommand dc = (DataCommand) req.commandAt(1);
        DBTableModel dbmodel =  dc.getDbmodel();
        //生成凭证
        try
        {
            int transactionid = TransactionManager.getInstance().allowTransactionid();
            ImpvoucherThread t = new ImpvoucherThread(dbmodel,userinfo,transactionid);
            t.start();
           ServerResponse.respTranscation(resp,transactionid);
        }
        catch (Exception e)
        {
            logger.error("error",e);
            resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
        }
    }
    class ImpvoucherThread extends Thread{
        int transactionid;
        DBTableModel dbmodel = null;
        TUserinfo userinfo = null;
        public ImpvoucherThread(DBTableModel dbmodel,TUserinfo userinfo,int transactionid){
            this.transactionid = transactionid;
            this.dbmodel =  dbmodel;
            this.userinfo = userinfo;
        }
      /**
       * setFinished sits in finally, so the reserved id receives a result whether the import
       * succeeds or throws.
       */
      public void run()
        {
            ServerResponse resp1 = new ServerResponse();
            Connection con = null;
            try
            {
                con = getConnection();
                JournalImpvoucherProc proc = new JournalImpvoucherProc();
                // The proc receives the transaction id before onImpVoucher runs.
                proc.setTransactionid(transactionid);
                proc.onImpVoucher(con, dbmodel, userinfo);
                con.commit();
                resp1.addCommand(new StringCommand("+OK"));
            }
            catch (Exception e)
            {
                rollback(con);
                logger.error(e);
                e.printStackTrace();
                resp1.addCommand(new StringCommand("-Error:\n" + e.getMessage()));
             }
            finally
            {
                TransactionManager.getInstance().setFinished(transactionid, resp1);
                close(con);
            }
        }
    }

}
