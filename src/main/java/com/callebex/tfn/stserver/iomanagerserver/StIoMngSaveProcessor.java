/*
 * Save processor for stock in/out documents that refuses changes in a closed business period. The
 * two command getters give the names of the save command and the detail-delete command. Each of
 * the two hooks runs the base-class check first, then reads accyear and accmonth. It throws when
 * BusiCheckoutService.onCheckOut reports that period as closed, so the operation is rejected with
 * that message.
 */
package com.callebex.tfn.stserver.iomanagerserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartMDSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;

import java.sql.Connection;

public class StIoMngSaveProcessor extends SmartMDSaveProcessor {

	protected String getSmartDeleteDetailCommand() {
		return "ST:出入库管理明细删除命令";
	}

	protected String getSmartSaveCommand() {
		return "ST:出入库管理保存命令";
	}
	/**
	 * 在删除出入库单明细前，判断总单的业务期间是否结账，已经结账不能删除
	 */
	@Override
	protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String detailid,
			ParamCommand pc) throws Exception {		
		super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
		// The master id comes from masterpkid in the second request command, not from the detailid
		// argument.
		ParamCommand pcd =(ParamCommand) req.commandAt(1);
		String masterpkcolname="inoutid";
		String masterpkid=pcd.getValue("masterpkid");
		String mastertable="T_ST_IO_DOC";
		
		SqlSelect se=new SqlSelect();
		se.table(mastertable);
		se.where(masterpkcolname,masterpkid);
		se.addSelectcolumn("*");
		se.where("accountsetid",userinfo.getAccountsetid());
		// Selects the master row for update, so a row lock is held on it until the transaction
		// ends.
		se.setForupdate(true);
		DBTableModel dm=SqlExecHelper.doSelect(con,se);
		if((dm==null)||(dm.getRowCount()==0)){throw new Exception("找不到"+masterpkid+"对应的总单");}
		String accyear=dm.getItemValue(0, "accyear");
		String accmonth=dm.getItemValue(0, "accmonth");
		boolean ischeckout=BusiCheckoutService.onCheckOut(con,accyear,accmonth,userinfo.getAccountsetid());
		if(ischeckout){throw new Exception("总单业务期间"+accyear+"年"+accmonth+"月已经结账，不能删除明细");}
	}
	@Override
	protected void onSaveBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp,
			DBTableModel masterdbmodel, DBTableModel detaildbmodel,
			ParamCommand pc) throws Exception {
		super.onSaveBefore(con,userinfo, req, resp, masterdbmodel, detaildbmodel, pc);
		// Only row 0 of the master model is checked, so the save expects one master document per
		// request.
		String accyear=masterdbmodel.getItemValue(0, "accyear");
		String accmonth=masterdbmodel.getItemValue(0, "accmonth");
		boolean ischeckout=BusiCheckoutService.onCheckOut(con,accyear,accmonth,userinfo.getAccountsetid());
		if(ischeckout){throw new Exception("业务期间"+accyear+"年"+accmonth+"月已经结账，不能保存数据");}
	}

}
