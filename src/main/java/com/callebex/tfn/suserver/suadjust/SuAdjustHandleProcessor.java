/*
 * Handles server-side approve and unapprove actions for a purchase adjustment bill. process reacts
 * only to the matching command name, reads the action text from command 1 and passes the request
 * on; command 2 must be a ParamCommand carrying purchaseid. Each action opens its own connection,
 * checks the stored state, rewrites the status, approver and approval date of that t_su_purchase
 * row, and commits. Failures are rolled back and the exception message is written to the response
 * in place of "+OK", so the client reads the outcome from the reply.
 */
package com.callebex.tfn.suserver.suadjust;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.suserver.suservice.SuService;

import java.sql.Connection;

public class SuAdjustHandleProcessor extends RequestProcessorAdapter{
	private static String CMD_APPROVE = "审核";
	private static String CMD_UNAPPROVE = "弃审";
	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		super.process(userinfo, req, resp);
		String cmd = req.getCommand();
		if (cmd.equals("SU:采购调价单命令处理")) {
			String data = ((StringCommand) (req.commandAt(1))).getString();
			if (data.equals(CMD_APPROVE)) {
				onApprove(userinfo, req, resp);// 审核
			} else if (data.equals(CMD_UNAPPROVE)) {
				onUnApprove(userinfo, req, resp);// 弃审
			}
		}
		// Returns 0 for every request, including unknown commands and actions, which add nothing
		// to the response.
		return 0;
	}
	
	/**
	 * 审核
	 * @param userinfo
	 * @param req
	 * @param resp
	 * @throws Exception 
	 */
	private void onApprove(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		ParamCommand pc = (ParamCommand) req.commandAt(2);
		String purchaseid = pc.getValue("purchaseid");
		Connection con = null;
		try {
			con = getConnection();
			String usestatus = SuService.getUsestatus(con,"t_su_purchase","purchaseid", purchaseid)
					.getItemValue(0,"usestatus");
			// Approval needs the stored usestatus to be 0, so approving an already approved bill
			// fails here.
			if (!"0".equals(usestatus)) {
				throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
			}
			// The status check and the update share one connection and are committed together.
			updateSuAdjustUsetatus(con,userinfo,purchaseid,true);
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		} catch (Exception e) {
			if (con != null)
				con.rollback();
			e.printStackTrace();
			resp.addCommand(new StringCommand(e.getMessage()));
		} finally {
			if (con != null)
				con.close();
		}

	}

	/**
	 * 更新单据状态
	 * @param con
	 * @param userinfo
	 * @param purchaseid
	 * @param appflag
	 * @throws Exception
	 */
	private void updateSuAdjustUsetatus(Connection con,TUserinfo userinfo,String purchaseid, boolean appflag)
			throws Exception {

		String usestatus = "";
		String appmanid = "";
		String appdate = "";
		// Approval writes 1 together with the operator's id and operate date; unapproval writes 0
		// and blanks both.
		if (appflag) {
			usestatus = "1";
			appmanid = userinfo.getOperatorid();
			appdate = userinfo.getOperatedate();
		} else {
			usestatus = "0";
			appmanid = "";
			appdate = "";
		}

		SqlUpdate su = new SqlUpdate();
		su.table("t_su_purchase");
		su.addColumnvalue(new SqlUpdateColumnvalue("usestatus", usestatus,
				0));
		su.addColumnvalue(new SqlUpdateColumnvalue("appmanid", appmanid,
				0));
		su.addColumnvalue(new SqlUpdateColumnvalue("appdate", appdate,
				2));
		// Only the row whose purchaseid matches is updated.
		su.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid,
				0));
		SqlapiFactory.getDefault().execUpdate(con, su);
	}

	/**
	 * 弃审
	 * @param userinfo
	 * @param req
	 * @param resp
	 * @throws Exception 
	 */
	private void onUnApprove(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		ParamCommand pc = (ParamCommand) req.commandAt(2);
		String purchaseid = pc.getValue("purchaseid");
		Connection con = null;
		try {
			con = getConnection();
			// Unapproval is refused when checkIsOrdered, given the invoiceqty column, returns true
			// for this bill.
			boolean isordered = SuService.checkIsOrdered(con,"t_su_purchase","purchaseid",purchaseid,"invoiceqty");
			if (isordered) {
				throw new Exception("该单据已经下单，其状态与数据库状态不一致，请重新打开页面！");
			}
			updateSuAdjustUsetatus(con,userinfo,purchaseid,false);
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		} catch (Exception e) {
			if (con != null)
				con.rollback();
			e.printStackTrace();
			resp.addCommand(new StringCommand(e.getMessage()));
		} finally {
			if (con != null)
				con.close();
		}
		
	}

}
