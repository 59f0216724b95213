/*
 * Handles the cashier-journal delete-voucher command by reading journal ids from the request. For
 * each journal with voucherflag "1" whose comefrom is not "2", it loads the journal and its
 * voucher with row locks. It refuses a voucher that is posted, approved or reviewed, then deletes
 * it through VoucherDeleteUtil. Finally it resets the journal's flag and voucherid. "+OK" is added
 * only if every journal passes.
 */
package com.callebex.tfn.cmserver.voucher;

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

public class DelVoucherDbprocess extends SmartBaseProcessor {
    Category logger = Category.getInstance(DelVoucherDbprocess.class);

	protected String getSmartCommand() {
		return "CM:出纳日记账删除财务凭证";
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		// Command index 1 carries the name-value pairs, keyed journalid_0, journalid_1 and so on.
		ParamCommand pc = (ParamCommand)req.commandAt(1);
		onDelVoucher(con, pc, userinfo);
		resp.addCommand(new StringCommand("+OK"));
	}
	
	private void onDelVoucher(Connection con, ParamCommand pc,
			TUserinfo userinfo) throws Exception {
		// An empty list changes nothing, and the caller still replies "+OK".
		if(pc.getNvpairs().size() == 0){
			return;
		}
		String journalid="";
		String voucherid = ""; 
		String voucherflag = "";
		String comefrom = "";
		DBTableModel dbmodel = null;
		DBTableModel voucherdm = null;
		VoucherDeleteUtil util = new VoucherDeleteUtil();
		
		// The loop reads journalid_i for i from 0 up to the pair count, so with three pairs it
		// reads journalid_0 to journalid_2.
		for(int i = 0; i < pc.getNvpairs().size(); i++){
			journalid = pc.getValue("journalid_" + i);
			//取得日记账信息
			dbmodel = getJournalDbmodel(con, journalid);
			//日记账不存在，跳过
			if(dbmodel == null || dbmodel.getRowCount() == 0){
				continue;
			}
			//1) 检查voucherflag，只处理flag为1的日记账，
			//先检查凭证的相关状态(记账/审核/复核)，然后才可以删除凭证；
			voucherflag = dbmodel.getItemValue(0, "voucherflag");
			// Journals whose flag is anything other than "1" are left untouched, with no check and
			// no reset.
			if(voucherflag.equals("1")){
			//2) 若comefrom==2,跳过此笔日记账；
				comefrom = dbmodel.getItemValue(0, "comefrom");
				if(comefrom.equals("2")){
					continue;
				}
				//取得voucherid，检查凭证的状态，只有未记账、未审核、未复核的可以删除；
				voucherid = dbmodel.getItemValue(0, "voucherid");
				voucherdm = getVoucherDbmodel(con, voucherid);
				// When voucherid is empty or no voucher row exists, the deletion is skipped, but
				// step 4 still resets the journal.
				if(voucherdm != null && voucherdm.getRowCount() > 0){
					String ispost = voucherdm.getItemValue(0, "ispost");
					String isapprove = voucherdm.getItemValue(0, "isapprove");
					String iscash = voucherdm.getItemValue(0, "iscash");
					String serialnum = voucherdm.getItemValue(0, "serialnum");
					// The checks run posted, then approved, then reviewed, and the first hit
					// throws with the serial number. The exception leaves onProcess, so later
					// journals are not handled and no "+OK" is sent. Journals already processed in
					// this call were changed on the same connection.
					if(ispost.equals("1")){
						throw new Exception("凭证号" + serialnum + "对应凭证已经记账，不能删除凭证！"); 
					}
					if(isapprove.equals("1")){
						throw new Exception("凭证号" + serialnum + "对应凭证已经审核，不能删除凭证！"); 
					}
					if(iscash.equals("1")){
						throw new Exception("凭证号" + serialnum + "对应凭证已经复核，不能删除凭证！"); 
					}

					//3) 删除凭证
					util.onDeleteAction(con, voucherid, userinfo, false);				
				}
				
				//4) 更新出纳日记账flag为0 并清空voucherid
				onUpdateJournal(con, journalid);
			}
		}
	}

	/**
	 * 取得日记账信息，forupdate方式
	 */
	private DBTableModel getJournalDbmodel(Connection con, String journalid)
			throws Exception {
		SqlSelect select = new SqlSelect("t_cm_journal");
		select.addSelectcolumn("*");
		select.where("journalid", journalid);
		// FOR UPDATE holds the journal row locked until the transaction ends, so a concurrent
		// generate or delete on it waits.
		select.setForupdate(true);
		return SqlExecHelper.doSelect(con, select);
	}
	
	/**
	 * 取得凭证信息，forupdate方式
	 */
	private DBTableModel getVoucherDbmodel(Connection con, String voucherid)
			throws Exception {
		// Null or empty returns null, which the caller treats the same as a missing voucher.
		if(voucherid == null || voucherid.length() == 0){
			return null;
		}
		SqlSelect select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("*");
		select.where("voucherid", voucherid);
		select.setForupdate(true);
		return SqlExecHelper.doSelect(con, select);
	}

	/**
	 * 更新出纳日记账
	 */
	private void onUpdateJournal(Connection con, String journalid) throws Exception {
		 SqlUpdate update = new SqlUpdate();
	     update.table = new SqlTable("t_cm_journal");
	     // Writing "0" and an empty voucherid undoes what the voucher generators write after a
	     // save, which is "1" and the new id.
	     update.columnvalue("voucherflag", "0", 0);  
	     update.columnvalue("voucherid", "", 0);  
	     update.where("journalid", journalid);
	     SqlapiFactory.getDefault().execUpdate(con,update);     
	}
}
