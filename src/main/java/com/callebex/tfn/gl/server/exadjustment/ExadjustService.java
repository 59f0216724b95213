/*
 * Selects the account balances that take part in exchange adjustment for one account set, year and
 * month. A row qualifies when its fmid differs from the given fmid and its account has
 * transferexchange equal to 1, with a null flag counting as 0. getAdjustAccountDbmodel returns the
 * detail rows and throws when none qualify, and its shorter overload takes the period from the
 * user info. getAdjustSumDbmodel returns one total per fmid and leaves an empty result to the
 * caller.
 */
package com.callebex.tfn.gl.server.exadjustment;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class ExadjustService {
    /**
     * Reads the account set, year and month held in userinfo, then delegates to the full overload.
     */
    public static DBTableModel getAdjustAccountDbmodel(Connection con,
            String fmid, TUserinfo userinfo) throws Exception {
        String accountsetid = userinfo.getAccountsetid();
        String accyear = userinfo.getAccyear();
        String accmonth = userinfo.getAccmonth();
        return getAdjustAccountDbmodel(con, accountsetid, accyear, accmonth,
                fmid);
    }
    public static DBTableModel getAdjustAccountDbmodel(Connection con,
            String accountsetid, String accyear, String accmonth, String fmid)
            throws Exception {

        SqlJoinSelect jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_gl_accountbalance a"));
        jselect.addTable(new SqlTable("t_gl_account b"));
        jselect.addTable(new SqlTable("t_gl_accounttype c"));

        // Besides the amounts, each row carries the account's cashflag, its type's typeflag and
        // every dimension id of the balance row, deptid through ext6id.
        jselect.addSelectcolumn("a.accountid");
        jselect.addSelectcolumn("a.direction");
        jselect.addSelectcolumn("a.endbalance");
        jselect.addSelectcolumn("a.fmendbalance");
        jselect.addSelectcolumn("a.fmid");
        jselect.addSelectcolumn("b.cashflag");
        jselect.addSelectcolumn("c.typeflag");
        jselect.addSelectcolumn("a.deptid");
        jselect.addSelectcolumn("a.companyid");
        jselect.addSelectcolumn("a.projectid");
        jselect.addSelectcolumn("a.employeeid");
        jselect.addSelectcolumn("a.goodsid");
        jselect.addSelectcolumn("a.ext1id");
        jselect.addSelectcolumn("a.ext2id");
        jselect.addSelectcolumn("a.ext3id");
        jselect.addSelectcolumn("a.ext4id");
        jselect.addSelectcolumn("a.ext5id");
        jselect.addSelectcolumn("a.ext6id");

        jselect.where.addJoincond(new SqlWhereJoincond("a.accountid",
                "b.accountid"));
        jselect.where.addJoincond(new SqlWhereJoincond("b.accounttypeid",
                "c.accounttypeid"));
        jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=",
                accountsetid, 0));
        jselect.where.addSubcond(new SqlWheresubcond("a.accyear", "=",
                accyear, 0));
        jselect.where.addSubcond(new SqlWheresubcond("a.accmonth", "=",
                accmonth, 0));
        // Rows in the given fmid are excluded, so only balances under other fmid values remain.
        jselect.where.addSubcond(new SqlWheresubcond("a.fmid", "<>", fmid, 0));
        jselect.where.addSubcond(new SqlWheresubcond(
                "nvl(b.transferexchange,0)", "=", "1", 0));
        // Ordering by direction puts rows with the same direction value next to each other.
        jselect.orderAsc("a.direction");
        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
        // An empty result is raised as an error rather than returned, unlike in
        // getAdjustSumDbmodel.
        if (dm == null || dm.getRowCount() == 0)
            throw new Exception("没有需要调汇的数据!");
        return dm;
    }

    /**
     * Applies the same period, fmid and transferexchange filters as the detail query, but without
     * the account type join. It groups to one row per fmid with summed end balances, and nvl makes
     * a null balance count as zero.
     */
    public static DBTableModel getAdjustSumDbmodel(Connection con,
            String accountsetid, String accyear, String accmonth, String fmid)
            throws Exception {
        SqlJoinSelect jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_gl_accountbalance a"));
        jselect.addTable(new SqlTable("t_gl_account b"));
        jselect.addSelectcolumn("sum(nvl(a.endbalance,0)) endbalance");
        jselect.addSelectcolumn("sum(nvl(a.fmendbalance,0)) fmendbalance");
        jselect.addSelectcolumn("a.fmid");
        jselect.where.addJoincond(new SqlWhereJoincond("a.accountid",
                "b.accountid"));
        jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=",
                accountsetid, 0));
        jselect.where.addSubcond(new SqlWheresubcond("a.accyear", "=",
                accyear, 0));
        jselect.where.addSubcond(new SqlWheresubcond("a.accmonth", "=",
                accmonth, 0));
        jselect.where.addSubcond(new SqlWheresubcond("a.fmid", "<>", fmid, 0));
        jselect.where.addSubcond(new SqlWheresubcond(
                "nvl(b.transferexchange,0)", "=", "1", 0));
        jselect.group("a.fmid");
        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
        return dm;
    }
}
