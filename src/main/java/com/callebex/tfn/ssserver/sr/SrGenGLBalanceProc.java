/*
 * Supplies the balance generation inherited from TAccountBalanceGenProc with receivable opening
 * data. getBusinessDbmodel selects the initial invoices of an account set with their amounts,
 * account and keys. putBusinessMapvalue tells the base class which selected column fills each of
 * its balance fields. Both methods are overrides, so the aliases in the select and the values in
 * the map must stay in step.
 */
package com.callebex.tfn.ssserver.sr;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceGenProc;

import java.sql.Connection;
import java.util.HashMap;

public class SrGenGLBalanceProc extends TAccountBalanceGenProc{
	protected DBTableModel getBusinessDbmodel(Connection con,String accountsetid) throws Exception {
	    SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_sa_invoice a"));
		jselect.addTable(new SqlTable("pub_customer b"));
		jselect.addTable(new SqlTable("t_gl_account c"));
		
		// nvl turns a missing amount into 0. For example, an invoice with a null total and a
		// curtotal of 500 yields fmendmoney 0 and endmoney 500, which the map turns into
		// fmendbalance 0 and endbalance 500.
		jselect.addSelectcolumn("nvl(total,0) fmendmoney");
		jselect.addSelectcolumn("nvl(curtotal,0) endmoney");
		jselect.addSelectcolumn("b.accountid1 accountid");
		jselect.addSelectcolumn("a.fmid fmid");
		jselect.addSelectcolumn("a.customid customid");
		jselect.addSelectcolumn("a.salerid salerid");
		jselect.addSelectcolumn("a.deptid deptid");
		jselect.addSelectcolumn("a.invoiceid invoiceid");
		jselect.addSelectcolumn("a.billno billno");
		jselect.addSelectcolumn("a.busidate busidate");
		
		jselect.where.addJoincond(new SqlWhereJoincond("a.customid", "b.customid"));
		// This is an equality join, so a customer whose accountid1 is null or matches no GL
		// account contributes no rows.
		jselect.where.addJoincond(new SqlWhereJoincond("b.accountid1", "c.accountid"));		
		jselect.where("a.initflag","1");
		jselect.where("a.accountsetid", accountsetid);
		
		return SqlExecHelper.doSelect(con, jselect);
	}

	/**
	 * Keys are the base class's field names and values are aliases from getBusinessDbmodel; for
	 * example, employeeid is filled from salerid and companyid from customid.
	 */
	protected void putBusinessMapvalue(HashMap<String,String> busimap) {
		//冗余字段赋值
		busimap.put("businessid","invoiceid");
        busimap.put("businessno","billno");
        busimap.put("businessdate","busidate");
        busimap.put("fmendbalance","fmendmoney");
        busimap.put("endbalance","endmoney");        
        busimap.put("accountid","accountid");
        busimap.put("fmid","fmid");
        busimap.put("employeeid","salerid");
        busimap.put("companyid","customid");
        //部门字段
        busimap.put("deptid","deptid");
	}
}
