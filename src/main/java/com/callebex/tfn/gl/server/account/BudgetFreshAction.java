/*
 * Answers a request for one yearly budget row, named by the id in the request's second command,
 * with its monthly budget rows and an actual running balance. process loads the yearly row and
 * takes the month-1 fmbeginbalance of the matching account balance row as the starting amount.
 * getMbudgetDbmodel then fills each monthly row with that month's posted debit and credit totals
 * via getRealSum. process sums those totals and adds them to the starting amount in the account's
 * direction. The response is "+OK", the balance string and, when monthly rows were loaded, the
 * monthly model; any exception rolls back and answers "-Error:" with the message.
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.TAccountService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class BudgetFreshAction extends ServerAction {
    Category logger = Category.getInstance(BudgetFreshAction.class);

    private static final String action_name = "总账.科目期间预算查询";

    public BudgetFreshAction() {
        super(action_name);
    }

    public int process(Connection con, TUserinfo userinfo, ClientRequest req,
            ServerResponse resp, String tablename, ServerEvent srvevent) throws
            Exception {

        // The cast happens before the try block, so a second command of another type throws out of
        // process without an error response being written.
        String ybudgetid = ( (StringCommand) req.commandAt(1)).getString();

        try {

            DBTableModel ydm = getYbudgetDbmodel(con,ybudgetid);

            // cols are copied from the yearly row as exact-match filters. items are dimension
            // columns, where an empty value on the yearly row means the balance row must hold null
            // or 0 in that column.
            String[] cols = new String[]{"accountsetid", "accyear", "accountid", "fmid"};
            String[] items = new String[]{"deptid", "companyid", "employeeid", "goodsid", "projectid",
                    "ext1id", "ext2id", "ext3id", "ext4id", "ext5id", "ext6id"};

            // Stays empty when no yearly row is found; the client then gets an empty balance and
            // no data command.
            String realbalance = "";
            DBTableModel mdm = null;
            if (ydm != null && ydm.getRowCount() > 0) {
                realbalance = getBalance(con,ydm,cols,items);
                // 会计期间预算
                mdm = getMbudgetDbmodel(con,ybudgetid,ydm,cols,items);
                // 获得科目方向
                String accountid = ydm.getItemValue(0, "accountid");
                // The direction decides the sign of the movement below: 1 adds debit minus credit,
                // any other value adds credit minus debit.
                int dirc = TAccountService.getAccountinfo(con, accountid).getDirection();

                if(mdm.getRowCount() > 0) {
                    String sumdebit = "";
                    String sumcredit = "";
                    String debit = "";
                    String credit = "";
                    // Totals accumulate over every monthly row as decimal strings with two decimal
                    // places.
                    for(int j=0; j<mdm.getRowCount(); j++) {
                        debit = mdm.getItemValue(j, "realdebit");
                        credit = mdm.getItemValue(j, "realcredit");
                        sumdebit = DecimalHelper.add(sumdebit,debit,2);
                        sumcredit = DecimalHelper.add(sumcredit,credit,2);
                    }

                    // Example: an opening amount of 200.00 and months with debits 100.00 and 50.00
                    // and a credit of 30.00 give 150.00 and 30.00. With direction 1 the balance
                    // becomes 320.00; otherwise it becomes 80.00.
                    if(dirc == 1)
                        realbalance = DecimalHelper.add(realbalance,DecimalHelper.sub(sumdebit,sumcredit,2),2);
                    else
                        realbalance = DecimalHelper.add(realbalance,DecimalHelper.sub(sumcredit,sumdebit,2),2);
                }
            }
            // Only selects ran, and the commit ends the transaction before the response is built.
            con.commit();

            DataCommand dc = new DataCommand();
            // mdm is still null here when no yearly row matched, so the check below leaves the
            // data command out in that case.
            dc.setDbmodel(mdm);

            resp.addCommand(new StringCommand("+OK"));
            resp.addCommand(new StringCommand(realbalance));
            if(mdm != null) {
                resp.addCommand(dc);
            }
            return 0;


        } catch (Exception e) {
            con.rollback();
            logger.error(e);

            resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
            return -1;
        }
    }

    /**
     * Selects every column of the yearly rows with this id; process reads only row 0.
     */
    private DBTableModel getYbudgetDbmodel(Connection con, String ybudgetid) throws Exception {
        SqlSelect select = new SqlSelect("t_gl_ybudget");
        select.addSelectcolumn("*");
        select.where("ybudgetid",ybudgetid);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        return dm;
    }

    /**
     * Reads fmbeginbalance, with null taken as 0, as column "sum" from month 1 of the account
     * balance. It filters on the yearly row's key columns and dimensions. The method returns ""
     * when no row matches and reads only the first row when several match.
     */
    private String getBalance(Connection con, DBTableModel ydm, String[] cols, String[] items) throws Exception {
        // 获得期初
        SqlSelect select = new SqlSelect("t_gl_accountbalance");
        select.addSelectcolumn("nvl(fmbeginbalance,0) sum");
        for (int i = 0; i < cols.length; i++) {
            select.where(cols[i], ydm.getItemValue(0, cols[i]));
        }
        select.where("accmonth","1");
        String itemid = "";
        for (int i = 0; i < items.length; i++) {
            itemid = ydm.getItemValue(0,items[i]);
            // A filled dimension must equal the budget's value, while an empty one is matched as
            // nvl(column,0)=0. Balance rows with null or 0 there therefore both qualify.
            if(itemid.length() > 0) {
                select.where(items[i],itemid);
            } else {
                select.where("nvl(" + items[i] + ",0)","0");
            }
        }

        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        if(dm == null || dm.getRowCount() == 0)
            return "";

        String sum = dm.getItemValue(0,"sum");
        return sum;

    }

    /**
     * Loads the monthly rows for the budget from the t_gl_mbudget_v view, then writes each month's
     * actual debit and credit from getRealSum into realdebit and realcredit. A month with no
     * result row keeps the values the view returned.
     */
    private DBTableModel getMbudgetDbmodel(Connection con, String ybudgetid, DBTableModel ydm, String[] cols, String[] items) throws Exception {
        SqlSelect select = new SqlSelect("t_gl_mbudget_v");
        select.addSelectcolumn("*");
        select.where("ybudgetid",ybudgetid);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);

        // 实际发生数
        DBTableModel sumdm = null;
        String accmonth = "";
        for (int row = 0; row < dm.getRowCount(); row++) {

            accmonth = dm.getItemValue(row, "accmonth");
            // One extra query runs per monthly row, so a budget with twelve months costs twelve
            // selects.
            sumdm = getRealSum(con,ydm,accmonth, cols, items);

            if (sumdm != null && sumdm.getRowCount() > 0) {
                dm.setItemValue(row, "realdebit", sumdm.getItemValue(0, "debit"));
                dm.setItemValue(row, "realcredit", sumdm.getItemValue(0, "credit"));
                // After the two setItemValue calls, the row's status is set back to STATUS_SAVED.
                dm.setdbStatus(row, DBTableModel.STATUS_SAVED);
            }
        }
        return dm;
    }

    /**
     * Sums fmdebit plus urfmdebit and fmcredit plus urfmcredit, each null taken as 0, over balance
     * rows matching the yearly row's keys, its dimensions and the given month. As an ungrouped
     * aggregate, SQL returns one row even when nothing matches, with null sums.
     */
    private DBTableModel getRealSum(Connection con,
                                DBTableModel ydm,
                                String accmonth,
                                String[] cols,
                                String[] items) throws Exception {
        SqlSelect select = new SqlSelect("t_gl_accountbalance");
        select.addSelectcolumn("sum(nvl(fmdebit,0)+nvl(urfmdebit,0)) debit");
        select.addSelectcolumn("sum(nvl(fmcredit,0)+nvl(urfmcredit,0)) credit");
        for (int i = 0; i < cols.length; i++) {
            select.where(cols[i], ydm.getItemValue(0, cols[i]));
        }
        String itemid = "";
        for (int i = 0; i < items.length; i++) {
            itemid = ydm.getItemValue(0,items[i]);
            if(itemid.length() > 0) {
                select.where(items[i],itemid);
            } else {
                select.where("nvl(" + items[i] + ",0)","0");
            }
        }
        select.where("accmonth",accmonth);

        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        return dm;

    }

}
