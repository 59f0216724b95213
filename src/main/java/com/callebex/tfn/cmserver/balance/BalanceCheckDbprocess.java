/*
 * Handles the command "CM:余额表平衡检查" by running a check on a background thread and answering at once
 * with a transaction id. onProcess reads "initflag", allocates an id from TransactionManager,
 * starts CheckThread and responds with that id. The thread opens its own connection and runs
 * CheckProc.onCheckAdjustable for the user's account set, year and month. It commits when the
 * result is 0 and rolls back on any exception, then files its own response with TransactionManager
 * under the same id.
 */
package com.callebex.tfn.cmserver.balance;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.tfn.cmserver.common.CheckProc;

import java.sql.Connection;

import org.apache.log4j.Category;

public class BalanceCheckDbprocess extends SmartBaseProcessor {
	//日志
	Category logger = Category.getInstance(BalanceCheckDbprocess.class);
	/**
	 * 获得命令字
	 * @return String
	 */
	protected String getSmartCommand() {
		return "CM:余额表平衡检查";
	}
	/**
	 * 启动平衡检查
	 * @param con Connection
	 * @param userinfo TUserinfo
	 * @param req ClientRequest
	 * @param resp ServerResponse
	 * @throws Exception
	 */
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception{
		//取出参数
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		// The parameters are read from the request's second command, index 1.
		String initflag = pc.getValue("initflag");

		try{
			int  transactionid =  TransactionManager.getInstance().allowTransactionid();
			CheckThread t = new CheckThread(initflag,userinfo,transactionid);
			t.start();
			// The immediate reply carries only the id; the check result is filed under it later.
			ServerResponse.respTranscation(resp, transactionid);

		}catch(Exception e){
			logger.error("error",e);
			// Only failures while allocating the id or starting the thread land here; check errors
			// are reported by the thread.
			resp.addCommand( new StringCommand("-Error:" + e.getMessage())) ;
		}
	}

	class CheckThread extends Thread{
		 int transactionid;
		 TUserinfo userinfo = null;
		 String initflag = null;
		 public CheckThread(String initflag,TUserinfo userinfo,int transactionid){
			 this.userinfo = userinfo;
			 this.transactionid = transactionid;
			 this.initflag = initflag;
		 }
		 public void run(){
			 ServerResponse threadResp = new ServerResponse() ;
			 Connection  con = null;
			 try{

				 //打开数据库+开启事务
				 con = getConnection();
				 String accountsetid = userinfo.getAccountsetid();
				 String caccyear = userinfo.getAccyear();
				 String caccmonth = userinfo.getAccmonth();
				 CheckProc proc = new CheckProc();
				 proc.setTransactionid(transactionid);
				 int r = proc.onCheckAdjustable(con, accountsetid, caccyear, caccmonth, initflag, false);
				 // Any nonzero result is treated as failure, which routes to the rollback below.
				 if(r != 0){
					 throw new Exception("检查失败！");
				 }
				 threadResp.addCommand(new StringCommand("+OK"));
				 con.commit();

			 }catch(Exception e){
				 rollback(con);
				 logger.error(e);
				 threadResp.addCommand( new StringCommand("-Error:" + e.getMessage())) ;
			 }finally{
				 // Because this runs in finally, the id is marked finished with either "+OK" or
				 // "-Error:" in every case.
				 TransactionManager.getInstance().setFinished(transactionid,threadResp);
				 close(con);
			 }
		 }


	}
}
