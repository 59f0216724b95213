/*
 * Applies four state changes to a purchase order header in t_su_con and its detail rows in
 * t_su_con_dtl: approve, unapprove, stop a detail row, and finish. onProcess takes the action name
 * from the request's command at index 1, and the chosen handler reads its parameters from the
 * ParamCommand at index 2. Each handler runs its updates on the given connection and commits, then
 * answers "+OK". An Exception raised inside a handler is returned as "-Error:" plus its message.
 * An unmatched action name adds nothing to the response.
 */
package com.callebex.tfn.suserver.sucon;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.suserver.suservice.SuCmdHandleProcessor;
import com.callebex.tfn.suserver.suservice.SuService;

import java.sql.Connection;

public class SuConHandleProcessor extends SuCmdHandleProcessor{	
	private static String CMD_APPROVE="审核";
	private static String CMD_UNAPPROVE="弃审";
	private static String CMD_DTLSTOP="明细中止";
	private static String CMD_FINI="完成";
	
	
	protected String getSmartCommand(){
		return "SU:采购订单命令处理";
	}

	protected void onProcess(Connection con, TUserinfo userinfo,ClientRequest req, ServerResponse resp) throws Exception {
		super.onProcess(con, userinfo, req, resp);
		// This cast happens outside any handler's try block, so a request whose second command is
		// not a StringCommand fails here with a ClassCastException.
		StringCommand sw= (StringCommand) req.commandAt(1);
		if(sw.getString().equals(CMD_APPROVE)){
			onApprove(con, userinfo, req, resp);
		}else if(sw.getString().equals(CMD_UNAPPROVE)){
			onUnApprove(con, userinfo, req, resp);
		}else if(sw.getString().equals(CMD_DTLSTOP)){
			onDtlStop(con, userinfo, req, resp);
		}else if(sw.getString().equals(CMD_FINI)){
			onFini(con, userinfo, req, resp);
		}
	}
	
	/**
	 * Sets the header's usestatus to 2 and sets detail rows of that conid whose status is not 2 to
	 * status 1.
	 */
	private int onFini(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		
		try{
			ParamCommand pc=(ParamCommand) req.commandAt(2);
			SqlUpdate update=new SqlUpdate();
			update.table=new SqlTable("t_su_con");
			update.columnvalue("usestatus","2",0);   //表示完成
			update.where("conid",pc.getValue("conid"));
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			//将明细的状态处理为使用完成
			 update=new SqlUpdate();
			update.table=new SqlTable("t_su_con_dtl");
			update.columnvalue("status","1",0);   //表示完成
			update.where("status","<>","2",0);   //明细中止的不处理
			update.where("conid",pc.getValue("conid"));
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			// The commit comes after both updates, so an exception in either one skips it and the
			// catch answers with -Error instead of +OK.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		}catch(Exception e){
			e.printStackTrace();
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
		
		return 0;
	}

	//明细中止
	private int onDtlStop(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		
		try{
			ParamCommand pc=(ParamCommand) req.commandAt(2);
			
			// The detail row named by condtlid is stopped first. The header gets usestatus 3 only
			// when delallflag is "1". For example, delallflag "0" stops just that row and leaves
			// the header's usestatus as it was.
			SqlUpdate update=new SqlUpdate();
			update.table=new SqlTable("t_su_con_dtl");
			update.columnvalue("status","2",0);   //表示中止
			update.where("condtlid",pc.getValue("condtlid"));
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			String conid=pc.getValue("conid");
			// A null delallflag makes the equals call below throw, which sends control to the
			// catch before the commit.
			String delallflag=pc.getValue("delallflag");
			//如果是要中止全部,则总单也置为中止
			if(delallflag.equals("1")){
				SqlUpdate conUpdate=new SqlUpdate();
				conUpdate.table=new SqlTable("t_su_con");
				conUpdate.columnvalue("usestatus","3",0); //表示中止
				conUpdate.where("conid",conid);
				SqlapiFactory.getDefault().execUpdate(con, conUpdate);	
			}
			
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		}catch(Exception e){
			e.printStackTrace();
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
		
		return 0;
	}

	/**
	 * Approval is allowed only when the stored usestatus is "0". Any other value, such as "1"
	 * after an earlier approval, raises the mismatch error before anything is written.
	 */
	private int onApprove(Connection con, TUserinfo userinfo,ClientRequest req, ServerResponse resp) throws Exception {
		
		try{
			ParamCommand pc=(ParamCommand) req.commandAt(2);
			String usestatus=SuService.getUsestatus(con, "t_su_con","conid", pc.getValue("conid")).getItemValue(0, "usestatus");
			//0表示停用
			if(!"0".equals(usestatus)){  //原来的状态不相等
				throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
			}
			SqlUpdate update=new SqlUpdate();
			update.table=new SqlTable("t_su_con");
			update.columnvalue("appmanid",userinfo.getOperatorid(),0); 
			update.columnvalue("appdate",userinfo.getOperatedate(),2);
			update.columnvalue("usestatus","1",0); //表示启用
			update.where("conid",pc.getValue("conid"));
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			update=new SqlUpdate();
			update.table=new SqlTable("t_su_con_dtl");
			update.columnvalue("status","0",0); //表示未完成
			update.where("conid",pc.getValue("conid"));
			// nvl makes a null status compare as 0, so null rows are reset too. For example,
			// detail statuses null, 1 and 2 become 0, 1 and 2.
			update.where("nvl(status,0)","<>","1",0);//该状态不是完成
			update.where("nvl(status,0)","<>","2",0); //明细中止
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		}catch(Exception e){
			e.printStackTrace();
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
		
		return 0;
	}

	/**
	 * The header's current usestatus is not read here; the orders check is the only guard. After
	 * it, the approver and approval date are blanked and usestatus goes back to 0, reversing
	 * onApprove.
	 */
	private int onUnApprove(Connection con, TUserinfo userinfo,ClientRequest req, ServerResponse resp) throws Exception {
		
		try{
			ParamCommand pc=(ParamCommand) req.commandAt(2);
			//弃审时，首先判断采购订单明细表中是否存在orders,若存在,则不能弃审
			boolean isordered=SuService.checkIsOrdered(con, "t_su_con_dtl", "conid",
					        pc.getValue("conid"), "orders");
			if(isordered){
				throw new Exception("该单据已经下单，其状态与数据库状态不一致，请重新打开页面！");
			}
			
			SqlUpdate update=new SqlUpdate();
			update.table=new SqlTable("t_su_con");
			update.columnvalue("appmanid","",0); //置空
			update.columnvalue("usestatus","0",0); //表示停用
			update.columnvalue("appdate","",2);
			update.where("conid",pc.getValue("conid"));
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			update=new SqlUpdate();
			update.table=new SqlTable("t_su_con_dtl");
			// Detail rows of the order are blanked, except stopped ones.
			update.columnvalue("status","",0); //表示未完成
			update.where("conid",pc.getValue("conid"));
			// Because of nvl, null-status rows are included, and finished rows (status 1) are
			// blanked along with them.
			update.where("nvl(status,0)","<>","2",0); //明细中止
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		}catch(Exception e){
			e.printStackTrace();
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
		
		return 0;
	}
	
	
	
	
}
