/*
 * Returns the prior year's yearly budget for the account set, year, account, fmid and dimension
 * values in the request's parameter command, together with that budget's monthly rows. process
 * finds the yearly row through BudgetService.getLastAccountYBudgetDbmodel, takes ybudgetid from
 * its first row and loads the monthly rows with it. The response is "+OK" followed by both models,
 * or "-Error:" after a rollback.
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class BudgetQueryAction extends ServerAction {
    Category logger = Category.getInstance(BudgetQueryAction.class);

    private static final String action_name = "总账.查询上年科目预算";

    public BudgetQueryAction() {
        super(action_name);
    }

    public int process(Connection con, TUserinfo userinfo, ClientRequest req,
            ServerResponse resp, String tablename, ServerEvent event) throws
            Exception {
        ParamCommand pc = (ParamCommand)req.commandAt(1);
        try {
            DBTableModel lastydm = BudgetService.getLastAccountYBudgetDbmodel(con,pc);
            // "-1" is the id used when no prior-year row exists, so the monthly query still runs
            // and the client always gets a second model command.
            String lastybudget = "-1";
            if(lastydm != null && lastydm.getRowCount() > 0) {
                lastybudget = lastydm.getItemValue(0,"ybudgetid");
            }
            DBTableModel lastmdm = BudgetService.getMBudgetDbmodel(con,lastybudget);

            // send back
            DataCommand dc1 = new DataCommand();
            DataCommand dc2 = new DataCommand();
            dc1.setDbmodel(lastydm);
            dc2.setDbmodel(lastmdm);

            resp.addCommand(new StringCommand("+OK"));
            resp.addCommand(dc1);
            resp.addCommand(dc2);

            // The commit comes after both models are queued; any exception above rolls back
            // instead.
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
