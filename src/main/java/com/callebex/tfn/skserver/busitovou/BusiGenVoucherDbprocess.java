/*
 * Server handler that generates vouchers from business documents in the background. process only
 * reserves a transaction id, starts a worker thread and replies with that id. The worker opens its
 * own connection and may mark the chosen template as default. It checks that the voucher date
 * falls in the business period and that the ledger period is open. Then it runs the generator
 * chosen by genmode, commits, and records its response against the transaction id.
 */
package com.callebex.tfn.skserver.busitovou;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.baseserver.tfnhelperserver.LogicmmHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfnserver.common.PeriodService;

import java.sql.Connection;

import org.apache.log4j.Category;

/** 业务生成凭证*/

public class BusiGenVoucherDbprocess extends RequestProcessorAdapter {
	Category logger = Category.getInstance(BusiGenVoucherDbprocess.class);

	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		// Any other command returns 0 and leaves the response untouched.
		if (!req.getCommand().equals("SK:业务生成凭证")) {
			return 0;
		}

		// The second request command carries the generation parameters; the third is passed
		// unchanged to the generator.
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		ParamCommand idpc = (ParamCommand) req.commandAt(2);
		try {
			int transactionid = TransactionManager.getInstance().allowTransactionid();
			// 新开启一个线程,异步执行凭证生成
			BusiVoucherThread t = new BusiVoucherThread(pc, idpc, userinfo,transactionid);
			t.start();
			// 总是返回特殊值,表示需要等待交易状态
			ServerResponse.respTranscation(resp, transactionid);
		} catch (Exception e) {
			// Only a failure to reserve the id or start the thread lands here; errors inside the
			// worker go into its own response.
			logger.error("error", e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}

		return 0;
	}

	class BusiVoucherThread extends Thread {
		int transactionid;
		TUserinfo userinfo = null;
		ParamCommand pc = null;
		ParamCommand idpc = null;

		public BusiVoucherThread(ParamCommand pc, ParamCommand idpc,
				TUserinfo userinfo, int transactionid) {
			this.userinfo = userinfo;
			this.transactionid = transactionid;
			this.pc = pc;
			this.idpc = idpc;
		}

		public void run() {
			ServerResponse resp = new ServerResponse(); //异步执行结果
			Connection con = null;
			try {
				con = getConnection();
				
				String credate = pc.getValue("credate"); 					    //凭证日期
				String genmode = pc.getValue("genmode"); 						  
				String typeid = pc.getValue("typeid"); //业务类型ID，用于取凭证模板
				String view = pc.getValue("view");  			  				//业务主单表名
				String defaultflag = pc.getValue("defaultflag"); 		        //是否将选中的模板设为默认
				String tmpid = pc.getValue("tmpid"); 			  				//生成业务凭证选中的模板
				String accountsetid = userinfo.getAccountsetid();
				String accyear = pc.getValue("accyear"); 
				String accmonth = pc.getValue("accmonth");
				
				// Only "1" marks the template whose seqid is tmpid as default; the update shares
				// the worker's transaction, so it is undone if generation fails.
				if(defaultflag.equals("1")){
					SqlUpdate su = new SqlUpdate();
					su.table("t_busi_voutemplate_doc");
					su.addColumnvalue(new SqlUpdateColumnvalue("defaultflag", "1", 0));
					su.where.addSubcond(new SqlWheresubcond("seqid", "=", tmpid, 0));
					SqlapiFactory.getDefault().execUpdate(con, su);
				}
				

				//判断业务期间和制单期间是否一致
				TAccyearmonthInfo vouinfo = LogicmmHelper.getAccYearMonth(con, credate, accountsetid);
                String vouaccyear = vouinfo.getAccyear();
                String vouaccmonth = vouinfo.getAccmonth();			
				
				// Both periods become year × 100 + month at scale 0, so year 3 and month 11 give
				// 311; the business and voucher values must be equal.
				String busiusemm = DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0), accmonth, 0);
				String vouusemm = DecimalHelper.add(DecimalHelper.multi(vouaccyear, "100", 0), vouaccmonth, 0);
				if(!busiusemm.equals(vouusemm)){
					throw new Exception("业务期间和凭证制单期间不一致，无法生成凭证！");
				}
				
				// 判断凭证期间总账是否已结账
				if (PeriodService.onCheckOut(con, vouaccyear, vouaccmonth, accountsetid)) {
					throw new Exception("期间(" + vouaccyear + "-"+vouaccmonth + ") 总账已经结账，不能生成凭证,请重新设置凭证日期！");
				}
				
				
				BusiVoucherProc proc = null;
				
				// genmode "1", "2" and "3" pick BusiSingleGenVoucherProc,
				// BusiTypeSumGenVoucherProc and BusiSumGenVoucherProc; any other value throws.
				// Each generator receives the voucher period, not the request's period.
				if(genmode.equals("1")){
					proc = new BusiSingleGenVoucherProc(con, userinfo.getAccountsetid()); 
					proc.setTransactionid(transactionid);
			    	proc.genVoucher(con, vouaccyear, vouaccmonth, credate, typeid, view, userinfo, pc, idpc);                	
				}else if(genmode.equals("2")){
					proc =  new BusiTypeSumGenVoucherProc(con, userinfo.getAccountsetid());
					proc.setTransactionid(transactionid);
			    	proc.genVoucher(con, vouaccyear, vouaccmonth, credate, typeid, view, userinfo, pc, idpc);                	
				
				}else if(genmode.equals("3")){
					proc = new BusiSumGenVoucherProc(con, userinfo.getAccountsetid()); 
					proc.setTransactionid(transactionid);
			    	proc.genVoucher(con, vouaccyear, vouaccmonth, credate, typeid, view, userinfo, pc, idpc);                	
				
				}else{
					throw new Exception("不支持此种的凭证生成方式"+genmode);
				}
				
				boolean iserr = proc.isIserr();
				String getseqinfo = proc.getSeqinfo();
				// Reply order on success: "+OK", then "1" or "0" for the error flag, then seqinfo,
				// then the getInternalind value. Only when the flag is "1" do the voucher master
				// and detail models follow as two data commands.
				resp.addCommand(new StringCommand("+OK"));
				
				resp.addCommand(new StringCommand((iserr ? "1" : "0")));
				resp.addCommand(new StringCommand(getseqinfo));		
				resp.addCommand(new StringCommand(proc.getInternalind()));	
				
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
				// The commit happens only after the reply is built, and it happens even when the
				// error flag is set.
				con.commit();
			} catch (Exception e) {
				// Any exception rolls back all work on this connection, including the template
				// update, and the reply then holds only "-Error:" plus the message.
				rollback(con);
				logger.error(e);
				resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
				return;
				// 不抛出异常,错误将被放在结果数据包中
			} finally {
				// This runs on both paths, including the return in catch, so the transaction is
				// marked finished with whichever response was built.
				TransactionManager.getInstance().setFinished(transactionid, resp);
				close(con);
			}
		}

	}

}
