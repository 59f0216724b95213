/*
 * Handles "CM:查询出纳期初余额": reads acctype and fmid from row 0 of the data model in the request's
 * second command. It answers "+OK" followed by two data commands, the account rows from
 * t_cm_cashacc_v and then the balance rows from t_cm_balance_v. Both queries are limited to the
 * user's account set and that fmid. The account lookup throws when it finds no rows, so in that
 * case nothing is added to the response.
 */
package com.callebex.tfn.cmserver.balance;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * <p>Title: 查询银行账/ 现金帐期初余额</p>
 *
 * <p>Description: 查询银行账 / 现金帐期初余额</p>
 *
 */
public class BalanceQueryDbprocess extends SmartBaseProcessor {

    /**
     * 获得命令字
     * @return String
     */
    protected String getSmartCommand() {
        return "CM:查询出纳期初余额";
    }

    /**
     * 查询出纳账户及期初余额
     * @param con Connection
     * @param userinfo TUserinfo
     * @param req ClientRequest
     * @param resp ServerResponse
     * @throws Exception
     */
    protected void onProcess(Connection con, TUserinfo userinfo,
                             ClientRequest req, ServerResponse resp) throws
            Exception {
        DataCommand dc = (DataCommand) req.commandAt(1);
        DBTableModel conddm = dc.getDbmodel();
        String acctype = conddm.getItemValue(0, "acctype");
        String fmid = conddm.getItemValue(0, "fmid");
        //查询出纳账户
        DBTableModel accdm = getBankCashaccDbmodel(con, fmid, acctype,
                userinfo.getAccountsetid());
        //查询余额表
        DBTableModel balancedm = getBalanceDbmodel(con, acctype, fmid,
                userinfo.getAccountsetid());
        // Readers of the response rely on this order: status string, then accounts, then balances.
        DataCommand accCommand = new DataCommand();
        accCommand.setDbmodel(accdm);

        DataCommand balanceCommand = new DataCommand();
        balanceCommand.setDbmodel(balancedm);

        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(accCommand);
        resp.addCommand(balanceCommand);
    }

    //查询所有银行 / 现金账户
    private DBTableModel getBankCashaccDbmodel(Connection con, String fmid,
                                               String acctype,
                                               String accountsetid
                                               ) throws Exception {
        //查询出纳账户
        SqlSelect select = new SqlSelect("t_cm_cashacc_v");
        select.addSelectcolumn("*");
        //过滤条件
        select.where("accountsetid", accountsetid);
        select.where("fmid", fmid);
        // The request code is translated for this view: "0" filters acctype "1"; any other value,
        // e.g. "1", filters "2".
        if (acctype.equals("0")) { //现金账
            select.where("acctype", "1");
        } else { //银行账
            select.where("acctype", "2");
        }
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        // A missing result and an empty one are treated alike: the exception leaves onProcess
        // before any command is added.
        if (dm == null || dm.getRowCount() == 0) { //如果无出纳账户，则直接报错退出
            throw new Exception(
                    "没有定义出纳账户，不能设置期初余额！请在 出纳管理的基础数据，建立出纳账户！");
        }
        return dm;
    }

    private DBTableModel getBalanceDbmodel(Connection con, String acctype,
                                           String fmid, String accountsetid) throws
            Exception {
        SqlSelect select = new SqlSelect("t_cm_balance_v");
        select.addSelectcolumn("*");
        //过滤条件
        select.where("accountsetid", accountsetid);
        select.where("fmid", fmid);
        // Unlike the account query, the balance view is filtered by the acctype exactly as
        // received, with no translation.
        select.where("acctype", acctype);
        // nvl maps a null initflag to 0, so only rows explicitly flagged "1" are returned.
        select.where("nvl(initflag,0)", "1");

        // No emptiness check here, since having no stored balances yet is allowed.
        return SqlExecHelper.doSelect(con, select);
    }

}
