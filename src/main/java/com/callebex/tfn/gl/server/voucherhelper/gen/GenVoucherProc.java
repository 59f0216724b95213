/*
 * Helps generate vouchers: saveVoucher hands a master model and a detail model to
 * VoucherSaveProcess, optionally giving each detail row a temporary key first. Five static lookups
 * turn a company, employee, project, goods or ext id into its name, each with a single-column
 * select on the given connection. The lookups share one pattern and hold no state; each returns an
 * empty string for a null or empty id, a null result or no matching row, and otherwise the first
 * row's value.
 */
package com.callebex.tfn.gl.server.voucherhelper.gen;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.process.VoucherSaveProcess;
import com.callebex.tfn.gl.server.voucherhelper.process.VoucherSaveResult;

import java.sql.Connection;

public class GenVoucherProc {

	public static VoucherSaveResult saveVoucher(Connection con,
			DBTableModel vouchermdm, DBTableModel voucherddm, TUserinfo userinfo,boolean tmppk)
			throws Exception {
		VoucherSaveProcess vsp = new VoucherSaveProcess();
		// When tmppk is true, each detail row gets its own row index as a temporary key, so row 0
		// gets "0" and row 3 gets "3".
		if(tmppk){
			for(int i=0;i<voucherddm.getRowCount();i++)
			{
				voucherddm.getRecordThunk(i).setTmppkid(i+"");
			}
		}
		
		// The three arguments after the detail model are passed as null and two empty strings; the
		// result comes straight from VoucherSaveProcess, and any exception goes to the caller.
		VoucherSaveResult result = vsp.saveVoucher(con, vouchermdm, voucherddm,
				null, "","", userinfo);

		return result;

	}
	
	public static String getCompanyname(Connection con, String companyid) throws Exception{
		// A null or empty id returns an empty string at once, without touching the database.
		if(companyid==null||companyid.length()==0){return "";}else{
			SqlSelect select = new SqlSelect("pub_company");
			select.addSelectcolumn("companyname");
			select.where.addSubcond(new SqlWheresubcond("companyid","=",companyid,0));
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			// Only the first row is read, so if several rows share the id, the rest are ignored.
			if(dm==null||dm.getRowCount()==0){
				return "";
			}else{
				return dm.getItemValue(0,"companyname");
			}
		}
	}
	
    public static String getEmployeename(Connection con,String employeeid) throws Exception{
		if(employeeid==null||employeeid.length()==0){return "";}else{
			SqlSelect select = new SqlSelect("pub_employee");
			select.addSelectcolumn("employeename");
			select.where.addSubcond(new SqlWheresubcond("employeeid","=",employeeid,0));
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			if(dm==null||dm.getRowCount()==0){
				return "";
			}else{
				return dm.getItemValue(0,"employeename");
			}
		}
	}
    
    public static String getProjectname(Connection con,String projectid) throws Exception{
		if(projectid==null||projectid.length()==0){return "";}else{
			SqlSelect select = new SqlSelect("pub_project");
			select.addSelectcolumn("projectname");
			select.where.addSubcond(new SqlWheresubcond("projectid","=",projectid,0));
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			if(dm==null||dm.getRowCount()==0){
				return "";
			}else{
				return dm.getItemValue(0,"projectname");
			}
		}
	}
    
    public static String getGoodsname(Connection con,String goodsid) throws Exception{
		if(goodsid==null||goodsid.length()==0){return "";}else{
			SqlSelect select = new SqlSelect("pub_goods");
			select.addSelectcolumn("goodsname");
			select.where.addSubcond(new SqlWheresubcond("goodsid","=",goodsid,0));
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			if(dm==null||dm.getRowCount()==0){
				return "";
			}else{
				return dm.getItemValue(0,"goodsname");
			}
		}
	}
    
    public static String getExtname(Connection con,String extid) throws Exception{
		if(extid==null||extid.length()==0){return "";}else{
			SqlSelect select = new SqlSelect("t_sys_ext");
			select.addSelectcolumn("extname");
			select.where.addSubcond(new SqlWheresubcond("extid","=",extid,0));
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			if(dm==null||dm.getRowCount()==0){
				return "";
			}else{
				return dm.getItemValue(0,"extname");
			}
		}
	}

}
