/*
 * Saves, in one transaction, a yearly budget model and a monthly budget model sent as the
 * request's second and third commands. When the yearly model has a new row, the yearly rows are
 * saved first and the id produced for that row is written into every new monthly row before the
 * monthly rows are saved. Otherwise the monthly rows are saved before the yearly ones. The
 * response carries "+OK" and the save results, yearly then monthly, or "-Error:" after a rollback.
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class BudgetSaveAction extends ServerAction {
    Category logger = Category.getInstance(BudgetSaveAction.class);

    private static final String action_name = "总账.保存科目预算";

    public BudgetSaveAction() {
        super(action_name);
    }

    public int process(Connection con, TUserinfo userinfo, ClientRequest req,
            ServerResponse resp, String tablename, ServerEvent event) throws
            Exception {

        DataCommand mdc = (DataCommand)req.commandAt(1);
        DataCommand ddc = (DataCommand)req.commandAt(2);
        DBTableModel mtablemodel = mdc.getDbmodel();
        DBTableModel dtablemodel = ddc.getDbmodel();

        try {

            ResultCommand mrc = null;
            ResultCommand drc = null;
            // A yearly row with status 1 is new (edited rows may come before it). The yearly rows
            // are saved first so its generated ybudgetid can be copied into the new monthly rows
            // before they are saved.
            int yrow = mtablemodel.getRowCount() - 1;
            while(yrow >= 0 && mtablemodel.getdbStatus(yrow) != DBTableModel.STATUS_NEW) yrow--;
            // The scan runs backwards and stops at the last new row, so when several yearly rows
            // are new, only that row's id reaches the new monthly rows.
            if(yrow >= 0) {
                mrc =SqlExecHelper.doSave(con, mtablemodel, "t_gl_ybudget", "t_gl_ybudget_v");

                int idx = mtablemodel.getColumnindex("ybudgetid");
                // The id is read from the new row's result line, at the column index ybudgetid
                // has in the model.
                String ybudgetid = (String)mrc.getLineresult(yrow).elementAt(idx);
                // Monthly rows that are not new keep the ybudgetid they already have.
                for(int i=0; i<dtablemodel.getRowCount(); i++) {
                    if(dtablemodel.getdbStatus(i) == DBTableModel.STATUS_NEW) {
                        dtablemodel.setItemValue(i,"ybudgetid",ybudgetid);
                    }
                }
                drc = SqlExecHelper.doSave(con, dtablemodel, "t_gl_mbudget", "t_gl_mbudget_v");
            } else {
                // With no new yearly row there is no id to carry over, and the monthly rows are
                // saved first.
                drc = SqlExecHelper.doSave(con, dtablemodel, "t_gl_mbudget", "t_gl_mbudget_v");
                mrc =SqlExecHelper.doSave(con, mtablemodel, "t_gl_ybudget", "t_gl_ybudget_v");
            }

            // send back
            resp.addCommand(new StringCommand("+OK"));
            // Both branches send the yearly result before the monthly result, so the client can
            // rely on that order.
            resp.addCommand(mrc);
            resp.addCommand(drc);
            // Both saves commit together here; a failure in either rolls back both.
            con.commit();
            return 0;

        } catch(Exception e) {
            con.rollback();
            logger.error(e);

            resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
            return -1;
        }
    }
}
