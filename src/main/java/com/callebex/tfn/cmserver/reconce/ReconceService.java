/*
 * Shared static helpers for reconciliation. One issues verification numbers from a counter kept
 * per account set and date. Others set or clear the flag and number on the journal table (type
 * "1") or the statement table (type "2"). The last reads a single row's flag under a row lock.
 */
package com.callebex.tfn.cmserver.reconce;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class ReconceService {

	/**
	 * Locks the counter row for this account set and date, so concurrent requests get distinct
	 * numbers. If a row exists, its stored value plus one is returned and written back. If not, a
	 * new row is inserted with 1 and 1 is returned.
	 */
	public static String getVerifinum(Connection con,String verifidate,String accountsetid) throws Exception{

		String verifinum = "";

		//获取数据库中核销日期、账套对应的核销号信息
		SqlSelect select = new SqlSelect("t_cm_verifinum");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.where("verifidate","=",verifidate,2);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if(dm!=null&&dm.getRowCount()!=0){
			//设置业务单据核销号
			verifinum = DecimalHelper.add(dm.getItemValue(0, "verifinum"),"1",0);
			String seqid = dm.getItemValue(0, "seqid");
			//更新数据库中对应的核销号信息
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable("t_cm_verifinum");
			update.columnvalue("verifinum", verifinum, 0);
			update.where("seqid",seqid);
			SqlapiFactory.getDefault().execUpdate(con,update);
		}
		else{
			//插入新的核销号信息
			SqlInsert insert = new SqlInsert();
			insert.table = new SqlTable("t_cm_verifinum");
			insert.columnvalue("seqid", "t_cm_verifinum_seq", 3);
			insert.columnvalue("accountsetid", accountsetid, 0);
			insert.columnvalue("verifidate", verifidate, 2);
			insert.columnvalue("verifinum", "1", 0);
			SqlapiFactory.getDefault().execInsert(con,insert);
			verifinum = "1";
		}

		//将核销号字符串长度补够3位
		for(int i=verifinum.length();i<3;i++){
			verifinum = "0"+verifinum;
		}
		// verifidate must have at least ten characters, or substring throws.
		String prefix = verifidate.substring(0,10);
		prefix = prefix.replace("-","");
		// The result is the account set id, then the yyyyMMdd date digits, then the padded
		// counter.
		verifinum = accountsetid+prefix+verifinum;
		return verifinum;

	}

	/**
	 * Type "1" targets the journal row by journalid, type "2" the statement row by statsid; the
	 * flag becomes "1" and the given number is stored.
	 */
	public static void onUpdateVerifi(Connection con,String verifinum,String seqid,String busitype ) throws Exception{

		//更新核销号信息
		SqlUpdate update = new SqlUpdate();
		if(busitype.equals("1")){
			update.table = new SqlTable("t_cm_journal");
			update.where("journalid",seqid);
		}
		else if(busitype.equals("2")){
			update.table = new SqlTable("t_cm_stats");
			update.where("statsid",seqid);
		}
		update.columnvalue("verififlag", "1", 0);
		update.columnvalue("verifinum", verifinum, 1);
		SqlapiFactory.getDefault().execUpdate(con,update);
	}

	/**
	 * With flag true, rows whose verification number equals verifinum are cleared. With flag
	 * false, verifinum holds a date and every row dated on or before it is cleared. Both are
	 * limited to the account set.
	 */
	public static void onBackVerifi(Connection con,String verifinum,String busitype,String accountsetid,boolean flag) throws Exception{

		//清除核销号信息
		SqlUpdate update = new SqlUpdate();
		if(busitype.equals("1")){
			update.table = new SqlTable("t_cm_journal");
		}
		else if(busitype.equals("2")){
			update.table = new SqlTable("t_cm_stats");
		}
		update.columnvalue("verififlag", "0", 0);
		update.columnvalue("verifinum", "", 1);
		update.where("accountsetid",accountsetid);
		if(flag)
			update.where("verifinum","=",verifinum,1);
		else
			update.where("busidate","<=",verifinum,2);
		SqlapiFactory.getDefault().execUpdate(con,update);

	}

	/**
	 * An empty string is returned when no row matches, which callers treat as not verified.
	 */
	public static String getVerififlag(Connection con,String seqid,String busitype) throws Exception{

		SqlSelect select = null;
		if(busitype.equals("1")){
			select = new SqlSelect("t_cm_journal");
			select.where("journalid",seqid);
		}
		else if(busitype.equals("2")){
			select = new SqlSelect("t_cm_stats");
			select.where("statsid",seqid);
		}
		select.addSelectcolumn("verififlag");
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if(dm!=null&&dm.getRowCount()!=0)
			return dm.getItemValue(0,"verififlag");
		else
			return "";
	}
}
