/*
 * Saves edited payable accounts for suppliers: each row of the DataCommand at position 1 of the
 * request sets accountid1 for one supplier in the user's account set. Rows are read through the
 * goodsid and goodsaccountid columns that QuerySupplyerSpacountDbprocess returns.
 */
package com.callebex.tfn.ssserver.sp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

public class UpdateSupplyAccountDbprocess extends SmartBaseProcessor {
    protected String getSmartCommand() {
        return "SS:更新供应商应付科目";
    }

    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        DataCommand dc=(DataCommand) req.commandAt(1);
        DBTableModel dm=dc.getDbmodel();
        String supplyid="";
        String accountid="";
        // Runs one update per row, in row order. An empty model runs no update and still answers
        // "+OK". If a supplier appears twice, the account from the later row is the one that
        // remains.
        for( int row=0;row< dm.getRowCount();row++){
            supplyid= dm.getItemValue(row,"goodsid");
            accountid= dm.getItemValue(row,"goodsaccountid");
            SqlUpdate update=new SqlUpdate();
            update.table=new SqlTable("pub_supplyer");
            update.columnvalue("accountid1",accountid, 0);
            update.where("accountsetid",userinfo.getAccountsetid());
            update.where("supplyid",supplyid);
            SqlapiFactory.getDefault().execUpdate(con,update);
        }

        resp.addCommand(new StringCommand("+OK"));
    }
}
