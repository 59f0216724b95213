/*
 * Saves customer receivable accounts sent back by the client. The table in the request's second
 * command holds goodsid and goodsaccountid, the aliases produced by
 * QueryCustomerSraccountDbProcess. Each row sets pub_customer.accountid1 for that customer within
 * the user's account set, with one update per row in table order, and then "+OK" is sent.
 */
package com.callebex.tfn.ssserver.sr;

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

public class UpdateCustomerSrAccountDbprocess extends SmartBaseProcessor{


	protected String getSmartCommand() {
		return "SS:更新客户应收科目";
	}

	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		DataCommand dc=(DataCommand)req.commandAt(1);
		DBTableModel dm=dc.getDbmodel();
		String customid="";
		String accountid="";
		// An empty table runs no updates but still replies "+OK". If a customer appears twice, the
		// account from the later row is the one that remains.
		for(int row=0;row<dm.getRowCount();row++){
			customid=dm.getItemValue(row, "goodsid");
			accountid=dm.getItemValue(row, "goodsaccountid");
			
			SqlUpdate update = new SqlUpdate();
			update.table=new SqlTable("pub_customer");
			update.columnvalue("accountid1", accountid, 0);
			update.where("accountsetid", userinfo.getAccountsetid());
			update.where("customid", customid);
			SqlapiFactory.getDefault().execUpdate(con, update);
		}
		
		resp.addCommand(new StringCommand("+OK"));
	}

}
