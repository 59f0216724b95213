/*
 * Applies payment amounts against one sales invoice, either by drawing on an existing prepayment
 * receipt or by creating and approving a new receipt. For each caller row, autoGenRec takes part
 * of the row's remaining amount, capped by the invoice total, and passes it to genPrerec or
 * genPay. Both paths spread the amount over the invoice's detail lines. For each line they write
 * one receipt detail and one receipt-to-invoice link, then re-sum the links into the invoice
 * line's settled columns. At the end they re-sum the receipt details into the receipt header.
 * Every statement uses the caller's connection and several reads lock rows for update, so the
 * caller owns the transaction and its commit or rollback.
 */
package com.callebex.tfn.saserver.sainvoice;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.ssserver.saaccserver.SaaccHandleProcess;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * Holds only static helpers and no instance state, so its methods depend only on their arguments
 * and the database.
 */
public class GenSaRec
{
    static Category logger = Category.getInstance(GenSaRec.class);

    /**
     * 预收冲应收
     *
     * @param con Connection
     * @param userinfo TUserinfo
     * @param invoiceid String
     * @param dm DBTableModel
     */
    public static void autoGenRec(Connection con, TUserinfo userinfo,
                                  DBTableModel dm, String invoiceid) throws Exception
    {
        // Reads the invoice header once; its total and exchange are used for every row below, and
        // the same header model is passed to genPrerec, which copies its period and date into each
        // receipt detail.
        SqlSelect msc = new SqlSelect();
        msc.table("t_sa_invoice");
        msc.addSelectcolumn("*");
        msc.where.addSubcond(new SqlWheresubcond("invoiceid", "=", invoiceid, 0));
        DBTableModel mdm = SqlExecHelper.doSelectOne(con, msc);
        String total = mdm.getItemValue(0, "total");
        String exchange = mdm.getItemValue(0, "exchange");

        //生成收款单
        for (int i = 0; i < dm.getRowCount(); i++)
        {
            String money = dm.getItemValue(i, "money");
            String extid = dm.getItemValue(i, "extid");
            // A row with null or zero money produces no receipt and leaves tmpmoney unchanged.
            if (money == null || DecimalHelper.comparaDecimal(money, "0") == 0) continue;
            String tmpmoney = dm.getItemValue(i, "tmpmoney");
            if (tmpmoney == null || "".equals(tmpmoney))
            {
                tmpmoney = "0";
            }
            // canusemoney is what is left of this row after earlier applications recorded in
            // tmpmoney, e.g. money 300 and tmpmoney 100 give 200.
            String canusemoney = DecimalHelper.sub(money, tmpmoney, 2);
            String thisusemoney = "0";
            // For a positive total the amount is the smaller of canusemoney and total, e.g. total
            // 500 and canusemoney 200 give 200.
            if (DecimalHelper.comparaDecimal(total, "0") > 0)
            {
                if (DecimalHelper.comparaDecimal(canusemoney, total) >= 0)
                {
                    thisusemoney = total;
                }
                else
                {
                    thisusemoney = canusemoney;
                }
            }
            else
            {
                // For a zero or negative total the larger value is taken, which is the one closer
                // to zero when both are negative, e.g. total -50 and canusemoney -80 give -50.
                if (DecimalHelper.comparaDecimal(canusemoney, total) <= 0)
                {
                    thisusemoney = total;
                }
                else
                {
                    thisusemoney = canusemoney;
                }
            }

            // A zero amount here means the row is used up or the invoice total is zero, and
            // nothing is written.
            if (thisusemoney == null || DecimalHelper.comparaDecimal(thisusemoney, "0") == 0) continue;

            // Adding to tmpmoney in the caller's model means a later pass over the same model sees
            // this portion as already used.
            dm.setItemValue(i, "tmpmoney", DecimalHelper.add(dm.getItemValue(i, "tmpmoney"), thisusemoney, 2));
            // A row with no extid draws on the prepayment receipt named in payrecid. A row with an
            // extid gets a new receipt whose settlemode is extid.
            if (extid == null || extid.length() == 0)
            {
                String sarecid = dm.getItemValue(i, "payrecid");
                genPrerec(con, userinfo, invoiceid, mdm, sarecid, thisusemoney, exchange);
            }
            else
            {
                //生成收款单
                genPay(con, userinfo, invoiceid, thisusemoney, extid);
            }
        }
    }

    //生成收款单
    private static void genPay(Connection con, TUserinfo userinfo,
                               String invoiceid, String thisusemoney, String extid) throws Exception
    {
        // Locking the invoice header keeps the row held for the rest of the transaction while
        // receipts are generated against it.
        SqlSelect msc = new SqlSelect();
        msc.table("t_sa_invoice");
        msc.addSelectcolumn("*");
        msc.setForupdate(true);
        msc.where.addSubcond(new SqlWheresubcond("invoiceid", "=", invoiceid, 0));
        DBTableModel mdm = SqlExecHelper.doSelectOne(con, msc);
        String exchange = mdm.getItemValue(0, "exchange");

        // The header must exist before the loop because every detail and link row below carries
        // its sarecid.
        String sarecid = genRecDoc(con, userinfo, mdm, extid);

        SqlSelect sc = new SqlSelect();
        sc.table("t_sa_invoice_dtl");
        sc.addSelectcolumn("*");
        sc.setForupdate(true);
        sc.where.addSubcond(new SqlWheresubcond("invoiceid", "=", invoiceid, 0));
        // Positive amounts fill lines from the smallest money upward; zero or negative amounts
        // walk the lines from the largest money downward, with invoicedtlid breaking ties in both
        // cases.
        if (DecimalHelper.comparaDecimal(thisusemoney, "0") > 0)
        {
            sc.orderAsc("money");
            sc.orderAsc("invoicedtlid");
        }
        else
        {
            sc.orderDesc("money");
            sc.orderDesc("invoicedtlid");
        }
        DBTableModel dtldm = SqlExecHelper.doSelect(con, sc);
        String leftmoney = thisusemoney;
        for (int i = 0; i < dtldm.getRowCount(); i++)
        {
            String invoicedtlid = dtldm.getItemValue(i, "invoicedtlid");
            String invdtlmoney = dtldm.getItemValue(i, "money");
            String ordersmoney = dtldm.getItemValue(i, "ordersmoney");
            // invremmoney is the part of the line not yet settled, i.e. line money minus the
            // ordersmoney that updateInvDtl has summed from earlier links.
            String invremmoney = DecimalHelper.sub(invdtlmoney, ordersmoney, 2);
            if (DecimalHelper.comparaDecimal(leftmoney, "0") == 0)
            {
                break;
            }
            if (DecimalHelper.comparaDecimal(invremmoney, "0") == 0)
            {
                continue;
            }

            String tickmoney = "0";
            // Absolute values let the same step serve positive and negative amounts. With
            // leftmoney 250 and line remainders 100 then 200, the first line takes 100, leaving
            // 150. The second line takes the 150 and leftmoney becomes 0.
            if (DecimalHelper.comparaDecimal(DecimalHelper.toDec(leftmoney).abs().toPlainString(),
                    DecimalHelper.toDec(invremmoney).abs().toPlainString()) >= 0)
            {
                tickmoney = invremmoney;
                leftmoney = DecimalHelper.sub(leftmoney, invremmoney, 2);
            }
            else
            {
                tickmoney = leftmoney;
                leftmoney = "0";
            }

            String useprice = dtldm.getItemValue(i, "useprice");
            String tickuseqty = "";

            // Quantity is derived only when the line has a nonzero useprice, e.g. 150 / 7.5 =
            // 20.000000; otherwise tickuseqty stays an empty string.
            if (useprice != null && DecimalHelper.comparaDecimal(useprice, "0") != 0)
            {
                tickuseqty = DecimalHelper.divide(tickmoney, useprice, 6);
            }

            String goodsuseunitid = dtldm.getItemValue(i, "goodsuseunitid");
            // The conversion rate for the line's use unit scales tickuseqty into tickqty, which is
            // stored as goodsqty in the detail and link rows.
            String converrate = com.callebex.tfn.baseserver.tfnhelperserver.UnitService.
                                 getConverrate(con, userinfo.getAccountsetid(), goodsuseunitid);
            String tickqty = DecimalHelper.multi(tickuseqty, converrate, 6);
            // Currency amount is the ticked money times the invoice exchange, rounded to 2 places,
            // e.g. 150 × 6.5 = 975.00.
            String tickcurmoney = DecimalHelper.multi(tickmoney, exchange, 2);

            String sarecdtlid = genRecDtl(con, userinfo, mdm, dtldm, i,
                    sarecid, useprice, tickuseqty, goodsuseunitid, tickqty, tickmoney,
                    tickcurmoney,  exchange, invoicedtlid);
            
            // The link row must be inserted before updateInvDtl, because that method rebuilds the
            // line's settled totals from these links.
            genTick(con, userinfo, invoicedtlid, sarecdtlid, tickqty, tickmoney, tickcurmoney);

            updateInvDtl(con, invoicedtlid);
        }
        // With preflag false the new receipt's total and curtotal are set to the sum of the
        // details just written.
        updatePayDoc(con, sarecid, false);

        //对生成的收款单进行审核
        SaaccHandleProcess process = new SaaccHandleProcess();
        // Approval runs last, after the receipt's details and totals are in place.
        process.execAppro(con, userinfo, "1", sarecid);
    }
    
    //生成收款单
    private static String genRecDoc(Connection con, TUserinfo userinfo,
                                  DBTableModel mdm, String extid) throws Exception
    {
        // The new receipt id comes from the sequence helper, and the bill number is drawn for the
        // invoice's accounting year and month.
        String sarecid = SequenceService.getSequence(con, "t_acc_sarec_seq", "t_acc_sarec", "sarecid");
        SqlInsert si = new SqlInsert();
        si.table("t_acc_sarec");
        String credate = userinfo.getOperatedate();
        String accyear = mdm.getItemValue(0, "accyear");
        String accmonth = mdm.getItemValue(0, "accmonth");
        String busidate = mdm.getItemValue(0, "busidate");
        String billno = com.callebex.tfn.baseserver.billno.BillNoService.getBillNo(con, "7", accyear, accmonth, userinfo.getAccountsetid());
        si.addColumnvalue(new SqlInsertColumnvalue("sarecid", sarecid, 3));
        si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("accyear", accyear, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("accmonth", accmonth, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("billno", billno, 1));
        si.addColumnvalue(new SqlInsertColumnvalue("credate", credate, 2));
        si.addColumnvalue(new SqlInsertColumnvalue("busidate", busidate, 2));
        si.addColumnvalue(new SqlInsertColumnvalue("inputmanid", userinfo.getOperatorid(), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("deptid", mdm.getItemValue(0, "deptid"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("deptname", mdm.getItemValue(0, "deptname"), 1));
        si.addColumnvalue(new SqlInsertColumnvalue("salerid", mdm.getItemValue(0, "salerid"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("salername", mdm.getItemValue(0, "salername"), 1));
        si.addColumnvalue(new SqlInsertColumnvalue("fmid", mdm.getItemValue(0, "fmid"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("exchange", mdm.getItemValue(0, "exchange"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("customid", mdm.getItemValue(0, "customid"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("customname", mdm.getItemValue(0, "customname"), 1));
        // The caller's extid becomes the settlement mode. usestatus is written as "0", while
        // genPrerec accepts only "1", so a receipt made here cannot be drawn on as a prepayment
        // unless its status changes.
        si.addColumnvalue(new SqlInsertColumnvalue("settlemode", extid, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("settledate", mdm.getItemValue(0, "settledate"), 2));
        si.addColumnvalue(new SqlInsertColumnvalue("billtypes", "1", 0));
        // No total is written here; updatePayDoc fills total and curtotal from the details
        // afterwards.
        si.addColumnvalue(new SqlInsertColumnvalue("usestatus", "0", 0));
        SqlapiFactory.getDefault().execInsert(con, si);
        return sarecid;
        
    }
    //使用预收款
    public static void genPrerec
   (Connection con, TUserinfo userinfo, String invoiceid, DBTableModel mdm,
             String sarecid, String thisusemoney, String exchange) throws Exception
    {
        SqlSelect sc = new SqlSelect();
        sc.table("t_acc_sarec");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("sarecid", "=", sarecid, 0));
        // Locks the prepayment row so the checks and the final dtlmoney update below see the same
        // state.
        sc.setForupdate(true);
        DBTableModel pdm = SqlExecHelper.doSelectOne(con, sc);
        // Each failed check throws with the receipt id in its message, leaving rollback to the
        // caller.
        if (pdm == null || pdm.getRowCount() <= 0)
        {
            throw new Exception("ID为" + sarecid + "的预收款单没有找到！");
        }
        String usestatus = pdm.getItemValue(0, "usestatus");
        if (!"1".equals(usestatus))
        {
            throw new Exception("ID为" + sarecid + "的预收款单不是正式状态！");
        }
        String finishflag = pdm.getItemValue(0, "finishflag");
        if ("1".equals(finishflag))
        {
            throw new Exception("ID为" + sarecid + "的预收款单已经核销完成！");
        }
        String total = pdm.getItemValue(0, "total");
        String dtlmoney = pdm.getItemValue(0, "dtlmoney");
        // Remaining prepayment balance is total minus the dtlmoney already applied, e.g. total
        // 1000 and dtlmoney 700 give 300. A request of 200 passes; 400 throws.
        String leftpremoney = DecimalHelper.sub(total, dtlmoney, 2);
        if (DecimalHelper.toDec(leftpremoney).compareTo(DecimalHelper.toDec(thisusemoney)) < 0)
        {
            throw new Exception("ID为" + sarecid + "的预收款余额不足，不能使用预收款！");
        }

        sc = new SqlSelect();
        sc.table("t_sa_invoice_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("invoiceid", "=", invoiceid, 0));
        if (DecimalHelper.comparaDecimal(thisusemoney, "0") > 0)
        {
            sc.orderAsc("money");
            sc.orderAsc("invoicedtlid");
        }
        else
        {
            sc.orderDesc("money");
            sc.orderDesc("invoicedtlid");
        }
        DBTableModel dtldm = SqlExecHelper.doSelect(con, sc);
        String leftmoney = thisusemoney;
        for (int i = 0; i < dtldm.getRowCount(); i++)
        {
            String invoicedtlid = dtldm.getItemValue(i, "invoicedtlid");
            String invdtlmoney = dtldm.getItemValue(i, "money");
            String ordersmoney = dtldm.getItemValue(i, "ordersmoney");
            String invremmoney = DecimalHelper.sub(invdtlmoney, ordersmoney, 2);
            // Allocation stops once leftmoney reaches zero or below.
            if (DecimalHelper.comparaDecimal(leftmoney, "0") <= 0)
            {
                break;
            }

            String tickmoney = "0";
            // Each line takes the smaller of leftmoney and its unsettled remainder. With leftmoney
            // 250 and remainders 100 then 200, it ticks 100 and then 150.
            if (DecimalHelper.toDec(leftmoney).compareTo(DecimalHelper.toDec(invremmoney)) > 0)
            {
                tickmoney = invremmoney;
            }
            else
            {
                tickmoney = leftmoney;
            }
            // A line whose remainder is already zero yields a zero tick and gets no receipt detail
            // or link.
            if (DecimalHelper.comparaDecimal(tickmoney, "0") == 0)
            {
                continue;
            }

            leftmoney = DecimalHelper.sub(leftmoney, tickmoney, 2);

            String useprice = dtldm.getItemValue(i, "useprice");
            String tickuseqty = "";

            if (useprice != null && DecimalHelper.comparaDecimal(useprice, "0") != 0)
            {
                tickuseqty = DecimalHelper.divide(tickmoney, useprice, 6);
            }

            String goodsuseunitid = dtldm.getItemValue(i, "goodsuseunitid");
            String converrate = com.callebex.tfn.baseserver.tfnhelperserver.UnitService.
                                 getConverrate(con, userinfo.getAccountsetid(), goodsuseunitid);
            String tickqty = DecimalHelper.multi(tickuseqty, converrate, 6);
            String tickcurmoney = DecimalHelper.multi(tickmoney, exchange, 2);

            String sarecdtlid = genRecDtl(con, userinfo, mdm, dtldm, i,
                    sarecid, useprice, tickuseqty, goodsuseunitid, tickqty, tickmoney,
                    tickcurmoney,  exchange, invoicedtlid);

            genTick(con, userinfo, invoicedtlid, sarecdtlid, tickqty, tickmoney, tickcurmoney);

            updateInvDtl(con, invoicedtlid);
        }

        // With preflag true the prepayment's dtlmoney is re-summed and its finishflag is
        // recomputed against its total.
        updatePayDoc(con, sarecid, true);
    }

    /**
     * Inserts one receipt detail mirroring invoice line i and returns the new detail id for the
     * link row. The ticked money goes into both thismoney and nodismoney, and the currency amount
     * into both current-currency columns. The accounting period and business date come from the
     * invoice header; the creation date comes from the operator's date.
     */
    private static String genRecDtl(Connection con, TUserinfo userinfo, DBTableModel mdm, DBTableModel dtldm, int i,
                                  String sarecid, String useprice, String tickuseqty,
                                  String goodsuseunitid, String tickqty, String tickmoney, 
                                  String tickcurmoney, String exchange, String invoicedtlid) throws Exception
    {
        SqlInsert si = new SqlInsert();
        si.table("t_acc_sarec_dtl");
        String sarecdtlid = SequenceService.getSequence(con, "t_acc_sarec_dtl_seq", "t_acc_sarec_dtl", "sarecdtlid");
        si.addColumnvalue(new SqlInsertColumnvalue("sarecdtlid", sarecdtlid, 3));
        si.addColumnvalue(new SqlInsertColumnvalue("sarecid", sarecid, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
        // sourcetable and sourceid point this detail back to the invoice line it settles.
        si.addColumnvalue(new SqlInsertColumnvalue("sourcetable", "25", 0));
        si.addColumnvalue(new SqlInsertColumnvalue("sourceid", invoicedtlid, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("goodsid", dtldm.getItemValue(i, "goodsid"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode", dtldm.getItemValue(i, "goodsauxcode"), 1));
        si.addColumnvalue(new SqlInsertColumnvalue("goodsauxname", dtldm.getItemValue(i, "goodsauxname"), 1));
        si.addColumnvalue(new SqlInsertColumnvalue("goodsunitid", dtldm.getItemValue(i, "goodsunitid"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("goodsqty", tickqty, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("useprice", useprice, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("thismoney", tickmoney, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("nodismoney", tickmoney, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("curnodismoney", tickcurmoney, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("curthismoney", tickcurmoney, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("goodsuseunitid", goodsuseunitid, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("goodsuseqty", tickuseqty, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("daccyear", mdm.getItemValue(0, "accyear"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("daccmonth", mdm.getItemValue(0, "accmonth"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("dbusidate", mdm.getItemValue(0, "busidate"), 2));
        si.addColumnvalue(new SqlInsertColumnvalue("dcredate", userinfo.getOperatedate(), 2));
        SqlapiFactory.getDefault().execInsert(con, si);
        return sarecdtlid;
    }

    /**
     * Inserts the link between one invoice line and one receipt detail; the supaydtlid argument is
     * stored in the sarecdtlid column.
     */
    private static void genTick(Connection con, TUserinfo userinfo, String invoicedtlid, String supaydtlid,
                              String tickqty, String tickmoney, String tickcurmoney) throws Exception
    {
        SqlInsert sti = new SqlInsert();
        sti.table("t_sa_rec_to_inv");
        sti.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_sa_rec_to_inv_seq", 3));
        sti.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
        sti.addColumnvalue(new SqlInsertColumnvalue("invoicedtlid", invoicedtlid, 0));
        sti.addColumnvalue(new SqlInsertColumnvalue("sarecdtlid", supaydtlid, 0));
        sti.addColumnvalue(new SqlInsertColumnvalue("goodsqty", tickqty, 0));
        sti.addColumnvalue(new SqlInsertColumnvalue("money", tickmoney, 0));
        sti.addColumnvalue(new SqlInsertColumnvalue("curmoney", tickcurmoney, 0));
        SqlapiFactory.getDefault().execInsert(con, sti);
    }

    /**
     * Recomputes the line's settled quantity, money and currency money by summing all its link
     * rows rather than adding the latest tick, so repeated calls give the same result. nvl counts
     * null amounts as zero. The settled money written here is what later runs subtract when
     * computing invremmoney.
     */
    private static void updateInvDtl(Connection con, String invoicedtlid) throws Exception
    {
        SqlSelect sc = new SqlSelect("t_sa_rec_to_inv");
        sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
        sc.addSelectcolumn("sum(nvl(money,0)) money");
        sc.addSelectcolumn("sum(nvl(curmoney,0)) curmoney");
        sc.where.addSubcond(new SqlWheresubcond("invoicedtlid", "=", invoicedtlid, 0));
        DBTableModel dm = SqlExecHelper.doSelect(con, sc);
        String goodsqty = dm.getItemValue(0, "goodsqty");
        String money = dm.getItemValue(0, "money");
        String curmoney = dm.getItemValue(0, "curmoney");
        SqlUpdate su = new SqlUpdate();
        su.table("t_sa_invoice_dtl");
        su.addColumnvalue(new SqlUpdateColumnvalue("ordersqty", goodsqty, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("ordersmoney", money, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("curordersmoney", curmoney, 0));
        su.where.addSubcond(new SqlWheresubcond("invoicedtlid", "=", invoicedtlid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
    }

    /**
     * Re-sums all details of the receipt into dtlmoney and curdtlmoney, then updates either
     * finishflag for a prepayment or total for a new receipt.
     */
    private static void updatePayDoc(Connection con, String sarecid, boolean preflag) throws Exception
    {
        SqlSelect sc = new SqlSelect();
        sc.table("t_acc_sarec_dtl");
        sc.addSelectcolumn("sum(nvl(thismoney,0)) thismoney");
        sc.addSelectcolumn("sum(nvl(curthismoney,0)) curthismoney");
        sc.where.addSubcond(new SqlWheresubcond("sarecid", "=", sarecid, 0));
        DBTableModel dm = SqlExecHelper.doSelect(con, sc);
        String thismoney = dm.getItemValue(0, "thismoney");
        String curthismoney = dm.getItemValue(0, "curthismoney");

        // The header total read here is used only by the prepayment branch; the other branch
        // overwrites total.
        sc = new SqlSelect("t_acc_sarec");
        sc.addSelectcolumn("nvl(total,0) total");
        sc.where.addSubcond(new SqlWheresubcond("sarecid", "=", sarecid, 0));
        dm = SqlExecHelper.doSelectOne(con, sc);
        String total = dm.getItemValue(0, "total");

        SqlUpdate su = new SqlUpdate();
        su.table("t_acc_sarec");
        su.addColumnvalue(new SqlUpdateColumnvalue("dtlmoney", thismoney, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("curdtlmoney", curthismoney, 0));
        if (preflag)
        {
            String finishflag = "0";
            // finishflag becomes "1" only when the detail sum equals the total exactly, e.g. total
            // 1000 with details 1000 gives "1", with details 900 gives "0".
            if (DecimalHelper.comparaDecimal(total, thismoney) == 0)
            {
                finishflag = "1";
            }
            else
            {
                finishflag = "0";
            }
            su.addColumnvalue(new SqlUpdateColumnvalue("finishflag", finishflag, 0));
        }
        else
        {
           // For a newly generated receipt the header total simply equals what was allocated to
           // its details.
           su.addColumnvalue(new SqlUpdateColumnvalue("total", thismoney, 0));
           su.addColumnvalue(new SqlUpdateColumnvalue("curtotal", curthismoney, 0));  
        }

        su.where.addSubcond(new SqlWheresubcond("sarecid", "=", sarecid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
    }
}
