/*
 * Generates accounting vouchers for fixed assets as a background job, so the client gets a
 * transaction id at once instead of waiting. The handler reads three parameter commands and starts
 * a worker thread with them. The worker validates the ledger period, then runs an "add" processor
 * followed by a "changed" processor, choosing summary or single-item versions. It reports the
 * outcome to TransactionManager under the same transaction id.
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
import com.callebex.tfn.faserver.gdzc.GdzcService;

import java.sql.Connection;

import org.apache.log4j.Category;

public class GdzcGenVoucherDbprocess extends SmartBaseProcessor {
    Category logger = Category.getInstance(GdzcGenVoucherDbprocess.class);

    protected String getSmartCommand() {
        return "FA:固定资产生成财务凭证";
    }

    /**
     * Expects request commands 1, 2 and 3 to be the general parameters, the new-card ids and the
     * change ids. The response here carries only the transaction id; the real result is produced
     * later by the thread.
     */
    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        ParamCommand pc = (ParamCommand)req.commandAt(1);
        ParamCommand addpc =  (ParamCommand) req.commandAt(2);
		ParamCommand changedpc =  (ParamCommand) req.commandAt(3);
        try{
            // The id is taken before the thread starts so that the immediate response and the
            // thread's later setFinished call refer to the same transaction.
            int transactionid = TransactionManager.getInstance().allowTransactionid();
            GdzcVoucherThread t = new GdzcVoucherThread(pc,addpc,changedpc, userinfo,transactionid);
            t.start();
            ServerResponse.respTranscation(resp,transactionid);
        }catch(Exception e){
            // Only failures in allocating the id or starting the thread reach this handler. Errors
            // during generation are reported through the transaction result instead.
            logger.error("error",e);
            resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
        }
    }

    /** GdzcGenVoucher专用的线程类 */
    class GdzcVoucherThread extends Thread{

        /** 事务id */
        int transactionid;

        TUserinfo userinfo = null;
        ParamCommand pc = null;//credate

		ParamCommand addpc = null;
		ParamCommand changedpc = null;
        public  GdzcVoucherThread(ParamCommand pc, ParamCommand addpc,ParamCommand changedpc, TUserinfo userinfo, int transactionid){
            this.userinfo = userinfo;
            this.transactionid = transactionid;
            this.pc = pc;
            this.addpc = addpc;
			this.changedpc = changedpc;
        }

        /**
         * Runs outside the request. It opens its own connection with getConnection, commits or
         * rolls back on it, and always closes it in the finally block.
         */
        public void run(){
            ServerResponse resp = new ServerResponse();
            Connection con = null;
            try{
                con = getConnection();
                String credate = pc.getValue("credate");
                String vouchertypeid = pc.getValue("vouchertypeid");
				String genmode = pc.getValue("genmode");
                // 获取账套当前总账期间，并校验当前业务日期是否符合可结账规则
                String ym[] = GdzcService.getGLMinCheckoutYM(con, userinfo.getAccountsetid());
                String accyear = ym[0];
				String accmonth = ym[1];
                // The return value is ignored, so onCheckVoucherdate can only reject a credate by
                // throwing, which lands in the catch below.
                GdzcService.onCheckVoucherdate(con, credate, userinfo.getAccountsetid(), accyear, accmonth);
                // 校验该期间总账是否已经结账
                String checkout = GdzcService.getGLCheckout(con, userinfo.getAccountsetid(), accyear, accmonth);
                // A checkout flag of "1" means the period is already closed. Throwing here stops
                // generation before any processor writes.
                if(checkout.equals("1")) throw new Exception("总账期间：" + accyear + "-" + accmonth + " 已经结账，不能生成凭证，重新制定凭证日期！");

				VoucherProc proc = null;//凭证处理工具
				// Only the exact value "2" selects summary mode. Any other genmode, including an
				// unexpected one, falls through to single-item generation.
				if (genmode.equals("2")){//汇总
	                proc = new GdzcSummaryAddVoucherProc(con, userinfo.getAccountsetid());//汇总生成新增凭证
	                proc.setTransactionid(transactionid);
	                int r = proc.genVoucher(con, accyear, accmonth, credate, vouchertypeid, userinfo, addpc);
	                // The changed stage runs only when the add stage returns 0.
	                // GdzcSingleAddVoucherProc returns -1 when saving a voucher yields no id, and
	                // then the change ids are left untouched.
	                if (r == 0) {
		                proc = new GdzcSummaryChangedVoucherProc(con, userinfo.getAccountsetid());//汇总生成变动凭证
		                proc.setTransactionid(transactionid);
		                proc.genVoucher(con, accyear, accmonth, credate, vouchertypeid, userinfo, changedpc);
	                }
				}else{
					proc = new GdzcSingleAddVoucherProc(con, userinfo.getAccountsetid());//逐笔生成新增凭证
					proc.setTransactionid(transactionid);
	                int r = proc.genVoucher(con, accyear, accmonth, credate, vouchertypeid, userinfo, addpc);
	                if (r == 0) {
		                proc = new GdzcSingleChangedVoucherProc(con, userinfo.getAccountsetid());//逐笔生成变动凭证
		                proc.setTransactionid(transactionid);
		                proc.genVoucher(con, accyear, accmonth, credate, vouchertypeid, userinfo, changedpc);
	                }
				}
				
				// proc now refers to whichever processor ran last. Error flag, seqinfo, busiflag
				// and voucher models all come from that stage, so busiflag tells the client which
				// stage they belong to.
				boolean iserr = proc.isIserr();
                String getseqinfo = proc.getSeqinfo();

                // Response layout is "+OK", the error flag "1" or "0", seqinfo, then busiflag, in
                // that order.
                resp.addCommand(new StringCommand("+OK"));
                resp.addCommand(new StringCommand(iserr ? "1" : "0"));
                resp.addCommand(new StringCommand(getseqinfo));
				resp.addCommand(new StringCommand(proc.getBusiFlag()));
                // The voucher master and detail models are appended as two data commands only when
                // the processor flags an error.
                if(iserr){
                    DBTableModel vouchermdm = proc.getVouchermdm();

                    DBTableModel voucherddm = proc.getVoucherddm();

                    DataCommand mdc = new DataCommand();
                    mdc.setDbmodel(vouchermdm);

                    DataCommand ddc = new DataCommand();
                    ddc.setDbmodel(voucherddm);

                    resp.addCommand(mdc);
                    resp.addCommand(ddc);
                }
                con.commit();
            }catch(Exception e){
                rollback(con);
                logger.error(e);
                // Replaces the response so the client never receives a half-built success reply
                // followed by an error.
                resp = new ServerResponse();
                resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
            } finally {
                // Called in finally so the transaction is always marked finished, with either the
                // success or the error response.
                TransactionManager.getInstance().setFinished(transactionid, resp);
                close(con);
            }
        }
    }
}
