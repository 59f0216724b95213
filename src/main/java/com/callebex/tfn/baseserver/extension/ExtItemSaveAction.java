/*
 * Saves a batch of extension items from a client table model in one transaction. It first
 * validates the rows through ExtService by row state, then saves the model into the named table
 * and view. When an extension table name is supplied, it also mirrors the saved rows into that
 * table. The response carries +OK followed by the save result, or a -ERROR message after rollback.
 */
package com.callebex.tfn.baseserver.extension;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class ExtItemSaveAction extends ServerAction {
    Category logger = Category.getInstance(ExtSaveAction.class);
    private static final String action_name = "系统.保存通用扩展项";
    public ExtItemSaveAction() {
        super(action_name);
    }

    @Override
    public int process(Connection con, TUserinfo userinfo, ClientRequest req,
            ServerResponse resp, String tname, ServerEvent svrevent) throws Exception {
        ParamCommand pcmd = (ParamCommand)req.commandAt(1);
        String tablename = pcmd.getValue("tablename");
        String viewname = pcmd.getValue("viewname");
        String exttablename = pcmd.getValue("exttablename");
        
        DataCommand dcmd = (DataCommand) req.commandAt(2);
        DBTableModel savedm = dcmd.getDbmodel();
        try {
            //校验扩展项编码
            ExtService.onCheckExtcode(con, savedm, userinfo);
            //保存扩展项
            ResultCommand resultcmd = SqlExecHelper.doSave(con, savedm, tablename, viewname);
            // The sync takes the save result rather than the model alone, because it reads each
            // row's extid and deleted flag from that result. A null or empty table name skips the
            // sync.
            if (exttablename != null && exttablename.length() > 0) {
                ExtService.onSynExtension(con, savedm, exttablename, resultcmd);
            }
            resp.addCommand(new StringCommand("+OK"));
            resp.addCommand(resultcmd);
            con.commit();
            return 0;
        } catch (Exception e) {
            con.rollback();
            logger.error("error", e);
            resp.addCommand(new StringCommand("-ERROR:"+e.getMessage()));
            return -1;
        }
    }


}
