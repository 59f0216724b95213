/*
 * Compares, for each payable account, the sum of supplier invoices with initflag "1" against a
 * ledger balance for that account, and returns the rows after "+OK". onProcess reads the year and
 * month parameters of the account set, then runs a grouped query that fills endmoney and leaves
 * glbalance at 0. setAccountDbmodelValue then overwrites glbalance row by row, using a separate
 * query on t_gl_accountbalance for each row.
 */
package com.callebex.tfn.ssserver.sp;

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

public class SpInitCheckDbprocess extends SmartBaseProcessor {
    protected String getSmartCommand() {
        return "SS:应付初始化期初检查";
    }

    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        String accountsetid= userinfo.getAccountsetid();
        String accyear=SysparamHelper.getParamValue(con,"GL.01",accountsetid);
        String accmonth=SysparamHelper.getParamValue(con,"GL.02",accountsetid);

        SqlJoinSelect jselect=new SqlJoinSelect();

        jselect.addTable(new SqlTable("t_su_invoice a"));
        jselect.addTable(new SqlTable("pub_supplyer b"));
        jselect.addTable(new SqlTable("t_gl_account c"));
        // Rows are grouped by account. Two invoices of 100 and 50 from suppliers that share one
        // payable account give one row with endmoney 150. nvl makes a null total count as 0.
        jselect.addSelectcolumn("sum(nvl(total,0)) endmoney");
        // This constant column gives the model a glbalance cell for setAccountDbmodelValue to fill
        // later.
        jselect.addSelectcolumn("0 glbalance");
        jselect.addSelectcolumn("b.accountid1 accountid");
        jselect.addSelectcolumn("c.accountname accountname");
        jselect.where.addJoincond(new SqlWhereJoincond("a.supplyid","b.supplyid"));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.accountid1"),new SqlWherecolumn("c.accountid"),true));
        jselect.groupcolumns.add(new SqlGroupcolumn("c.accountid"));
        jselect.groupcolumns.add(new SqlGroupcolumn("b.accountid1"));
        jselect.groupcolumns.add(new SqlGroupcolumn("c.accountname"));
        jselect.where("a.initflag","1");
        jselect.where("a.accountsetid",userinfo.getAccountsetid());

        DBTableModel dm=SqlExecHelper.doSelect(con,jselect);
        setAccountDbmodelValue(con,dm,accyear,accmonth,accountsetid);
        DataCommand dc=new DataCommand();
        dc.setDbmodel(dm);

        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dc);
    }

    /**
     * Works in place on the given model and returns nothing new. A null or empty model is left as
     * it is.
     */
    private void setAccountDbmodelValue(Connection con, DBTableModel dbmodel, String accyear, String accmonth, String accountsetid) throws Exception {
        if( dbmodel==null || dbmodel.getRowCount()==0){
            return;
        }
        String accountid="";
        for( int row=0;row< dbmodel.getRowCount();row++){
            accountid= dbmodel.getItemValue(row,"accountid");
            // A supplier group with no payable account gets an empty balance and a fixed label in
            // accountname, and no ledger query runs for that row.
            if( accountid==null || accountid.length()==0){
                dbmodel.setItemValue(row,"glbalance","");
                dbmodel.setItemValue(row,"accountname","未指定科目");
                continue;
            }
            SqlSelect select=new SqlSelect("t_gl_accountbalance");
            if( accmonth.equals("1")){
                select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
            }else{
                select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
            }
            select.where("accountsetid",accountsetid);
            select.where("accyear",accyear);
            // The ledger rows summed here are those of month "1" of accyear for this account. The
            // single summed row of the result becomes the row's glbalance.
            select.where("accmonth","1");
            select.where("accountid",accountid);
            DBTableModel gldm= SqlExecHelper.doSelect(con,select);
            dbmodel.setItemValue(row,"glbalance",gldm.getItemValue(0,"endbalance"));
        }
    }
}
