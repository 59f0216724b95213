/*
 * Runs depreciation for the account set on a background thread and answers the request at once
 * with a transaction id. onProcess allocates the id, starts DepreThread and responds with that id.
 * The thread opens its own connection and runs DepreProc.onDepreAction for the earliest open
 * period. When isauto is "1" it then runs DepreVoucherProc.genDepreVoucher and commits. Success or
 * failure is finally handed to TransactionManager.setFinished under the same id.
 */
package com.callebex.tfn.faserver.depre;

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
import com.callebex.tfn.faserver.voucher.DepreVoucherProc;

import java.sql.Connection;

import org.apache.log4j.Category;

public class DepreDbprocess extends SmartBaseProcessor {
	Category logger=Category.getInstance(DepreDbprocess.class);
	
	protected String getSmartCommand() {
		return "FA:固定资产计提折旧处理";
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		ParamCommand pc=(ParamCommand) req.commandAt(1);
		String isauto=pc.getValue("isauto");//1生成凭证，0不生成凭证
		String credate=pc.getValue("credate");
		String vouchertypeid=pc.getValue("vouchertypeid");
		
		try{
			// The id is allocated before the thread starts, so the immediate response and the
			// finished result share it.
			int transactionid=TransactionManager.getInstance().allowTransactionid();
			DepreThread t=new DepreThread(isauto,credate,vouchertypeid,userinfo,transactionid);
			t.start();
			ServerResponse.respTranscation(resp, transactionid);
		}catch(Exception e){
			logger.error("error", e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
	}
	
	/**
	 * The thread keeps copies of the request values because it runs after onProcess has returned,
	 * and it never uses the request's connection.
	 */
	class DepreThread extends Thread{
		int transactionid;

		TUserinfo userinfo=null;
		String credate="";
		String vouchertypeid="";
		String isauto="";//1生成凭证，0不生成凭证

		public DepreThread(String isauto,String credate,String vouchertypeid,TUserinfo userinfo,int transactionid){
			this.userinfo=userinfo;
			this.transactionid=transactionid;
			this.credate=credate;
			this.vouchertypeid=vouchertypeid;
			this.isauto=isauto;
		}
		
		@Override
		public void run(){
			ServerResponse resp1=new ServerResponse();
			Connection con=null;
			try{
				con=getConnection();
				//获取月结日期
				String[] ym=GdzcService.getGLMinCheckoutYM(con, userinfo.getAccountsetid());
				String accyear=ym[0];
				String accmonth=ym[1];
				
				DepreProc proc=new DepreProc();
				proc.setTransactionid(transactionid);
				proc.onDepreAction(con, accyear, accmonth, userinfo);

				boolean iserrr=false;
				String cardseq="";
				DepreVoucherProc vproc=new DepreVoucherProc();
				// If isauto is null, equals throws here; the catch turns that into an "-Error:"
				// response.
				if(isauto.equals("1")){
					vproc.setTransactionid(transactionid);
					vproc.genDepreVoucher(con, accyear, accmonth, credate, vouchertypeid, userinfo);
					iserrr=vproc.isIserr();
					cardseq=vproc.getCardseq();
				}
				resp1.addCommand(new StringCommand("+OK"));
				// With isauto "1", the reply is "+OK", then "1" or "0" for the voucher error flag,
				// then cardseq, plus the master and detail voucher data when the flag is set.
				if(isauto.equals("1")){
					resp1.addCommand(new StringCommand(iserrr?"1":"0"));
					resp1.addCommand(new StringCommand(cardseq));		
					
					if(iserrr){
						DBTableModel vouchermdm = vproc.getVouchermdm();
						DBTableModel voucherddm =  vproc.getVoucherddm();
						
						DataCommand mdc=new DataCommand();
						mdc.setDbmodel(vouchermdm);
						DataCommand ddc=new DataCommand();
						ddc.setDbmodel(voucherddm);
						
						resp1.addCommand(mdc);
						resp1.addCommand(ddc);
					}
				}
				// One commit covers both depreciation and vouchers, and it happens even when the
				// voucher step reports an error through isIserr.
				con.commit();
			}catch(Exception e){
				rollback(con);
				logger.error(e);
				// A fresh response replaces any partly built one, so the client receives only the
				// error.
				resp1=new ServerResponse();
				resp1.addCommand(new StringCommand("-Error:"+e.getMessage()));
			}finally{
				// The finally block reports the outcome for success and failure alike, then closes
				// the thread's connection.
				TransactionManager.getInstance().setFinished(transactionid, resp1);
				close(con);
			}
		}
	}
	
}
