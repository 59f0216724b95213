/*
 * Saves the preset payable account of the user's account set. It takes the account id, code and
 * name from the request's parameter command and writes them into the t_busi_preaccount rows with
 * pretype "40" for that account set.
 */
package com.callebex.tfn.ssserver.sp;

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

public class UpdateSpAccountDbprocess extends SmartBaseProcessor {
    protected String getSmartCommand() {
        return "SS:更新供应商预置应付科目";
    }

    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {

        // The parameters must arrive as a ParamCommand at position 1 of the request; any other
        // command type there makes the cast throw.
        ParamCommand pc=(ParamCommand) req.commandAt(1);
        String accountid=pc.getValue("accountid");
        String accountcode=pc.getValue("accountcode");
        String accountname=pc.getValue("accountname");
        String isflag=pc.getValue("isflag");

        SqlUpdate update=new SqlUpdate();
        update.table=new SqlTable("t_busi_preaccount");
        update.columnvalue("accountid",accountid,0);
        update.columnvalue("accountcode",accountcode,1);
        update.columnvalue("accountname",accountname,1);

        update.where("pretype","40");
        update.where("accountsetid",userinfo.getAccountsetid());
        SqlapiFactory.getDefault().execUpdate(con,update);    

        // "+OK" is added once execUpdate returns without throwing, whatever number of rows it
        // changed.
        resp.addCommand(new StringCommand("+OK"));
    }
}
