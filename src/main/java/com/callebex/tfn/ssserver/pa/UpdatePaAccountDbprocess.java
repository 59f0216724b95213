/*
 * Writes the account id, code and name sent by the client into the t_busi_preaccount rows of
 * pretype 35 for the user's account set, then replies +OK.
 */
package com.callebex.tfn.ssserver.pa;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

/**
 * 
 * <p>Title:更新供应商预置科目</p>
 */
public class UpdatePaAccountDbprocess extends SmartBaseProcessor {

	protected String getSmartCommand() {
		return "SS:更新供应商预置科目";
	}

	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {

		        /**取参数*/
		        ParamCommand pc = (ParamCommand) req.commandAt(1);

		        String accountid = pc.getValue("accountid");
		        String accountcode = pc.getValue("accountcode");
		        String accountname = pc.getValue("accountname");
		        pc.getValue("isflag");

		        SqlUpdate update = new SqlUpdate();
		        update.table = new SqlTable("t_busi_preaccount");
		        update.columnvalue("accountid", accountid, 0);
		        update.columnvalue("accountcode", accountcode, 1);
		        update.columnvalue("accountname", accountname, 1);
		        // Every row matching both conditions gets the same three values.
		        update.where("pretype", "35");
		        update.where("accountsetid", userinfo.getAccountsetid());
		        SqlapiFactory.getDefault().execUpdate(con, update);

		        resp.addCommand(new StringCommand("+OK"));
		    }

}
