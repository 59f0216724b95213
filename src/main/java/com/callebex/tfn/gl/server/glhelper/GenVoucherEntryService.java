/*
 * Builds accounting voucher entry rows in a DBTableModel. appendEntry appends one row, copies the
 * caller's account, dimension, currency and quantity values into it, and fills display names
 * through getName. It then places the amount on the debit or credit side. getName reads one name
 * column over the given connection and keeps each result in the shared static namemap, so a
 * repeated id within an account set costs one query.
 */
package com.callebex.tfn.gl.server.glhelper;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.util.HashMap;

public class GenVoucherEntryService {

	/**
	 * 増加分録行
	 * @param entrydc debit或credit
	 * 其它的自己看列名
	 * 返回當前添加的行號
	 * @throws Exception 
	 */
	public static int appendEntry(Connection con,DBTableModel voucherddm,String entrydc,
			String accountsetid,String accountid,String accountcode,String explanation,String credate,
			String fmid,String exchangerate,
			String deptid,String companyid,String employeeid,String goodsid,String projectid,
			String ext1id,String ext2id,String ext3id,String ext4id,String ext5id,String ext6id,String money,String fmmoney,
			String qty,String useqty,String unitid,String useunitid,String unitprice) throws Exception{
		// The row count before appending is the index of the new row, so nr addresses it in every
		// setItemValue call and is what the method returns; for a model holding 3 rows, nr is 3.
		int nr=voucherddm.getRowCount();
		voucherddm.appendRow();
		voucherddm.setItemValue(nr,"accountsetid",accountsetid);
		voucherddm.setItemValue(nr,"accountid",accountid);
		voucherddm.setItemValue(nr,"accountcode",accountcode);
		voucherddm.setItemValue(nr,"explanation",explanation);		
		voucherddm.setItemValue(nr,"businessdate",credate);
		// commodityid holds a 1-based line number as text: the row at index 3 gets "4".
		voucherddm.setItemValue(nr,"commodityid",""+(nr+1));
		voucherddm.setItemValue(nr,"fmid",fmid);
		voucherddm.setItemValue(nr,"exchangerate",exchangerate);
		voucherddm.setItemValue(nr,"deptid",deptid);
		voucherddm.setItemValue(nr,"companyid",companyid);
		voucherddm.setItemValue(nr,"employeeid",employeeid);
		voucherddm.setItemValue(nr,"goodsid",goodsid);
		voucherddm.setItemValue(nr,"projectid",projectid);
		voucherddm.setItemValue(nr,"ext1id",ext1id);
		voucherddm.setItemValue(nr,"ext2id",ext2id);
		voucherddm.setItemValue(nr,"ext3id",ext3id);
		voucherddm.setItemValue(nr,"ext4id",ext4id);
		voucherddm.setItemValue(nr,"ext5id",ext5id);
		voucherddm.setItemValue(nr,"ext6id",ext6id);
		// Each name lookup may run a query on con; an empty or null id yields an empty name with
		// no query and no cache entry.
		voucherddm.setItemValue(nr,"deptname",getName(con,"pub_company", "companyname","companyid",deptid,accountsetid));
		voucherddm.setItemValue(nr,"companyname",getName(con,"pub_company", "companyname","companyid",companyid,accountsetid));
		voucherddm.setItemValue(nr,"employeename",getName(con,"pub_employee", "employeename","employeeid",employeeid,accountsetid));
		voucherddm.setItemValue(nr,"goodsname",getName(con,"pub_goods", "goodsname","goodsid",goodsid,accountsetid));
		voucherddm.setItemValue(nr,"projectname",getName(con,"pub_project", "projectname","projectid",projectid,accountsetid));
		voucherddm.setItemValue(nr,"extname1",getName(con,"t_sys_ext", "extname","extid",ext1id,accountsetid));
		voucherddm.setItemValue(nr,"extname2",getName(con,"t_sys_ext", "extname","extid",ext2id,accountsetid));
		voucherddm.setItemValue(nr,"extname3",getName(con,"t_sys_ext", "extname","extid",ext3id,accountsetid));
		voucherddm.setItemValue(nr,"extname4",getName(con,"t_sys_ext", "extname","extid",ext4id,accountsetid));
		voucherddm.setItemValue(nr,"extname5",getName(con,"t_sys_ext", "extname","extid",ext5id,accountsetid));
		voucherddm.setItemValue(nr,"extname6",getName(con,"t_sys_ext", "extname","extid",ext6id,accountsetid));
		voucherddm.setItemValue(nr,"fmmoney",fmmoney);
		voucherddm.setItemValue(nr,"unitqty",qty);
		voucherddm.setItemValue(nr,"useunitqty",useqty);
		voucherddm.setItemValue(nr,"unitid",unitid);
		voucherddm.setItemValue(nr,"useunitid",useunitid);
		voucherddm.setItemValue(nr,"unitprice",unitprice);

		// An entrydc other than "debit" or "credit" leaves all amount columns unset, and a null
		// entrydc throws NullPointerException here.
		if(entrydc.equals("debit")){
			// A zero or positive amount stays on the side the caller asked for.
			if(DecimalHelper.comparaDecimal(money,"0")>=0){
				voucherddm.setItemValue(nr,"debit",money);
				voucherddm.setItemValue(nr,"fmdebit",fmmoney);
				voucherddm.setItemValue(nr,"debitqty",qty);
				voucherddm.setItemValue(nr,"debituseqty",useqty);
			}
			else{
				// A negative debit is written as a positive credit, negated at scale 2: money
				// "-150.00" gives credit "150.00", and fmmoney flips the same way. The quantities
				// still go into the debit quantity columns.
				voucherddm.setItemValue(nr,"credit",DecimalHelper.sub("0",money,2));
				voucherddm.setItemValue(nr,"fmcredit",DecimalHelper.sub("0",fmmoney,2));
				voucherddm.setItemValue(nr,"debitqty",qty);
				voucherddm.setItemValue(nr,"debituseqty",useqty);
			}			
		}
		else if(entrydc.equals("credit")){
			if(DecimalHelper.comparaDecimal(money,"0")>=0){			
				voucherddm.setItemValue(nr,"credit",money);
				voucherddm.setItemValue(nr,"fmcredit",fmmoney);
				voucherddm.setItemValue(nr,"creditqty",qty);
				voucherddm.setItemValue(nr,"credituseqty",useqty);
			}
			else{
				// Mirror of the debit case: a negative credit becomes a positive debit, while the
				// quantities remain in the credit quantity columns.
				voucherddm.setItemValue(nr,"debit",DecimalHelper.sub("0",money,2));
				voucherddm.setItemValue(nr,"fmdebit",DecimalHelper.sub("0",fmmoney,2));
				voucherddm.setItemValue(nr,"creditqty",qty);
				voucherddm.setItemValue(nr,"credituseqty",useqty);
			}

		}
		voucherddm.getTmppkid(nr);
		return nr;
	}
	/**
	 * Names are cached here by table, account set and id for the life of the class and shared by all callers.
	 * An empty name from a lookup that found no row is cached as well.
	 */
	static HashMap<String, String> namemap=new HashMap<String, String>();
	/**
	 * Returns the namecolumn value of the first row whose seqcolumn equals seqid within
	 * accountsetid, or an empty string when no row matches.
	 */
	private static String getName(Connection con,String tablename, String namecolumn,String seqcolumn, String seqid,String accountsetid) throws Exception {
		if(seqid==null||seqid.length()==0)
			return "";
		// The key joins table, account set and id, for example "pub_goods:A1:G7", so equal ids in
		// different tables or account sets do not collide.
		String key=tablename+":"+accountsetid+":"+seqid;
		if (namemap.containsKey(key))
			return namemap.get(key);
		String name="";
		SqlSelect select = new SqlSelect(tablename);
		select.addSelectcolumn(namecolumn);
		select.where(seqcolumn,seqid);
		select.where("accountsetid",accountsetid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if (dm != null && dm.getRowCount() > 0)  
			name = dm.getItemValue(0, namecolumn);
		// Because the name is stored before returning, a lookup that found no row is not queried
		// again, even if a matching row is added later.
		namemap.put(key,name);
		return name;
	}
}
