/*
 * Reads account-set configuration for the transfer-template services: the names of the six
 * extension dimension types bound to accounts, and account rows by code. Each method builds one
 * query and returns its result table as is.
 */
package com.callebex.tfn.gl.server.transfertemplate.service;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class TransferFuncService {

	/**
	 * Selects the account set's binding rows for the table T_GL_ACCOUNT. Each of the six type
	 * slots resolves to a name through its own t_sys_exttype alias, returned as typename1 to
	 * typename6. TransferAuxService.getAuxinfos reads these names from row 0 to recognise
	 * extension labels in an expression.
	 */
	public static DBTableModel getExtTypeDbmodel(Connection con,String accountsetid) throws Exception{
		
		SqlJoinSelect jselect=new SqlJoinSelect();
	
		jselect.addTable(new SqlTable("t_sys_ext_bind a"));
		
		jselect.addTable(new SqlTable("t_sys_exttype t1"));
		jselect.where.addJoincond(
			new SqlWhereJoincond(
					new SqlWherecolumn("a.type1"),
					new SqlWherecolumn("t1.typeid"),true));
		jselect.addTable(new SqlTable("t_sys_exttype t2"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.type2"),
					new SqlWherecolumn("t2.typeid"),true));
		jselect.addTable(new SqlTable("t_sys_exttype t3"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.type3"),
					new SqlWherecolumn("t3.typeid"),true));
		jselect.addTable(new SqlTable("t_sys_exttype t4"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.type4"),
					new SqlWherecolumn("t4.typeid"),true));
		jselect.addTable(new SqlTable("t_sys_exttype t5"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.type5"),
					new SqlWherecolumn("t5.typeid"),true));
		jselect.addTable(new SqlTable("t_sys_exttype t6"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
					new SqlWherecolumn("a.type6"),
					new SqlWherecolumn("t6.typeid"),true));
		
		jselect.addSelectcolumn("t1.typename typename1");
		jselect.addSelectcolumn("t2.typename typename2");
		jselect.addSelectcolumn("t3.typename typename3");
		jselect.addSelectcolumn("t4.typename typename4");
		jselect.addSelectcolumn("t5.typename typename5");
		jselect.addSelectcolumn("t6.typename typename6");
		
		jselect.where("a.accountsetid",accountsetid);
		jselect.where.addSubcond(new SqlWheresubcond("a.tablename","=","T_GL_ACCOUNT",1));
		
		DBTableModel dm=SqlExecHelper.doSelect(con,jselect);
		return dm;
	}
	
	/**
	 * Returns every column of the t_gl_account rows that match both the account set and the exact
	 * account code.
	 */
	public static DBTableModel getFuncAccountDbmodel(Connection con,String accountcode,String accountsetid)throws Exception{
		SqlSelect select=new SqlSelect("t_gl_account");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.where.addSubcond(new SqlWheresubcond("accountcode","=",accountcode,1));
		
		DBTableModel dm=SqlExecHelper.doSelect(con,select);
	
		return dm;
		
	}
}
