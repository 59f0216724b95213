/*
 * Keeps the per-period checkout records in t_sys_period_checkout, keyed by account set, year and
 * month. A record can be created with checkout "0", have its checkout flag rewritten, or be
 * deleted. It also reports whether the period returned first by PeriodService.getMixuncheckout
 * already has posted vouchers, locking those vouchers as it reads them.
 */
package com.callebex.tfn.gl.server.checkout.serivce;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.PeriodService;

import java.sql.Connection;
import java.util.Vector;

public class CheckoutSerivce {
	
	// whether the earliest unchecked-out period already has posted vouchers
	public static boolean onNextVoucherPost(Connection con,String accountsetid)throws Exception{
		// With no such period, the answer is false and no voucher query runs.
		DBTableModel dm = PeriodService.getMixuncheckout(con, accountsetid);
		if(dm==null||dm.getRowCount()==0){
			return false;
		}
		String accyear = dm.getItemValue(0, "accyear");
		String accmonth = dm.getItemValue(0, "accmonth");
		
		SqlSelect select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		// A null ispost counts as 0, so only vouchers with a non-zero flag count as posted.
		select.where.addSubcond(new SqlWheresubcond("nvl(ispost,0)","<>","0",0));
		select.setForupdate(true);
		
		dm = SqlExecHelper.doSelect(con, select);
		if(dm!=null&&dm.getRowCount()>0){
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * Every row matching the account set, year and month gets the new checkout value; if none
	 * match, nothing changes and no row is inserted.
	 */
	public static void updateCheckoutPeriod(Connection con,String accountsetid,String accyear,String accmonth,String checkout)throws Exception{
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_sys_period_checkout");
		update.columnvalue("checkout", checkout, 0);
		update.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		update.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		update.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		SqlapiFactory.getDefault().execUpdate(con, update);
		
	}
	
	/**
	 * Saves one new row with checkout "0". The logicmm number keeps periods in order across years:
	 * month 12 of year Y gives 100Y+12, which stays below month 1 of year Y+1 at 100Y+101.
	 */
	public static void genCheckoutPeriod(Connection con,String accountsetid,String accyear,String accmonth)throws Exception{
		DBTableModel dm = createDbmodel();
		dm.appendRow();
		dm.setItemValue(0, "accountsetid", accountsetid);
		dm.setItemValue(0, "accyear", accyear);
		dm.setItemValue(0, "accmonth", accmonth);
		dm.setItemValue(0, "checkout", "0");
		// logicmm = accyear*100 + accmonth
		dm.setItemValue(0, "logicmm", DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0),accmonth,0));
		SqlExecHelper.doSave(con, dm, "t_sys_period_checkout", null);
	}
	
	/**
	 * Removes every checkout record of the given account set, year and month.
	 */
	public static void delCheckoutPeriod(Connection con,String accountsetid,String accyear,String accmonth)throws Exception{
		SqlDelete delete = new SqlDelete();
		delete.table = new SqlTable("t_sys_period_checkout");
		delete.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		delete.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		delete.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		SqlapiFactory.getDefault().execDelete(con, delete);
	}
	/**
	 * Describes the columns that doSave writes. seqid is the primary key and carries the sequence
	 * name t_sys_period_checkout_seq, and the other five columns are all declared with type
	 * "number".
	 */
	static DBTableModel createDbmodel(){
		String cols[] = new String[]{"accountsetid","accyear","accmonth","checkout","logicmm"};
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("seqid","number");
		col.setIspk(true);
		col.setSeqname("t_sys_period_checkout_seq");
		infos.add(col);
		for(int i=0;i<cols.length;i++){
			col = new DBColumnDisplayInfo(cols[i],"number");
			infos.add(col);
		}
		return new DBTableModel(infos);
	}

}
