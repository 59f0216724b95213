/*
 * Runs aggregate queries over t_gl_accountbalance for one account set, year and month to support
 * trial balance checks. onCheckTrial sums balances and postings per direction and throws when the
 * debit and credit sides disagree, so a caller learns of an imbalance only through the exception.
 * getTrialDbmodel and getAccounttypeTrialDbmodel return the per-direction totals as table models
 * instead. The second of these splits the totals further by account type flag, through joins to
 * t_gl_account and t_gl_accounttype. Every method works on a Connection passed in by the caller
 * and neither commits nor closes it.
 */
package com.callebex.tfn.gl.server.checkout.serivce;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class TrialService {

    /**
     * isInit switches the source columns: true reads endbalance and the year-to-date debit and
     * credit, false reads beginbalance and the period's debit and credit. Both sets use the same
     * aliases, so the loop below works unchanged for either.
     */
    public static void onCheckTrial(Connection con, String accountsetid,
            String accyear, String accmonth,boolean isInit) throws Exception {
        String debitbalance="";
        String creditbalance="";
        String debitsum="";
        String creditsum="";

        SqlSelect select = new SqlSelect("t_gl_accountbalance");

        select.addSelectcolumn("direction");
        if(isInit){
            select.addSelectcolumn("sum(endbalance) beginbalance");
            select.addSelectcolumn("sum(nvl(ytddebit,0)) debitsum");
            select.addSelectcolumn("sum(nvl(ytdcredit,0)) creditsum");

        }else{
            select.addSelectcolumn("sum(beginbalance) beginbalance");
            select.addSelectcolumn("sum(nvl(debit,0)) debitsum");
            select.addSelectcolumn("sum(nvl(credit,0)) creditsum");

        }

        select.where
                .addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,
                        0));
        select.where
                .addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
        select.where
                .addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
        // Grouping by direction yields at most one row per direction value. Each row carries that
        // side's balance total and the summed debit and credit postings of its rows.
        select.groupcolumns.add(new SqlGroupcolumn("direction"));
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        String dc = "";
        for (int r = 0; r < dm.getRowCount(); r++) {

            // Direction "1" feeds the debit balance and any other value feeds the credit balance.
            // If more than one non-"1" direction exists, the later such row overwrites
            // creditbalance.
            dc = dm.getItemValue(r, "direction");
            if (dc.equals("1"))
                debitbalance = dm.getItemValue(r, "beginbalance");
            else
                creditbalance = dm.getItemValue(r, "beginbalance");
            // Postings are totalled across all rows regardless of direction, at 2 decimals.
            // Example: a debit row with balance 500, debit 300 and credit 100, plus a credit row
            // with balance 500, debit 50 and credit 250, give balances 500 and 500 and sums 350
            // and 350, so neither check below throws.
            debitsum = DecimalHelper.add(debitsum, dm.getItemValue(r,
                    "debitsum"), 2);
            creditsum = DecimalHelper.add(creditsum, dm.getItemValue(r,
                    "creditsum"), 2);

        }
        // The balance check runs first, so when both comparisons fail only the balance mismatch is
        // reported.
        if (DecimalHelper
                .comparaDecimal(debitbalance, creditbalance) != 0) {
            throw new Exception("试算不平衡，借方期初合计(" + debitbalance + ")和贷方期初合计("
                    + creditbalance + ")不等！");
        }
        if (DecimalHelper.comparaDecimal(debitsum, creditsum) != 0) {
            throw new Exception("试算不平衡，借方本年累计发生(" + debitsum + ")和贷方本年累计发生("
                    + creditsum + ")不等！");
        }

    }

    /**
     * Returns one row per direction with summed begin, year-to-date and end amounts, both in the
     * plain columns and in the fm-prefixed columns. Callers read them by the aliases given here,
     * such as ytddebitsum. No nvl is applied, so a group whose values are all null sums to null.
     */
    public static DBTableModel getTrialDbmodel(Connection con,
            String accountsetid, String accyear, String accmonth, String fmid)
            throws Exception {
        SqlSelect select = new SqlSelect("t_gl_accountbalance");

        select.addSelectcolumn("sum(beginbalance) beginbalance");
        select.addSelectcolumn("sum(fmbeginbalance) fmbeginbalance");
        select.addSelectcolumn("sum(ytddebit) ytddebitsum");
        select.addSelectcolumn("sum(ytdcredit) ytdcreditsum");
        select.addSelectcolumn("sum(ytdfmdebit) ytdfmdebitsum");
        select.addSelectcolumn("sum(ytdfmcredit) ytdfmcreditsum");
        select.addSelectcolumn("sum(endbalance) endbalance");
        select.addSelectcolumn("sum(fmendbalance) fmendbalance");
        select.addSelectcolumn("direction");

        select.where
                .addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,
                        0));
        select.where
                .addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
        select.where
                .addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
        // A null or empty fmid adds no condition, so rows for every fmid are summed together.
        if (fmid != null && fmid.length() > 0)
            select.where("fmid", fmid);

        select.group("direction");
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        return dm;
    }

    public static DBTableModel getAccounttypeTrialDbmodel(Connection con,
            String accountsetid, String accyear, String accmonth, String fmid)
            throws Exception {
        // The aliases a, b and c are referenced by every column and condition below, so they must
        // stay in step with these table strings.
        SqlJoinSelect joinselect = new SqlJoinSelect();
        joinselect.addTable(new SqlTable("t_gl_accountbalance a"));
        joinselect.addTable(new SqlTable("t_gl_account b"));
        joinselect.addTable(new SqlTable("t_gl_accounttype c"));

        joinselect
                .addSelectcolumn("sum(nvl(a.beginbalance, 0)) beginbalance");
        joinselect
                .addSelectcolumn("sum(nvl(a.fmbeginbalance, 0)) fmbeginbalance");
        // Year-to-date amounts are aliased debit and credit here, not ytddebitsum and ytdcreditsum
        // as in getTrialDbmodel, so readers of the two models use different column names.
        joinselect.addSelectcolumn("sum(nvl(a.ytddebit, 0)) debit");
        joinselect.addSelectcolumn("sum(nvl(a.ytdcredit, 0)) credit");
        joinselect.addSelectcolumn("sum(nvl(a.ytdfmdebit, 0)) fmdebit");
        joinselect.addSelectcolumn("sum(nvl(a.ytdfmcredit, 0)) fmcredit");
        joinselect.addSelectcolumn("sum(nvl(a.endbalance, 0)) endbalance");
        joinselect.addSelectcolumn("sum(nvl(a.fmendbalance, 0)) fmendbalance");
        // Direction here comes from the account row b rather than the balance row, and together
        // with typeflag it forms the grouping key.
        joinselect.addSelectcolumn("b.direction");
        joinselect.addSelectcolumn("c.typeflag");

        // These join conditions link each balance row to its account, and each account to its
        // account type.
        joinselect.where.addJoincond(new SqlWhereJoincond(
                new SqlWherecolumn("a.accountid"),
                new SqlWherecolumn("b.accountid"), true));
        joinselect.where.addJoincond(new SqlWhereJoincond(
                new SqlWherecolumn("b.accounttypeid"), new SqlWherecolumn(
                        "c.accounttypeid"), true));

        joinselect.where("a.accountsetid", accountsetid);
        joinselect.where("a.accyear", accyear);
        joinselect.where("a.accmonth", accmonth);
        if (fmid != null && fmid.length() > 0)
            joinselect.where("a.fmid", fmid);

        joinselect.groupcolumns.add(new SqlGroupcolumn("b.direction"));
        joinselect.groupcolumns.add(new SqlGroupcolumn("c.typeflag"));

        DBTableModel dm = SqlExecHelper.doSelect(con, joinselect);
        return dm;
    }

}
