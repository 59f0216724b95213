/*
 * Handles starting or undoing the business system for an account set as a background job that
 * reports through a transaction id. process dispatches only one command to onBusiInitCheckout.
 * That method reads accountsetid and isstart, reserves an id, starts InitCheckoutThread and
 * answers with the id at once. The thread locks the account set row and runs checks. It then calls
 * BusiCheckoutInitProc to start or undo the setup, commits or rolls back, and stores the outcome
 * under the id.
 */
package com.callebex.tfn.baseserver.busiserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class BusiBeginCloprocess extends RequestProcessorAdapter{

	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		String cmd = req.getCommand();	
		// Any other command is ignored, and 0 is returned in every case.
		if("Base:启用业务系统".equals(cmd)){
			onBusiInitCheckout(req,resp,userinfo);
		}
		return 0;
	}
	private void onBusiInitCheckout(ClientRequest req, ServerResponse resp,TUserinfo userinfo) {
		// The parameters are taken from the request's second command, which must be a
		// ParamCommand.
		ParamCommand pcmd = (ParamCommand)(req.commandAt(1));
		String accountsetid = pcmd.getValue("accountsetid");
		String isstart = pcmd.getValue("isstart");
		try {
			// The id is reserved before the thread starts so that the client gets it in this
			// reply. The thread later stores its result under the same id.
			int transactionid = TransactionManager.getInstance().allowTransactionid();
			InitCheckoutThread t = new InitCheckoutThread(accountsetid,isstart,transactionid,userinfo);
			t.start();
			ServerResponse.respTranscation(resp,transactionid);
		}catch(Exception e){
			// Only failures in reserving the id or starting the thread reach here. Errors inside
			// the thread are reported through the transaction instead.
			logger.error("error",e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
	}
	/**
	 * Holds the request values for the thread. They are set once in the constructor and only read
	 * in run.
	 */
	class InitCheckoutThread extends Thread{
		int transactionid;
		String accountsetid="";
		String isstart = "";
		TUserinfo info;
		public InitCheckoutThread(String accountsetid,String isstart,int transactionid, TUserinfo info){
			this.accountsetid = accountsetid;
			this.isstart = isstart;
			this.transactionid = transactionid;
			this.info = info;
		}
		public void run(){
			ServerResponse taskResp = new ServerResponse();
			Connection con = null;
			try {
				con  = getConnection();
				BusiCheckoutInitProc proc = new BusiCheckoutInitProc();
				proc.setTransactionid(transactionid);
				SqlSelect select = new SqlSelect("t_sys_accountset");//读取账套启用期间及结账状态
				select.addSelectcolumn("startyear");
				select.addSelectcolumn("startmonth");
				select.addSelectcolumn("busicheckout");
				// The account set row is selected for update, which locks it on this connection
				// until the commit or rollback below.
				select.setForupdate(true);
				select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
				DBTableModel dm = SqlExecHelper.doSelect(con, select);
				if(dm==null || dm.getRowCount()==0){
					throw new Exception("没有找到账套信息");
				}
				String checkout = dm.getItemValue(0,"busicheckout");
				String accyear = dm.getItemValue(0,"startyear");
				String accmonth = dm.getItemValue(0,"startmonth");
				// "1" means start. Any other isstart value takes the undo path.
				if(isstart.equals("1")){ //启用
					if(checkout.equals("1")){
						throw new Exception("已经期初结账，请检查！");
					}
					select = new SqlSelect("t_st_io_init");//检查库存初期始化数据
					select.addSelectcolumn("initid");
					select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
					// Stock initial rows whose usestatus is null or 0 block the start.
					select.where.addSubcond(new SqlWheresubcond("nvl(usestatus,0)","=","0",0));
					dm = SqlExecHelper.doSelect(con, select);
					if(dm.getRowCount()>0){
						throw new Exception("库存初始化有未审核的期初数据，请检查！");
					}
					proc.onInitCheckout(con,accountsetid,accyear,accmonth,info);
				}else {
					if(!checkout.equals("1")){
						throw new Exception("尚未期初结账，请检查！");
					}
					SqlSelect se = new SqlSelect();
					se.table("t_busi_checkout_v");
					se.addSelectcolumn("*");
					se.where("accountsetid",accountsetid);
					DBTableModel drm = SqlExecHelper.doSelect(con, se);
					// Product names are joined with "、" into one message. Example: names X and Y
					// produce "X、Y" before the fixed text.
					if(drm.getRowCount() > 0){
						String prodnames = "";
						for(int i = 0 ; i < drm.getRowCount();i++){
							if(prodnames.length()==0){
								prodnames = drm.getItemValue(i, "prodname");
							}else{
								prodnames = prodnames+"、"+drm.getItemValue(i, "prodname");
							}
						}
						throw new Exception(prodnames+"已经产生数据，不能反启用");
					}
					SqlSelect sqls = new SqlSelect("T_BUSI_PERIOD_CHECKOUT");//检查业务期末结账
					sqls.column("*");
					sqls.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
					sqls.where.addSubcond(new SqlWheresubcond("checkout","=","1",0));
					DBTableModel db = SqlExecHelper.doSelect(con, sqls);
					if(db.getRowCount() > 0){
						throw new Exception("业务期末已经结账，不能反启用！");
					}
					proc.unInitCheckout(con,accountsetid,accyear,accmonth,info);
				}
				// The commit comes only after every check and the proc call have passed. Any
				// exception goes to the catch and rolls back the whole change.
				con.commit();
				taskResp.addCommand(new StringCommand("+OK"));
			} catch (Exception e) {
				rollback(con);
				logger.error(e);
				taskResp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			}finally {
				// Runs on success and on failure, so the transaction always ends marked finished
				// with either "+OK" or an "-Error:" message.
				TransactionManager.getInstance().setFinished(transactionid, taskResp);
				close(con);
			}
		}
	}

}
