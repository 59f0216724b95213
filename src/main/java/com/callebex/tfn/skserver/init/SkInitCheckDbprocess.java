/*
 * Sets the inventory initial balances beside general-ledger balances for the user's account set.
 * onProcess sums beginmoney from t_sk_rem_init per inventory account, leaving a placeholder
 * glbalance column. setAccountDbmodelValue then runs one ledger query per row to fill glbalance,
 * or labels the row when it has no account. The finished table is sent after "+OK", so the client
 * can compare endmoney with glbalance.
 */
package com.callebex.tfn.skserver.init;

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

public class SkInitCheckDbprocess extends SmartBaseProcessor{
    protected  String getSmartCommand(){
        return "SK:存货核算期初检查";
    }
    protected void onProcess(Connection con, TUserinfo userinfo,
            ClientRequest req, ServerResponse resp) throws Exception {
    	String accountsetid = userinfo.getAccountsetid();
    	// accyear and accmonth come from system parameters GL.01 and GL.02 of this account set and
    	// are passed on to setAccountDbmodelValue.
    	String accyear = SysparamHelper.getParamValue(con, "GL.01", accountsetid);
    	String accmonth = SysparamHelper.getParamValue(con, "GL.02", accountsetid);
    	SqlJoinSelect jselect = new SqlJoinSelect();
    	jselect.addTable(new SqlTable("t_sk_rem_init a"));
    	jselect.addTable(new SqlTable("pub_goods b"));
    	jselect.addTable(new SqlTable("t_gl_account c"));
    	jselect.addSelectcolumn("sum(nvl(a.beginmoney,0)) endmoney");
    	// The constant only creates the glbalance column; setAccountDbmodelValue overwrites it on
    	// every row.
    	jselect.addSelectcolumn("0 glbalance");//总账余额
    	jselect.addSelectcolumn("b.goodsaccountid accountid");
		jselect.addSelectcolumn("c.accountname accountname");
		jselect.where.addJoincond(new SqlWhereJoincond("a.goodsid", "b.goodsid"));
    	jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.goodsaccountid") ,new SqlWherecolumn("c.accountid"),true));
    	// b.goodsaccountid and c.accountname are grouped because they are selected next to the
    	// sum, giving one summed row per inventory account.
    	jselect.groupcolumns.add(new SqlGroupcolumn("c.accountid"));
    	jselect.groupcolumns.add(new SqlGroupcolumn("b.goodsaccountid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("c.accountname"));
		jselect.where("a.accountsetid", userinfo.getAccountsetid());

		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
   	 	setAccountDbmodelValue(con,dm,accyear,accmonth,accountsetid);
    	DataCommand dc = new DataCommand();
    	dc.setDbmodel(dm);
        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dc);
    }
    
    /**
     * Rows are read by column name, so the model must have accountid, glbalance and accountname
     * columns, as built in onProcess. A row with an account id is filled from t_gl_accountbalance:
     * fmendbalance is summed for this account set, accyear, month 1 and that account. A row with a
     * null or empty account id gets an empty glbalance and a fixed label in accountname. Each row
     * costs one query.
     */
    private void setAccountDbmodelValue( Connection con,DBTableModel dbmodel,String accyear,String accmonth,String accountsetid)throws Exception{
   	 	// A null or empty model is left untouched.
   	 	if (dbmodel == null || dbmodel.getRowCount() == 0) return;

   	 		String accountid = "";
	        for (int row=0; row<dbmodel.getRowCount(); row++) {
	     		accountid = dbmodel.getItemValue(row, "accountid");
	     		if (accountid != null && accountid.length()!=0) {
					SqlSelect select = new SqlSelect("t_gl_accountbalance");
					if (accmonth.equals("1"))
						select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
					else
						select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
					select.where("accountsetid",accountsetid);
			        select.where("accyear", accyear);
			        select.where("accmonth" , "1");
			        select.where("accountid" , accountid);
			        DBTableModel gldm = SqlExecHelper.doSelect(con, select);
			        // An aggregate without grouping returns exactly one row even when nothing
			        // matches, so reading row 0 is always possible.
			        dbmodel.setItemValue(row, "glbalance", gldm.getItemValue(0, "endbalance"));
	     		}
				else {
					dbmodel.setItemValue(row, "glbalance", "");
					dbmodel.setItemValue(row, "accountname", "未指定科目");
				} 	
   	 		}
   	 	}
}
