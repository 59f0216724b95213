/*
 * Posts, or reverses the posting of, a batch of stock in/out documents in one transaction. process
 * splits the comma-separated inoutidstr and inoutflagstr parameters into two arrays that line up
 * by position. For each document it runs onCheckOut to reject documents whose business period is
 * closed, then calls the StioDbHelper keep or unkeep method that the flag selects. One commit
 * follows the whole batch. Any exception rolls everything back and answers "-Error" plus the
 * message instead of "+OK".
 */
package com.callebex.tfn.stserver.iomanagerserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 处理对出入库单的操作
 *
 */
public class IomanagerProcess extends RequestProcessorAdapter {
	Category logger=Category.getInstance(IomanagerProcess.class);

	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		Connection con=null;
		String cmd=req.getCommand();
		ParamCommand pc=(ParamCommand) req.commandAt(1);
		String inoutidstr=pc.getValue("inoutidstr");
		String inoutflagstr=pc.getValue("inoutflagstr");
		String keepdate=pc.getValue("keepdate");
		// Position i of the id list pairs with position i of the flag list; for example, ids "a,b"
		// with flags "1,2" post a as inbound and b as outbound.
		String[] inoutids=inoutidstr.split(",");
		String[] inoutflags=inoutflagstr.split(",");
		try{
			con=this.getConnection();
			if("ST:记账".equals(cmd)){
				for(int i=0;i<inoutids.length;i++){
					this.onCheckOut(con,userinfo,inoutids[i]);
					// A flag other than "1" or "2" still goes through the period check but posts
					// nothing.
					if("1".equals(inoutflags[i])){
						//记入库单
						StioDbHelper.keepin(con,userinfo,inoutids[i],keepdate);
					}else if("2".equals(inoutflags[i])){
						//记出库单
						StioDbHelper.keepout(con,userinfo,inoutids[i],keepdate);
					}
				}
			}else if("ST:回退记账".equals(cmd)){
				for(int i=0;i<inoutids.length;i++){
					this.onCheckOut(con,userinfo,inoutids[i]);
					if("1".equals(inoutflags[i])){
						//取消记入库单
						StioDbHelper.unkeepin(con, userinfo, inoutids[i]);
					}else if("2".equals(inoutflags[i])){
						//取消记出库单
						StioDbHelper.unkeepout(con, userinfo, inoutids[i]);
					}
				}
			}
			// This is reached only if every document succeeded; a command that matches neither
			// branch commits nothing and still answers "+OK".
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		}catch(Exception e){
			if(con!=null){con.rollback();}
			logger.error(e);
			resp.addCommand(new StringCommand("-Error"+e.getMessage()));
		}finally{
			if(con!=null){con.close();}
		}
		return super.process(userinfo, req, resp);
	}
	/**
	 * Looks up the document within the user's account set and reads its accyear and accmonth. It
	 * throws if the row is missing or if BusiCheckoutService reports that period as closed, and
	 * the thrown message reaches the client through the catch in process.
	 */
	private void onCheckOut(Connection con, TUserinfo userinfo, String inoutid)throws Exception {
		SqlSelect se=new SqlSelect();
		se.table("t_st_io_doc");
		se.addSelectcolumn("*");
		se.where("inoutid",inoutid);
		se.where("accountsetid",userinfo.getAccountsetid());
		DBTableModel dm=SqlExecHelper.doSelect(con,se);
		if((dm==null)||(dm.getRowCount()==0)){throw new Exception("找不到出入库单，请重新刷新界面");}
		String accyear=dm.getItemValue(0, "accyear");
		String accmonth=dm.getItemValue(0, "accmonth");
		boolean ischeckout=BusiCheckoutService.onCheckOut(con,accyear,accmonth,userinfo.getAccountsetid());
		if(ischeckout){throw new Exception("出入库单"+inoutid+"的业务期间"+accyear+"年"+accmonth+"月已经结账，不能对数据进行操作");}
		return;
	}

}
