/*
 * Issues the next document number for a bill type, year and month within an account set. It locks
 * the matching numbering rule and then the month's counter row with SELECT FOR UPDATE on the
 * caller's connection. The caller must commit or roll back to release the locks. The counter row
 * always stores the number to hand out next, so the first call creates it and later calls return
 * it and advance it.
 */
package com.callebex.tfn.baseserver.billno;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.StringUtil;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class BillNoService{
	public static String getBillNo(Connection con,String billtype,String accyear,String accmonth,String accountsetid) throws Exception{
		SqlSelect sc = null;
		String billno="";
		//求单据编号规则
		sc = new SqlSelect("t_busi_billno_rule");
		sc.addSelectcolumn("*");
		// The rule is matched by account set and bill type; its prefix, ruleid and serial length
		// drive everything below.
		sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		sc.where.addSubcond(new SqlWheresubcond("billtypes","=",billtype,0));
		// Locking the rule row also makes callers wait when the counter row does not exist yet.
		sc.setForupdate(true);
		DBTableModel rdm = SqlExecHelper.doSelect(con,sc);
		if(rdm==null || rdm.getRowCount()==0)
		{
			// No rule means no number can be built, so the caller's transaction is expected to
			// roll back.
			throw new Exception("警告：未定义单据编号规则!");
		}
		String prefix =  rdm.getItemValue(0,"prefix");
		String ruleid = rdm.getItemValue(0,"ruleid");
		String numlen = rdm.getItemValue(0,"numlen");
		
		//锁定当前编号记录
		sc = new SqlSelect("t_busi_billno");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		sc.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		sc.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		sc.where.addSubcond(new SqlWheresubcond("ruleid","=",ruleid,0));
		// Locks this month's counter row so two concurrent callers cannot read the same curvalue.
		sc.setForupdate(true);
		
		DBTableModel dm = null;			
		dm = SqlExecHelper.doSelect(con, sc);
		// A missing counter row, or one with blank curvalue, starts a new sequence at serial 1.
		if(dm==null ||dm.getRowCount()<=0 || (dm.getItemValue(0, "curvalue")+"").length()<=0){
			String serialnum="1";
			// A one-digit month is zero-padded so that month 3 becomes "03" in both the number and
			// the stored accmonth.
			if(accmonth.length()<2) accmonth = "0"+accmonth;
			serialnum = StringUtil.insertZero(serialnum,Integer.valueOf(numlen));
			billno = prefix+accyear+accmonth+serialnum;
			// The stored value is serial 2, not 1, because serial 1 is returned now and the row
			// always holds the next number.
			String nextvalue = prefix+accyear+accmonth+StringUtil.insertZero("2",Integer.valueOf(numlen).intValue());
			
			SqlInsert si=new SqlInsert();
			si.table("t_busi_billno");
			// seqid is filled from the database sequence t_busi_billno_seq.
			si.addColumnvalue(new SqlInsertColumnvalue("seqid","t_busi_billno_seq",3));
			si.addColumnvalue(new SqlInsertColumnvalue("ruleid",ruleid,0));
			si.addColumnvalue(new SqlInsertColumnvalue("accyear",accyear,0));
			si.addColumnvalue(new SqlInsertColumnvalue("accmonth",accmonth,0));
			si.addColumnvalue(new SqlInsertColumnvalue("curvalue",nextvalue,1));
			si.addColumnvalue(new SqlInsertColumnvalue("accountsetid",accountsetid,0));
			SqlapiFactory.getDefault().execInsert(con,si);
		}else{
			String curvalue = dm.getItemValue(0, "curvalue");
			// The stored value is handed out as is, since it was already advanced by the previous
			// call.
			billno = curvalue;
			String seqid=dm.getItemValue(0, "seqid");
			// The prefix is stripped, and the remaining year, month and serial digits are added to
			// as one number before the prefix is put back. For example, prefix "P" with curvalue
			// "P110007" becomes "P110008".
			String newvalue = prefix + DecimalHelper.add(curvalue.substring(prefix.length()), "1", 0);
			SqlUpdate su=new SqlUpdate();
			su.table("t_busi_billno");
			su.addColumnvalue(new SqlUpdateColumnvalue("curvalue",newvalue,1));
			su.where.addSubcond(new SqlWheresubcond("seqid","=",seqid,0));
			SqlapiFactory.getDefault().execUpdate(con,su);
		}
		return billno;
	}
}
