/*
 * Rebuilds one period's totals in the balance table t_gl_accountbalance for one account set, year
 * and month, using that period's voucher entries. onRecalc is the entry point and runs these steps
 * in order: it refuses a closed period, zeroes the period's amount columns, then adds back the
 * grouped voucher sums row by row. It then hands over to the year-to-date and removal services.
 * Within onCalcsum, getBalanceSeqid decides for each grouped row whether a matching balance row
 * already exists, which chooses between an insert and an additive update. Afterwards every balance
 * row of the period goes through calcEnd. Progress text goes to standard output and, once a
 * transaction id is set, to the TransactionManager.
 */
package com.callebex.tfn.gl.server.checkout.proc;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.checkout.serivce.BalanceCheckoutService;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceService;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceYtdService;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.PeriodService;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;

/**
 * 重算发生额
 */
public class RecalcSumProc
{
    /**
     * Eleven item columns that, together with account and fmid, tell balance rows of one period
     * apart. The voucher query groups on these same eleven columns, and each lookup tests every
     * one of them against the account's flags.
     */
    private static String[] itemcols = new String[]{
        "deptid",
        "companyid",
        "employeeid",
        "projectid",
        "goodsid",
        "ext1id",
        "ext2id",
        "ext3id",
        "ext4id",
        "ext5id",
        "ext6id"
    };

    /**
     * Runs the whole recalculation on the caller's connection, passing the string arguments
     * straight into SQL conditions. The clear must come before the summing, because the summing
     * adds onto existing rows. The year-to-date and removal services are called only once the
     * month's rows hold fresh totals. Any exception, including the closed-period one, propagates
     * to the caller. No commit or rollback is issued anywhere in this class.
     */
    public void onRecalc(Connection con, String accountsetid, String accyear, String accmonth) throws
        Exception
    {
        // This warning about not adding, changing, deleting, posting or unposting vouchers goes
        // out before any check. A caller watching the transaction therefore sees it even when the
        // period turns out to be closed.
        appendTranscationmsg("开始重算余额发生额，请不要新增、修改、删除凭证，以及对凭证进行记账/反记账处理！！！");
        //检查期间状态
        appendTranscationmsg("检查期间状态");
        // A true result means the period is already closed. Nothing has been changed at that
        // point, so the exception thrown next leaves the balance table as it was.
        boolean isout= PeriodService.onCheckOut(con,accyear,accmonth,accountsetid);
        if (isout)  throw  new Exception("期间("+accyear+"-"+accmonth+") 已经结账 ，不能重算发生额！！！");
        appendTranscationmsg("正在重算发生额");
        //清零
        onClearSum(con, accountsetid, accyear, accmonth);
        //开始从数据库中统计，然后填写到balance中
        onCalcsum(con, accountsetid, accyear, accmonth);
        // onClearSum zeroed the year-to-date columns along with the monthly ones, so they hold
        // zero for this period until this call returns.
        appendTranscationmsg("开始重算本期年累计");
        //重算年累计
        TAccountBalanceYtdService.reCalcYtd(con, accountsetid, accyear, accmonth, null, null);
        // Runs last, after the sums and year-to-date values are in place. Balance rows that were
        // zeroed and received no voucher amounts still exist at this point, because onClearSum
        // resets rows rather than deleting them.
        appendTranscationmsg("开始清除无效发生额");
        //清除无效的balance记录
        TAccountBalanceService.removeFalitBalance(con, accountsetid, accyear, accmonth, null, null);
        appendTranscationmsg("重算发生额完成！");
    }

    //清除余额balance表
    private void onClearSum(Connection con, String accountsetid,
                            String accyear, String accmonth) throws Exception
    {
        //需要清除的字段
        String[] clearcols = new String[]
            {
            "debit", "credit", "urdebit", "urcredit", "fmdebit", "fmcredit",
            "urfmdebit", "urfmcredit", "debitqty", "creditqty",
            "urdebitqty", "urcreditqty", "profitloss", "urprofitloss",
            "fmprofitloss", "urfmprofitloss", "ytddebit",
            "ytdcredit", "ytdurdebit", "ytdurcredit", "ytdfmdebit",
            "ytdfmcredit", "ytdurfmdebit", "ytdurfmcredit", "ytddebitqty",
            "ytdurdebitqty", "ytdcreditqty", "ytdurcreditqty",
            "ytdprofitloss", "ytdurprofitloss", "ytdfmprofitloss",
            "ytdurfmprofitloss", "fmendbalance", "endbalance"
        };
        // Zeroes 34 amount columns on every balance row of the given set, year and month in one
        // UPDATE. Rows are reset, not deleted, so getBalanceSeqid finds them again and the
        // additive updates in onCalcsum start from zero. Without this step, a second run would add
        // the period's voucher sums on top of the first run's. Columns not in the list keep their
        // values.
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_gl_accountbalance");
        for (int i = 0; i < clearcols.length; i++)
            update.addColumnvalue(new SqlUpdateColumnvalue(
            clearcols[i], "0", 0));
        update.where.addSubcond(new SqlWheresubcond("accountsetid",
            "=",
            accountsetid, 0));
        update.where.addSubcond(new SqlWheresubcond("accyear", "=",
            accyear, 0));
        update.where.addSubcond(new SqlWheresubcond("accmonth", "=",
            accmonth,
            0));
        // Runs on the caller's connection like every later statement, so the later lookups in the
        // same transaction see the zeroed rows.
        SqlapiFactory.getDefault().execUpdate(con, update);
    }

    //开始统计
    private void onCalcsum(Connection con, String accountsetid, String accyear,
                           String accmonth) throws Exception
    {
        TVoucherService.getVoucherDbmodel(con,accyear,accmonth,accountsetid);
        //从数据库中统计值
        SqlJoinSelect jselect = new SqlJoinSelect();
        // Joins voucher headers (a), entries (b) and accounts (c) on voucherid and accountid. Each
        // summed entry therefore carries its account's direction, which later sets the sign of
        // profit and loss.
        jselect.addTable(new SqlTable("t_gl_voucher a"));
        jselect.addTable(new SqlTable("t_gl_voucherentry b"));
        jselect.addTable(new SqlTable("t_gl_account c"));
        jselect.addSelectcolumn("a.ispost");
        jselect.addSelectcolumn("b.accountid");
        jselect.addSelectcolumn("b.fmid");
        jselect.addSelectcolumn("b.deptid");
        jselect.addSelectcolumn("b.companyid");
        jselect.addSelectcolumn("b.employeeid");
        jselect.addSelectcolumn("b.projectid");
        jselect.addSelectcolumn("b.goodsid");
        jselect.addSelectcolumn("b.ext1id");
        jselect.addSelectcolumn("b.ext2id");
        jselect.addSelectcolumn("b.ext3id");
        jselect.addSelectcolumn("b.ext4id");
        jselect.addSelectcolumn("b.ext5id");
        jselect.addSelectcolumn("b.ext6id");
        jselect.addSelectcolumn("b.tranflag");
        jselect.addSelectcolumn("c.direction");
        // Each amount is wrapped in nvl(...,0) before summing, so a null debit or credit counts as
        // zero rather than turning the group's sum into null. A group whose entries all have a
        // null debit still reports 0.
        jselect.addSelectcolumn("sum(nvl(b.debit, 0)) debit");
        jselect.addSelectcolumn("sum(nvl(b.credit, 0)) credit");
        jselect.addSelectcolumn("sum(nvl(b.fmdebit,0)) fmdebit");
        jselect.addSelectcolumn("sum(nvl(b.fmcredit,0)) fmcredit");
        jselect.addSelectcolumn("sum(nvl(b.debitqty,0)) debitqty");
        jselect.addSelectcolumn("sum(nvl(b.creditqty,0)) creditqty");
        jselect.where.addJoincond(new SqlWhereJoincond("a.voucherid",
            "b.voucherid"));
        jselect.where.addJoincond(new SqlWhereJoincond("b.accountid",
            "c.accountid"));
        // The period filters apply to the voucher header, not the entry, so an entry is counted in
        // the period its voucher belongs to.
        jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid",
            "=",
            accountsetid,
            0));
        jselect.where.addSubcond(new SqlWheresubcond("a.accyear", "=",
            accyear,
            0));
        jselect.where.addSubcond(new SqlWheresubcond("a.accmonth", "=",
            accmonth, 0));
        // Produces one result row per distinct combination of post flag, account, fmid, the eleven
        // item columns, tranflag and direction. Posted and unposted entries of the same account
        // and items therefore arrive as separate rows. Example: two posted entries of account A
        // debiting 100 and 50, plus one unposted entry crediting 30, give two rows: posted with
        // debit 150, and unposted with credit 30.
        jselect.group(new String[]
            { "a.ispost",
            "b.accountid",
            "b.fmid", "b.deptid",
            "b.companyid",
            "b.employeeid",
            "b.projectid",
            "b.goodsid",
            "b.ext1id",
            "b.ext2id",
            "b.ext3id",
            "b.ext4id",
            "b.ext5id",
            "b.ext6id",
            "b.tranflag",
            "c.direction" });

        // vdm holds the grouped sums. Its rows are processed in the order returned, and each row
        // either creates a balance row or adds to an existing one.
        DBTableModel vdm = SqlExecHelper.doSelect(con, jselect);

        //开始更新
        String seqid=null;
        // seqid, direction and balancedm are declared outside the loop and overwritten on every
        // row. seqid and direction are reused once more after the loop for the calcEnd pass.
        String direction=null;
        DBTableModel balancedm=null;
        // cnt counts grouped rows, not vouchers or entries. It drives both the loop and the
        // closing message.
        int cnt = vdm.getRowCount();
        for (int row = 0; row < cnt; row++)
        {
            // Reports after every 50 grouped rows, at rows 50, 100 and so on, and skips row 0 so
            // no message appears before any work. The number shown is the count of grouped rows
            // handled so far.
            if (row%50==0 && row!=0){
                appendTranscationmsg("已经重算"+row+"张凭证的发生额记录！");
            }
            //根据帐户ID获得帐户信息，看是那些大项查询
            String accountid = vdm.getItemValue(row, "accountid");
            // Account info is fetched again for each grouped row, even when an account repeats.
            // Its flags decide which item columns count for this account, both in the lookup and
            // in the insert.
            TAccountInfo accinfo = TAccountService.getAccountinfo(con,
                accountid);
            //找余额表中有没？
             seqid = getBalanceSeqid(con, vdm,
                                                   row, itemcols, accountsetid,
                                                   accyear, accmonth, accinfo);
              // direction comes from the account row in the join. It is stored on a newly inserted
              // balance row and also chooses the sign of profit and loss.
              direction = vdm.getItemValue(row, "direction");
            // A null or empty seqid means no balance row matches yet, so one is inserted;
            // otherwise the sums are added to the existing row. Each insert is visible to later
            // lookups on the same connection. So a second grouped row with the same key, such as
            // the unposted half of the example above, takes the update branch.
            if (seqid==null || seqid.length()==0)
            {
                //没有
                //则往余额里增加一个
                SqlInsert insert = new SqlInsert();
                insert.table = new SqlTable("t_gl_accountbalance");
                //balanceid
                insert.columnvalue("seqid", "t_gl_accountbalance_seq", 3);
                //账套id，年，月，帐户ID，FM ID,方向
                insert.columnvalue("accountsetid", accountsetid, 0);
                insert.columnvalue("accyear", accyear,
                                   0);
                insert.columnvalue("accmonth", accmonth,
                                   0);
                insert.columnvalue("accountid",
                                   vdm.getItemValue(row, "accountid"),
                                   0);
                insert.columnvalue("fmid",
                                   vdm.getItemValue(row, "fmid"),
                                   0);
                insert.columnvalue("direction",
                                   direction,
                                   0);
                // Only item columns the account is flagged for are written; the others are left
                // out of the INSERT. The lookup tests those columns only with nvl(col,0) = 0, so
                // entry values in unflagged columns have no effect. Two grouped rows of account A
                // that differ only in an untracked deptid end up in one balance row.
                if (accinfo.isCompanyflag())
                    insert.columnvalue("companyid",
                                       vdm.getItemValue(row,
                    "companyid"),
                                       0);
                if (accinfo.isDeptflag())
                    insert.columnvalue("deptid",
                                       vdm.getItemValue(row,
                    "deptid"),
                                       0);
                if (accinfo.isEmployeeflag())
                    insert.columnvalue("employeeid",
                                       vdm.getItemValue(row,
                    "employeeid"),
                                       0);
                if (accinfo.isGoodsflag())
                    insert.columnvalue("goodsid",
                                       vdm.getItemValue(row,
                    "goodsid"),
                                       0);
                if (accinfo.isProjectflag())
                    insert.columnvalue("projectid",
                                       vdm.getItemValue(row,
                    "projectid"),
                                       0);
                if (accinfo.isExt1flag())
                    insert.columnvalue("ext1id",
                                       vdm.getItemValue(row,
                    "ext1id"),
                                       0);
                if (accinfo.isExt2flag())
                    insert.columnvalue("ext2id",
                                       vdm.getItemValue(row,
                    "ext2id"),
                                       0);
                if (accinfo.isExt3flag())
                    insert.columnvalue("ext3id",
                                       vdm.getItemValue(row,
                    "ext3id"),
                                       0);
                if (accinfo.isExt4flag())
                    insert.columnvalue("ext4id",
                                       vdm.getItemValue(row,
                    "ext4id"),
                                       0);
                if (accinfo.isExt5flag())
                    insert.columnvalue("ext5id",
                                       vdm.getItemValue(row,
                    "ext5id"),
                                       0);
                if (accinfo.isExt6flag())
                    insert.columnvalue("ext6id",
                                       vdm.getItemValue(row,
                    "ext6id"),
                                       0);
                //增加该值，根据已记账、未记账。
                if (vdm.getItemValue(row, "ispost").equals("1"))
                {
                    //已经记账
                    insert.columnvalue("debit",
                                       vdm.getItemValue(row, "debit"),
                                       0);
                    // Posted groups (ispost "1") fill debit, credit and their fm and qty
                    // counterparts. Any other non-null ispost value sends the same sums to the
                    // ur-prefixed columns in the else branch.
                    insert.columnvalue("credit",
                                       vdm.getItemValue(row, "credit"),
                                       0);
                    insert.columnvalue("fmdebit",
                                       vdm.getItemValue(row, "fmdebit"),
                                       0);
                    insert.columnvalue("fmcredit",
                                       vdm.getItemValue(row,
                                                        "fmcredit"),
                                       0);
                    insert.columnvalue("debitqty",
                                       vdm.getItemValue(row,
                                                        "debitqty"),
                                       0);
                    insert.columnvalue("creditqty",
                                       vdm.getItemValue(row,
                                                        "creditqty"),
                                       0);
                    //看有损益否？该表是否损益
                    if (accinfo.isProfitlossflag())
                    {
                        // Profit and loss is written only for accounts with the profit-loss flag,
                        // and only from groups whose tranflag is "1"; other groups do not set it.
                        // The sign follows the account direction. With debit 500 and credit 120,
                        // direction "1" gives 500 − 120 = 380, and any other direction gives 120 −
                        // 500 = −380. fmprofitloss does the same with the fm amounts.
                        if (vdm.getItemValue(row, "tranflag").equals("1"))
                        {
                            //加上。
                            if (direction.equals("1"))
                            {
                                insert.columnvalue("profitloss",
                                                   DecimalHelper.
                                                   sub(vdm
                                                       .getItemValue(row,
                                    "debit"),
                                    vdm.getItemValue(row,
                                    "credit")
                                    , 2),
                                                   0);
                                insert.
                                    columnvalue("fmprofitloss",
                                                DecimalHelper.
                                                sub(vdm
                                                    .getItemValue(row,
                                        "fmdebit"),
                                        vdm.
                                        getItemValue(row,
                                        "fmcredit")
                                        , 2),
                                                0);
                            }
                            else
                            {
                                //反之，减
                                insert.columnvalue("profitloss",
                                                   DecimalHelper.
                                                   sub(vdm
                                                       .getItemValue(row,
                                    "credit"),
                                    vdm.getItemValue(row,
                                    "debit")
                                    , 2),
                                                   0);
                                insert.
                                    columnvalue("fmprofitloss",
                                                DecimalHelper.
                                                sub(vdm
                                                    .getItemValue(row,
                                        "fmcredit"),
                                        vdm.
                                        getItemValue(row,
                                        "fmdebit")
                                        , 2),
                                                0);
                            } //direction==1
                        } //trandflag==1
                    }
                } //ispost==1
                else
                {
                    //没记账
                    insert.columnvalue("urdebit",
                                       vdm.getItemValue(row, "debit"),
                                       0);
                    // The unposted branch mirrors the posted one column for column, writing to
                    // ur-prefixed columns. urprofitloss and urfmprofitloss follow the same flag,
                    // tranflag and direction rules.
                    insert.columnvalue("urcredit",
                                       vdm.getItemValue(row,
                                                        "credit"),
                                       0);
                    insert.columnvalue("urfmdebit",
                                       vdm.getItemValue(row,
                                                        "fmdebit"),
                                       0);
                    insert.columnvalue("urfmcredit",
                                       vdm.getItemValue(row,
                        "fmcredit"),
                                       0);
                    insert.columnvalue("urdebitqty",
                                       vdm.getItemValue(row,
                                                        "debitqty"),
                                       0);
                    insert.columnvalue("urcreditqty",
                                       vdm.getItemValue(row,
                                                        "creditqty"),
                                       0);

                    //看有损益否？该表是否损益
                    if (accinfo.isProfitlossflag())
                    {
                        if (vdm.getItemValue(row, "tranflag").equals("1"))
                        {
                            //加上。
                            if (direction.equals("1"))
                            {
                                insert.columnvalue("urprofitloss",
                                                   DecimalHelper.
                                                   sub(vdm
                                                       .getItemValue(row,
                                    "debit"),
                                    vdm.getItemValue(row,
                                    "credit")
                                    , 2),
                                                   0);
                                insert.
                                    columnvalue("urfmprofitloss",
                                                DecimalHelper.
                                                sub(vdm
                                                    .getItemValue(row,
                                        "fmdebit"),
                                        vdm.
                                        getItemValue(row,
                                        "fmcredit")
                                        , 2),
                                                0);
                            }
                            else
                            {
                                //反之，减
                                insert.columnvalue("urprofitloss",
                                                   DecimalHelper.
                                                   sub(vdm
                                                       .getItemValue(row,
                                    "credit"),
                                    vdm.getItemValue(row,
                                    "debit"),
                                    2),
                                                   0);
                                insert.
                                    columnvalue("urfmprofitloss",
                                                DecimalHelper.
                                                sub(vdm
                                                    .getItemValue(row,
                                        "fmcredit"),
                                        vdm.
                                        getItemValue(row,
                                        "fmdebit")
                                        , 2),
                                                0);
                            } //direction==1
                        } //trandflag
                    }
                }
                // Inserts one balance row per unmatched grouped row on the caller's connection. If
                // it fails, the exception leaves onCalcsum and onRecalc with the period already
                // cleared and only partly summed, unless the caller rolls back.
                SqlapiFactory.getDefault().execInsert(con, insert);

                SqlSelect select = new SqlSelect("t_gl_accountbalance");
                select.addSelectcolumn("*");
                select.where("accountsetid",accountsetid);
                select.where("accyear",accyear);
                select.where("accmonth",accmonth);
                select.where("accountid",vdm.getItemValue(row,"accountid"));
                select.where("fmid",vdm.getItemValue(row,"fmid"));
                // The read-back repeats the lookup's rule: a flagged item column must equal the
                // entry's value, and an unflagged one must be null or 0.
                if (accinfo.isCompanyflag())
                    select.where.addSubcond(new SqlWheresubcond("companyid", "=", vdm.getItemValue(row, "companyid"), 0));
                else
                    select.where.addSubcond(new SqlWheresubcond("nvl(companyid,0)", "=", "0", 0));
                if (accinfo.isEmployeeflag())
                    select.where.addSubcond(new SqlWheresubcond("employeeid", "=", vdm.getItemValue(row, "employeeid"), 0));
                else
                    select.where.addSubcond(new SqlWheresubcond("nvl(employeeid,0)", "=", "0", 0));
                if (accinfo.isDeptflag())
                    select.where.addSubcond(new SqlWheresubcond("deptid", "=", vdm.getItemValue(row, "deptid"), 0));
                else
                    select.where.addSubcond(new SqlWheresubcond("nvl(deptid,0)", "=", "0", 0));
                if (accinfo.isGoodsflag())
                    select.where.addSubcond(new SqlWheresubcond("goodsid", "=", vdm.getItemValue(row, "goodsid"), 0));
                else
                    select.where.addSubcond(new SqlWheresubcond("nvl(goodsid,0)", "=", "0", 0));
                if (accinfo.isProjectflag())
                    select.where.addSubcond(new SqlWheresubcond("projectid", "=", vdm.getItemValue(row, "projectid"), 0));
                else
                    select.where.addSubcond(new SqlWheresubcond("nvl(projectid,0)", "=", "0", 0));
                if (accinfo.isExt1flag())
                    select.where.addSubcond(new SqlWheresubcond("ext1id", "=", vdm.getItemValue(row, "ext1id"), 0));
                else
                    select.where.addSubcond(new SqlWheresubcond("nvl(ext1id,0)", "=", "0", 0));
                if (accinfo.isExt2flag())
                    select.where.addSubcond(new SqlWheresubcond("ext2id", "=", vdm.getItemValue(row, "ext2id"), 0));
                else
                    select.where.addSubcond(new SqlWheresubcond("nvl(ext2id,0)", "=", "0", 0));
                if (accinfo.isExt3flag())
                    select.where.addSubcond(new SqlWheresubcond("ext3id", "=", vdm.getItemValue(row, "ext3id"), 0));
                else
                    select.where.addSubcond(new SqlWheresubcond("nvl(ext3id,0)", "=", "0", 0));
                if (accinfo.isExt4flag())
                    select.where.addSubcond(new SqlWheresubcond("ext4id", "=", vdm.getItemValue(row, "ext4id"), 0));
                else
                    select.where.addSubcond(new SqlWheresubcond("nvl(ext4id,0)", "=", "0", 0));
                if (accinfo.isExt5flag())
                    select.where.addSubcond(new SqlWheresubcond("ext5id", "=", vdm.getItemValue(row, "ext5id"), 0));
                else
                    select.where.addSubcond(new SqlWheresubcond("nvl(ext5id,0)", "=", "0", 0));
                if (accinfo.isExt6flag())
                    select.where.addSubcond(new SqlWheresubcond("ext6id", "=", vdm.getItemValue(row, "ext6id"), 0));
                else
                    select.where.addSubcond(new SqlWheresubcond("nvl(ext6id,0)", "=", "0", 0));
                 balancedm = SqlExecHelper.doSelect(con, select);
            }
            else
            {
                //有
                //进行更新
                SqlUpdate update = new SqlUpdate();
                update.table = new SqlTable("t_gl_accountbalance");
                // For an existing row, amounts go through columnaddvalue instead of the plain
                // assignment the insert uses. Whatever earlier grouped rows, or the zero left by
                // onClearSum, put in the row is kept, and this group's sums are added to it.
                // Example: debit is 0 after the clear; a posted group of 150 and then another
                // posted group of 40 mapping to the same row leave 190.
                if (vdm.getItemValue(row, "ispost").equals("1"))
                {
                    //已经记账
                    update.columnaddvalue("debit",
                                          vdm.getItemValue(row, "debit"),
                                          0);
                    update.columnaddvalue("credit",
                                          vdm.getItemValue(row, "credit"),
                                          0);
                    update.columnaddvalue("fmdebit",
                                          vdm.getItemValue(row, "fmdebit"),
                                          0);
                    update.columnaddvalue("fmcredit",
                                          vdm.getItemValue(row, "fmcredit"),
                                          0);
                    update.columnaddvalue("debitqty",
                                          vdm.getItemValue(row, "debitqty"),
                                          0);
                    update.columnaddvalue("creditqty",
                                          vdm.getItemValue(row, "creditqty"),
                                          0);
                    //看有损益否？该表是否损益
                    if (accinfo.isProfitlossflag())
                    {
                        // Same profit-loss rule as in the insert branch, but added to the stored
                        // value. Two qualifying groups worth 380 and −50 on one direction-"1" row
                        // leave profitloss at 330.
                        if (vdm.getItemValue(row, "tranflag").equals("1"))
                        {
                            //加上。
                            if (direction.equals("1"))
                            {
                            	update.columnaddvalue("profitloss",
                                        DecimalHelper.sub(vdm.getItemValue(row,
                                        "debit"),
                                        vdm.getItemValue(row, "credit")
                                        , 2),0);
                                update.columnaddvalue(
                                    "fmprofitloss",DecimalHelper.sub(vdm.getItemValue(row, "fmdebit"),
                    vdm.getItemValue(row, "fmcredit")
                    , 2), 0);

                            }
                            else
                            {
                                //反之，减
                                  update.columnaddvalue("profitloss",DecimalHelper.sub(vdm.getItemValue(row,
                    "credit"),vdm.getItemValue(row,
                    "debit"),2),0);
                  update.columnaddvalue(
                      "fmprofitloss",DecimalHelper.
                      sub(vdm.getItemValue(row,
                      "fmcredit"),
                   vdm.getItemValue(row,
                   "fmdebit")
                   , 2),0);
                            } //direction==1
                        } //trandflag==1
                    }
                } //ispost==1
                else
                {
                    //没记账
                    update.columnaddvalue("urdebit",vdm.getItemValue(row, "debit"),0);
                    // Unposted sums accumulate in the ur-prefixed columns in the same additive way
                    // as the posted ones above.
                    update.columnaddvalue("urcredit",vdm.getItemValue(row,"credit"),0);
                    update.columnaddvalue("urfmdebit",vdm.getItemValue(row,"fmdebit"),0);
                    update.columnaddvalue("urfmcredit",vdm.getItemValue(row,"fmcredit"),0);
                    update.columnaddvalue("urdebitqty",vdm.getItemValue(row,"debitqty"),0);
                    update.columnaddvalue("urcreditqty",vdm.getItemValue(row,"creditqty"),0);

                    //看有损益否？该表是否损益
                    if (accinfo.isProfitlossflag())
                    {
                        if (vdm.getItemValue(row, "tranflag").equals("1"))
                        {
                            //加上。
                            if (direction.equals("1"))
                            {
                                update.columnaddvalue("urprofitloss",
                                                   DecimalHelper.
                                                   sub(vdm
                                                       .getItemValue(row,
                                    "debit"),
                                    vdm.getItemValue(row,
                                    "credit")
                                    , 2),
                                                   0);
                                update.
                                    columnaddvalue("urfmprofitloss",
                                                DecimalHelper.
                                                sub(vdm
                                                    .getItemValue(row,
                                        "fmdebit"),
                                        vdm.
                                        getItemValue(row,
                                        "fmcredit")
                                        , 2),
                                                0);
                            }
                            else
                            {
                                //反之，减
                                update.columnaddvalue("urprofitloss",
                                                   DecimalHelper.
                                                   sub(vdm
                                                       .getItemValue(row,
                                    "credit"),
                                    vdm.getItemValue(row,
                                    "debit"),
                                    2),
                                                   0);
                                update.
                                    columnaddvalue("urfmprofitloss",
                                                DecimalHelper.
                                                sub(vdm
                                                    .getItemValue(row,
                                        "fmcredit"),
                                        vdm.
                                        getItemValue(row,
                                        "fmdebit")
                                        , 2),
                                                0);
                            } //direction==1
                        } //trandflag
                    }
                }
                // The update is keyed only by the seqid from getBalanceSeqid. When several balance
                // rows match the lookup, only the first one returned receives the amounts.
                update.where("seqid",seqid);
                SqlapiFactory.getDefault().execUpdate(con,update);
                //更新完成
                //查询本条记录
                 SqlSelect  select = new SqlSelect("t_gl_accountbalance");
                 select.addSelectcolumn("*");
                 select.where("seqid",seqid);
                 balancedm=SqlExecHelper.doSelect(con,select);
            }

            if (balancedm!=null && balancedm.getRowCount()==0){
                //没有
            }
        }
         // After every grouped row has been applied, each balance row of the period is passed to
         // calcEnd with its own stored direction. This includes rows that onClearSum zeroed and no
         // voucher touched. Because the pass runs after the loop, each row is visited once, with
         // its final amounts. A period with no entries still reaches this pass, with cnt at 0.
         SqlSelect  sc = new SqlSelect("t_gl_accountbalance");
         sc.addSelectcolumn("*");
         sc.where("accountsetid",accountsetid);
         sc.where("accyear",accyear);
         sc.where("accmonth",accmonth);
         DBTableModel dm = SqlExecHelper.doSelect(con,sc);
       if (dm!=null && dm.getRowCount()>0){
           for (int i=0;i<dm.getRowCount();i++){
               seqid=dm.getItemValue(i,"seqid");
               direction=dm.getItemValue(i,"direction");
               BalanceCheckoutService.calcEnd(con,seqid,direction);
           }
       }
       // The reported total is cnt, the number of grouped rows, not the number of balance rows
       // passed to calcEnd.
       appendTranscationmsg("重算发生额，共计重算"+cnt+"张凭证的发生额记录！");
    }

    //根据查询条件从余额表中查询本条目的得到seqid
    private String getBalanceSeqid(Connection con, DBTableModel vdm, int row,
                                   String[] cols, String accountsetid,
                                   String accyear, String accmonth, TAccountInfo accinfo) throws
        Exception
    {
        // Matches set, year, month, account and fmid every time. For each of the eleven item
        // columns, it requires an exact match to the entry's value when the account is flagged for
        // that column, or nvl(col,0) = 0 when it is not. The unflagged case matches rows where the
        // column is null or 0, whatever the entry carries. This lets entries that differ only in
        // columns the account does not track share one balance row.
        SqlSelect select = new SqlSelect("t_gl_accountbalance");
        select.addSelectcolumn("seqid");
        select.where("accountsetid", accountsetid);
        select.where("accyear", accyear);
        select.where("accmonth", accmonth);
        select.where("accountid", vdm.getItemValue(row, "accountid"));
        select.where("fmid", vdm.getItemValue(row, "fmid"));
        if (accinfo.isCompanyflag())
            select.where.addSubcond(new SqlWheresubcond("companyid", "=", vdm.getItemValue(row, "companyid"), 0));
        else
            select.where.addSubcond(new SqlWheresubcond("nvl(companyid,0)", "=", "0", 0));
        if (accinfo.isEmployeeflag())
            select.where.addSubcond(new SqlWheresubcond("employeeid", "=", vdm.getItemValue(row, "employeeid"), 0));
        else
            select.where.addSubcond(new SqlWheresubcond("nvl(employeeid,0)", "=", "0", 0));
        if (accinfo.isDeptflag())
            select.where.addSubcond(new SqlWheresubcond("deptid", "=", vdm.getItemValue(row, "deptid"), 0));
        else
            select.where.addSubcond(new SqlWheresubcond("nvl(deptid,0)", "=", "0", 0));
        if (accinfo.isGoodsflag())
            select.where.addSubcond(new SqlWheresubcond("goodsid", "=", vdm.getItemValue(row, "goodsid"), 0));
        else
            select.where.addSubcond(new SqlWheresubcond("nvl(goodsid,0)", "=", "0", 0));
        if (accinfo.isProjectflag())
            select.where.addSubcond(new SqlWheresubcond("projectid", "=", vdm.getItemValue(row, "projectid"), 0));
        else
            select.where.addSubcond(new SqlWheresubcond("nvl(projectid,0)", "=", "0", 0));
        if (accinfo.isExt1flag())
            select.where.addSubcond(new SqlWheresubcond("ext1id", "=", vdm.getItemValue(row, "ext1id"), 0));
        else
            select.where.addSubcond(new SqlWheresubcond("nvl(ext1id,0)", "=", "0", 0));
        if (accinfo.isExt2flag())
            select.where.addSubcond(new SqlWheresubcond("ext2id", "=", vdm.getItemValue(row, "ext2id"), 0));
        else
            select.where.addSubcond(new SqlWheresubcond("nvl(ext2id,0)", "=", "0", 0));
        if (accinfo.isExt3flag())
            select.where.addSubcond(new SqlWheresubcond("ext3id", "=", vdm.getItemValue(row, "ext3id"), 0));
        else
            select.where.addSubcond(new SqlWheresubcond("nvl(ext3id,0)", "=", "0", 0));
        if (accinfo.isExt4flag())
            select.where.addSubcond(new SqlWheresubcond("ext4id", "=", vdm.getItemValue(row, "ext4id"), 0));
        else
            select.where.addSubcond(new SqlWheresubcond("nvl(ext4id,0)", "=", "0", 0));
        if (accinfo.isExt5flag())
            select.where.addSubcond(new SqlWheresubcond("ext5id", "=", vdm.getItemValue(row, "ext5id"), 0));
        else
            select.where.addSubcond(new SqlWheresubcond("nvl(ext5id,0)", "=", "0", 0));
        if (accinfo.isExt6flag())
            select.where.addSubcond(new SqlWheresubcond("ext6id", "=", vdm.getItemValue(row, "ext6id"), 0));
        else
            select.where.addSubcond(new SqlWheresubcond("nvl(ext6id,0)", "=", "0", 0));
        // Returns the seqid of the first row the database returns. It returns null when the select
        // yields null or no rows, and the caller treats null and an empty string alike as not
        // found.
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        if (dm!=null && dm.getRowCount()!=0)
            return dm.getItemValue(0,"seqid");
        else
            return null;

    }
    /**
     * Id under which progress messages are appended to the TransactionManager. The default of -1,
     * like any negative value, keeps messages on standard output only. It must be set before
     * onRecalc for the opening messages to reach the manager.
     */
    int  transactionid = -1;

    public int getTransactionid()
    {
        return transactionid;
    }

    public void setTransactionid(int transactionid)
    {
        this.transactionid = transactionid;
    }
  /**
   * Every message is printed first, then forwarded to the TransactionManager singleton only when
   * transactionid is non-negative. The check is made on every call, so setting the id during a run
   * forwards only the messages after that point.
   */
  void appendTranscationmsg(String msg){
    System.out.println(msg);
    if (transactionid<0) return;
    TransactionManager tm=TransactionManager.getInstance();
    tm.appendMessage(transactionid,msg);
  }


}
