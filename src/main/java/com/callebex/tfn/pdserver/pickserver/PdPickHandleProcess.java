/*
 * Approves or un-approves a pick document for the current account set. onProcess first runs the
 * inherited closed-period check, then dispatches on the action text in command 1 to onApprove or
 * onUnApprove. Both read pickid and billtypes from command 2, walk the pick's detail rows in
 * t_pd_pick_dtl and call StioDbHelper.AppStIo per line, then call updateUsestatus on the header.
 * Every request that gets past the period check ends with a "+OK" reply.
 */
package com.callebex.tfn.pdserver.pickserver;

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
import com.callebex.tfn.pdserver.pdservice.PdCmdHandleProcessor;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class PdPickHandleProcess extends PdCmdHandleProcessor{
	/**
	 * These hold the same values as the inherited public constants; onProcess compares against
	 * these private copies.
	 */
	private static String CMD_APPROVE="审核";
	private static String CMD_UNAPPROVE="弃审";
	@Override
	protected String getSmartCommand() {
		return "PD:领料单修改状态";
	}
	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		// Runs the closed-period check first, so a closed month throws before any stock or status
		// change.
		super.onProcess(con, userinfo, req, resp);
		// An action text that matches neither constant does nothing, yet the reply is still +OK.
		StringCommand sw=(StringCommand)req.commandAt(1);
		if(sw.getString().equals(CMD_APPROVE)){
			onApprove(con,userinfo,req,resp);
		}else if(sw.getString().equals(CMD_UNAPPROVE)){
			onUnApprove(con,userinfo,req,resp);
		}
		resp.addCommand(new StringCommand("+OK"));
	}


	//弃审
	private void onUnApprove(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		ParamCommand pc=(ParamCommand)req.commandAt(2);
		String pickid=pc.getValue("pickid");
		pc.getValue("value");
		String billtypes=pc.getValue("billtypes");
		// 查询单身
		SqlSelect sqls = new SqlSelect("t_pd_pick_dtl");
		sqls.addSelectcolumn("*");
		sqls.where("accountsetid", userinfo.getAccountsetid());
		sqls.where("pickid", pickid);
		DBTableModel db = execSelect(con, sqls);
		for (int i = 0; i < db.getRowCount(); i++) {
			String pickdtlid = db.getItemValue(i, "pickdtlid");
			SqlSelect sql = new SqlSelect("t_st_io_doc");
			sql.addSelectcolumn("*");
			sql.where("accountsetid", userinfo.getAccountsetid());
			sql.where("sourceid", pickdtlid);
			// billtypes "1" maps to comefrom "11" and "2" maps to "12"; any other value leaves
			// comefrom unfiltered, and then no AppStIo call follows below.
			if ("1".equals(billtypes)) {
				sql.where("comefrom", "11");
			} else if ("2".equals(billtypes)) {
				sql.where("comefrom", "12");
			}
			DBTableModel dbn = execSelect(con, sql);
			// Lines with no matching stock document, or with more than one, are skipped without
			// error.
			if(dbn.getRowCount()==1){
				dbn.getItemValue(0, "inoutid");
				String usestatus=dbn.getItemValue(0, "usestatus");
				// An already posted document (usestatus "1") aborts the whole un-approve with an
				// exception, so the header status is not reset to 0.
				if ("1".equals(usestatus)) {
					throw new Exception("生成的出入库单已记账，不能弃审。");
				}
				if ("1".equals(billtypes)) {
					// 出入库服务弃审
					StioDbHelper.AppStIo(con, "11",
							pickdtlid, false);
				} else if ("2".equals(billtypes)) {
					StioDbHelper.AppStIo(con, "12",
							pickdtlid, false);
				}
			}
		}
		// The reset to 0 happens even when no detail line had a stock document.
		this.updateUsestatus(con, userinfo, "0", pickid);// 更新审核状态
	}
	private void onApprove(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		ParamCommand pc=(ParamCommand)req.commandAt(2);
		String pickid=pc.getValue("pickid");
		pc.getValue("value");
		String billtypes=pc.getValue("billtypes");
		// Parameter PD.06 selects the mode: "1" also saves reservation details, while "0" or empty
		// posts plainly. Any other value posts nothing, but the header still becomes approved.
		String sysvalue = SysparamHelper.getParamValue(con,
				"PD.06", userinfo.getAccountsetid()); 
		// 查询单身
		SqlSelect sqls = new SqlSelect("t_pd_pick_dtl");
		sqls.addSelectcolumn("*");
		sqls.where("accountsetid", userinfo.getAccountsetid());
		sqls.where("pickid", pickid);
		DBTableModel db = execSelect(con, sqls);
		// Reservation mode looks up each line's stock document. Only where exactly one exists does
		// it post that document and save it, with keepout for billtypes "1" or keepin for
		// billtypes "2".
		if ("1".equals(sysvalue)) {// 审核时回写材料预留
			if ("1".equals(billtypes)) {
				if (db.getRowCount() > 0) {
					for (int i = 0; i < db.getRowCount(); i++) {
						String pickdtlid = db.getItemValue(i, "pickdtlid");
						SqlSelect sql = new SqlSelect("t_st_io_doc");
						sql.addSelectcolumn("*");
						sql.where("accountsetid", userinfo.getAccountsetid());
						sql.where("sourceid", pickdtlid);
						sql.where("comefrom", "11");
						DBTableModel dbn = execSelect(con, sql);
						if (dbn.getRowCount() == 1) {
							String inoutid = dbn.getItemValue(0, "inoutid");
							// 出入库服务
							StioDbHelper.AppStIo(con,
									"11", pickdtlid,
									true);
							// 保存明细至预留表
							StioDbHelper.keepout(con, userinfo, inoutid,"");
						}
					}
				}
			} else if ("2".equals(billtypes)) {
				if (db.getRowCount() > 0) {
					for (int i = 0; i < db.getRowCount(); i++) {
						String pickdtlid = db.getItemValue(i, "pickdtlid");
						SqlSelect sql = new SqlSelect("t_st_io_doc");
						sql.addSelectcolumn("*");
						sql.where("accountsetid", userinfo.getAccountsetid());
						sql.where("sourceid", pickdtlid);
						sql.where("comefrom", "12");
						DBTableModel dbn = execSelect(con, sql);
						if (dbn.getRowCount() == 1) {
							String inoutid = dbn.getItemValue(0, "inoutid");
							db.getItemValue(i, "batchid");
							// 出入库服务
							StioDbHelper.AppStIo(con,
									"12", pickdtlid,
									true);
							// 保存明细至预留表
							StioDbHelper.keepin(con, userinfo, inoutid,"");
						}
					}
				}
			}
			
		} else if (("0".equals(sysvalue) || "".equals(sysvalue)) // 普通审核
				&& db.getRowCount() > 0) {
			// Plain mode calls AppStIo for every detail line without checking t_st_io_doc first;
			// because of the row-count test above, an empty pick skips this branch.
			if ("1".equals(billtypes)) {
				for (int i = 0; i < db.getRowCount(); i++) {
					String pickdtlid = db.getItemValue(i, "pickdtlid");
					// 出入库服务
					StioDbHelper.AppStIo(con,
							"11", pickdtlid, true);
				}
			} else if ("2".equals(billtypes)) {
				for (int i = 0; i < db.getRowCount(); i++) {
					String pickdtlid = db.getItemValue(i, "pickdtlid");
					db.getItemValue(i, "batchid");
					StioDbHelper.AppStIo(con,
							"12", pickdtlid, true);
				}
			}
		}
		// 更新审核状态
		this.updateUsestatus(con, userinfo, "1", pickid);
	}
	/**
	 * Writes value into usestatus of the T_PD_PICK row for this account set and pickid. "0" clears
	 * the approver and approval date, "1" stamps the current operator and operate date, and any
	 * other value changes usestatus alone.
	 */
	private void updateUsestatus(Connection con, TUserinfo userinfo,
			String value, String pickid) throws Exception {
		// 更新审核状态
		SqlUpdate sqlup = new SqlUpdate();
		sqlup.table = new SqlTable("T_PD_PICK");
		sqlup.addColumnvalue(new SqlUpdateColumnvalue("usestatus", value,
				0));
		if ("0".equals(value)) {
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appmanid", "",
					0));
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appdate", "",
					2));
		}
		if ("1".equals(value)) {
			sqlup
					.addColumnvalue(new SqlUpdateColumnvalue("appmanid", userinfo
							.getOperatorid(),
							0));
			sqlup
					.addColumnvalue(new SqlUpdateColumnvalue("appdate", userinfo
							.getOperatedate(),
							2));
		}
		sqlup.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		sqlup.where.addSubcond(new SqlWheresubcond("pickid",
				"=", pickid,
				0));
		SqlapiFactory.getDefault().execUpdate(con, sqlup);
		
	}
	
}
