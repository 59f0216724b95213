/*
 * Accepts batch post, approve and review requests for the vouchers of one account set and period,
 * and runs each batch on its own thread. process matches the command string, each handler reads
 * its parameters from the request's second command, and onBatchProc reserves a transaction id,
 * starts VoucherBatchThread and answers the client at once with only that id. The thread does the
 * work through BatchVoucherProc and hands the final +OK or -Error response to TransactionManager
 * under the same id.
 */
package com.callebex.tfn.gl.server.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;

import java.sql.Connection;

public class BatchVoucherDbprocess extends RequestProcessorAdapter  {
	public  int process(TUserinfo userinfo, ClientRequest req
			, ServerResponse resp) throws Exception {
		String cmd = req.getCommand();
		// A command that matches none of the three constants is ignored and still returns 0,
		// leaving the response empty.
		if (cmd.equals(this.COMMAND_VOUCHER_POST)){
			onPostVoucher(req, resp,userinfo);
		}else if(cmd.equals(this.COMMAND_VOUCHER_APPROVE)){
			onApproveVoucher(req,resp,userinfo);
		}else if(cmd.equals(this.COMMAND_VOUCHER_CASH)){
			onCashVoucher(req,resp,userinfo);
		}

		return 0;
	}

	/**
	 * The opname strings passed to onBatchProc must match the three literals tested in
	 * VoucherBatchThread.run, or the thread does no work yet still commits and reports +OK.
	 */
	private String COMMAND_VOUCHER_POST ="GL:凭证批量记账";
	private String COMMAND_VOUCHER_APPROVE ="GL:凭证批量审核";
	private String COMMAND_VOUCHER_CASH ="GL:凭证批量复核";

	/**
	 * 记账
	 *
	 * */
	private void onPostVoucher(ClientRequest req,ServerResponse resp,TUserinfo userinfo)throws Exception{
		// Parameters come from the command at index 1; an anti value of "1" selects the reverse of
		// the operation, as BatchVoucherProc tests it.
		ParamCommand pcmd=(ParamCommand)req.commandAt(1);
		String accountsetid=pcmd.getValue("accountsetid");
		String accyear=pcmd.getValue("accyear");
		String accmonth=pcmd.getValue("accmonth");
		String vouchertypeid=pcmd.getValue("vouchertypeid");
		String anti=pcmd.getValue("anti");
		onBatchProc(accountsetid,accyear,accmonth,vouchertypeid,"记账"
				,anti,null,resp,userinfo);
	}

	/**
	 * 审核
	 *
	 * */
	private void onApproveVoucher(ClientRequest req,ServerResponse resp,TUserinfo userinfo)throws Exception{
		ParamCommand pcmd=(ParamCommand)req.commandAt(1);
		String accountsetid=pcmd.getValue("accountsetid");
		String accyear=pcmd.getValue("accyear");
		String accmonth=pcmd.getValue("accmonth");
		String vouchertypeid=pcmd.getValue("vouchertypeid");
		String anti=pcmd.getValue("anti");
		// Only approval reads nofoot; post and review pass null, so the thread keeps its default
		// "1".
		String nofoot=pcmd.getValue("nofoot");
		onBatchProc(accountsetid,accyear,accmonth,vouchertypeid,"审核"
				,anti,nofoot,resp,userinfo);
	}

	/**
	 * 复核
	 *
	 * */
	private void onCashVoucher(ClientRequest req,ServerResponse resp,TUserinfo userinfo)throws Exception{
	    ParamCommand pcmd=(ParamCommand)req.commandAt(1);
	    String accountsetid=pcmd.getValue("accountsetid");
	    String accyear=pcmd.getValue("accyear");
	    String accmonth=pcmd.getValue("accmonth");
	    String anti=pcmd.getValue("anti");
	    String vouchertypeid=pcmd.getValue("vouchertypeid");
		onBatchProc(accountsetid,accyear,accmonth,vouchertypeid,"复核"
				,anti,null,resp,userinfo);
	}


	private void onBatchProc(String accountsetid,String accyear,String accmonth
			,String vouchertypeid,String opname,String anti,String nofoot
			,ServerResponse resp
			,TUserinfo userinfo){
		try{
			//申请事务

			int transactionid=TransactionManager.getInstance().allowTransactionid();
			// The thread gets the id before it starts, so every progress message it appends is
			// filed under the id the client is about to receive.
			VoucherBatchThread batchThread=new VoucherBatchThread(accountsetid,accyear,accmonth
					,vouchertypeid,opname,anti,nofoot,userinfo,transactionid);
			batchThread.start();
			//通知客户端事务初始化成功！开始处理并通知结果
			ServerResponse.respTranscation(resp, transactionid);
		}catch(Exception e){
			// Only a failure to reserve the id or start the thread reaches here; errors inside the
			// thread are reported through TransactionManager instead.
			logger.error("error", e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
	}

	class VoucherBatchThread extends Thread{
		int transactionid;
		String accountsetid="";
		String accyear="";
		String accmonth="";
		String vouchertypeid="";
		String opname="";
		String anti="";
		/**
		 * Defaults to "1" and is replaced only by a non-null value, so post and review runs, which
		 * pass null, keep "1".
		 */
		String nofoot="1";
		TUserinfo userinfo=null;

		public VoucherBatchThread(String accountsetid,String accyear
				,String accmonth,String vouchertypeid,String opname,String anti,String nofoot
				,TUserinfo userinfo
				,int transactionid){
			this.accountsetid=accountsetid;
			this.accyear=accyear;
			this.accmonth=accmonth;
			this.vouchertypeid=vouchertypeid;
			this.opname=opname;
			this.anti=anti;
			this.userinfo=userinfo;
			this.transactionid=transactionid;
			if (nofoot!=null){
				this.nofoot=nofoot;
			}
		}
		/**
		 * Runs on its own connection. BatchVoucherProc commits each voucher separately, so the
		 * commit below covers only the work left over, and a rollback after a failure cannot undo
		 * vouchers already committed.
		 */
		public void run() {
			ServerResponse threadResp = new ServerResponse();
			Connection con =null;
			try {
				con = getConnection();
				BatchVoucherProc proc=new BatchVoucherProc();
				proc.setTransactionid(transactionid);
				if (this.opname.equals("记账")){
					proc.onPost(con, accountsetid, accyear, accmonth
							, vouchertypeid, anti, userinfo);
				}else if (this.opname.equals("审核")){
					proc.onApprove(con,this.accountsetid, accyear
							, accmonth, vouchertypeid, anti, nofoot, userinfo);
				}else if (this.opname.equals("复核")){
					proc.onCash(con,this.accountsetid, accyear, accmonth, vouchertypeid, anti, userinfo);
				}
				con.commit();
				threadResp.addCommand(new StringCommand("+OK"));
			} catch (Exception e) {
				rollback(con);
				logger.error(e);
				threadResp.addCommand(new StringCommand("-Error:" + e.getMessage()));
				// Returning here still runs the finally block, so the error response is handed to
				// TransactionManager and the connection is closed.
				return;
			}finally{
				// This is the client's only source of the final outcome, since process already
				// answered with just the transaction id.
				TransactionManager.getInstance().setFinished(transactionid, threadResp);
				close(con);
			}
		}

	}
}
