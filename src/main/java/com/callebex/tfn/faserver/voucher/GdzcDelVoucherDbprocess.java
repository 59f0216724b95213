/*
 * Handles the "FA:固定资产删除财务凭证" request by deleting the GL vouchers tied to fixed-asset cards and
 * asset changes and clearing their voucher flags. onProcess reads command 1 as the card id list
 * and command 2 as the change id list, runs onDelVoucher on each, and replies "+OK". For each id,
 * onDelVoucher locks the card or change row, reads its voucher id, deletes that voucher through
 * the shared VoucherDeleteUtil only if a t_gl_voucher row exists, and then resets the flag
 * columns.
 */
package com.callebex.tfn.faserver.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.action.VoucherDeleteUtil;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 
 * 删除固定资产相关的财务凭证业务处理
 *
 */
public class GdzcDelVoucherDbprocess extends SmartBaseProcessor {

    Category logger = Category.getInstance(GdzcGenVoucherDbprocess.class);
	@Override
	protected String getSmartCommand() {
		return "FA:固定资产删除财务凭证";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {

		
		// Cards are processed before changes, both through the same connection and delete utility.
		ParamCommand addpc = (ParamCommand) req.commandAt(1);
		ParamCommand changedc = (ParamCommand) req.commandAt(2);
		

		VoucherDeleteUtil util = new VoucherDeleteUtil();
		onDelVoucher(con, addpc, userinfo, util, false);
		onDelVoucher(con, changedc, userinfo, util, true);
		resp.addCommand(new StringCommand("+OK"));
		
	}

	private void onDelVoucher(Connection con, ParamCommand pc, 
			TUserinfo userinfo, VoucherDeleteUtil util,boolean ischanged) throws Exception{
		// An empty parameter list is skipped. Otherwise the entry count drives the loop, so keys
		// are read as card_0 and card_1, or changed_0 and changed_1, up to that count.
		if(pc.getNvpairs().size() == 0)
			return;
		
		String seqid = "";
		String voucherid = "";
		
		DBTableModel dbmodel = null;
		DBTableModel voucherdm = null;
		for(int i=0; i<pc.getNvpairs().size(); i++){
			
			if(ischanged){
				seqid = pc.getValue("changed_"+i);
				
				dbmodel = getChangedDbmodel(con, seqid);
			}else{
				seqid = pc.getValue("card_"+i);
				//获取卡片Dbmodel
				dbmodel = getCardDbmodel(con, seqid);
			}
			
			
			// Ids with no matching row are skipped without touching any flag.
			if(dbmodel==null || dbmodel.getRowCount()==0){
				continue;
			}
			
			if(ischanged){
				//变动
				voucherid = dbmodel.getItemValue(0, "voucherid");
			}else{
				//新增
				voucherid = dbmodel.getItemValue(0,"addvoucherid");
			}
			
			
			// getVoucherDbmodel returns null for an empty id, so the delete is skipped while the
			// flag reset below still runs.
			voucherdm = getVoucherDbmodel(con, voucherid);
			if(voucherdm!=null && voucherdm.getRowCount()>0){
				util.onDeleteAction(con, voucherid, userinfo, false);
			}
			
			//更新固定资产标记
			onUpdateGdzc(con, seqid, ischanged);
		}
	}
	
	
	
	/**
	 * 获取卡片信息
	 */
	private DBTableModel getCardDbmodel(Connection con, String cardid) throws Exception{
		SqlSelect select = new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("cardid", cardid);
		select.setForupdate(true);
		return SqlExecHelper.doSelect(con, select);
	}
	
	/**
	 * 根据changeid获取变动信息
	 */
	private DBTableModel getChangedDbmodel(Connection con, String changeid) throws Exception{
		SqlSelect select = new SqlSelect("t_fa_changed");
		select.addSelectcolumn("*");
		select.where("changeid", changeid);
		select.setForupdate(true);
		return SqlExecHelper.doSelect(con, select);
	}
	
	
	/**
	 * 获取凭证Dbmodel
	 */
	private DBTableModel getVoucherDbmodel(Connection con, String voucherid) throws Exception{
		if(voucherid==null || voucherid.length()==0)
			return null;
		
		SqlSelect select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("*");
		select.where("voucherid", voucherid);
		select.setForupdate(true);
		
		return SqlExecHelper.doSelect(con, select);
	}

	
	/**
	 * 删除凭证后更新t_fa_card或t_fa_changed的凭证标记
	 */
	private void onUpdateGdzc(Connection con, String seqid,boolean ischanged)throws Exception{
		// Writes flag 0 and an empty voucher id to the change row or the card row by id, whether
		// or not a voucher was actually deleted.
		SqlUpdate update = new SqlUpdate();
		if(ischanged){
			update.table = new SqlTable("t_fa_changed");
			update.columnvalue("voucherflag", "0", 0);
			update.columnvalue("voucherid", "", 0);
			update.where("changeid",seqid);
		}else{
			update.table = new SqlTable("t_fa_card");
			update.columnvalue("addvoucherflag", "0", 0);
			update.columnvalue("addvoucherid", "", 0);
			update.where("cardid", seqid);
		}
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	
}
