/*
 * Undoes imported journal records, one for each journalid_N parameter in the request. For each
 * record it locks the row, refuses if that record's cash period is closed, resets the linked
 * voucher entry, clears the voucher's import flags when this was the voucher's last imported
 * record, and deletes the record. The first exception stops the loop, and "+OK" is sent only after
 * every id has been handled.
 */
package com.callebex.tfn.cmserver.journal;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class JournalOutvoucherDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		return "CM:回退日记账引入凭证";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		// The loop runs once per name/value pair and reads journalid_0, journalid_1 and so on, so
		// it expects the command to contain only these keys.
		ParamCommand pc = (ParamCommand)req.commandAt(1);
		String journalid = "";
		for (int i=0;i<pc.getNvpairs().size();i++)
		{
			journalid = pc.getValue("journalid_"+i);
			onOutVoucher(con,userinfo,journalid);
		}
		
		resp.addCommand(new StringCommand("+OK"));
	}
	
	private void onOutVoucher(Connection con,TUserinfo userinfo,String journalid) throws Exception
	{	
		//加锁。如果当前会计期间已经结账，则不允许回退引入凭证
		SqlSelect select = new SqlSelect("t_cm_journal");
		select.addSelectcolumn("*");
		select.where("journalid",journalid);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// An id with no matching journal record is skipped without error.
		if (dm==null || dm.getRowCount() == 0) return;
		
		String voucherid = dm.getItemValue(0, "voucherid");
		String voucherentryid = dm.getItemValue(0, "voucherentryid");
        String accyear = dm.getItemValue(0, "accyear");
        String accmonth = dm.getItemValue(0, "accmonth");

		// The check uses the record's own year and month. If there is no t_cm_checkout row, the
		// period is treated as open.
		select = new SqlSelect("t_cm_checkout");
		select.addSelectcolumn("*");
		select.where("accountsetid",userinfo.getAccountsetid());
		select.where("accyear",accyear);
		select.where("accmonth",accmonth);
		DBTableModel checkoutdm = SqlExecHelper.doSelect(con,select);
		if (checkoutdm!=null && checkoutdm.getRowCount()>0)
		{
			String checkout = checkoutdm.getItemValue(0, "checkout");
			if (checkout.equals("1"))
				throw new Exception("出纳会计期间"+accyear+"-"+accmonth+"已经结账，不能回退引入！");
		}
		
		//清空凭证分录中的相关字段
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_gl_voucherentry");
		update.columnvalue("iscmimp", "0", 0);
		update.columnvalue("journalid", "", 0);
		update.where("voucherentryid", "=", voucherentryid, 0);
		SqlapiFactory.getDefault().execUpdate(con, update);		
		
		select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("*");
		select.where("voucherid",voucherid);
		DBTableModel voucherdm = SqlExecHelper.doSelect(con,select);
		if (voucherdm == null || voucherdm.getRowCount()==0)
			throw new Exception("没有找到对应凭证！");
		
		String internalind = voucherdm.getItemValue(0, "internalind");
		
		//同一凭证的其他分录仍有引入的日记帐记录时，保留凭证标志
		select = new SqlSelect("t_cm_journal");
		select.addSelectcolumn("journalid");
		select.where("voucherid",voucherid);
		select.where("comefrom","2");
		DBTableModel voucherjournaldm = SqlExecHelper.doSelect(con,select);
		
		update = new SqlUpdate();
		update.table = new SqlTable("t_gl_voucher");
		//如果凭证的内部标志为21-分录引入，清空内部标志
		update.columnvalue("cmimpflag", "", 0);
		if (internalind.equals("21"))
			update.columnvalue("internalind", "", 0);
		update.where("voucherid", "=", voucherid, 0);
		// The count still includes the record being rolled back, because it is deleted only
		// afterwards. For example, with two imported entries on one voucher, the first rollback
		// sees 2 and keeps the flags, and the second sees 1 and clears them.
		if (voucherjournaldm == null || voucherjournaldm.getRowCount() <= 1)
			SqlapiFactory.getDefault().execUpdate(con, update);

		
		
		//删除日记帐记录
		SqlDelete delete = new SqlDelete();
		// The delete comes last so that the count above still sees this record.
		delete.table = new SqlTable("t_cm_journal");
		delete.where("journalid", journalid);
		SqlapiFactory.getDefault().execDelete(con, delete);

	}
}
