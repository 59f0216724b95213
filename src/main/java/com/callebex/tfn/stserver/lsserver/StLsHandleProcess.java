/*
 * Approves or unapproves a batch of loss reports (报损单). onProcess reads the action text from
 * request command 1 and a comma-separated lsidstr from command 2, then passes the id array to
 * onAppraval or onUnAppraval. For each report, both methods walk its T_ST_LS_DTL rows and call
 * StioDbHelper.AppStIo with type "10" and true or false for each detail. They then update the
 * approver, approval date and usestatus on the T_ST_LS header. Text that matches neither action
 * does nothing beyond the base-class processing.
 */
package com.callebex.tfn.stserver.lsserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.stserver.stservice.StCmdHandleProcessor;

import java.sql.Connection;

public class StLsHandleProcess extends StCmdHandleProcessor {
	/**
	 * Compared with the string at request command 1 to choose the action.
	 */
	private static String CMD_APPROVE = "审核";
	private static String CMD_UNAPPROVE = "弃审";
	
	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		super.onProcess(con, userinfo, req, resp);
		
		//报损单id，以逗号分隔
		ParamCommand pc1=(ParamCommand)req.commandAt(2);
		String lsidstr = pc1.getValue("lsidstr");
		String[] lsid = lsidstr.split(",");
		
		//审核或弃审
		StringCommand sw = (StringCommand)req.commandAt(1);
		if(sw.getString().equals(CMD_APPROVE)) {
			onAppraval(con, userinfo, req, resp, lsid);
		}else if(sw.getString().equals(CMD_UNAPPROVE)) {
			onUnAppraval(con, userinfo, req, resp, lsid);
		}
	}
	/*
	 * 弃审报损单，细单已记账时不能弃审
	 */
	private void onUnAppraval(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String[] lsid) throws Exception {
		// Ids are handled in order; an exception on one report stops the loop and skips the
		// remaining reports, including the commit below.
		for(int i=0; i<lsid.length; i++) {
			String ls = lsid[i];
			SqlSelect sql = new SqlSelect("T_ST_LS_DTL");
			sql.column("lsdtlid");
			sql.column("recflag");
			sql.where("accountsetid", userinfo.getAccountsetid());
			sql.where("lsid", ls);
			DBTableModel db = execSelect(con, sql);
			if(db.getRowCount()>0) {
				for (int row = 0; row < db.getRowCount(); row++) {
					String lsdtlid=db.getItemValue(row, "lsdtlid");
					String recflag=db.getItemValue(row, "recflag");
					// A detail with recflag "1" has a posted stock document, so unapproval is
					// refused and the exception propagates out of onProcess.
					if("1".equals(recflag)){throw new Exception("存在细单的出库单已记账，不能反审核。");}
					StioDbHelper.AppStIo(con, "10", lsdtlid,false);
				}
			}
			// 修改总单的状态
			SqlUpdate sqlup = new SqlUpdate();
			sqlup.table = new SqlTable("T_ST_LS");
			// Clearing appmanid and appdate and setting usestatus to "0" returns the header to its
			// unapproved state, the reverse of the update in onAppraval.
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appmanid", "", 0));
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appdate", "", 2));
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "0", 0));
			sqlup.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
			sqlup.where.addSubcond(new SqlWheresubcond("lsid", "=", ls, 0));
			SqlapiFactory.getDefault().execUpdate(con, sqlup);
		}
		// A single commit covers every report in the batch.
		con.commit();
		resp.addCommand(new StringCommand("+OK"));
	}

	/*
	 * 审核报损单，并记录审核人和审核日期
	 */
	private void onAppraval(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String[] lsid) throws Exception {
		for(int i=0; i<lsid.length; i++) {
			String ls = lsid[i];
			SqlSelect sql = new SqlSelect("T_ST_LS_DTL");
			sql.column("lsdtlid");
			sql.where("accountsetid", userinfo.getAccountsetid());
			sql.where("lsid", ls);
			DBTableModel db = execSelect(con, sql);
			if(db.getRowCount()>0) {
				for (int row = 0; row < db.getRowCount(); row++) {
					String lsdtlid=db.getItemValue(row, "lsdtlid");
					// Every detail is passed to AppStIo with no recflag check, unlike the
					// unapproval path.
					StioDbHelper.AppStIo(con, "10",lsdtlid,true);
				}
			}
			// 修改总单的状态
			SqlUpdate sqlup = new SqlUpdate();
			sqlup.table = new SqlTable("T_ST_LS");
			// The approver and date come from the session's operator id and operate date, not from
			// the request.
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appmanid", userinfo.getOperatorid(), 0));
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appdate", userinfo.getOperatedate(), 2));
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "1", 0));
			sqlup.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
			sqlup.where.addSubcond(new SqlWheresubcond("lsid", "=", ls, 0));
			SqlapiFactory.getDefault().execUpdate(con, sqlup);
		}
		resp.addCommand(new StringCommand("+OK"));
	}
	
	@Override
	protected String getSmartCommand() {
		// The command text this processor supplies to StCmdHandleProcessor.
		return "ST:报损单修改审核标记";
	}
}
