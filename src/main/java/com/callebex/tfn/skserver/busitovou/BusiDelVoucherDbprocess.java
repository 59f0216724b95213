/*
 * Server handler that reverses vouchers generated from business documents. For each document id,
 * it reads the voucher id from the given view, then clears the voucher link on the business table
 * chosen by the business type, and for some types also on purchase or invoice tables. It then
 * deletes the voucher if one exists. All work uses the connection passed in, and the reply is
 * "+OK" once the loop ends.
 */
package com.callebex.tfn.skserver.busitovou;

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
import java.util.HashMap;

import org.apache.log4j.Category;

/** 业务回退财务凭证*/

public class BusiDelVoucherDbprocess extends SmartBaseProcessor {
	Category logger = Category.getInstance(BusiDelVoucherDbprocess.class);

	protected String getSmartCommand() {
		return "SK:业务回退财务凭证";
	}

	protected void onProcess(Connection con, TUserinfo userinfo,ClientRequest req,
			ServerResponse resp) throws Exception {
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		VoucherDeleteUtil util = new VoucherDeleteUtil();
		onDelVoucher(con, pc, userinfo, util);
		resp.addCommand(new StringCommand("+OK"));
	}

	private void onDelVoucher(Connection con, ParamCommand pc,
			TUserinfo userinfo, VoucherDeleteUtil util) throws Exception {

		// With no parameters nothing is changed, yet onProcess still replies "+OK".
		if (pc.getNvpairs().size() == 0) {
			return;
		}
		
		String seqid = "";
		String voucherid = "";
		DBTableModel dbmodel = null;//业务单据记录
		DBTableModel voucherdm = null;//凭证
		String seqidstr = pc.getValue("seqidstr");//业务流水ID
		String view = pc.getValue("view");
		String typeid = pc.getValue("typeid");//业务类型ID

		HashMap<String, String> map = new HashMap<String, String>();
		// The business type id selects the table whose voucher links are cleared, taken from the
		// map's tablename entry.
		map = BusiParamHelper.getBusiParam(typeid);
		String tablename = map.get("tablename");
		String pkcol = map.get("pkcol");
		
		// seqidstr is comma-separated, so "11,12" runs the loop twice; ids with no row in the view
		// are skipped.
		String[] seqids = seqidstr.split(",");
		for (int i = 0; i < seqids.length; i++) {
			seqid = seqids[i];
			dbmodel = getBusiDbmodel(con, seqid, view);
			if(dbmodel == null || dbmodel.getRowCount() == 0){
				continue;
			}
			voucherid = dbmodel.getItemValue(0, "voucherid");
			
			voucherdm = getVoucherDbmodel(con, voucherid);
			// 更新业务表
			onUpdateBusi(con, userinfo.getAccountsetid(), tablename, voucherid);
			//更新采购订单、对账单
			if("4".equals(typeid) || "5".equals(typeid)){				
				// Types 4 and 5 also clear purchase records, and types 4 and 1 also clear
				// invoices, so type 4 clears both.
				onUpdateBusi(con, userinfo.getAccountsetid(), "t_su_purchase", voucherid);
			}
			//更新发票
			if("4".equals(typeid) || "1".equals(typeid)){
				onUpdateBusi(con, userinfo.getAccountsetid(), "t_su_invoice", voucherid);
			}
			
			// 删除凭证
			if(voucherdm != null && voucherdm.getRowCount()>0){
				util.onDeleteAction(con, voucherid, userinfo, false);	
			}
		}

	}

	private DBTableModel getBusiDbmodel(Connection con, String seqid,
			String view) throws Exception {
		SqlSelect select = new SqlSelect(view);
		select.addSelectcolumn("*");
		select.where("seqid", seqid);
		select.setForupdate(false);
		return SqlExecHelper.doSelect(con, select);
	}
	
	private DBTableModel getVoucherDbmodel(Connection con, String voucherid)
	throws Exception {
	
		if(voucherid == null || voucherid.length() == 0){
			return null;
		}
		SqlSelect select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("*");
		select.where("voucherid", voucherid);
		// Selecting for update locks the voucher row while the business tables are changed and the
		// voucher is deleted.
		select.setForupdate(true);
		return SqlExecHelper.doSelect(con, select);
	}
	
    /**
     * Sets voucherid and voucherno to empty and voucherflag to "0" on every row of the table that
     * matches both the account set and the voucher id.
     */
    private void onUpdateBusi(Connection con, String accountsetid, String tablename, String voucherid) throws Exception{
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable(tablename);
        update.columnvalue("voucherid", "", 0);
        update.columnvalue("voucherflag", "0", 0);
        update.columnvalue("voucherno", "", 0);
        update.where("accountsetid", accountsetid);
        update.where("voucherid", voucherid);        
        SqlapiFactory.getDefault().execUpdate(con, update);        
    }
	
}
