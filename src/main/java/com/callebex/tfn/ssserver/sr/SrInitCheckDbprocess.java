/*
 * Checks receivable opening data against the general ledger. It sums the totals of initial
 * invoices per receivable account for the user's account set, then fills in each account's GL
 * opening balance so the two figures can be compared. The grouped select leaves glbalance as a 0
 * placeholder, and setAccountDbmodelValue replaces it by running one balance query per row. The
 * year and month come from system parameters GL.01 and GL.02, and the reply is "+OK" followed by
 * the filled table.
 */
package com.callebex.tfn.ssserver.sr;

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
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

/**
 * 得到应收初始化期初数据
 */
public class SrInitCheckDbprocess extends SmartBaseProcessor{
	protected String getSmartCommand() {
		return "SS:应收初始化期初检查";
	}

	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {

		String accountsetid=userinfo.getAccountsetid();
		String accyear=SysparamHelper.getParamValue(con, "GL.01", accountsetid);
		String accmonth=SysparamHelper.getParamValue(con, "GL.02", accountsetid);
		
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_sa_invoice a"));
		jselect.addTable(new SqlTable("pub_customer b"));
		jselect.addTable(new SqlTable("t_gl_account c"));
		
		jselect.addSelectcolumn("sum(nvl(total,0)) endmoney");
		// This constant column gives the result table a glbalance field for setAccountDbmodelValue
		// to overwrite.
		jselect.addSelectcolumn("0 glbalance");
		jselect.addSelectcolumn("b.accountid1 accountid");
		jselect.addSelectcolumn("c.accountname accountname");	
		
		jselect.where.addJoincond(new SqlWhereJoincond("a.customid", "b.customid"));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.accountid1"), new SqlWherecolumn("c.accountid"), true));
		// Grouping by every non-aggregated selected column, as SQL requires, gives one summed row
		// per account.
		jselect.groupcolumns.add(new SqlGroupcolumn("c.accountid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountid1"));
		jselect.groupcolumns.add(new SqlGroupcolumn("c.accountname"));

		jselect.where("a.initflag","1");
        jselect.where("a.accountsetid", userinfo.getAccountsetid());
        DBTableModel dm=SqlExecHelper.doSelect(con, jselect);
        
        setAccountDbmodelValue(con, dm, accyear, accmonth, accountsetid);
        
        DataCommand dc = new DataCommand();
        dc.setDbmodel(dm);
        
        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dc);
	}
	
	private void setAccountDbmodelValue(Connection con,DBTableModel dbmodel,String accyear,String accmonth,String accountsetid)throws Exception{
		// A null or empty table is returned unchanged, and no balance queries are run.
		if(dbmodel==null||dbmodel.getRowCount()==0){
			return ;
		}
		String accountid="";
		for(int row=0;row<dbmodel.getRowCount();row++){
			accountid=dbmodel.getItemValue(row, "accountid");
			// A row with no account id gets an empty balance and the label 未指定科目 in place of an
			// account name, and no query is run for it.
			if(accountid==null||accountid.length()==0){
				dbmodel.setItemValue(row, "glbalance", "");
				dbmodel.setItemValue(row, "accountname", "未指定科目");
				continue;
			}
			SqlSelect select = new SqlSelect("t_gl_accountbalance");
			// Both branches select the same sum, so the current month does not change the query,
			// but accmonth must still be non-null for equals.
			if(accmonth.equals("1")){
				select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
			}else{
				select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
			}
			select.where("accountsetid", accountsetid);
			select.where("accyear", accyear);
			// The month is fixed at 1, so the balance is always read from the first period of
			// accyear. With GL.02 at 5, the month 1 rows are still the ones summed.
			select.where("accmonth", "1");
			select.where("accountid", accountid);
			DBTableModel gldm=SqlExecHelper.doSelect(con, select);
			// An aggregate with no grouping returns exactly one row even when nothing matches, so
			// row 0 always exists.
			dbmodel.setItemValue(row, "glbalance", gldm.getItemValue(0, "endbalance"));
		}
	}

}
