package com.callebex.tfn.ssserver.ra;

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

/**
 * Writes edited customer receivable accounts back to pub_customer. The rows arrive as a
 * DataCommand at request index 1 and are read by goodsid and goodsaccountid, the aliases
 * QueryCustomeraccountDbprocess produces. One update runs per row on the request's connection, and
 * "+OK" follows once all rows are done.
 */
public class UpdateCustomerAccountDbprocess extends SmartBaseProcessor {
    @Override
    protected String getSmartCommand() {
        return "SS:更新客户预收科目";
    }

    @Override
	protected void onProcess(Connection con, TUserinfo userinfo,
                             ClientRequest req, ServerResponse resp) throws
            Exception {
        DataCommand dc = (DataCommand) req.commandAt(1);
        DBTableModel dm = dc.getDbmodel();
        String customid = "";
        String accountid = "";

        // An empty model runs no update and still answers "+OK". If an update throws, the loop
        // stops before "+OK", after the earlier rows' updates have already run on con.
        for (int row = 0; row < dm.getRowCount(); row++) {
            customid = dm.getItemValue(row, "goodsid");
            accountid = dm.getItemValue(row, "goodsaccountid");
            SqlUpdate update = new SqlUpdate();
            update.table = new SqlTable("pub_customer");
            update.columnvalue("accountid2", accountid, 0);
            // Filtering on the caller's account set means a goodsid that exists only in another
            // set changes nothing.
            update.where("accountsetid", userinfo.getAccountsetid());
            update.where("customid", customid);
            SqlapiFactory.getDefault().execUpdate(con, update);
        }

        resp.addCommand(new StringCommand("+OK"));

    }
}
