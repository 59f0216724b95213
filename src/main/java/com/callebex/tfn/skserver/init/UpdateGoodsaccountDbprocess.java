/*
 * Stores the preset inventory account for the user's account set. accountid, accountcode and
 * accountname from the request's parameter command are written to t_busi_preaccount. isflag
 * chooses which pretype row is changed.
 */
package com.callebex.tfn.skserver.init;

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

public class UpdateGoodsaccountDbprocess extends SmartBaseProcessor{
	protected  String getSmartCommand(){
		return "SK:更新存货核算预置科目";
	}
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		// The parameters are read from the second command of the request; a different command type
		// there makes the cast throw.
		ParamCommand pc = (ParamCommand)req.commandAt(1);
		String accountid = pc.getValue("accountid");
		String accountcode = pc.getValue("accountcode");
		String accountname = pc.getValue("accountname");
		String isflag = pc.getValue("isflag");
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_busi_preaccount");
        update.columnvalue("accountid",accountid , 0);
        update.columnvalue("accountcode",accountcode , 1);
        update.columnvalue("accountname",accountname , 1);
        // An isflag of 1 or 2 limits the update to that pretype. Any other value adds no pretype
        // condition, so every row of the account set is updated. A null isflag throws here.
        if(isflag.equals("1"))
        update.where("pretype", "1");
        else if (isflag.equals("2"))
        update.where("pretype", "2");
        // The account-set condition is added in every case, so the update never reaches other
        // account sets.
        update.where("accountsetid", userinfo.getAccountsetid());
        SqlapiFactory.getDefault().execUpdate(con, update);
        resp.addCommand(new StringCommand("+OK"));
	}
}
