/*
 * Handles the sales-plan sub-commands that arrive under the command name returned by
 * getSmartCommand. onProcess reads the sub-command string at request position 1 and hands the
 * connection, user and request to one of four handlers. Each handler reads its parameters from the
 * ParamCommand at position 2 and updates the header's usestatus in t_sa_plan, the lines' status in
 * t_sa_plan_dtl, or both. No handler commits and none throws: each adds "+OK" or an error message
 * to the response and returns 0.
 */
package com.callebex.tfn.saserver.saplan;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.saserver.saservice.SaCmdHandleProcessor;
import com.callebex.tfn.saserver.saservice.SaService;

import java.sql.Connection;

public class SaPlanHandleProcessor extends SaCmdHandleProcessor {
	private static String CMD_APPROVE = "审核";
	private static String CMD_UNAPPROVE = "弃审";
	private static String CMD_DTLSTOP = "明细中止";
	private static String CMD_FINI = "完成";
	
	protected String getSmartCommand() {
		return "SA:销售计划命令处理";
	}
	
	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		super.onProcess(con,userinfo,req,resp);
		
		// The sub-command must be a StringCommand or the cast throws; a string matching none of
		// the four names adds nothing to the response.
		StringCommand subCmd = (StringCommand) req.commandAt(1);
		if (subCmd.getString().equals(CMD_APPROVE)) onApprove(con, userinfo, req, resp);
		else if(subCmd.getString().equals(CMD_UNAPPROVE)) onUnApprove(con, userinfo, req, resp);
		else if(subCmd.getString().equals(CMD_DTLSTOP)) onDtlStop(con, userinfo, req, resp);
		else if(subCmd.getString().equals(CMD_FINI)) onFini(con, userinfo, req, resp);
		
	}
	
	/**
	 * Marks the whole plan with header usestatus 2 and sets every line not already at status 2 to
	 * status 1, both by planid.
	 */
	private int onFini(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		try{
			ParamCommand paramCmd = (ParamCommand) req.commandAt(2);
			SqlUpdate update = null;
			update = new SqlUpdate();
			update.table = new SqlTable("t_sa_plan");
			update.columnvalue("usestatus", "2", 0);
			update.where("planid", paramCmd.getValue("planid"));
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			update = new SqlUpdate();
			update.table = new SqlTable("t_sa_plan_dtl");
			update.columnvalue("status", "1", 0);
			// Lines already at status 2, the value onDtlStop writes, keep it.
			update.where("status", "<>", "2", 0);
			update.where("planid", paramCmd.getValue("planid"));
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			resp.addCommand(new StringCommand("+OK"));
		} catch (Exception e) {
			e.printStackTrace();
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
		return 0;
	}
	
	/**
	 * Stops a single line by plandtlid (status 2) and can also move its plan header to usestatus
	 * 3.
	 */
	private int onDtlStop(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		
		try {
			ParamCommand paramCmd = (ParamCommand) req.commandAt(2);
			SqlUpdate update = null;
			
			update = new SqlUpdate();
			update.table = new SqlTable("t_sa_plan_dtl");
			update.columnvalue("status", "2", 0);
			update.where("plandtlid", paramCmd.getValue("plandtlid"));
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			String planid = paramCmd.getValue("planid");
			// A null, empty or "notall" planid stops only the line and leaves the header
			// untouched.
			if (planid != null && !planid.equals("") && !planid.equals("notall")) {
				
				update = new SqlUpdate();
				update.table = new SqlTable("t_sa_plan");
				update.columnvalue("usestatus", "3", 0);
				update.where("planid", planid);
				SqlapiFactory.getDefault().execUpdate(con, update);
			} 
			
			resp.addCommand(new StringCommand("+OK"));
			
		} catch (Exception e) {
			e.printStackTrace();
			resp.addCommand(new StringCommand(e.getMessage()));
		}
		return 0;
	}
	
	/**
	 * Approval goes from header usestatus 0 to 1, stamps the operator id and date as approver, and
	 * sets status 0 on lines not at 1 or 2.
	 */
	public int onApprove(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {

		try {
			ParamCommand paramCmd = (ParamCommand) req.commandAt(2);
	
			// Reads the current usestatus from the database, first row only, so a page opened
			// before another user changed the plan is rejected.
			String usestatus = SaService.getUsestatus(con, "t_sa_plan", "planid", paramCmd.getValue("planid")).getItemValue(0,"usestatus");
			// Putting the literal first keeps a null usestatus from throwing, so it is rejected
			// like any value other than "0".
			if (!"0".equals(usestatus))
				throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
			
			SqlUpdate update = null;
			
			update = new SqlUpdate();
			update.table = new SqlTable("t_sa_plan");
			update.columnvalue("appmanid", userinfo.getOperatorid(), 0);
			update.columnvalue("appdate", userinfo.getOperatedate(), 2);
			update.columnvalue("usestatus", "1", 0);
			update.where("planid", paramCmd.getValue("planid"));
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			update = new SqlUpdate();
			update.table = new SqlTable("t_sa_plan_dtl");
			
			update.columnvalue("status", "0", 0);
			
			update.where("planid", paramCmd.getValue("planid"));
			
			// nvl maps a NULL status to 0, so lines without a status are reset to 0 as well, while
			// lines at 1 or 2 keep theirs.
			update.where("nvl(status,0)", "<>", "1", 0);
			update.where("nvl(status,0)", "<>", "2", 0);
			
			SqlapiFactory.getDefault().execUpdate(con, update);

			resp.addCommand(new StringCommand("+OK"));

		} catch (Exception e) {
			e.printStackTrace();
			resp.addCommand(new StringCommand(e.getMessage()));
		}
		return 0;
	}
	
	/**
	 * Reverses approval: it clears the approver id and date, sets usestatus back to 0 and clears
	 * line status, but refuses once any line has an ordered quantity according to checkIsOrdered.
	 */
	public int onUnApprove(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		
		try {
			ParamCommand paramCmd = (ParamCommand) req.commandAt(2);
			
			boolean isordered = SaService.checkIsOrdered(con, "t_sa_plan_dtl", "planid", paramCmd.getValue("planid"), "orderqty");
			if (isordered) throw new Exception("该单据已经下单，其状态与数据库状态不一致，请重新打开页面！");
			
			SqlUpdate update = null;

			update = new SqlUpdate();
			update.table = new SqlTable("t_sa_plan");
			update.columnvalue("appmanid", "", 0);
			update.columnvalue("usestatus", "0", 0);
			update.columnvalue("appdate", "", 2);

			update.where("planid", paramCmd.getValue("planid"));
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			update = new SqlUpdate();
			update.table = new SqlTable("t_sa_plan_dtl");
			update.columnvalue("status", "", 0);
			update.where("planid", paramCmd.getValue("planid"));
			// Stopped lines (status 2) keep their status; nvl lets NULL-status lines pass and be
			// cleared.
			update.where("nvl(status,0)", "<>", "2", 0);
			
			SqlapiFactory.getDefault().execUpdate(con, update);

			resp.addCommand(new StringCommand("+OK"));

		} catch (Exception e) {
			e.printStackTrace();
			resp.addCommand(new StringCommand(e.getMessage()));
		}
		return 0;
	}

}
