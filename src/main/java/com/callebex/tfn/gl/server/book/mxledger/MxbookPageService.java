/*
 * Builds the data sets for a detail ledger page covering one account over a period range. Each
 * query is assembled with SqlJoinSelect or SqlSelect and run through SqlExecHelper.doSelect on the
 * caller's connection. getPageDataDbmodel returns the voucher entry lines, and when the query
 * opens in January of the account set's start year it adds grouped January balance rows labelled
 * as opening totals. getBeginDbmodel returns opening balances. getYtdDbmodel returns totals
 * accumulated before the query month: it takes the start period's stored year-to-date figures from
 * queryYtdDbmodel, adds the monthly movements in between from querySumDbmodel, and folds the two
 * together in mergeYtdDbmodel. Every query narrows the account the same way, by id when isleaf is
 * "1" and by code prefix otherwise, and filters on each non-empty auxiliary item from the itemcols
 * list.
 */
package com.callebex.tfn.gl.server.book.mxledger;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlOrdercolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.book.BookYtdService;
import com.callebex.tfn.gl.server.glhelper.TAccountLoanUtil;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfnserver.common.PeriodService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

/**
 * 分页部分的组合方法
 */
public class MxbookPageService
{

    /**
     * 組合分頁model
     * @param con  Connection 數據庫連接
     * @param accountsetid String 賬套ID
     * @param saccyear String 起始會計年
     * @param saccmonth String 起始會計月
     * @param eaccyear String 截止會計年
     * @param eaccmonth String 截止會計月
     * @param accountid String 科目ID
     * @param accountcode String 科目編碼
     * @param isleaf String 是否末級
     * @param pc ParamCommand 輔助查詢條件
     * @throws Exception
     */
    public static DBTableModel getPageDataDbmodel(Connection con,
            String accountsetid, String saccyear, String saccmonth,String
            eaccyear, String eaccmonth, String accountid,String accountcode, String isleaf,
            ParamCommand pc)
            throws Exception
    {
        // Voucher entry lines from the view are joined to the unit detail table twice. u1, reached
        // through v.unitid, gives the base unit name; u2, reached through v.accunitid, gives the
        // accounting unit and its conversion rate.
        SqlJoinSelect jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_gl_voucherentry_v v"));
        jselect.addTable(new SqlTable("t_busi_units_dtl   u1"));
        jselect.addTable(new SqlTable("t_busi_units_dtl   u2"));

        jselect.addSelectcolumn("v.accountsetid");
        jselect.addSelectcolumn("v.accyear");
        jselect.addSelectcolumn("v.accmonth");
        jselect.addSelectcolumn("v.credate");
        jselect.addSelectcolumn("v.voucherid");
        jselect.addSelectcolumn("v.ispost");
        jselect.addSelectcolumn("v.serialnum");
        jselect.addSelectcolumn("v.explanation");
        jselect.addSelectcolumn("v.accountid");
        jselect.addSelectcolumn("v.fmid");
        jselect.addSelectcolumn("v.exchangerate");
        jselect.addSelectcolumn("v.settletypeid");
        jselect.addSelectcolumn("v.settleno");
        jselect.addSelectcolumn("v.businessno");
        jselect.addSelectcolumn("v.unitid");
        jselect.addSelectcolumn("v.useunitid");
        jselect.addSelectcolumn("v.destaccount");
        jselect.addSelectcolumn("v.debit");
        jselect.addSelectcolumn("v.credit");
        jselect.addSelectcolumn("v.fmdebit");
        jselect.addSelectcolumn("v.fmcredit");
        jselect.addSelectcolumn("v.debitqty");
        jselect.addSelectcolumn("v.creditqty");
        jselect.addSelectcolumn("v.accountcode");
        jselect.addSelectcolumn("v.accountname");

        jselect.addSelectcolumn("v.usestatus");
        jselect.addSelectcolumn("v.isleaf");
        jselect.addSelectcolumn("v.accountstage");
        jselect.addSelectcolumn("v.direction");
        // Quantities in the accounting unit are the base quantities divided by u2.converrate; for
        // example debitqty 120 with converrate 12 gives debituseqty 10.
        jselect.addSelectcolumn("v.debitqty/u2.converrate debituseqty");
        jselect.addSelectcolumn("v.creditqty/u2.converrate credituseqty");

        jselect.addSelectcolumn("u1.unit baseunit");
        jselect.addSelectcolumn("u2.unit useunit");
        jselect.addSelectcolumn("u2.converrate");

        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
                "v.unitid"), new SqlWherecolumn("u1.unitid"), true));

        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
                "v.accunitid"), new SqlWherecolumn("u2.unitid"), true));

        // The period range is compared as one number, year*100+month, so a start of 2023/11 and an
        // end of 2024/2 become 202311 and 202402 and the range crosses the year boundary
        // correctly. Both ends are inclusive, and DecimalHelper builds each bound from the string
        // inputs at scale 0.
        jselect.where.addSubcond(new SqlWheresubcond("v.accyear*100+v.accmonth",
                ">=", DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0),
                saccmonth, 0), 0));
        jselect.where.addSubcond(new SqlWheresubcond("v.accyear*100+v.accmonth",
                "<=", DecimalHelper.add(DecimalHelper.multi(eaccyear, "100", 0),
                eaccmonth, 0), 0));

        jselect.where("v.accountsetid", accountsetid);

        // isleaf is compared with the literal "1", so a null isleaf throws NullPointerException.
        // Any other value matches every account whose code starts with accountcode followed by a
        // dot: "1001" matches "1001.01" and "1001.01.02", but matches neither "1001" itself nor
        // "10011".
        if (isleaf.equals("1"))
        {
            jselect.where("v.accountid", accountid);
        }
        else
        {
            jselect.where.addSubcond(new SqlWheresubcond("v.accountcode",
                    "like", accountcode + ".%",1));
        }

        // Item names are used unqualified as column names of the view. Only items with a non-null,
        // non-empty value in pc become equality filters, so a pc without item values leaves the
        // query unfiltered by auxiliary items.
        String[] itemcols =
                {"deptid", "companyid", "employeeid", "projectid", "goodsid",
                "ext1id", "ext2id", "ext3id", "ext4id", "ext5id","ext6id"};
        String itemid = "";
        for (int i = 0; i < itemcols.length; i++)
        {
            itemid = pc.getValue(itemcols[i]);
            if (itemid == null || itemid.length() == 0)
                continue;
            jselect.where(itemcols[i], itemid);
        }

        // 排序
        jselect.ordercolumns.add(new SqlOrdercolumn("v.accyear"));
        jselect.ordercolumns.add(new SqlOrdercolumn("v.accmonth"));
        jselect.ordercolumns.add(new SqlOrdercolumn("v.credate"));
        jselect.ordercolumns.add(new SqlOrdercolumn("v.serialnum"));
        jselect.ordercolumns.add(new SqlOrdercolumn("v.fmid"));
        // The database orders the lines by period, date, serial number and currency; the model is
        // re-sorted in memory before each return.
        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);

        //取得开账期间
        SqlSelect select = new SqlSelect("t_sys_accountset");
        select.addSelectcolumn("startyear");
        select.addSelectcolumn("startmonth");
        select.where("accountsetid", accountsetid);
        DBTableModel accsetdm = SqlExecHelper.doSelect(con, select);
        // A missing account set row is the only error raised here; the start year and month are
        // read from the first row.
        if (accsetdm == null || accsetdm.getRowCount() == 0)
            throw new Exception("没有找到账套信息！");
        String startyear = accsetdm.getItemValue(0, "startyear");
        String startmonth = accsetdm.getItemValue(0, "startmonth");

        //当启用月份为本年1月时不需要提供年生初余额
        if (!saccyear.equals(startyear) || !saccmonth.equals("1") ||
            saccmonth.equals(startmonth))
        {
            // Execution returns here unless three conditions all hold: the query starts in the
            // account set's start year, saccmonth is the string "1", and the account set's start
            // month is not "1". These are string comparisons, so "01" does not equal "1". For
            // example, a start period of 2023/4 with a query from 2023/1 goes on to add opening
            // rows, while a start of 2023/1 or a query from 2023/3 returns here.
            dm.sort("credate:asc:serialnum:asc:fmid:asc:unitid:asc");
            return dm;
        }

        // Opening rows come from balance view b for month 1 of the query start year, joined to the
        // account table for code, name and direction and to the unit table for the unit name.
        // sum(nvl(...,0)) turns missing amounts into zero instead of null.
        SqlJoinSelect joinsel = new SqlJoinSelect();
        joinsel.addTable(new SqlTable("t_gl_accountbalance_v b"));
        joinsel.addTable(new SqlTable("t_gl_account          a"));

        joinsel.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
                "b.accountid"), new SqlWherecolumn("a.accountid"), true));

        joinsel.addTable(new SqlTable("t_busi_units_dtl   \t u"));
        joinsel.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
                "b.uomid"), new SqlWherecolumn("u.unitid"), true));

        joinsel.addSelectcolumn("b.accountsetid");
        joinsel.addSelectcolumn("b.accyear");
        joinsel.addSelectcolumn("b.accmonth");
        joinsel.addSelectcolumn("b.accountid");
        joinsel.addSelectcolumn("b.fmid");
        // The same uomid fills both unitid and useunitid, and baseunit and useunit both carry that
        // unit's name, so these rows line up with the voucher columns they are copied into.
        joinsel.addSelectcolumn("b.uomid unitid");
        joinsel.addSelectcolumn("b.uomid useunitid");
        joinsel.addSelectcolumn("sum(nvl(b.debit,0)) debit");
        joinsel.addSelectcolumn("sum(nvl(b.credit,0)) credit");
        joinsel.addSelectcolumn("sum(nvl(b.fmdebit,0)) fmdebit");
        joinsel.addSelectcolumn("sum(nvl(b.fmcredit,0)) fmcredit");
        joinsel.addSelectcolumn("sum(nvl(b.debitqty,0)) debitqty");
        joinsel.addSelectcolumn("sum(nvl(b.creditqty,0)) creditqty");

        joinsel.addSelectcolumn("a.accountcode");
        joinsel.addSelectcolumn("a.accountname");

        joinsel.addSelectcolumn("a.usestatus");
        joinsel.addSelectcolumn("a.isleaf");
        joinsel.addSelectcolumn("a.accountstage");
        joinsel.addSelectcolumn("a.direction");
        joinsel.addSelectcolumn("sum(nvl(b.debitqty,0)) debituseqty");
        joinsel.addSelectcolumn("sum(nvl(b.debitqty,0)) credituseqty");

        joinsel.addSelectcolumn("u.unit baseunit");
        joinsel.addSelectcolumn("u.unit useunit");

        joinsel.where("b.accountsetid", accountsetid);
        joinsel.where("b.accyear", saccyear);
        // 月初余额放在1月期初
        joinsel.where("b.accmonth", "1");

        // Same account narrowing as the voucher query; the prefix match here runs on a.accountcode
        // because the balance view is joined to the account table.
        if (isleaf.equals("1"))
        {
            joinsel.where("b.accountid", accountid);
        }
        else
        {
            joinsel.where.addSubcond(new SqlWheresubcond("a.accountcode",
                    "like", accountcode + ".%",1));
        }

        // Same auxiliary filters as the voucher query, with the same unqualified column names.
        itemid = "";
        for (int i = 0; i < itemcols.length; i++)
        {
            itemid = pc.getValue(itemcols[i]);
            if (itemid == null || itemid.length() == 0)
                continue;
            joinsel.where(itemcols[i], itemid);
        }

        // Each non-aggregated select column is in the group list, as SQL grouping requires, so
        // each result row is the total for one account, currency and unit.
        joinsel.groupcolumns.add(new SqlGroupcolumn("b.accountsetid"));
        joinsel.groupcolumns.add(new SqlGroupcolumn("b.accyear"));
        joinsel.groupcolumns.add(new SqlGroupcolumn("b.accmonth"));
        joinsel.groupcolumns.add(new SqlGroupcolumn("b.accountid"));
        joinsel.groupcolumns.add(new SqlGroupcolumn("b.fmid"));
        joinsel.groupcolumns.add(new SqlGroupcolumn("b.uomid"));
        joinsel.groupcolumns.add(new SqlGroupcolumn("a.accountcode"));
        joinsel.groupcolumns.add(new SqlGroupcolumn("a.accountname"));
        joinsel.groupcolumns.add(new SqlGroupcolumn("a.usestatus"));
        joinsel.groupcolumns.add(new SqlGroupcolumn("a.isleaf"));
        joinsel.groupcolumns.add(new SqlGroupcolumn("a.accountstage"));
        joinsel.groupcolumns.add(new SqlGroupcolumn("a.direction"));
        joinsel.groupcolumns.add(new SqlGroupcolumn("u.unit"));

        joinsel.ordercolumns.add(new SqlOrdercolumn("b.accyear"));
        joinsel.ordercolumns.add(new SqlOrdercolumn("b.accmonth"));
        joinsel.ordercolumns.add(new SqlOrdercolumn("b.fmid"));
        // If there are no January balances, tmpdm is empty and dm comes back only sorted.
        DBTableModel tmpdm = SqlExecHelper.doSelect(con, joinsel);

        //需要二次处理的数据列
        String[] copyCols=
        {
            "accountsetid", "accyear", "accmonth", "accountid", "fmid",
            "unitid", "useunitid", "debit", "credit", "fmdebit", "fmcredit",
            "debitqty", "creditqty", "direction", "baseunit", "useunit",};

        //需要单独赋空值处理的列
        String[] blankCols=
        {
           "voucherid", "serialnum", "exchangerate", "settletypeid",
            "settleno", "businessno", "destaccount",};

        //将从月初得到的数据添加都总数据中去
        for (int k = 0; k < tmpdm.getRowCount(); k++)
        {
            // Each opening row is inserted at position k, so these rows keep the balance query's
            // order ahead of the voucher lines until the final sort. Columns outside copyCols and
            // blankCols, such as accountcode and accountname, are not set here.
            dm.insertRecord(k);
            for (int i = 0; i < copyCols.length; i++)
            {
                dm.setItemValue(k, copyCols[i], tmpdm.getItemValue(k,
                        copyCols[i]));
            }

            for (int i = 0; i < blankCols.length; i++)
            {
                dm.setItemValue(k, blankCols[i], "");
            }

            // Each opening row is marked posted, labelled as the opening total and given
            // conversion rate 1. Its credate is the first day of the query start year, for example
            // "2023-01-01" when saccyear is 2023, and the credate sort uses that value to place it
            // among the voucher lines.
            dm.setItemValue(k, "ispost", "1");
            dm.setItemValue(k, "explanation", "期初合计");
            dm.setItemValue(k, "converrate", "1");
            dm.setItemValue(k,"credate",saccyear+"-01-01");
        }

        // The sort string lists column:direction pairs: credate, serialnum, fmid and unitid, all
        // ascending.
        dm.sort("credate:asc:serialnum:asc:fmid:asc:unitid:asc");
        return dm;
    }

    /**
     * 查询期初的数据集
     * @param saccyear String
     * @param saccmonth String
     * @param accountid String
     * @param isleaf String
     * @param pc ParamCommand
     * @throws Exception
     * @return DBTableModel
     */
    public static DBTableModel getBeginDbmodel(Connection con,
            String accountsetid, String saccyear, String saccmonth, String accountid, String accountcode,
            String isleaf, ParamCommand pc) throws Exception
    {
        // getStartPeriod derives, from the query period and account set, the period whose stored
        // opening balance is read. Only its year and month are used.
        TAccyearmonthInfo yearmonth = TAccountLoanUtil.getStartPeriod(con,
                saccyear, saccmonth, accountsetid);
        String taccyear = yearmonth.getAccyear();
        String taccmonth = yearmonth.getAccmonth();

        // 开账期间是否已结账
        boolean isCheckout = PeriodService.onCheckOut(con, saccyear,
                saccmonth, accountsetid);
        // 已结账时取查询期间的期初
        if (isCheckout)
        {
            // When the check reports the period as checked out, the query period itself is used,
            // so that period's own beginbalance row is read instead of the start period's.
            taccyear = saccyear;
            taccmonth = saccmonth;
        }

        // Balance table a is joined to account b, and to unit detail c through the account's
        // unitid rather than the balance row's uomid, so the unit name and conversion rate come
        // from the account.
        SqlJoinSelect jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_gl_accountbalance a"));
        jselect.addTable(new SqlTable("t_gl_account        b"));
        jselect.addTable(new SqlTable("t_busi_units_dtl     c"));

        // Only opening balances are summed, and every movement and ur column is a constant zero.
        // beginuseqty is the summed beginqty divided by c.converrate, so 240 with rate 12 gives
        // 20.
        jselect.addSelectcolumn("sum(nvl(a.beginbalance,0)) beginbalance");
        jselect.addSelectcolumn("sum(nvl(a.fmbeginbalance,0)) fmbeginbalance");
        jselect.addSelectcolumn("sum(nvl(a.beginqty,0)) beginqty");
        jselect.addSelectcolumn("sum(nvl(a.beginqty,0))/c.converrate beginuseqty");
        jselect.addSelectcolumn("0 debit");
        jselect.addSelectcolumn("0 credit");
        jselect.addSelectcolumn("0 fmdebit");
        jselect.addSelectcolumn("0 fmcredit");
        jselect.addSelectcolumn("0 urdebit");
        jselect.addSelectcolumn("0 urcredit");
        jselect.addSelectcolumn("0 urfmdebit");
        jselect.addSelectcolumn("0 urfmcredit");
        jselect.addSelectcolumn("0 debitqty");
        jselect.addSelectcolumn("0 creditqty");
        jselect.addSelectcolumn("0 urdebitqty");
        jselect.addSelectcolumn("0 urcreditqty");
        jselect.addSelectcolumn("0 debituseqty");
        jselect.addSelectcolumn("0 credituseqty");
        jselect.addSelectcolumn("0 urdebituseqty");
        jselect.addSelectcolumn("0 urcredituseqty");
        jselect.addSelectcolumn("a.fmid");
        jselect.addSelectcolumn("b.direction");
        jselect.addSelectcolumn("c.unit useunit");

        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
                "a.accountid"), new SqlWherecolumn("b.accountid"), true));

        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
                "b.unitid"), new SqlWherecolumn("c.unitid"), true));

        jselect.where("a.accountsetid", accountsetid);
        jselect.where("a.accyear", taccyear);
        jselect.where("a.accmonth", taccmonth);

        // A leaf account is matched by id through an explicit "=" condition; any other account is
        // matched by code prefix on the account table.
        if (isleaf.equals("1"))
            jselect.where.addSubcond(new SqlWheresubcond("a.accountid", "=", accountid,0));
        else
        {
            jselect.where.addSubcond(new SqlWheresubcond("b.accountcode",
                    "like", accountcode + ".%",1));
        }

        //辅助核算条件
        String[] itemcols =
                {"deptid", "companyid", "employeeid",
                "projectid", "goodsid", "ext1id", "ext2id", "ext3id", "ext4id",
                "ext5id","ext6id"};
        // This local array holds the same eleven names as the static itemcols, and they are
        // applied unqualified as filters.
        String itemid = "";
        for (int i = 0; i < itemcols.length; i++)
        {
            itemid = pc.getValue(itemcols[i]);
            if (itemid == null || itemid.length() == 0)
                continue;
            jselect.where(itemcols[i], itemid);
        }

        // Rows are grouped per currency, direction, unit and conversion rate. converrate has to be
        // grouped because beginuseqty divides outside the sum, and each row totals every matched
        // account sharing those values.
        jselect.groupcolumns.add(new SqlGroupcolumn("a.fmid"));
        jselect.groupcolumns.add(new SqlGroupcolumn("b.direction"));
        jselect.groupcolumns.add(new SqlGroupcolumn("c.unit"));
        jselect.groupcolumns.add(new SqlGroupcolumn("c.converrate"));
        jselect.ordercolumns.add(new SqlOrdercolumn("a.fmid"));

        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);

        if (isCheckout)
            return dm;

        return dm;
    }

    /**
     * 查询累计数
     * @param con Connection
     * @param accountsetid String
     * @param accyear String
     * @param accmonth String
     * @param accountid String
     * @param accountcode String
     * @param isleaf String
     * @param auxpc ParamCommand
     * @return DBTableModel
     */
    public static DBTableModel getYtdDbmodel(Connection con,
            String accountsetid, String accyear, String accmonth,
            String accountid, String accountcode, String isleaf, ParamCommand auxpc)
            throws Exception
    {
        // A January query returns an empty year-to-date model without touching the database,
        // because no month precedes month 1 in the year. The test is a string comparison, so "01"
        // goes on to the queries.
        if (accmonth.equals("1"))
        {
            return BookYtdService.createYtdDbmodel();
        }

        TAccyearmonthInfo info = TAccountLoanUtil.getStartPeriod(con,
                accyear, accmonth, accountsetid);
        String saccyear = info.getAccyear();
        String saccmonth = info.getAccmonth();

        DBTableModel initdm = null;
        // The start period's own year-to-date row seeds the totals only when it falls in the query
        // year. When the start period is in an earlier year, initdm stays null and summing
        // restarts from month 1 of the query year. The lower bound is set to month 0 so that the
        // strict lower bound in querySumDbmodel still takes in month 1.
        if (saccyear.equals(accyear))
        {
            // comparaDecimal compares the months numerically. When the query month is at or before
            // the start month, isSub makes queryYtdDbmodel subtract that month's own movement; for
            // start 2023/4 and query 2023/4 this gives totals through March, and the sum range
            // (>202304, <202304) is empty. Otherwise the start month's full year-to-date is used;
            // for query 2023/7, querySumDbmodel then adds May and June, giving totals through
            // June.
            if (DecimalHelper.comparaDecimal(accmonth, saccmonth) <= 0)
            {
                initdm = queryYtdDbmodel(con, accountsetid, saccyear, saccmonth,
                        accountid, accountcode, isleaf, auxpc, true);
            }
            else
            {
                initdm = queryYtdDbmodel(con, accountsetid, saccyear, saccmonth,
                        accountid, accountcode, isleaf, auxpc, false);
            }
        }
        else
        {
            saccyear = accyear;
            saccmonth = "0";
        }

        DBTableModel sumdm = querySumDbmodel(con, accountsetid, saccyear,
                saccmonth, accyear, accmonth, accountid, accountcode, isleaf, auxpc);
        // The quantity scale comes from a system parameter and is parsed as an int, so a
        // non-numeric value throws NumberFormatException. It applies only to quantity columns in
        // the merge; money is added at scale 2.
        int scale = Integer.parseInt(SysparamHelper.getQtyScale(con,
                accountsetid));

        DBTableModel ytddm = mergeYtdDbmodel(initdm, sumdm, auxpc, scale);
        return ytddm;
    }

    /**
     * 查询累计的期初
     * @param con Connection
     * @param accountsetid String
     * @param accyear String
     * @param accmonth String
     * @param accountid String
     * @param isleaf String
     * @param auxpc ParamCommand 只传入非空的辅助核算
     * @throws Exception
     * @return DBTableModel
     */
    private static DBTableModel queryYtdDbmodel(Connection con,
            String accountsetid, String accyear, String accmonth,
            String accountid, String accountcode, String isleaf, ParamCommand auxpc, boolean isSub)
            throws Exception
    {
        // Reads the stored year-to-date columns of balance table a for a single period. It is
        // joined to account b, and to unit c through the balance row's uomid.
        SqlJoinSelect jselect = new SqlJoinSelect();
        // 会计科目余额表
        jselect.addTable(new SqlTable("t_gl_accountbalance a"));
        // 会计科目表
        jselect.addTable(new SqlTable("t_gl_account\t       b"));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
                "a.accountid"), new SqlWherecolumn("b.accountid"), true));
        // 计量单位
        jselect.addTable(new SqlTable("t_busi_units_dtl     c"));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
                "a.uomid"), new SqlWherecolumn("c.unitid"), true));

        jselect.addSelectcolumn("a.fmid");
        jselect.addSelectcolumn("a.uomid");
        jselect.addSelectcolumn("c.unit baseunit");
        // For a leaf account, isSub gives sum(ytd) minus sum(month) with nvl on each term.
        // Use-quantities divide each row by c.converrate inside the sum, so converrate is not in
        // this branch's group list.
        if (isleaf.equals("1"))
        {
            if (isSub)
            {
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytddebit,0))-sum(nvl(a.debit,0)) debit");
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytdcredit,0))-sum(nvl(a.credit,0)) credit");
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytdfmdebit,0))-sum(nvl(a.fmdebit,0)) fmdebit");
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytdfmcredit,0))-sum(nvl(a.fmcredit,0)) fmcredit");
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytddebitqty,0))-sum(nvl(a.debitqty,0)) debitqty");
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytdcreditqty,0))-sum(nvl(a.creditqty,0)) creditqty");
                jselect.addSelectcolumn(
                        "sum((nvl(a.ytddebitqty,0)-nvl(a.debitqty,0))/c.converrate) debituseqty");
                jselect.addSelectcolumn(
                        "sum((nvl(a.ytdcreditqty,0)-nvl(a.creditqty,0))/c.converrate) credituseqty");

            }
            else
            {
                jselect.addSelectcolumn("sum(nvl(a.ytddebit,0)) debit");
                jselect.addSelectcolumn("sum(nvl(a.ytdcredit,0)) credit");
                jselect.addSelectcolumn("sum(nvl(a.ytdfmdebit,0)) fmdebit");
                jselect.addSelectcolumn("sum(nvl(a.ytdfmcredit,0)) fmcredit");
                jselect.addSelectcolumn("sum(nvl(a.ytddebitqty,0)) debitqty");
                jselect.addSelectcolumn("sum(nvl(a.ytdcreditqty,0)) creditqty");
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytddebitqty,0)/c.converrate) debituseqty");
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytdcreditqty,0)/c.converrate) credituseqty");
            }
        }
        else
        {
            // For a non-leaf account, the isSub difference is taken per row inside the sum, but
            // the use-quantities divide outside it by c.converrate. That is why the non-leaf group
            // list includes c.converrate.
            if (isSub)
            {
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytddebit,0)-nvl(a.debit,0)) debit");
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytdcredit,0)-nvl(a.credit,0)) credit");
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytdfmdebit,0)-nvl(a.fmdebit,0)) fmdebit");
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytdfmcredit,0)-nvl(a.fmcredit,0)) fmcredit");
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytddebitqty,0)-nvl(a.debitqty,0)) debitqty");
                jselect.addSelectcolumn(
                        "sum(nvl(a.ytdcreditqty,0)-nvl(a.creditqty,0)) creditqty");
                jselect.addSelectcolumn(
                        "(sum(nvl(a.ytddebitqty,0)-nvl(a.debitqty,0)))/c.converrate debituseqty");
                jselect.addSelectcolumn(
                        "(sum(nvl(a.ytdcreditqty,0)-nvl(a.creditqty,0)))/c.converrate credituseqty");
            }
            else
            {
                // Without isSub, the non-leaf branch sums the raw ytd columns without nvl, so a
                // group whose values are all null sums to null rather than 0.
                jselect.addSelectcolumn("sum(a.ytddebit) debit");
                jselect.addSelectcolumn("sum(a.ytdcredit) credit");
                jselect.addSelectcolumn("sum(a.ytdfmdebit) fmdebit");
                jselect.addSelectcolumn("sum(a.ytdfmcredit) fmcredit");
                jselect.addSelectcolumn("sum(a.ytddebitqty) debitqty");
                jselect.addSelectcolumn("sum(a.ytdcreditqty) creditqty");
                jselect.addSelectcolumn("sum(a.ytddebitqty)/c.converrate debituseqty");
                jselect.addSelectcolumn("sum(a.ytdcreditqty)/c.converrate credituseqty");
            }
        }

        // Exactly one period is read: the year and month passed in, which getYtdDbmodel sets to
        // the start period.
        jselect.where("a.accountsetid", accountsetid);
        jselect.where("a.accyear", accyear);
        jselect.where("a.accmonth", accmonth);

        if (isleaf.equals("1"))
        {
            jselect.where("a.accountid", accountid);
        }
        else
        {
            jselect.where.addSubcond(new SqlWheresubcond("b.accountcode",
                    "like", accountcode + ".%",1));
        }

        // 辅助核算项
        String itemid = "";
        // Each item with a non-empty value in auxpc is selected, filtered and grouped under the
        // "a." prefix. The result then has one row per currency, unit and item value combination,
        // and carries the item columns that mergeYtdDbmodel indexes on.
        for (int i = 0; i < itemcols.length; i++)
        {
            itemid = auxpc.getValue(itemcols[i]);
            if (itemid == null || itemid.length() <= 0)
                continue;

            jselect.addSelectcolumn("a." + itemcols[i]);
            jselect.where("a." + itemcols[i], itemid);
            jselect.groupcolumns.add(new SqlGroupcolumn("a." + itemcols[i]));
        }

        // Both branches group on fmid, uomid and unit name. Non-leaf queries add c.converrate for
        // their outside-the-sum division, and leaf queries add a.accountid.
        if (!isleaf.equals("1"))
        {
            jselect.groupcolumns.add(new SqlGroupcolumn("a.fmid"));
            jselect.groupcolumns.add(new SqlGroupcolumn("a.uomid"));
            jselect.groupcolumns.add(new SqlGroupcolumn("c.unit"));
            jselect.groupcolumns.add(new SqlGroupcolumn("c.converrate"));
        }
        else
        {
            jselect.groupcolumns.add(new SqlGroupcolumn("a.fmid"));
            jselect.groupcolumns.add(new SqlGroupcolumn("a.uomid"));
            jselect.groupcolumns.add(new SqlGroupcolumn("c.unit"));
            jselect.groupcolumns.add(new SqlGroupcolumn("a.accountid"));
        }

        jselect.ordercolumns.add(new SqlOrdercolumn("a.fmid"));
        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
        return dm;
    }

    /**
     * 得到汇总的发生额
     * @param con Connection
     * @param accountsetid String
     * @param saccyear String
     * @param saccmonth String
     * @param accyear String
     * @param accmonth String
     * @param accountid String
     * @param accountcode String
     * @param isleaf String
     * @param auxpc ParamCommand
     * @throws Exception
     * @return DBTableModel
     */
    private static DBTableModel querySumDbmodel(Connection con,
            String accountsetid, String saccyear, String saccmonth,
            String accyear, String accmonth, String accountid,
            String accountcode, String isleaf, ParamCommand auxpc)
            throws Exception
    {
        // Both bounds use year*100+month form: saccyear 2023 with saccmonth "0" gives 202300, and
        // accyear 2023 with accmonth 7 gives 202307.
        String logicmm1 = DecimalHelper.add(
                DecimalHelper.multi(saccyear, "100", 0), saccmonth, 0);
        String logicmm2 = DecimalHelper.add(
                DecimalHelper.multi(accyear, "100", 0), accmonth, 0);
        SqlJoinSelect jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_gl_accountbalance a"));
        jselect.addTable(new SqlTable("t_gl_account\t       b"));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
                "a.accountid"), new SqlWherecolumn("b.accountid"), true));
        // 计量单位
        jselect.addTable(new SqlTable("t_busi_units_dtl     c"));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
                "a.uomid"), new SqlWherecolumn("c.unitid"), true));

        // Movement and ur columns are summed without nvl, so groups with only nulls yield null.
        // The use-quantities divide outside the sum, so c.converrate is grouped below.
        jselect.addSelectcolumn("sum(a.debit) debit");
        jselect.addSelectcolumn("sum(a.credit) credit");
        jselect.addSelectcolumn("sum(a.fmdebit) fmdebit");
        jselect.addSelectcolumn("sum(a.fmcredit) fmcredit");
        jselect.addSelectcolumn("sum(a.debitqty) debitqty");
        jselect.addSelectcolumn("sum(a.creditqty) creditqty");
        jselect.addSelectcolumn("sum(a.urdebit) urdebit");
        jselect.addSelectcolumn("sum(a.urcredit) urcredit");
        jselect.addSelectcolumn("sum(a.urfmdebit) urfmdebit");
        jselect.addSelectcolumn("sum(a.urfmcredit) urfmcredit");
        jselect.addSelectcolumn("sum(a.urdebitqty) urdebitqty");
        jselect.addSelectcolumn("sum(a.urcreditqty) urcreditqty");
        jselect.addSelectcolumn("sum(a.debitqty)/c.converrate debituseqty");
        jselect.addSelectcolumn("sum(a.creditqty)/c.converrate credituseqty");
        jselect.addSelectcolumn(
                "sum(a.urdebitqty)/c.converrate urdebituseqty");
        jselect.addSelectcolumn(
                "sum(a.urcreditqty)/c.converrate urcredituseqty");

        jselect.addSelectcolumn("a.fmid");
        jselect.addSelectcolumn("a.uomid");

        jselect.where("a.accountsetid", accountsetid);
        // Both bounds are strict. With 202300 and 202307, months 1 to 6 are summed. The start
        // month is left out because initdm already holds its year-to-date figures, and the query
        // month is left out because the result covers the months before it.
        jselect.where.addSubcond(new SqlWheresubcond(
                "a.accyear*100+a.accmonth", ">", logicmm1, 0));
        jselect.where.addSubcond(new SqlWheresubcond(
                "a.accyear*100+a.accmonth", "<", logicmm2, 0));

        if (isleaf.equals("1"))
        {
            jselect.where("a.accountid", accountid);
        }
        else
        {
            jselect.where.addSubcond(new SqlWheresubcond("b.accountcode",
                    "like", accountcode + ".%",1));
        }

        // 辅助核算项
        String itemid = "";
        // Item filters match queryYtdDbmodel's, so the item columns of both results line up for
        // the merge key.
        for (int i = 0; i < itemcols.length; i++)
        {
            itemid = auxpc.getValue(itemcols[i]);
            if (itemid == null || itemid.length() <= 0)
                continue;

            jselect.addSelectcolumn("a." + itemcols[i]);
            jselect.where("a." + itemcols[i], itemid);
            jselect.groupcolumns.add(new SqlGroupcolumn("a." + itemcols[i]));
        }

        // Rows are grouped on currency, unit id and conversion rate plus any item columns. No unit
        // name is selected, so rows built from this query carry no baseunit.
        jselect.groupcolumns.add(new SqlGroupcolumn("a.fmid"));
        jselect.groupcolumns.add(new SqlGroupcolumn("a.uomid"));
        jselect.groupcolumns.add(new SqlGroupcolumn("c.converrate"));

        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
        return dm;
    }

    /**
     * 累计数据集合并,合并的标准为币种、计量单位和辅助核算
     * @param initdm DBTableModel
     * @param sumdm DBTableModel
     * @param auxpc ParamCommand
     * @param scale int 数量精度
     * @throws Exception
     */
    private static DBTableModel mergeYtdDbmodel(DBTableModel initdm,
            DBTableModel sumdm, ParamCommand auxpc, int scale) throws Exception
    {
        // Starts from a fresh year-to-date model. When initdm is not null its rows are bound in as
        // the starting totals; in the other-year case, where initdm stays null, the totals start
        // empty.
        DBTableModel ytdm = BookYtdService.createYtdDbmodel();
        if (initdm != null)
            ytdm.bindMemds(initdm);

        // The merge key is fmid and uomid followed by the name of every pair in auxpc, in order;
        // for example, an auxpc holding deptid gives the key fmid, uomid, deptid. Every key column
        // has to exist in sumdm for the lookup values to be read.
        String indexcolumn = "fmid,uomid";
        int auxpcsize = auxpc.getNvpairs().size();
        for (int i = 0; i < auxpcsize; i++)
        {
            indexcolumn += "," + auxpc.getNvpairs().get(i).getName();
        }
        String[] index = indexcolumn.split(",");
        ytdm.createIndex(index);

        String[] indexvalue = new String[index.length];
        int[] frs = null;
        // 需要累计的列
        String[] moneycols =
                {"debit", "credit", "fmdebit", "fmcredit", "urdebit",
                "urcredit", "urfmdebit", "urfmcredit"};
        String[] qtycols =
                {"debitqty", "creditqty", "urdebitqty", "urcreditqty",
                "debituseqty", "credituseqty", "urdebituseqty",
                "urcredituseqty"};

        for (int row = 0; row < sumdm.getRowCount(); row++)
        {
            for (int i = 0; i < index.length; i++)
            {
                indexvalue[i] = sumdm.getItemValue(row, index[i]);
            }
            // searchByindex returns the rows whose key matches the current sumdm row; a null or
            // empty result means no row for that key yet.
            frs = ytdm.searchByindex(indexvalue);
            if (frs == null || frs.length == 0)
            {
                // For a new key, nr is the row count before appendRow, which is the index of the
                // appended row. Money and quantity values are copied unrounded, along with fmid,
                // uomid and every item whose auxpc value is not null.
                int nr = ytdm.getRowCount();
                ytdm.appendRow();
                for (int i = 0; i < moneycols.length; i++)
                {
                    ytdm.setItemValue(nr, moneycols[i], sumdm.getItemValue(row,
                            moneycols[i]));
                }
                for (int i = 0; i < qtycols.length; i++)
                {
                    ytdm.setItemValue(nr, qtycols[i], sumdm.getItemValue(row,
                            qtycols[i]));
                }
                for (int i = 0; i < itemcols.length; i++)
                {
                    if (auxpc.getValue(itemcols[i]) != null)
                        ytdm.setItemValue(nr, itemcols[i], 
                                 sumdm.getItemValue(row, itemcols[i]));
                }
                ytdm.setItemValue(nr, "fmid",
                        sumdm.getItemValue(row, "fmid"));
                ytdm.setItemValue(nr, "uomid",
                        sumdm.getItemValue(row, "uomid"));
            }
            else
            {
                // For a known key, the values are added into every matching row: money at scale 2,
                // so debit 100 plus 50.25 gives 150.25, and quantities at the system scale, so 1.5
                // plus 2.125 at scale 3 gives 3.625.
                for (int k = 0; k < frs.length; k++)
                {
                    int fr = frs[k];
                    for (int i = 0; i < moneycols.length; i++)
                    {
                        ytdm.setItemValue(fr, moneycols[i],
                                DecimalHelper.add(ytdm.getItemValue(fr,
                                moneycols[i]),
                                sumdm.getItemValue(row, moneycols[i]), 2));
                    }
                    for (int i = 0; i < qtycols.length; i++)
                    {
                        ytdm.setItemValue(fr, qtycols[i],
                                DecimalHelper.add(ytdm.getItemValue(fr,
                                qtycols[i]),
                                sumdm.getItemValue(row, qtycols[i]), scale));
                    }
                }
            }
        }
        return ytdm;
    }

    /**
     * 辅助核算项
     */
    static String[] itemcols =
    		 {"deptid", "companyid", "employeeid", "projectid", "goodsid",
    		  "ext1id", "ext2id", "ext3id", "ext4id", "ext5id","ext6id"};

}
