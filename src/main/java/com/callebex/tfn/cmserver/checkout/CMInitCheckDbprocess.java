/*
 * Answers a check request with the comparison between cash account opening balances and the
 * general ledger, using only selects. onProcess takes the ledger year and month from system
 * parameters GL.01 and GL.02 and selects one row per cash account with its summed fmendbalance.
 * setAccountDbmodelValue then fills in glbalance and the names, and the reply is "+OK" followed by
 * the whole model. The query and lookup match the reconciliation step of BeginCheckoutProc, so the
 * client sees the figures that step compares; no difference is computed here.
 */
package com.callebex.tfn.cmserver.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class CMInitCheckDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		return "CM:出纳管理期初检查";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		String accountsetid = userinfo.getAccountsetid();
		
		String accyear = SysparamHelper.getParamValue( con,"GL.01", accountsetid);
		String accmonth = SysparamHelper.getParamValue( con,"GL.02", accountsetid);
		// initflag 1 and acctype 0 to 1 limit the balance rows, and grouping on cashaccid sums
		// them with nulls as 0. The constant 0 columns give the model glbalance, fmname,
		// cashaccname and accountname columns to overwrite.
		SqlJoinSelect jselect=new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_cm_balance a"));
		jselect.addTable(new SqlTable("t_cm_cashacc b"));
		jselect.addSelectcolumn("sum(nvl(a.fmendbalance,0)) beginbalance");
		jselect.addSelectcolumn("a.cashaccid");
		jselect.addSelectcolumn("0 glbalance");
		jselect.addSelectcolumn("0 fmname");
		jselect.addSelectcolumn("0 cashaccname");
		jselect.addSelectcolumn("0 accountname");
		   
		jselect.where.addJoincond(new SqlWhereJoincond("a.cashaccid","b.cashaccid"));
		jselect.where("a.accountsetid",accountsetid);
		jselect.where("a.initflag","1");
		jselect.where("a.acctype",">=","0",0);
		jselect.where("a.acctype","<=","1",0);
		jselect.groupcolumns.add(new SqlGroupcolumn("a.cashaccid"));
		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		setAccountDbmodelValue(con, dm, accyear, accmonth, accountsetid);
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dc);
	}
	/**
	 * A cash account with no match in t_cm_cashacc_v joined to pub_formoney keeps its 0
	 * placeholders. Otherwise glbalance becomes the sum of fmendbalance in t_gl_accountbalance for
	 * the first match's accountid in accyear with accmonth "1", and the three name columns come
	 * from that first match.
	 */
	private void setAccountDbmodelValue(Connection con,DBTableModel dbmodel,String accyear,String accmonth,String accountsetid) throws Exception {
		if(dbmodel==null || dbmodel.getRowCount()==0) return;
		String cashaccid ="";
	    for(int row=0;row<dbmodel.getRowCount();row++){
			cashaccid = dbmodel.getItemValue(row, "cashaccid");
		    SqlJoinSelect jselect=new SqlJoinSelect();
		    jselect.addTable(new SqlTable("t_cm_cashacc_v a"));
		    jselect.addTable(new SqlTable("pub_formoney b"));
		    jselect.addSelectcolumn("a.accountid accountid");
		    jselect.addSelectcolumn("a.cashaccname cashaccname");
		    jselect.addSelectcolumn("b.fmname fmname");
		    jselect.addSelectcolumn("a.accountname accountname");
		    jselect.where.addJoincond(new SqlWhereJoincond("a.fmid","b.fmid"));
		    jselect.where("a.accountsetid",accountsetid);
		    jselect.where("a.cashaccid",cashaccid);
		    
		    DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		    if(dm ==null || dm.getRowCount() ==0) continue;
		    SqlSelect select = new SqlSelect("t_gl_accountbalance");
		    if(accmonth.equals("1"))
		    	select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
		    else
		    	select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
		    select.where("accountsetid", accountsetid);
		    select.where("accyear", accyear);
		    select.where("accmonth", "1");
		    select.where("accountid", dm.getItemValue(0, "accountid"));
		    DBTableModel gldm = SqlExecHelper.doSelect(con, select);
		    dbmodel.setItemValue(row, "glbalance", gldm.getItemValue(0, "endbalance"));
		    dbmodel.setItemValue(row, "cashaccname", dm.getItemValue(0, "cashaccname"));
		    dbmodel.setItemValue(row, "fmname", dm.getItemValue(0, "fmname"));
		    dbmodel.setItemValue(row, "accountname", dm.getItemValue(0, "accountname"));
		}
	}
}
