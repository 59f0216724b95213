/*
 * Builds three account reconciliation tables for one period, comparing fixed-asset balance totals
 * with general-ledger balance totals. onProcess first checks the period: it must not be checked
 * out, and it must be the earliest period that is not yet checked out. It then calls
 * getAccountidDbmodel for flags "1", "2" and "3" in turn. Each call sums the asset balances and
 * card values per account, then setAccountDbmodelValue fills in the ledger columns from
 * getGlBalanceDBmodel. The reply holds "+OK" followed by the three tables in flag order, so the
 * client must read them by position.
 */
package com.callebex.tfn.faserver.book;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.faserver.gdzc.GdzcService;

import java.sql.Connection;

public class ReconceQueryDbprocess extends SmartBaseProcessor {
    protected String getSmartCommand() {
        return "FA:\u67e5\u8be2\u56fa\u5b9a\u8d44\u4ea7\u5bf9\u8d26\u8868";
    }

    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        // The query conditions come in the data command at index 1 of the request, and only row 0
        // of its model is read for the year and month.
        DataCommand dc = (DataCommand)req.commandAt(1);
        DBTableModel dm = dc.getDbmodel();
        String accountsetid = userinfo.getAccountsetid();
        String accyear = dm.getItemValue(0, "accyear");
        String accmonth = dm.getItemValue(0, "accmonth");
        // A checkout flag of "1" from GdzcService rejects the request before any query is built.
        String checkout = GdzcService.getGLCheckout(con, accountsetid, accyear, accmonth);
        if (checkout.equals("1")) {
            throw new Exception("\u671f\u95f4\u5df2\u7ecf\u7ed3\u8d26\uff0c\u4e0d\u80fd\u64cd\u4f5c\uff01");
        }
        // The period must also equal the earliest year and month that are not yet checked out, so
        // only that single open period can be reconciled.
        String[] logicmm = GdzcService.getGLMinCheckoutYM(con, accountsetid);
        // The year at index 0 and the month at index 1 of the returned pair are compared with the
        // requested period.
        if (!logicmm[0].equals(accyear) || !logicmm[1].equals(accmonth)) {
            throw new Exception("\u671f\u95f4\u4e0d\u662f\u6700\u5c0f\u672a\u7ed3\u8d26\u6708\uff0c\u4e0d\u80fd\u64cd\u4f5c\uff01");
        }
        // Each table is built and then filled with ledger values before the next flag is handled:
        // "1" uses the asset account, "2" the depreciation account and "3" the todec account of
        // each card.
        DBTableModel gdzcAccdm = this.getAccountidDbmodel(con, accyear, accmonth, "1", accountsetid);
        this.setAccountDbmodelValue(con, gdzcAccdm, accyear, accmonth, accountsetid);
        DBTableModel depreAccdm = this.getAccountidDbmodel(con, accyear, accmonth, "2", accountsetid);
        this.setAccountDbmodelValue(con, depreAccdm, accyear, accmonth, accountsetid);
        DBTableModel todecAccdm = this.getAccountidDbmodel(con, accyear, accmonth, "3", accountsetid);
        this.setAccountDbmodelValue(con, todecAccdm, accyear, accmonth, accountsetid);
        DataCommand dc1 = new DataCommand();
        DataCommand dc2 = new DataCommand();
        DataCommand dc3 = new DataCommand();
        dc1.setDbmodel(gdzcAccdm);
        dc2.setDbmodel(depreAccdm);
        dc3.setDbmodel(todecAccdm);
        // The client reads the three tables in the order added: asset, depreciation, todec.
        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dc1);
        resp.addCommand(dc2);
        resp.addCommand(dc3);
        con.commit();
    }

    /**
     * Returns one row per account with beginvalue, debit and credit from t_fa_balance, plus the
     * period's card values merged in. The five gl columns start at zero for setAccountDbmodelValue
     * to fill.
     */
    private DBTableModel getAccountidDbmodel(Connection con, String accyear, String accmonth, String accountflag, String accountsetid) throws Exception {
        SqlJoinSelect jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_fa_balance a"));
        jselect.addTable(new SqlTable("t_fa_card b"));
        // The flag picks both the card column that the balance sums are grouped by and the balance
        // columns that feed beginvalue, debit and credit. For "2", credit is
        // accumulated-depreciation credits plus the month's depreciation.
        if (accountflag.equals("1")) {
            jselect.addSelectcolumn("b.gdzcaccountid accountid");
            jselect.addSelectcolumn("sum(nvl(a.beginoldvalue,0)) beginvalue");
            jselect.addSelectcolumn("sum(nvl(a.oldvaluedebit,0)) debit");
            jselect.addSelectcolumn("sum(nvl(a.oldvaluecredit,0)) credit");
            jselect.groupcolumns.add(new SqlGroupcolumn("b.gdzcaccountid"));
        } else if (accountflag.equals("2")) {
            jselect.addSelectcolumn("b.depreaccountid accountid");
            jselect.addSelectcolumn("sum(nvl(a.beginalreadyvalue,0)) beginvalue");
            jselect.addSelectcolumn("sum(nvl(a.alddepredebit,0)) debit");
            jselect.addSelectcolumn("sum(nvl(a.alddeprecredit,0)+nvl(a.monthdeprevalue,0)) credit");
            jselect.groupcolumns.add(new SqlGroupcolumn("b.depreaccountid"));
        } else if (accountflag.equals("3")) {
            jselect.addSelectcolumn("b.todecaccountid accountid");
            jselect.addSelectcolumn("sum(nvl(a.begintodec,0)) beginvalue");
            jselect.addSelectcolumn("sum(nvl(a.todecdebit,0)) debit");
            jselect.addSelectcolumn("sum(nvl(a.todeccredit,0)) credit");
            jselect.groupcolumns.add(new SqlGroupcolumn("b.todecaccountid"));
        }
        // These zero columns give every row gl fields up front, so an account with no ledger
        // balance still reports 0 rather than missing values.
        jselect.addSelectcolumn("0 gldebit ");
        jselect.addSelectcolumn("0 glcredit ");
        jselect.addSelectcolumn("0 glurdebit ");
        jselect.addSelectcolumn("0 glurcredit ");
        jselect.addSelectcolumn("0 glbalance ");
        // Balance rows are matched to their card by cardid and limited to the requested year,
        // month and account set.
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.cardid"), new SqlWherecolumn("b.cardid"), true));
        jselect.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear, 0));
        jselect.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth, 0));
        jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
        // The second query sums card values per account for cards with usestatus "1" in the same
        // period. It also groups by the ledger account's direction, taken from t_gl_account, so
        // each row carries the side its amount belongs on.
        jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_fa_card a"));
        jselect.addTable(new SqlTable("t_gl_account b"));
        if (accountflag.equals("1")) {
            jselect.addSelectcolumn("a.gdzcaccountid accountid");
            jselect.addSelectcolumn("sum(nvl(a.originalvalue,0)) addvalue");
            jselect.addSelectcolumn("b.direction");
            jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.gdzcaccountid"), new SqlWherecolumn("b.accountid"), true));
            jselect.groupcolumns.add(new SqlGroupcolumn("a.gdzcaccountid"));
            jselect.groupcolumns.add(new SqlGroupcolumn("b.direction"));
        } else if (accountflag.equals("2")) {
            jselect.addSelectcolumn("a.depreaccountid accountid");
            jselect.addSelectcolumn("sum(nvl(a.alreadyvalue,0)) addvalue");
            jselect.addSelectcolumn("b.direction");
            jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.depreaccountid"), new SqlWherecolumn("b.accountid"), true));
            jselect.groupcolumns.add(new SqlGroupcolumn("a.depreaccountid"));
            jselect.groupcolumns.add(new SqlGroupcolumn("b.direction"));
        } else if (accountflag.equals("3")) {
            jselect.addSelectcolumn("a.todecaccountid accountid");
            jselect.addSelectcolumn("sum(nvl(a.todec,0)) addvalue");
            jselect.addSelectcolumn("b.direction");
            jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.todecaccountid"), new SqlWherecolumn("b.accountid"), true));
            jselect.groupcolumns.add(new SqlGroupcolumn("a.todecaccountid"));
            jselect.groupcolumns.add(new SqlGroupcolumn("b.direction"));
        }
        jselect.where("a.accountsetid", accountsetid);
        jselect.where("a.accyear", accyear);
        jselect.where("a.accmonth", accmonth);
        jselect.where("a.usestatus", "1");
        DBTableModel ndm = SqlExecHelper.doSelect(con, jselect);
        // Indexing on accountid lets each card-value row find the balance row for the same
        // account.
        dm.createIndex(new String[]{"accountid"});
        String[] index = null;
        int[] frs = null;
        String direction = "";
        for (int r = 0; r < ndm.getRowCount(); ++r) {
            index = new String[]{ndm.getItemValue(r, "accountid")};
            direction = ndm.getItemValue(r, "direction");
            // When the account has no balance row yet, a new row is appended at index nr and bound
            // to the card-value row. Its addvalue goes to debit for direction "1" or to credit for
            // direction "2"; any other direction adds nothing.
            if ((frs = dm.searchByindex(index)) == null || frs.length == 0) {
                int nr = dm.getRowCount();
                dm.appendRow();
                dm.bindDbmodel(ndm, r, nr);
                if (direction.equals("1")) {
                    dm.setItemValue(nr, "debit", ndm.getItemValue(r, "addvalue"));
                    continue;
                }
                if (!direction.equals("2")) continue;
                dm.setItemValue(nr, "credit", ndm.getItemValue(r, "addvalue"));
                continue;
            }
            // Only the first matching row receives the amount. For example, an existing debit of
            // 100 plus an addvalue of 50 with direction "1" becomes 150, summed by
            // DecimalHelper.add with 2 as its last argument.
            int fr = frs[0];
            if (direction.equals("1")) {
                String value = dm.getItemValue(fr, "debit");
                value = DecimalHelper.add(value, ndm.getItemValue(r, "addvalue"), 2);
                dm.setItemValue(fr, "debit", value);
                continue;
            }
            // Direction "2" adds to credit in the same way, and other directions leave the row
            // unchanged.
            if (!direction.equals("2")) continue;
            String value = dm.getItemValue(fr, "credit");
            value = DecimalHelper.add(value, ndm.getItemValue(r, "addvalue"), 2);
            dm.setItemValue(fr, "credit", value);
        }
        return dm;
    }

    /**
     * Runs one ledger query per row. Rows whose account id is blank, or that get no ledger rows
     * back, keep the zero gl values set by getAccountidDbmodel.
     */
    private void setAccountDbmodelValue(Connection con, DBTableModel dbmodel, String accyear, String accmonth, String accountsetid) throws Exception {
        for (int row = 0; row < dbmodel.getRowCount(); ++row) {
            String accountid = dbmodel.getItemValue(row, "accountid");
            DBTableModel gldm = this.getGlBalanceDBmodel(con, accountid, accyear, accmonth, accountsetid);
            if (gldm == null || gldm.getRowCount() == 0) continue;
            // The ledger's opening balance is stored in glbalance, and the ledger's debit, credit,
            // urdebit and urcredit go into the matching gl columns.
            dbmodel.setItemValue(row, "glbalance", gldm.getItemValue(0, "beginbalance"));
            dbmodel.setItemValue(row, "gldebit", gldm.getItemValue(0, "debit"));
            dbmodel.setItemValue(row, "glcredit", gldm.getItemValue(0, "credit"));
            dbmodel.setItemValue(row, "glurdebit", gldm.getItemValue(0, "urdebit"));
            dbmodel.setItemValue(row, "glurcredit", gldm.getItemValue(0, "urcredit"));
        }
    }

    /**
     * Returns null for an empty account id, so no query runs for rows without an account.
     * Otherwise it returns the summed ledger balance columns for that account, year, month and
     * account set.
     */
    private DBTableModel getGlBalanceDBmodel(Connection con, String accountid, String accyear, String accmonth, String accountsetid) throws Exception {
        DBTableModel dm = null;
        if (accountid.equals("") || accountid.length() == 0) {
            return dm;
        }
        SqlSelect select = new SqlSelect("t_gl_accountbalance");
        select.addSelectcolumn("sum(nvl(beginbalance,0)) beginbalance");
        select.addSelectcolumn("sum(nvl(debit,0)) debit");
        select.addSelectcolumn("sum(nvl(credit,0)) credit");
        select.addSelectcolumn("sum(nvl(urdebit,0)) urdebit");
        select.addSelectcolumn("sum(nvl(urcredit,0)) urcredit");
        select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
        select.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
        select.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
        select.where.addSubcond(new SqlWheresubcond("accountid", "=", accountid, 0));
        dm = SqlExecHelper.doSelect(con, select);
        return dm;
    }
}
