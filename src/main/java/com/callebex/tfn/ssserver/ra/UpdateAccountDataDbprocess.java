/*
 * Saves the account chosen by the client as the preset account of pretype "45" for the caller's
 * account set, by updating t_busi_preaccount. The values come from a ParamCommand expected at
 * request index 1, and the cast throws ClassCastException if another command type is there. Every
 * matching row is updated. If no row matches, nothing is inserted and "+OK" is still sent.
 */
package com.callebex.tfn.ssserver.ra;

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

public class UpdateAccountDataDbprocess extends SmartBaseProcessor {
    @Override
	protected String getSmartCommand() {
        return "SS:更新客户预置科目";
    }

    @Override
	protected void onProcess(Connection con, TUserinfo userinfo,
                             ClientRequest req, ServerResponse resp) throws Exception {
        ParamCommand pc = (ParamCommand) req.commandAt(1);
        String accountid = pc.getValue("accountid");
        String accountcode = pc.getValue("accountcode");
        String accountname = pc.getValue("accountname");
        pc.getValue("isflag");

        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_busi_preaccount");
        // The third argument is 0 here and 1 for the code and name columns; its effect is defined
        // by SqlUpdate.
        update.columnvalue("accountid", accountid, 0);
        update.columnvalue("accountcode", accountcode, 1);
        update.columnvalue("accountname", accountname, 1);
        // Together with accountsetid, this limits the update to one preset type within the
        // caller's account set.
        update.where("pretype", "45");
        update.where("accountsetid", userinfo.getAccountsetid());

        SqlapiFactory.getDefault().execUpdate(con, update);

        resp.addCommand(new StringCommand("+OK"));
    }
}
