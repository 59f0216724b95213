/*
 * Sets the preset receivable account from the parameters in the request's second command. It
 * writes accountid, accountcode and accountname to the t_busi_preaccount rows of pretype 50 in the
 * user's account set, then sends "+OK".
 */
package com.callebex.tfn.ssserver.sr;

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

public class UpdateSrAccountDbprocess extends SmartBaseProcessor{


	protected String getSmartCommand() {
		return "SS:更新客户预置应收科目";
	}

	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		ParamCommand pc=(ParamCommand)req.commandAt(1);
		
		String accountid=pc.getValue("accountid");
		String accountcode=pc.getValue("accountcode");
		String accountname=pc.getValue("accountname");
		pc.getValue("isflag");
		
		SqlUpdate update = new SqlUpdate();
		update.table=new SqlTable("t_busi_preaccount");
		update.columnvalue("accountid", accountid, 0);
		update.columnvalue("accountcode", accountcode, 1);
		update.columnvalue("accountname", accountname, 1);
		// The where clause has no row key, so every matching row in the account set gets the same
		// three values. If no row matches, nothing changes and "+OK" is still sent.
		update.where("pretype", "50");
        update.where("accountsetid", userinfo.getAccountsetid());
		SqlapiFactory.getDefault().execUpdate(con, update);
		resp.addCommand(new StringCommand("+OK"));
	}

}
