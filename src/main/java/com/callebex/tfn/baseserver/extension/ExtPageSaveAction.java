/*
 * Saves extension page rows. For every row the client marked deleted, it first removes the
 * t_sys_ext rows that share its extid. Those deletions and the table save run on one connection
 * and are committed together; if any step throws, they are all rolled back and a -ERROR message is
 * returned.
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
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class ExtPageSaveAction  extends ServerAction {
    Category logger = Category.getInstance(ExtPageSaveAction.class);
    private static final String action_name = "系统.保存通用扩展页面数据";
    
    public ExtPageSaveAction() {
        super(action_name);
    }

    @Override
    public int process(Connection con, TUserinfo userinfo, ClientRequest req,
            ServerResponse resp, String tname, ServerEvent svrevent) throws Exception {

        ParamCommand pcmd = (ParamCommand) req.commandAt(1);
        String tablename = pcmd.getValue("tablename");
        String viewname = pcmd.getValue("viewname");

        DataCommand dcmd = (DataCommand) req.commandAt(2);
        DBTableModel savedm = dcmd.getDbmodel();
        try {
            //删除行先删除对应的扩展项
            for (int r = 0; r < savedm.getRowCount(); r++) {
                // The variable is reset for every row; only deleted rows read a real extid, and
                // the value is used only inside that branch.
                String extid = "";
                // 如果是删除动作
                if (savedm.getdbStatus(r) == DBTableModel.STATUS_DELETED) {
                    // The extid is read before doSave runs, while the deleted row still carries it
                    // in the model.
                    extid = savedm.getItemValue(r, "extid");
                    onDeleteExt(con, extid);
                }
            }
            // 保存dbm
            ResultCommand resultcmd = SqlExecHelper.doSave(con, savedm, tablename, viewname);
            resp.addCommand(new StringCommand("+OK"));
            resp.addCommand(resultcmd);
            con.commit();
            return 0;
        } catch (Exception e) {
            con.rollback();
            logger.error("error", e);
            resp.addCommand(new StringCommand("-ERROR:" + e.getMessage()));
            return -1;
        }
    }

    /**
     * Deletes every t_sys_ext row whose extid equals the given id. A null or empty id returns
     * without a query, so deleted rows lacking an extid are skipped. Exceptions propagate, so the
     * caller rolls back the whole save.
     */
    private void onDeleteExt(Connection con, String extid) throws Exception {
        if (extid == null || extid.length() == 0) {
            return;
        }
        SqlDelete delete = new SqlDelete();
        delete.table = new SqlTable("t_sys_ext");
        delete.where.addSubcond(new SqlWheresubcond("extid", "=", extid, 0));
        // 执行删除
        SqlapiFactory.getDefault().execDelete(con, delete);
    }

}
