/*
 * Starts depreciation voucher generation in the background and replies at once. onProcess reads
 * credate and vouchertypeid from the request, reserves a transaction id from TransactionManager,
 * starts DepreVoucherThread and answers with that id. The thread opens its own connection and gets
 * the period from GdzcService. It runs DepreVoucherProc.genDepreVoucher, commits, and stores its
 * response through TransactionManager.setFinished under the same id. On failure it rolls back, and
 * the stored response holds only "-Error:" with the message.
 */
package com.callebex.tfn.faserver.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.tfn.faserver.depre.DepreDbprocess;
import com.callebex.tfn.faserver.gdzc.GdzcService;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * <p>计提凭证生成过程</p>
 */

public class DepreGenVoucherDbprocess extends SmartBaseProcessor {

    /**
     * The logger is created under DepreDbprocess's category rather than this class's.
     */
    Category logger = Category.getInstance(DepreDbprocess.class);

    @Override
    protected String getSmartCommand() {
        return ("FA:固定资产计提生成凭证");
    }

    @Override
    protected void onProcess(Connection con, TUserinfo userinfo,
                             ClientRequest req, ServerResponse resp) throws Exception {
        // The parameters are expected as a ParamCommand at index 1 of the request; any other
        // command type there makes the cast throw.
        ParamCommand pc = (ParamCommand) req.commandAt(1);
        // 凭证日期
        String credate = pc.getValue("credate");

        // 凭证字id
        String vouchertypeid = pc.getValue("vouchertypeid");

        try {
            // The id is reserved before the thread starts, so the immediate reply and the thread's
            // later result share one key.
            int transactionid = TransactionManager.getInstance().allowTransactionid();
            DepreVoucherThread voucherThread = new DepreVoucherThread(credate, vouchertypeid, userinfo, transactionid);
            voucherThread.start();
            ServerResponse.respTranscation(resp, transactionid);
        } catch (Exception e) {
            logger.error("error", e);
            // Only failures in reserving the id or starting the thread reach here. Errors inside
            // run are reported through TransactionManager instead.
            resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
        }

    }

    /**
     * The thread gets its own connection from getConnection, not the con passed to onProcess, so
     * its commit and rollback belong only to its own work.
     */
    class DepreVoucherThread extends Thread {
        int transactionid;
        TUserinfo userinfo = null;
        String credate = "";
        String vouchertypeid = "";

        /**
         * 构造函数
         *
         * @param userinfo      TUserinfo
         * @param transactionid int
         */
        public DepreVoucherThread(String credate, String vouchertypeid, TUserinfo userinfo, int transactionid) {
            this.userinfo = userinfo;
            this.transactionid = transactionid;
            this.credate = credate;
            this.vouchertypeid = vouchertypeid;
        }

        public void run() {
            ServerResponse threadResp = new ServerResponse();
            Connection con = null;
            try {
                con = getConnection();

                //取对应会计月期间
                String[] ym = GdzcService.getGLMinCheckoutYM(con, userinfo.getAccountsetid());
                String accyear = ym[0];
                String accmonth = ym[1];

                // 计提生成凭证过程
                DepreVoucherProc vproc = new DepreVoucherProc();
                vproc.setTransactionid(transactionid);
                vproc.genDepreVoucher(con, accyear, accmonth, credate, vouchertypeid, userinfo);
                // 错误标记
                boolean iserrr = vproc.isIserr();
                String cardseq = vproc.getCardseq();
                // The success reply is laid out as "+OK", then "1" or "0" for the error flag, then
                // cardseq. When the flag is "1", the voucher master and detail models follow as
                // two DataCommands.
                threadResp.addCommand(new StringCommand("+OK"));
                threadResp.addCommand(new StringCommand(iserrr ? "1" : "0"));
                threadResp.addCommand(new StringCommand(cardseq));
                // A set error flag does not stop the commit. It only adds the master and detail
                // models to the reply.
                if (iserrr) {
                    DBTableModel vouchermdm = vproc.getVouchermdm();
                    DBTableModel voucherddm = vproc.getVoucherddm();
                    DataCommand mdc = new DataCommand();
                    mdc.setDbmodel(vouchermdm);
                    DataCommand ddc = new DataCommand();
                    ddc.setDbmodel(voucherddm);
                    threadResp.addCommand(mdc);
                    threadResp.addCommand(ddc);
                }
                con.commit();
            } catch (Exception e) {
                // If commit throws, the success commands already added are discarded and only "-Error" is sent.
                DepreGenVoucherDbprocess.this.rollback(con);
                logger.error(e);
                // The partly filled response is replaced, so the stored result carries only the
                // error line.
                threadResp = new ServerResponse();
                threadResp.addCommand(new StringCommand("-Error:" + e.getMessage()));
                // The return still runs the finally block, so the error response is stored and the
                // connection closed.
                return;
            } finally {
                // setFinished is reached on both the success path and the error path, so the
                // transaction id receives a stored response either way.
                TransactionManager.getInstance().setFinished(transactionid, threadResp);
                close(con);
            }
        }


    }

}
