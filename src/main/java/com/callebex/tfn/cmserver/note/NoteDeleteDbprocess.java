/*
 * Deletes one cash note by its id. onProcess takes the noteid string from the second request
 * command and looks the row up with a locking select. When no row matches it throws, and otherwise
 * it deletes the row and answers "+OK".
 */
package com.callebex.tfn.cmserver.note;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class NoteDeleteDbprocess extends SmartBaseProcessor {
    protected String getSmartCommand() {
        return "CM:出纳删除票据管理";
    }


    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req,
                             ServerResponse resp) throws Exception {
        //接收删除的noteid
        StringCommand sc = (StringCommand) req.commandAt(1);
        String noteid = sc.getString();
        // The FOR UPDATE select holds the row lock until the surrounding transaction ends, so no
        // other locking reader can change the row between this lookup and the delete.
        DBTableModel dm = getNoteDelDbmodel(con, noteid);
        if (dm == null || dm.getRowCount() == 0) {
            // On this path nothing is deleted and no response command is added; the message
            // reaches the caller as an exception.
            throw new Exception("没有找到票据相关信息！");
        } else {
            SqlDelete delete = new SqlDelete();
            delete.table = new SqlTable("t_cm_note");
            delete.where("noteid", noteid);
            SqlapiFactory.getDefault().execDelete(con, delete);
            resp.addCommand(new StringCommand("+OK"));

        }

    }


    private DBTableModel getNoteDelDbmodel(Connection con, String noteid) throws Exception {
        SqlSelect select = new SqlSelect("t_cm_note");
        select.addSelectcolumn("*");
        select.where("noteid", noteid);
        select.setForupdate(true);
        return SqlExecHelper.doSelect(con, select);
    }

}
