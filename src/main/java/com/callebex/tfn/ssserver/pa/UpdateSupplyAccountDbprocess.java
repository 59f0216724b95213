/*
 * Reassigns suppliers' prepayment accounts from a client table shaped like the one
 * QuerySupplyaccountDbprocess returns. Each row sets pub_supplyer.accountid2 to goodsaccountid for
 * the supplier goodsid within the user's account set, and a single +OK follows.
 */
package com.callebex.tfn.ssserver.pa;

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
 * 
 * <p>Title: 更新供应商预付科目</p>
 */

public class UpdateSupplyAccountDbprocess extends SmartBaseProcessor {

	protected String getSmartCommand() {
		return "SS:更新供应商预付科目";
	}

	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		DataCommand dc = (DataCommand) req.commandAt(1);
        DBTableModel dm = dc.getDbmodel();
        String supplyid = "";
        String accountid = "";
        // An empty table runs no update and still answers +OK; otherwise the rows are updated one
        // statement at a time on the same connection.
        for (int row = 0; row < dm.getRowCount(); row++) {
            supplyid = dm.getItemValue(row, "goodsid");
            accountid = dm.getItemValue(row, "goodsaccountid");

            SqlUpdate update = new SqlUpdate();
            update.table = new SqlTable("pub_supplyer");
            // accountid2 is the link that the opening-balance check and the generation join on, so
            // this changes which ledger account a supplier's prepayments count toward.
            update.columnvalue("accountid2", accountid, 0);
            update.where("accountsetid", userinfo.getAccountsetid());
            update.where("supplyid", supplyid);
            SqlapiFactory.getDefault().execUpdate(con, update);
        }
        resp.addCommand(new StringCommand("+OK"));

	}

}
