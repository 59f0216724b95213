/*
 * Works out and records the cost price of goods leaving a store, either as a moving weighted
 * average of the period balance or first-in-first-out from the stock entry rows. Both calculators
 * write their result into the period cost table through updateCurCostprice. getCostprice is the
 * fallback that reads that table, or the default cost table when it has no row. updateCostPrice
 * then copies a chosen unit price into the source document line and recomputes its money, and
 * genAdjustCost records a money adjustment row for a period. Every method works inside the
 * caller's transaction on the given connection and commits nothing.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.billno.BillNoService;
import com.callebex.tfnserver.common.DbGetServerDate;
import com.callebex.tfnserver.common.PeriodService;

import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;

/**
 * <p>Title:计算成本 </p>
 * <p>Description:
 * 1、移动加权平均法：按结存金额/结存数量计算成本。
 * 2、先进先出法；
 * 计算策略：当出货时，先从该商品的最早入库开始累减方式。
 * 计算过程：当出货时由累减方式找出最早入库，
 *             如果此笔入库还有剩余则以此笔最早入库计算出货金额，
 *             如果出货的数量没有完全被消化完，就必须再次寻找下一个最早入货进行扣除，
 *             依此类推，直到完全被消化完为止。
 *             具体如下：
 *             1、货品的入库数量栏中写入扣除出货数量后的剩余数量，从最早的数量开始扣除，而单价不变；
 *             2、货品的入库金额栏中的资料均改为剩余数量的总金额（剩余数量*成本单价），
 *                而单价不变
 * </p>
 */

public class CostPriceHelper {

  /**
   * Shared log category; getCostprice and updateCostPrice write caught exception messages to it.
   */
  static Category logger = Category.getInstance(CostPriceHelper.class);

  /**计算当前加权成本移动平均成本
   * @param con
   * @param accountsetid
   * @param storeid
   * @param accyear
   * @param accmonth
   * @param goodsid
   * @return 成本
   * @throws Exception
   */
  public static String calcMoveWeigCostprice(Connection con,
                                             String accountsetid,
                                             String storeid, String accyear,
                                             String accmonth,
                                             String goodsid) throws Exception {
    //取得商品本期的结存金额和结存数量
    SqlSelect sc = new SqlSelect("t_sk_rem");
    // Sums over every matching balance row, counting a null money or quantity as zero, so goods
    // spread over several rows give one total per period and store.
    sc.addSelectcolumn("sum(nvl(endmoney,0)) endmoney");
    sc.addSelectcolumn("sum(nvl(endqty,0)) endqty");
    sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
    sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid, 0));
    sc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
    sc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
    sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
    DBTableModel dm = null;
    String endmoney = "";
    String endqty = "";
    String costprice = "";
    try {
      dm = SqlExecHelper.doSelect(con, sc);
    }
    catch (Exception e) {
      throw e;
    }
    // With no result the method stops with an exception instead of falling back to a stored cost.
    if (dm == null || dm.getRowCount() == 0) {
      throw new Exception("\u6ca1\u6709\u5b58\u8d27\u4f59\u989d\uff0c\u65e0\u6cd5\u8ba1\u7b97\u6210\u672c");
    }
    endmoney = dm.getItemValue(0, "endmoney");
    endqty = dm.getItemValue(0, "endqty");
    //如果两个都为0，取已有成本
    if (DecimalHelper.comparaDecimal(endmoney, "0") == 0 &&
        DecimalHelper.comparaDecimal(endqty, "0") == 0) {
      // Nothing on hand and no value left: the stored period or default cost is returned as it is,
      // possibly an empty string, and nothing is written back.
      costprice = getCostprice(con, accyear, accmonth, goodsid, null,
                               accountsetid, storeid);
      return costprice;
    }
    // Zero quantity with money left over, for example endmoney 0.03 and endqty 0, takes the same
    // fallback so the division below always has a non-zero divisor.
    if ( (DecimalHelper.comparaDecimal(endqty, "0") == 0) &&
        DecimalHelper.comparaDecimal(endmoney, "0") != 0) { //防止被0除
      costprice = getCostprice(con, accyear, accmonth, goodsid, null,
                               accountsetid, storeid);
      return costprice;
    }
    //成本=结存金额/结存数量
    costprice = DecimalHelper.divide(endmoney, endqty, 10);
    //回写成本
    updateCurCostprice(con, accountsetid, goodsid, accyear, accmonth, null,
                       costprice, storeid);
    return costprice;

  }

  /**参考先进先出法(first in first out)的计算成本
   * @param con
   * @param accountsetid
   * @param storeid
   * @param accyear
   * @param accmonth
   * @param goodsid
   * @param goodsqty
   * @param outid 出库单Id
   * @return 成本
   * @throws Exception
   */

  public static String calcFiFoCostprice(Connection con, String accountsetid,
                                         String storeid, String accyear,
                                         String accmonth, String goodsid,
                                         String goodsqty,
                                         String outid) throws Exception {
    String costprice = "";
    SqlSelect sc = new SqlSelect();
    sc.table("t_sk_entry");
    sc.addSelectcolumn("*");
    sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
    sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid, 0));
    sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
    // Ascending inoutid order is what makes a row "earlier" here: stock is always consumed from
    // the lowest inoutid upward.
    sc.orderAsc("inoutid");
    sc.setForupdate(true); //加锁，防止并发发生
    DBTableModel dm = null;
    try {
      // The locked rows stay locked until the caller commits or rolls back, because this method
      // never ends the transaction itself.
      dm = SqlExecHelper.doSelect(con, sc);
    }
    catch (Exception e) {
      throw e;
    }
    if (dm == null || dm.getRowCount() == 0) {
      throw new Exception("\u6ca1\u6709\u627e\u5230\u6b64\u8d27\u54c1\u7684\u53d1\u751f\u5206\u5f55\u4fe1\u606f\uff0c\u65e0\u6cd5\u8ba1\u7b97");
    }
    int count = dm.getRowCount();
    String outqty = goodsqty; //出库数量
    String costmoney = ""; //成本金额
    String remqty = ""; //剩余数量
    String remmoney = ""; //剩余金额
    SqlUpdate su = null;
    for (int i = 0; i < count; i++) {
      // The loop stops as soon as the outgoing quantity is used up; later entries are not read or
      // changed.
      if (DecimalHelper.comparaDecimal(outqty, "0") <= 0) {
        break;
      }
      String seqid = dm.getItemValue(i, "seqid"); //唯一标识
      String skcostprice = dm.getItemValue(i, "costprice"); //入库成本
      String skqty = dm.getItemValue(i, "skqty"); //入库数量
      String skmoney = dm.getItemValue(i, "skmoney"); //入库金额
      if (DecimalHelper.comparaDecimal(skqty, "0") == 0) { //已扣完的入库不再处理
        continue;
      }
      String inid = dm.getItemValue(i, "inoutid"); //入库单Id
      String thisqty = ""; //本次扣除数量
      // Takes the smaller of what the entry still holds and what is still owed. Example: owed 6
      // with entries of 3 and 5 units at 4.00 (12.00 and 20.00). The first gives 3, which leaves
      // it at 0 and 0.00 and costs 12.00. The second gives 3, which leaves 2 units and 8.00 and
      // costs 12.00. costmoney ends at 24.00.
      if (DecimalHelper.comparaDecimal(skqty, outqty) >= 0) { //入库数量大于等于出货数量
        thisqty = outqty;
      }else{ //入库数量小于出货数量
        thisqty = skqty;
      }
      remqty = DecimalHelper.sub(skqty, thisqty, 6);
      // Remaining money is recomputed from remaining quantity times unit cost, rounded to 2
      // places, except for an emptied entry, where it is skmoney less the money taken now.
      // Quantities keep 6 places.
      remmoney = DecimalHelper.multi(remqty, skcostprice, 2);
      String thismoney = DecimalHelper.multi(skcostprice, thisqty, 2); //本次扣除金额
      //以入库成本计算本次扣除金额，并将金额累加起来
      costmoney = DecimalHelper.add(costmoney, thismoney, 2);
      //如果剩余数量=0且剩余金额！=0，则将剩余金额累加到计算金额中
      if (DecimalHelper.comparaDecimal(remqty, "0") == 0) {
        // When an entry is emptied, its rounding remainder goes into the cost. Example: skmoney
        // 10.00, 3 units at 3.33. thismoney is 9.99, the 0.01 left is added to both costmoney and
        // thismoney, and the entry's money is set to 0.
        remmoney = DecimalHelper.sub(skmoney, thismoney, 2);
        if (DecimalHelper.comparaDecimal(remmoney, "0") != 0) {
          costmoney = DecimalHelper.add(costmoney, remmoney, 2);
          thismoney = DecimalHelper.add(thismoney, remmoney, 2);
          remmoney = "0";
        }
      }

      //更新入库记录的剩余数量及金额
      su = new SqlUpdate();
      su.table("t_sk_entry");
      su.addColumnvalue(new SqlUpdateColumnvalue("skqty", remqty, 0));
      su.addColumnvalue(new SqlUpdateColumnvalue("skmoney", remmoney, 0));
      su.where.addSubcond(new SqlWheresubcond("seqid", "=", seqid, 0));
      SqlapiFactory.getDefault().execUpdate(con, su);
      //出货数量将减去本次取用时的扣减数量
      outqty = DecimalHelper.sub(outqty, thisqty, 6);

      // One allocation row is written for each entry touched, linking the outgoing bill outid to
      // the incoming bill inid with the quantity, unit cost and money taken from it.
      SqlInsert si = new SqlInsert();
      si.table("t_sk_fifo_dtl"); //先进先出成本分摊明细表
      si.addColumnvalue(new SqlInsertColumnvalue("seqid",
                                                 "t_sk_fifo_dtl_seq", 3));
      si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid, 0));
      si.addColumnvalue(new SqlInsertColumnvalue("outid", outid, 0)); //出库单ID
      si.addColumnvalue(new SqlInsertColumnvalue("inid", inid, 0)); //入库单ID
      si.addColumnvalue(new SqlInsertColumnvalue("outqty", thisqty, 0)); //本次出库数量
      si.addColumnvalue(new SqlInsertColumnvalue("outprice", skcostprice, 0)); //出库单价
      // Each detail row carries this entry's money only, so in the example above the two detail
      // rows carry 12.00 and 12.00.
      si.addColumnvalue(new SqlInsertColumnvalue("outmoney", thismoney, 0)); //成本金额
      SqlapiFactory.getDefault().execInsert(con, si);
    }
    //得到成本单价
    costprice = DecimalHelper.divide(costmoney, goodsqty, 10);
    //回写成本
    updateCurCostprice(con, accountsetid, goodsid, accyear, accmonth, null,
                       costprice, storeid);
    return costprice;
  }

  /**根据商品核算模式，取得商品的当前成本
   * @param con
   * @param accyear
   * @param accmonth
   * @param goodsid
   * @param batchid
   * @param accountsetid
   * @param storeid
   * @return 成本
   * @throws Exception
   */

  public static String getCostprice(Connection con, String accyear,
                                    String accmonth, String goodsid,
                                    String batchid, String accountsetid,
                                    String storeid) throws Exception {
    //先取成本表中本期的成本，没有则取预设成本，都没有返回空串
    SqlSelect sc = new SqlSelect();
    // Lookup order: this period's row in the cost table, then the default cost table, then an
    // empty string.
    DBTableModel dm = null;
    sc.table("T_SK_COST");
    sc.addSelectcolumn("costprice");
    sc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
    sc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
    sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
    // An empty store id is turned into null, so empty and null both reach the condition in the
    // same way.
    if (storeid == null || storeid.equals("")){
      storeid = null;
    }
    sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid, 0));
    // Unlike the query errors below, an exception from the accounting mode lookup is not caught
    // here and goes to the caller.
    String accmode = GoodsService.getAccmode(con, goodsid); //商品核算模式
    // Batch narrows the search only when a batch id is given and the goods' accounting mode is
    // "4"; otherwise all batches match and the ordering below chooses one.
    if (batchid != null && !(batchid.equals("")) && accmode.equals("4")) {
      sc.where.addSubcond(new SqlWheresubcond("batchid", "=", batchid, 0));
    }
    sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
    sc.orderDesc("batchid"); //批次降序，取同一个商品做多批次时，同年期的的最新批次的价格。
    try {
      dm = SqlExecHelper.doSelect(con, sc);
    }
    catch (Exception e) {
      // A failed query is only logged; dm stays null and the default cost table is tried next.
      logger.error(e.getMessage());
    }
    if (dm != null && dm.getRowCount() > 0) {
      // With several rows, the first one, holding the highest batchid, wins.
      return dm.getItemValue(0, "costprice");
    }
    //取得预设成本
    sc = new SqlSelect();
    sc.table("T_SK_DEF_COST"); //预设成本表
    sc.addSelectcolumn("costprice");
    sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
    sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
    try {
      // If this query fails, dm keeps the earlier empty result or null, so the method returns the
      // empty string.
      dm = SqlExecHelper.doSelect(con, sc);
    }
    catch (Exception e) {
      logger.error(e.getMessage());
    }
    if (dm != null && dm.getRowCount() > 0) {
      return dm.getItemValue(0, "costprice");
    }
    // An empty string, not null, means no cost is known. calcMoveWeigCostprice passes this
    // straight back to its caller.
    return "";
  }

  /**更新成本
   * @param con
   * @param accountsetid
   * @param goodsid
   * @param accyear
   * @param accmonth
   * @param batchid
   * @param costprice
   * @param storeid
   * @throws Exception
   */
  public static void updateCurCostprice(Connection con, String accountsetid,
                                        String goodsid, String accyear,
                                        String accmonth, String batchid,
                                        String costprice,
                                        String storeid) throws Exception {
    // Upsert keyed on account set, goods, period and store, plus batch when the accounting mode is
    // "4"; the insert branch writes the same key columns.
    SqlSelect sc = new SqlSelect();
    sc.table("t_sk_cost");
    sc.addSelectcolumn("*");
    sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
    sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
    sc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
    sc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
    sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid, 0));
    // Read before the try, so a failure here reaches the caller without the rollback below.
    String accmode = GoodsService.getAccmode(con, goodsid); //商品核算模式
    if (accmode.equals("4")) {
      sc.where.addSubcond(new SqlWheresubcond("batchid", "=", batchid, 0));
    }
    DBTableModel dm = null;
    try {
      dm = SqlExecHelper.doSelect(con, sc);
      SqlInsert si = new SqlInsert();
      si.table("t_sk_cost"); //成本表
      // No existing row: a new one is inserted carrying the key columns and the price, and batch
      // only in mode "4" to match the lookup.
      if (dm == null || dm.getRowCount() == 0) {
        si.addColumnvalue(new SqlInsertColumnvalue("seqid",
            "t_sk_cost_seq", 3));
        si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("accyear", accyear, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("accmonth", accmonth, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("goodsid", goodsid, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("storeid", storeid, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("costprice", costprice, 0));
        if (accmode.equals("4")) {
          si.addColumnvalue(new SqlInsertColumnvalue("batchid", batchid, 0));
        }
        SqlapiFactory.getDefault().execInsert(con, si);
      }
      else {
        //do update
        String seqid = dm.getItemValue(0, "seqid");
        SqlUpdate su = new SqlUpdate();
        su.table("t_sk_cost");
        su.addColumnvalue(new SqlUpdateColumnvalue("costprice", costprice, 0));
        su.where.addSubcond(new SqlWheresubcond("seqid", "=", seqid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);

      }
    }
    catch (Exception e) {
      // The rollback covers everything done on this connection since the last commit, not just
      // this write, before the exception is thrown again.
      con.rollback();
      throw e;
    }
  }

  /**核对数量时产生的成本调整操作
   * @param con
   * @param accountsetid
   * @param goodsid
   * @param accyear
   * @param accmonth
   * @param batchid
   * @param adjustmoney
   * @param billtypes
   * @param sourcetable
   * @param sourceid 来源ID
   * @param storeid
   * @param goodsunitid
   * @param goodsauxcode
   * @param goodsauxname
   * @throws Exception
   */
  public static void genAdjustCost(Connection con, String accountsetid,
                                   String goodsid, String accyear,
                                   String accmonth, String batchid,
                                   String adjustmoney, String billtypes,
                                   String sourcetable, String sourceid,
                                   String storeid, String goodsunitid,
                                   String goodsauxcode,
                                   String goodsauxname) throws Exception {
    // The business date is the earlier of today's database server date and the period's closing
    // date, so an adjustment made after the period has closed still falls inside that period.
    String busidate = ""; //发生日期
    //取得当前账套年月的帐结日
    String accenddate = PeriodService.getEndDate(con, accountsetid, accyear,
                                                 accmonth); //帐结日
    String serverdate = DbGetServerDate.GetDbServerdate(con);
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    try {
      // Both strings are read as yyyy-MM-dd, so the comparison is by day only.
      Date dtserver = df.parse(serverdate);
      Date dtend = df.parse(accenddate);
      if (dtserver.getTime() > dtend.getTime()) { //如果当前服务器时间已经大于账套中帐结日
        busidate = accenddate;
      }
      else {
        busidate = serverdate;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      // A date that cannot be parsed is wrapped and thrown before anything is written, so no
      // rollback is needed on this path.
      throw new Exception(e);
    }
    try {
      SqlInsert si = new SqlInsert();
      si.table("t_sk_adjust");
      si.addColumnvalue(new SqlInsertColumnvalue("adjustid",
          "t_sk_adjust_seq", 3));
      // A new bill number is taken for each adjustment row, for the given account set and period.
      si.addColumnvalue(new SqlInsertColumnvalue("billno",
          BillNoService.getBillNo(con, "9", accyear, accmonth, accountsetid),
          1));
      si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid, 0));
      si.addColumnvalue(new SqlInsertColumnvalue("goodsid", goodsid, 0));
      si.addColumnvalue(new SqlInsertColumnvalue("goodsunitid", goodsunitid, 0));
      si.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode", goodsauxcode,
          1));
      si.addColumnvalue(new SqlInsertColumnvalue("goodsauxname",goodsauxname,
          1));

      si.addColumnvalue(new SqlInsertColumnvalue("accyear", accyear, 0));
      si.addColumnvalue(new SqlInsertColumnvalue("accmonth", accmonth, 0));
      si.addColumnvalue(new SqlInsertColumnvalue("batchid", batchid, 0));
      si.addColumnvalue(new SqlInsertColumnvalue("adjustmoney", adjustmoney, 0));
      si.addColumnvalue(new SqlInsertColumnvalue("storeid", storeid, 0));
      si.addColumnvalue(new SqlInsertColumnvalue("billtypes", billtypes, 0));
      si.addColumnvalue(new SqlInsertColumnvalue("sourcetable", sourcetable, 0));
      si.addColumnvalue(new SqlInsertColumnvalue("sourceid", sourceid, 0));
      si.addColumnvalue(new SqlInsertColumnvalue("usestatus", "1", 0));
      // Creation date and business date both take the adjusted date rather than the real creation
      // time.
      si.addColumnvalue(new SqlInsertColumnvalue("credate", busidate,
          2));
      si.addColumnvalue(new SqlInsertColumnvalue("busidate", busidate,
          2));
      SqlapiFactory.getDefault().execInsert(con, si);
    }
    catch (Exception e) {
      // A failed insert rolls back the whole connection transaction and the exception is thrown
      // again.
      con.rollback();
      throw e;
    }

  }

  /**更新成本
   * @param con
   * @param accountsetid
   * @param comefrom 来源类型：0-无来源、1-入库验收、2-其他入库、3-销售发货、4-销售换货、5-调拨入库
   * 6-其他出库、7-调拨出库、8-组装入库、9-拆卸出库、10-报损出库、11-领用出库、12-形态转换出库
   * 22-组装材料出库、23-拆卸产品出库
   * @param sourceid 来源ID
   * @param costprice 成本单价
   * @throws Exception
   */
  public static void updateCostPrice(Connection con, String accountsetid,
                                     String comefrom, String sourceid,
                                     String costprice) throws Exception {
    // Dispatches on comefrom to the document line named by sourceid, reads that line's quantity,
    // sets money to quantity times costprice at two places, and writes price and money back. Codes
    // 0, 1, 2, 5, 8 and 9 change nothing, and unknown codes throw. Every exception, including a
    // null comefrom, is logged, rolled back and rethrown.
    try {
      SqlUpdate su = null;
      String goodsqty = "";
      String costmoney = "";
      // Codes 0, 1 and 2 are accepted but change nothing.
      if (comefrom.equals("0")) {
      }
      else if (comefrom.equals("1") || comefrom.equals("2")) { //入库验收,其他入库
      }
      else if (comefrom.equals("3") || comefrom.equals("4")) {
        SqlSelect sc1 = new SqlSelect("t_sa_sell_dtl");
        sc1.addSelectcolumn("*");
        sc1.where.addSubcond(new SqlWheresubcond("selldtlid", "=", sourceid, 0));
        DBTableModel selldm = SqlExecHelper.doSelect(con, sc1);
        if (selldm == null || selldm.getRowCount() == 0) {
          throw new Exception("\u6ca1\u6709\u627e\u5230\u9500\u552e\u53d1\u8d27\u7ec6\u5355" + sourceid);
        }
        goodsqty = selldm.getItemValue(0, "goodsqty");
        // For example goodsqty 3 at price 2.5 gives 7.50.
        costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
        su = new SqlUpdate();
        su.table("t_sa_sell_dtl");
        su.addColumnvalue(new SqlUpdateColumnvalue("costprice", costprice, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("costmoney", costmoney, 0));
        su.where.addSubcond(new SqlWheresubcond("selldtlid", "=", sourceid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
        //查找手工开票单
        SqlSelect cs = new SqlSelect("t_sa_invoice_dtl");
        cs.addSelectcolumn("*");

        /*(sourcetable = '23' or (sourcetable = '24'))*/
        SqlwhereCondgroup wheres = new SqlwhereCondgroup();
        SqlWhereORsubcond cond = new SqlWhereORsubcond("sourcetable", "=", "23", 0);
        wheres.addCond(cond);
        cond = new SqlWhereORsubcond("sourcetable", "=", "24", 0);
        wheres.addCond(cond);
        cs.where.addSubcond(wheres);
        cs.where.addSubcond(new SqlWheresubcond("sourceid", "=", sourceid, 0));
        DBTableModel invdm = SqlExecHelper.doSelect(con, cs);
        if (invdm != null && invdm.getRowCount() > 0) {
          for (int i = 0; i < invdm.getRowCount(); i++) {
            goodsqty = invdm.getItemValue(i, "goodsqty");
            String nofillflag = invdm.getItemValue(i, "nofillflag");
            String invoicedtlid = invdm.getItemValue(i, "invoicedtlid");
            //nofillflag为1的发票细单不更新成本
            if (!nofillflag.equals("1")) {
            costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
            su = new SqlUpdate();
            su.table("t_sa_invoice_dtl");
            su.addColumnvalue(new SqlUpdateColumnvalue("costprice", costprice, 0));
            su.addColumnvalue(new SqlUpdateColumnvalue("costmoney", costmoney, 0));
            su.where.addSubcond(new SqlWheresubcond("invoicedtlid", "=",
                invoicedtlid, 0));
            SqlapiFactory.getDefault().execUpdate(con, su);
            }
          }
        }
      }
      else if (comefrom.equals("5")) { //调拨入库
      }
      else if (comefrom.equals("6")) { //其他出库
        SqlSelect sc1 = new SqlSelect("t_st_out_dtl");
        sc1.addSelectcolumn("*");
        sc1.where.addSubcond(new SqlWheresubcond("outdtlid", "=", sourceid, 0));
        DBTableModel selldm = SqlExecHelper.doSelect(con, sc1);
        if (selldm == null || selldm.getRowCount() == 0) {
          throw new Exception("\u6ca1\u6709\u627e\u5230\u5176\u4ed6\u51fa\u5e93\u7ec6\u5355" + sourceid);
        }
        goodsqty = selldm.getItemValue(0, "goodsqty");
        costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
        su = new SqlUpdate();
        su.table("t_st_out_dtl");
        // Other-issue lines keep price and money in useprice and money rather than costprice and
        // costmoney.
        su.addColumnvalue(new SqlUpdateColumnvalue("useprice", costprice, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("money", costmoney, 0));
        su.where.addSubcond(new SqlWheresubcond("outdtlid", "=", sourceid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
      }
      else if (comefrom.equals("7")) { //调拨出库
        // The join with the transfer header supplies billtypes, which decides whether the
        // receiving side is priced as well.
        SqlJoinSelect sc1 = new SqlJoinSelect();
        sc1.addTable(new SqlTable("t_st_trac_dtl a")); //调拨明细表
        sc1.addTable(new SqlTable("t_st_trac b")); //调拨表
        sc1.addSelectcolumn("a.goodsqty");
        sc1.addSelectcolumn("b.billtypes");
        sc1.where.addJoincond(new SqlWhereJoincond("a.tracid", "b.tracid"));
        sc1.where.addSubcond(new SqlWheresubcond("a.tracdtlid", "=", sourceid, 0));
        DBTableModel selldm = SqlExecHelper.doSelect(con, sc1);
        if (selldm == null || selldm.getRowCount() == 0) {
          throw new Exception("\u6ca1\u6709\u627e\u5230\u8c03\u62e8\u51fa\u5e93\u7ec6\u5355" + sourceid);
        }
        goodsqty = selldm.getItemValue(0, "goodsqty");
        String billtypes = selldm.getItemValue(0, "billtypes"); //调拨类型
        costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
        su = new SqlUpdate();
        su.table("t_st_trac_dtl");
        su.addColumnvalue(new SqlUpdateColumnvalue("fromprice",
            costprice, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("frommoney",
            costmoney, 0));
        //若调拨类型=1，则同时更新入库成本
        if (billtypes.equals("1")) {
          su.addColumnvalue(new SqlUpdateColumnvalue("toprice",
              costprice, 0));
          su.addColumnvalue(new SqlUpdateColumnvalue("tomoney",
              costmoney, 0));
        }
        su.where.addSubcond(new SqlWheresubcond("tracdtlid", "=", sourceid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
      }
      else if (comefrom.equals("8")) { //组装入库
      }
      else if (comefrom.equals("9")) { //拆卸出库
      }
      else if (comefrom.equals("10")) { //报损出库
        SqlSelect sc1 = new SqlSelect("t_st_ls_dtl");
        sc1.addSelectcolumn("*");
        sc1.where.addSubcond(new SqlWheresubcond("lsdtlid", "=", sourceid, 0));
        DBTableModel selldm = SqlExecHelper.doSelect(con, sc1);
        if (selldm == null || selldm.getRowCount() == 0) {
          throw new Exception("\u6ca1\u6709\u627e\u5230\u62a5\u635f\u51fa\u5e93\u7ec6\u5355" + sourceid);
        }
        goodsqty = selldm.getItemValue(0, "goodsqty");
        costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
        su = new SqlUpdate();
        su.table("t_st_ls_dtl");
        su.addColumnvalue(new SqlUpdateColumnvalue("useprice", costprice, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("money", costmoney, 0));
        su.where.addSubcond(new SqlWheresubcond("lsdtlid", "=", sourceid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
      }
      else if (comefrom.equals("22")) { //组装材料出库
        // Assembly material lines, code 22, use matqty as their quantity and store their money in
        // dtlMoney.
        SqlSelect sc1 = new SqlSelect("t_st_assembly_dtl");
        sc1.addSelectcolumn("*");
        sc1.where.addSubcond(new SqlWheresubcond("assemblydtlid", "=",sourceid, 0));
        DBTableModel selldm = SqlExecHelper.doSelect(con, sc1);
        if (selldm == null || selldm.getRowCount() == 0) {
          throw new Exception("\u6ca1\u6709\u627e\u5230\u7ec4\u88c5\u6750\u6599\u51fa\u5e93\u7ec6\u5355" + sourceid);
        }
        goodsqty = selldm.getItemValue(0, "matqty");
        costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
        su = new SqlUpdate();
        su.table("t_st_assembly_dtl");
        su.addColumnvalue(new SqlUpdateColumnvalue("matuseprice", costprice, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("dtlMoney", costmoney, 0));
        su.where.addSubcond(new SqlWheresubcond("assemblydtlid", "=", sourceid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
      }
      else if (comefrom.equals("23")) { //拆卸产品出库
        // Code 23 prices the assembly header row itself, keyed by assemblyid, rather than a detail
        // line.
        SqlSelect sc1 = new SqlSelect("t_st_assembly");
        sc1.addSelectcolumn("*");
        sc1.where.addSubcond(new SqlWheresubcond("assemblyid", "=", sourceid, 0));
        DBTableModel selldm = SqlExecHelper.doSelect(con, sc1);
        if (selldm == null || selldm.getRowCount() == 0) {
          throw new Exception("\u6ca1\u6709\u627e\u5230\u62c6\u5378\u4ea7\u54c1\u51fa\u5e93\u7ec6\u5355" + sourceid);
        }
        goodsqty = selldm.getItemValue(0, "goodsqty");
        costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
        su = new SqlUpdate();
        su.table("t_st_assembly");
        su.addColumnvalue(new SqlUpdateColumnvalue("Useprice", costprice, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("Money", costmoney, 0));
        su.where.addSubcond(new SqlWheresubcond("assemblyid", "=", sourceid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
      }
      else if (comefrom.equals("11") || comefrom.equals("12")) { //领用出库,形态转换出库
        SqlSelect sc1 = new SqlSelect("t_pd_pick_dtl");
        sc1.addSelectcolumn("*");
        sc1.where.addSubcond(new SqlWheresubcond("pickdtlid", "=", sourceid, 0));
        DBTableModel selldm = SqlExecHelper.doSelect(con, sc1);
        if (selldm == null || selldm.getRowCount() == 0) {
          throw new Exception("\u6ca1\u6709\u627e\u5230\u9886\u6599\u7ec6\u5355" + sourceid);
        }
        goodsqty = selldm.getItemValue(0, "matqty");
        costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
        su = new SqlUpdate();
        su.table("t_pd_pick_dtl");
        su.addColumnvalue(new SqlUpdateColumnvalue("costprice", costprice, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("costmoney", costmoney, 0));
        su.where.addSubcond(new SqlWheresubcond("pickdtlid", "=", sourceid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
      }
      else {
        // Any other code throws, and the catch below then rolls back the connection.
        throw new Exception("\u4e0d\u652f\u6301\u7684\u7c7b\u578b");
      }

    }
    catch (Exception e) {
      // Logged before the rollback, so the message is kept even if the rollback itself fails.
      logger.error(e.getMessage());
      con.rollback();
      throw e;
    }
  }

}
