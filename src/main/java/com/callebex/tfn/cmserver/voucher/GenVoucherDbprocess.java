/*
 * Starts cashier-journal voucher generation in the background. onProcess reserves a transaction id
 * from TransactionManager and starts a VoucherThread with the request's parameters. It replies at
 * once with that id. The thread uses its own connection and finds the accounting period for
 * credate. It refuses a closed general-ledger period and runs the summary or single generator
 * chosen by genmode. It then stores its reply under the transaction id with setFinished, whether
 * it succeeds or fails.
 */
package com.callebex.tfn.cmserver.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.cmserver.common.CnglService;

import java.sql.Connection;

import org.apache.log4j.Category;

public class GenVoucherDbprocess extends SmartBaseProcessor {
	Category logger = Category.getInstance(GenVoucherDbprocess.class);

	protected String getSmartCommand() {
		return "CM:出纳日记账生成财务凭证";
	}

	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		// Index 1 holds credate, vouchertypeid and genmode, and index 2 holds the journalid_i list
		// passed on to the generator.
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		ParamCommand cmpc = (ParamCommand) req.commandAt(2);
		try {
			int transactionid = TransactionManager.getInstance()
					.allowTransactionid();
			VoucherThread t = new VoucherThread(pc, cmpc, userinfo, transactionid);
			t.start();
			ServerResponse.respTranscation(resp, transactionid);
		} catch (Exception e) {
			logger.error("error",e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
	}

	class VoucherThread extends Thread {
		int transactionid;
		TUserinfo userinfo = null;
		ParamCommand pc = null;
		ParamCommand cmpc = null;
		
		public VoucherThread(ParamCommand pc, ParamCommand cmpc, TUserinfo userinfo, int transactionid) {
			this.userinfo = userinfo;
			this.transactionid = transactionid;
			this.pc = pc;
			this.cmpc = cmpc;
		}

		@Override
		public void run() {
			ServerResponse resp1 = new ServerResponse();
			Connection con = null ;
			try {
				// The thread opens its own connection, apart from the one onProcess received, and
				// closes it in finally.
				con = getConnection();				
				String credate = pc.getValue("credate");
				String vouchertypeid = pc.getValue("vouchertypeid");
				String genmode = pc.getValue("genmode");
		        // 根据日期取得期间
		        SqlSelect select = new SqlSelect("t_sys_period");
		        select.addSelectcolumn("*");
				select.where("accountsetid", userinfo.getAccountsetid());
				// These conditions select the period row where begindate <= credate <= enddate for
				// the user's account set; only the first row is read.
				select.where("begindate", "<=", credate, 2);
				select.where("enddate", ">=", credate, 2);
				DBTableModel dm = SqlExecHelper.doSelect(con, select); //返回值结果集					
				if (dm ==null || dm.getRowCount()==0){
					throw new Exception("没有找到凭证日期:"+credate+"所属期间");
				}		        
				String accyear = dm.getItemValue(0, "accyear");
				String accmonth = dm.getItemValue(0, "accmonth");
				//验证总账是否已经结账
				String checkout = CnglService.getGLCheckout(con, userinfo.getAccountsetid(), accyear, accmonth);
				// A checkout value of "1" aborts before any voucher is built, and the message
				// tells the user to pick another voucher date.
				if (checkout.equals("1")) {
					throw new Exception("总账期间：" + accyear + "-" + accmonth
							+ " 已经结账，不能生成凭证，重新制定凭证日期！");
				}
				
				CmvoucherProc proc = null;
				// genmode "2" builds one summary voucher for all journals; any other value,
				// including empty, builds one voucher per journal.
				if(genmode.equals("2")){
					proc = new SummaryVoucherProc(con,userinfo.getAccountsetid());
					proc.setTransactionid(transactionid);
					proc.genVoucher(con, accyear, accmonth, credate, vouchertypeid, userinfo, cmpc);
				}else{
					proc = new SingleVoucherProc(con,userinfo.getAccountsetid());
					proc.setTransactionid(transactionid);
					proc.genVoucher(con, accyear, accmonth, credate, vouchertypeid, userinfo, cmpc);
				}
				
				// The reply is "+OK", then "1" or "0" from isIserr, then seqinfo. When the flag is
				// "1", the master and entry models follow as two DataCommands.
				boolean iserrr = proc.isIserr();
				String getseqinfo = proc.getSeqinfo();
				resp1.addCommand(new StringCommand("+OK"));
				resp1.addCommand(new StringCommand(iserrr?"1":"0"));
				resp1.addCommand(new StringCommand(getseqinfo));
				if(iserrr){
					// 返回凭证主表和分录的dbmodel
					DBTableModel vouchermdm = proc.getVouchermdm();
					DBTableModel voucherddm = proc.getVoucherddm();
					DataCommand mdc = new DataCommand();
					mdc.setDbmodel(vouchermdm);
					DataCommand ddc = new DataCommand();
					ddc.setDbmodel(voucherddm);
					resp1.addCommand(mdc);
					resp1.addCommand(ddc);
				}
				
				con.commit();
			} catch (Exception e) {
				// Single mode commits after each journal, so vouchers already committed stay saved
				// after this rollback.
				rollback(con);
				logger.error(e);
				resp1.addCommand(new StringCommand("-Error:"+e.getMessage()));
			}finally {
				// Running in finally makes sure a result is always published for the client
				// waiting on this transaction id.
				TransactionManager.getInstance().setFinished(transactionid, resp1);
				close(con);
			}
		}
	}

}
