/*
 * Keeps the stock records of raw-material stores (store type "1") in step with business documents,
 * along two tracks: the period summary table t_sk_rem, and the FIFO layers in t_sk_entry with
 * their consumption links in t_sk_fifo_dtl. stRecUpdateSkRem and stGenFiFoEntry each branch on the
 * comefrom document code. Inbound documents take a unit price from the source detail line and add
 * a debit or a new layer. Outbound documents take a price from CostPriceHelper, post a credit or
 * consume layers, and write the price, or "0" when keepflag is not "1", back to the document.
 * Everything runs on the caller's Connection, and most methods roll it back and rethrow on
 * failure.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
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
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 库存分项管理类
 */
public class SkioDbHelper {

    /**
     * Log4j category shared by the class; only the catch blocks of stRecUpdateSkRem, updateSkRem
     * and stGenFiFoEntry write to it, and they log the exception message alone, without the stack
     * trace.
     */
    static Category logger = Category.getInstance(SkioDbHelper.class);

    /**
     * 根据单据的核算属性及单据类型更新库存分项表
     *
     * @param accountsetid
     * @param accyear
     * @param accmonth
     * @param sourceid
     * @param comefrom
     */
    public static void stRecUpdateSkRem(Connection con, String accountsetid, String accyear,
                                        String accmonth, String comefrom, String sourceid,
                                        String storeid, String goodsid, String goodsunitid,
                                        String goodsauxcode, String goodsauxname, String batchid,
                                        String goodsqty, String keepflag) throws Exception {
        // costprice and costmoney are filled by whichever comefrom branch runs; dm holds the
        // source detail row for the branches that read one from the database.
        String costprice = "";
        String costmoney = "";
        DBTableModel dm = null;
        try {
        	// The store-type guard runs before anything else, so documents for any store whose
        	// type is not "1" leave t_sk_rem untouched; updateSkRem repeats the same check for
        	// direct callers.
        	String storetype=StoreService.getStoreType(con, storeid);
			if(!storetype.equals("1")) return;  //非原材料库时直接返回
            // Code "0" (opening balances) makes no summary movement here; stGenFiFoEntry is where
            // it turns into a FIFO layer.
            if(comefrom.equals("0")) return;
            else if(comefrom.equals("1")){//采购 补开发票
                // Purchase invoice line: the unit cost is read straight from the detail's
                // costprice and posted as a debit. Example: goodsqty 4 with costprice 12.5 gives
                // costmoney 50.00.
                SqlSelect sc = new SqlSelect("t_su_purchase_dtl");
                sc.addSelectcolumn("*");
                sc.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=", sourceid,
                        0));
                dm = SqlExecHelper.doSelect(con, sc);
                // Row 0 is read without a row-count check, so the purchase detail named by
                // sourceid must exist before this method is called.
                costprice = dm.getItemValue(0, "costprice");
                costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                // Posted with inoutflag "1", so the amounts land in debitqty and debitmoney of the
                // matching summary row before the moving-weighted price for this goods is
                // recalculated for the period.
                updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                        goodsauxcode, goodsauxname, batchid, goodsqty, costmoney,
                        "1");
                //重新计算移动加权法的各个库存分项的单价
                //因为涉及到不同存货单价的变化，因此这一块还比较复杂，在CostPriceHelper中处理
                CostPriceHelper.calcMoveWeigCostprice(con, accountsetid, storeid, accyear,
                        accmonth, goodsid);
            }else if(comefrom.equals("2")){ //采购红冲
                // Red-flush purchase lines take the same steps as code "1": price from the same
                // purchase detail by purchasedtlid, a debit posting, then a moving-weighted
                // recalculation.
                SqlSelect sc = new SqlSelect("t_su_purchase_dtl");
                sc.addSelectcolumn("*");
                sc.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=", sourceid,
                        0));
                dm = SqlExecHelper.doSelect(con, sc);
                costprice = dm.getItemValue(0, "costprice");
                costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                        goodsauxcode, goodsauxname, batchid, goodsqty, costmoney,
                        "1");
                //重新计算移动加权法的各个库存分项的单价
                //因为涉及到不同存货单价的变化，因此这一块还比较复杂，在CostPriceHelper中处理
                CostPriceHelper.calcMoveWeigCostprice(con, accountsetid, storeid, accyear,
                        accmonth, goodsid);
            }else if(comefrom.equals("3")){ //采购退货
                // Purchase returns are priced at the current cost from
                // CostPriceHelper.getCostprice for this goods, batch and store in the period, not
                // at the original purchase line's price.
                costprice = CostPriceHelper.getCostprice(con,
                                                         accyear, accmonth, goodsid,
                                                         batchid, accountsetid, storeid);
                costmoney = DecimalHelper.multi(costprice, goodsqty, 2);
                //对于退货 qty的符号待定
                String newgoodsqty = DecimalHelper.multi(goodsqty, "-1", 6);
                String newcostmoney = DecimalHelper.multi(costmoney, "-1", 2);
                updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                            goodsauxcode, goodsauxname, batchid, newgoodsqty,
                            newcostmoney, "2");
                // The summary posting above happens whatever keepflag is; keepflag only decides
                // whether the price just used or "0" is written back to the document line.
                if (keepflag.equals("1"))
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                            costprice);
                else{
                    costprice ="0" ;
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                            costprice);
                }
			}else if(comefrom.equals("4")){ //销售退货
                // Sales return: the returned sell line is read first to learn what it was sold
                // from. When no row comes back, psourcetable stays empty and the current cost is
                // used instead.
                SqlSelect sc = new SqlSelect("t_sa_sell_dtl");
                sc.addSelectcolumn("*");
                sc.where.addSubcond(new SqlWheresubcond("selldtlid", "=", sourceid,
                        0));
                dm = SqlExecHelper.doSelect(con, sc);
                String psourcetable="";
                String psourceid = "";
                if (dm != null && dm.getRowCount() > 0) {
                      psourcetable = dm.getItemValue(0, "sourcetable");
                      psourceid = dm.getItemValue(0, "sourceid");
                }

                if(psourcetable == null || psourcetable.equals("") || psourcetable.equals("0")) //退货时若有对应原发票，则取原发票单价(fifo or 移动加权法)
                    costprice = CostPriceHelper.getCostprice(con,accyear, accmonth, goodsid,
                                                         batchid, accountsetid, storeid);
                else {
                    // The original sell line, whose id is the return line's sourceid, supplies
                    // costprice, and that price is also written back to the return line; in the
                    // current-cost branch nothing is written back by this method.
                    sc = new SqlSelect("t_sa_sell_dtl");
                    sc.addSelectcolumn("*");
                    sc.where.addSubcond(new SqlWheresubcond("selldtlid", "=", psourceid,
                        0));
                    DBTableModel pdm = SqlExecHelper.doSelect(con, sc);
                    // A return that names an original which cannot be found stops the whole
                    // posting; the catch below rolls the connection back.
                    if (pdm == null || pdm.getRowCount() == 0) throw new Exception("没有找到销退原单");
                            costprice= pdm.getItemValue(0, "costprice");
					CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid, costprice);
                }
                // Whichever price was chosen, the posting is a credit with negated quantity and
                // money, like the other outbound codes. Unlike codes 3, 6, 7, 10, 11, 12, 22 and
                // 23, it is followed by a moving-weighted recalculation.
                costmoney = DecimalHelper.multi(costprice, goodsqty, 2);
                //对于退货 qty的符号待定
                //价格和数量乘(-1)
                String newgoodsqty = DecimalHelper.multi(goodsqty, "-1", 6);
                String newcostmoney = DecimalHelper.multi(costmoney, "-1", 2);
                updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                            goodsauxcode, goodsauxname, batchid, newgoodsqty,
                            newcostmoney, "2");
                //重新计算移动加权法的各个库存分项的单价
                //因为涉及到不同存货单价的变化，因此这一块还比较复杂，在CostPriceHelper中处理
                CostPriceHelper.calcMoveWeigCostprice(con, accountsetid, storeid, accyear,
                        accmonth, goodsid);
			}else if(comefrom.equals("5")){ //入库单
                // Inbound receipt: the unit price is the receipt line's money over its own
                // goodsqty, then multiplied by the posted goodsqty. Example: money 100 and
                // goodsqty 3 give 33.3333333333; posting 3 gives 100.00, posting 1 gives 33.33.
                SqlSelect sc = new SqlSelect("t_st_in_dtl");
                sc.addSelectcolumn("*");
                sc.where.addSubcond(new SqlWheresubcond("indtlid", "=", sourceid,
                        0));
                dm = SqlExecHelper.doSelect(con, sc);
                String money=dm.getItemValue(0,"money");  //入库单金额
                String ingoodsqty = dm.getItemValue(0, "goodsqty");
                costprice = DecimalHelper.divide(money,ingoodsqty,10); //单价保留完整精度
                costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                        goodsauxcode, goodsauxname, batchid, goodsqty, costmoney,
                        "1");
                //重新计算移动加权法的各个库存分项的单价
                //因为涉及到不同存货单价的变化，因此这一块还比较复杂，在CostPriceHelper中处理
                CostPriceHelper.calcMoveWeigCostprice(con, accountsetid, storeid, accyear,
                        accmonth, goodsid);
			}else if(comefrom.equals("6")){ //出库单
                // Outbound issue: priced at the current cost, credited with negated quantity and
                // money, then the price or "0" is written back according to keepflag; no
                // moving-weighted recalculation follows.
                costprice = CostPriceHelper.getCostprice(con,
                                                         accyear, accmonth, goodsid,
                                                         batchid, accountsetid, storeid);
                costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                String newgoodsqty = DecimalHelper.multi(goodsqty, "-1", 6);
                String newcostmoney = DecimalHelper.multi(costmoney, "-1", 2);
                updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                            goodsauxcode, goodsauxname, batchid, newgoodsqty,
                            newcostmoney, "2");
                //如果该字段为1，表示需要更新存货的单价
                if (keepflag.equals("1")) {
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                            costprice);
                }else{ //保存时，将原成本程序重新置为0
                    costprice = "0";
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                            costprice);
                }
    		}else if(comefrom.equals("7")){ //调价单
                // Price-adjustment documents follow exactly the outbound-issue steps: current
                // cost, negated credit posting and price write-back.
                costprice = CostPriceHelper.getCostprice(con,
                                                         accyear, accmonth, goodsid,
                                                         batchid, accountsetid, storeid);
                costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                String newgoodsqty = DecimalHelper.multi(goodsqty, "-1", 6);
                String newcostmoney = DecimalHelper.multi(costmoney, "-1", 2);
                updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                            goodsauxcode, goodsauxname, batchid, newgoodsqty,
                            newcostmoney, "2");
                if (keepflag.equals("1")) {
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                            costprice);
                }else{ //保存时，将原成本程序重新置为0
                    costprice = "0";
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                            costprice);
                }
    		}else if(comefrom.equals("8")){ //转仓单
                // Transfer line: posted as a debit, priced per unit from the transfer detail read
                // by tracdtlid, then a moving-weighted recalculation.
                SqlSelect sc = new SqlSelect("t_st_trac_dtl");
                sc.addSelectcolumn("*");
                sc.where.addSubcond(new SqlWheresubcond("tracdtlid", "=", sourceid,
                        0));
                dm = SqlExecHelper.doSelect(con, sc);
				// Priced here from tomoney, the same amount the FIFO side uses for this transfer
				// line.
				String money=dm.getItemValue(0,"tomoney");  //转仓单金额
                String trgoodsqty = dm.getItemValue(0, "goodsqty");
                costprice = DecimalHelper.divide(money,trgoodsqty,10); //单价保留完整精度
                costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                        goodsauxcode, goodsauxname, batchid, goodsqty, costmoney,
                        "1");
                //重新计算移动加权法的各个库存分项的单价
                //因为涉及到不同存货单价的变化，因此这一块还比较复杂，在CostPriceHelper中处理
                CostPriceHelper.calcMoveWeigCostprice(con, accountsetid, storeid, accyear,
                        accmonth, goodsid);
			}else if(comefrom.equals("9")){ //溢余单
                // Overage documents mirror inbound receipts, reading money and goodsqty from
                // t_st_of_dtl by ofdtlid.
                SqlSelect sc = new SqlSelect("t_st_of_dtl");
                sc.addSelectcolumn("*");
                sc.where.addSubcond(new SqlWheresubcond("ofdtlid", "=", sourceid,
                        0));
                dm = SqlExecHelper.doSelect(con, sc);
				String money=dm.getItemValue(0,"money");  // 溢余单金额
                String lsgoodsqty = dm.getItemValue(0, "goodsqty");
                costprice = DecimalHelper.divide(money,lsgoodsqty,10); //单价保留完整精度
                costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                        goodsauxcode, goodsauxname, batchid, goodsqty, costmoney,
                        "1");
                //重新计算移动加权法的各个库存分项的单价
                //因为涉及到不同存货单价的变化，因此这一块还比较复杂，在CostPriceHelper中处理
                CostPriceHelper.calcMoveWeigCostprice(con, accountsetid, storeid, accyear,
                        accmonth, goodsid);
              }else if(comefrom.equals("10")){ //损失单
                  // Loss documents follow the outbound pattern: current cost, negated credit
                  // posting, and price or "0" written back.
                  costprice = CostPriceHelper.getCostprice(con,
                                                           accyear, accmonth, goodsid,
                                                           batchid, accountsetid, storeid);
                  costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                  String newgoodsqty = DecimalHelper.multi(goodsqty, "-1", 6);
                  String newcostmoney = DecimalHelper.multi(costmoney, "-1", 2);
                  updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                              goodsauxcode, goodsauxname, batchid, newgoodsqty,
                              newcostmoney, "2");
                  if (keepflag.equals("1")) {
                      CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                              costprice);
                  }else{ //保存时，将原成本程序重新置为0
                      costprice = "0";
                      CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                              costprice);
                  }
		      }else if(comefrom.equals("21")){ //组装单 入库
                  // Assembly inbound reads the header t_st_assembly by assemblyid, so the finished
                  // goods are priced at the whole assembly money over its goodsqty.
                  SqlSelect sc = new SqlSelect("t_st_assembly");
                  sc.addSelectcolumn("*");
                  sc.where.addSubcond(new SqlWheresubcond("assemblyid", "=", sourceid,
                          0));
                  dm = SqlExecHelper.doSelect(con, sc);
				  String money=dm.getItemValue(0,"money");  // 组装单金额
                  String lsgoodsqty = dm.getItemValue(0, "goodsqty");
                  costprice = DecimalHelper.divide(money,lsgoodsqty,10); //单价保留完整精度
                  costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                  updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                          goodsauxcode, goodsauxname, batchid, goodsqty, costmoney,
                          "1");
                  //重新计算移动加权法的各个库存分项的单价
                  //因为涉及到不同存货单价的变化，因此这一块还比较复杂，在CostPriceHelper中处理
                  CostPriceHelper.calcMoveWeigCostprice(con, accountsetid, storeid, accyear,
                          accmonth, goodsid);
			   }else if(comefrom.equals("22")){ //组装单 出库
                   // Assembly outbound is priced at the current cost like any other issue, with
                   // the same keepflag write-back.
                   costprice = CostPriceHelper.getCostprice(con,
                           accyear, accmonth, goodsid,
                           batchid, accountsetid, storeid);
                   costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                   String newgoodsqty = DecimalHelper.multi(goodsqty, "-1", 6);
                   String newcostmoney = DecimalHelper.multi(costmoney, "-1", 2);
                   updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                               goodsauxcode, goodsauxname, batchid, newgoodsqty,
                               newcostmoney, "2");
                   if (keepflag.equals("1")) {
                       CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                               costprice);
                   }else{ //保存时，将原成本程序重新置为0
                       costprice = "0";
                       CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                               costprice);
                   }
 			   }else if(comefrom.equals("24")){ //组装单 过渡入库
                  // Transitional assembly inbound works per component line: dtlmoney over matqty
                  // from t_st_assembly_dtl, looked up by assemblydtlid.
                  SqlSelect sc = new SqlSelect("t_st_assembly_dtl");
                  sc.addSelectcolumn("*");
                  sc.where.addSubcond(new SqlWheresubcond("assemblydtlid", "=", sourceid,
                          0));
                  dm = SqlExecHelper.doSelect(con, sc);
				  String money=dm.getItemValue(0,"dtlmoney");  // 组装单明细金额
                  String lsgoodsqty = dm.getItemValue(0, "matqty");
                  costprice = DecimalHelper.divide(money,lsgoodsqty,10); //单价保留完整精度
                  costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                  updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                          goodsauxcode, goodsauxname, batchid, goodsqty, costmoney,
                          "1");
                  //重新计算移动加权法的各个库存分项的单价
                  //因为涉及到不同存货单价的变化，因此这一块还比较复杂，在CostPriceHelper中处理
                  CostPriceHelper.calcMoveWeigCostprice(con, accountsetid, storeid, accyear,
                          accmonth, goodsid);
 			   }else if(comefrom.equals("23")){ //组装单 过渡出库
                   // Transitional assembly outbound repeats the steps of code 22.
                   costprice = CostPriceHelper.getCostprice(con,
                           accyear, accmonth, goodsid,
                           batchid, accountsetid, storeid);
                   costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                   String newgoodsqty = DecimalHelper.multi(goodsqty, "-1", 6);
                   String newcostmoney = DecimalHelper.multi(costmoney, "-1", 2);
                   updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                               goodsauxcode, goodsauxname, batchid, newgoodsqty,
                               newcostmoney, "2");
                   if (keepflag.equals("1")) {
                       CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                               costprice);
                   }else{ //保存时，将原成本程序重新置为0
                       costprice = "0";
                       CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                               costprice);
                   }
  			   }else if(comefrom.equals("11")){ //领用单
                  // Requisition: the outbound pattern; costmoney is costprice times goodsqty, the
                  // same product the other branches compute with the operands swapped.
                  costprice = CostPriceHelper.getCostprice(con,
                          accyear, accmonth, goodsid,
                          batchid, accountsetid, storeid);
                  costmoney = DecimalHelper.multi(costprice, goodsqty, 2);
                  String newgoodsqty = DecimalHelper.multi(goodsqty, "-1", 6);
                  String newcostmoney = DecimalHelper.multi(costmoney, "-1", 2);
                  updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                              goodsauxcode, goodsauxname, batchid, newgoodsqty,
                              newcostmoney, "2");
                  if (keepflag.equals("1")) {
                      CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                              costprice);
                  }else{ //保存时，将原成本程序重新置为0
                      costprice = "0";
                      CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                              costprice);
                  }
              }else if(comefrom.equals("12")){ //拣货单 出库
                  // Picking line: the price source depends on whether the pick line names a source
                  // document. The posting is a credit, but keepflag is ignored, no price is
                  // written back and no recalculation follows.
                  SqlSelect sc = new SqlSelect("t_pd_pick_dtl");   //本程序的出库均为负数
                  sc.addSelectcolumn("*");
                  sc.where.addSubcond(new SqlWheresubcond("pickdtlid", "=", sourceid,
                          0));
                  dm = SqlExecHelper.doSelect(con, sc);

                  String psourcetable="";
                  if (dm != null && dm.getRowCount() > 0)
                    psourcetable = dm.getItemValue(0, "sourcetable");

                  // When the pick row is missing, psourcetable stays empty and the current cost is
                  // used, so a missing row does not fail this branch.
                  if(psourcetable == null || psourcetable.equals("") || psourcetable.equals("0")) //无来源单据时取当前成本单价，否则取拣货明细上的成本单价
                      costprice = CostPriceHelper.getCostprice(con,accyear, accmonth, goodsid,
                                                           batchid, accountsetid, storeid);
                  else
                    costprice=dm.getItemValue(0,"costprice");
                  costmoney = DecimalHelper.multi(costprice, goodsqty, 2);
                  String newgoodsqty = DecimalHelper.multi(goodsqty, "-1", 6);
                  String newcostmoney = DecimalHelper.multi(costmoney, "-1", 2);
                  updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid,
                              goodsauxcode, goodsauxname, batchid, newgoodsqty,
                              newcostmoney, "2");
              }else if(comefrom.equals("20") || comefrom.equals("25")){ //无此操作
                  return;
              }
            else{
                throw new Exception("不支持的类型");
            }
        } catch (Exception e) {
            // Logs the message, rolls back all uncommitted work on con, including the caller's,
            // and rethrows. When the failure came from updateSkRem, that method has already rolled
            // back once.
            logger.error(e.getMessage());
            con.rollback();
            throw e;
        }
    }

    /**
     * 更新库存分项表
     *
     * @param con Connection
     * @param accountsetid String
     * @param accyear String
     * @param accmonth String
     * @param storeid String
     * @param goodsid String
     * @param goodsunitid String
     * @param goodsauxcode String
     * @param goodsauxname String
     * @param batchid String
     * @param goodsqty String 增加的
     * @param costmoney String
     * @param inoutflag String
     * @throws Exception
     */
    public static void updateSkRem(Connection con, String accountsetid, String accyear,
                                   String accmonth, String storeid, String goodsid,
                                   String goodsunitid, String goodsauxcode, String goodsauxname,
                                   String batchid, String goodsqty, String costmoney,
                                   String inoutflag) throws Exception {
        try {
        	// Same store-type guard as in stRecUpdateSkRem; when it returns, nothing is posted.
        	String storetype=StoreService.getStoreType(con, storeid);
			if(!storetype.equals("1")) return;  //非原材料库时直接返回

            // The summary row is keyed by account set, year, month, store, goods and unit, plus
            // the auxiliary code and name, plus the batch for goods whose accmode is "4".
            SqlInsert si = new SqlInsert();
            SqlSelect sc = new SqlSelect();
            sc.table("t_sk_rem");
            sc.addSelectcolumn("*");
            sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,
                                                    0));
            sc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear,
                                                    0));
            sc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth,
                                                    0));
            sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid,
                                                    0));
            sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid,
                                                    0));
            sc.where.addSubcond(new SqlWheresubcond("goodsunitid", "=", goodsunitid,
                                                    0));
			// A null or empty auxiliary code or name is matched against a null column, so null and
			// "" select the same row; a non-empty value is matched by equality.
			if(goodsauxcode!=null && goodsauxcode.length()>0) sc.where.addSubcond(new SqlWheresubcond("goodsauxcode", "=", goodsauxcode,
                                                    1));
            else  sc.where.addSubcond(new SqlWheresubcond("goodsauxcode is null and 1","=","1",1));
		    if(goodsauxname!=null && goodsauxname.length()>0)sc.where.addSubcond(new SqlWheresubcond("goodsauxname", "=", goodsauxname,
                                                    1));
            else sc.where.addSubcond(new SqlWheresubcond("goodsauxname is null and 1","=","1",1));
            // For accmode "4" a batch is required and joins the key; for every other mode batchid
            // is ignored, so all batches of one goods share a single summary row.
            String accmode = GoodsService.getAccmode(con, goodsid); //获取核算属性
            if (accmode.equals("4")) {
                if (batchid == null || batchid.length() == 0) {
                    throw new Exception("货品 " + goodsid +
                                        " 的核算属性为个别计价方式,批次不能为空");
                } else {
                    sc.where.addSubcond(new SqlWheresubcond("batchid", "=", batchid,
                            0));
                }
            }
            DBTableModel dm = null;
            dm = SqlExecHelper.doSelect(con, sc);
            String remid = "";
            // Blank quantity or money counts as 0, so the SQL expressions and insert values below
            // never get an empty operand.
            if (goodsqty == null || goodsqty.equals(""))
                goodsqty = "0";
            if (costmoney == null || costmoney.equals(""))
                costmoney = "0";
            // With no match, a new remid is drawn from t_sk_rem_seq and only one side, debit or
            // credit, is set. beginqty and beginmoney are not supplied, and the nvl(...,0) terms
            // of the end-balance update treat a null as 0.
            if (dm == null || dm.getRowCount() == 0) { //如果不存在库存分项记录，则新建一个
                remid = SequenceService.getSequence(con, "t_sk_rem_seq", "t_sk_rem", "remid");
                si.table("t_sk_rem");
                si.addColumnvalue(new SqlInsertColumnvalue("remid", remid,
                        3));
                si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid,
                        0));
                si.addColumnvalue(new SqlInsertColumnvalue("accyear", accyear,
                        0));
                si.addColumnvalue(new SqlInsertColumnvalue("accmonth", accmonth,
                        0));
                si.addColumnvalue(new SqlInsertColumnvalue("storeid", storeid,
                        0));
                si.addColumnvalue(new SqlInsertColumnvalue("goodsid", goodsid,
                        0));
                si.addColumnvalue(new SqlInsertColumnvalue("goodsunitid", goodsunitid,
                        0));
                si.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode", goodsauxcode,
                        1));
                si.addColumnvalue(new SqlInsertColumnvalue("goodsauxname", goodsauxname,
                        1));
                // The batch is written only for accmode "4", mirroring the lookup key built above.
                if (accmode.equals("4")) {
                    si.addColumnvalue(new SqlInsertColumnvalue("batchid", batchid,
                            0));
                }
                //入库放在debit里面，出库放在credit里面
                if (inoutflag.equals("1")) {
                    si.addColumnvalue(new SqlInsertColumnvalue("debitqty", goodsqty,
                            0));
                    si.addColumnvalue(new SqlInsertColumnvalue("debitmoney", costmoney,
                            0));
                } else { //对于出库 debit存放负数 credit存放正数  以实现红冲
                    si.addColumnvalue(new SqlInsertColumnvalue("creditqty", goodsqty,
                            0));
                    si.addColumnvalue(new SqlInsertColumnvalue("creditmoney", costmoney,
                            0));
                }
                SqlapiFactory.getDefault().execInsert(con,si);
            } else {
                // With a match, the first returned row is updated in place. The amount is appended
                // as text to nvl(column,0), so a goodsqty of -2 produces the expression
                // nvl(debitqty,0)+-2.
                remid = dm.getItemValue(0, "remid");
                SqlUpdate su = new SqlUpdate();
                su.table("t_sk_rem");
                if (inoutflag.equals("1")) {
                    su.addColumnvalue(new SqlUpdateColumnvalue("debitqty",
                                                               "nvl(debitqty,0)+" + goodsqty,
                            5));
                    su.addColumnvalue(new SqlUpdateColumnvalue("debitmoney",
                                                               "nvl(debitmoney,0)+" + costmoney,
                            5));
                } else { //对于出库 debit存放负数 credit存放正数  以实现红冲
                    su.addColumnvalue(new SqlUpdateColumnvalue("creditqty",
                                                               "nvl(creditqty,0)+" + goodsqty,
                            5));
                    su.addColumnvalue(new SqlUpdateColumnvalue("creditmoney",
                                                               "nvl(creditmoney,0)+" + costmoney,
                            5));
                }
                su.where.addSubcond(new SqlWheresubcond("remid", "=", remid,
                        0));
                SqlapiFactory.getDefault().execUpdate(con,su);
            }
            //期末数量 期末金额
            SqlUpdate su = new SqlUpdate();
            su.table("t_sk_rem");
            su.addColumnvalue(new SqlUpdateColumnvalue("endqty",
                    "nvl(beginqty,0)+nvl(debitqty,0)-nvl(creditqty,0)", 5));
            su.addColumnvalue(new SqlUpdateColumnvalue("endmoney",
                    "nvl(beginmoney,0)+nvl(debitmoney,0)-nvl(creditmoney,0)", 5));
            su.where.addSubcond(new SqlWheresubcond("remid", "=", remid, 0));
            SqlapiFactory.getDefault().execUpdate(con,su);
        } catch (Exception e) {
            // Rolls back and rethrows; when the caller is stRecUpdateSkRem, its own catch then
            // rolls back a second time.
            logger.error(e.getMessage());
            con.rollback();
            throw e;
        }
    }

    /**
     * 销售发票 采购发票时  根据核算属性 生成FIFO分录
     * 原材料类型的还要根据入库的财务核算属性 处理相应的数量
     *
     * @param accountsetid String
     * @param accyear String
     * @param accmonth String
     * @param goodsid String
     * @param goodsqty String
     * @param keepflag String
     * @throws Exception
     */
    public static void stGenFiFoEntry(Connection con, String accountsetid, String inoutid,
                                   String accyear, String accmonth,
                                   String goodsid, String goodsqty, String keepflag,
                                   String inoutflag,String storeid,String comefrom,String sourceid) throws Exception {
        String costprice = "";
        String costmoney = "";
        DBTableModel dm = null;
        try {
  	        // Same store-type guard; layers are only kept for stores of type "1".
  	        String storetype=StoreService.getStoreType(con, storeid);
		    if(!storetype.equals("1")) return;  //非原材料库时直接返回

            // Opening balance: only inoutflag "1" is handled. Saving creates a layer at
            // t_st_io_init.price and cancelling deletes the layer for inoutid; any other inoutflag
            // does nothing.
            if(comefrom.equals("0")) { //期初管理
               if(inoutflag.equals("1")) {   //期初默认为入库
                 if (keepflag.equals("1")) {
                     SqlSelect sc = new SqlSelect("t_st_io_init");
                     sc.addSelectcolumn("*");
                     sc.where.addSubcond(new SqlWheresubcond("initid", "=", sourceid,
                                                             0));
                     dm = SqlExecHelper.doSelect(con, sc);
                     costprice = dm.getItemValue(0, "price");
                     costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                     insertFiFoEntry(con, accountsetid, inoutid, accyear, accmonth, goodsid, goodsqty,
                                     costprice, costmoney,storeid);
                } else
                     stDelFiFo(con, inoutid); //取消分录
              }
            }else if(comefrom.equals("1")){//采购 补开发票
                // Purchase invoice: the layer is created first and checkSuAdjFee then adds
                // allocated fees to it. On cancel, checkSuAdjFee runs before stDelFiFo because it
                // reads the layer for inoutid and throws when fee lines exist but the layer is
                // already gone.
                if (keepflag.equals("1")) {
                    SqlSelect sc = new SqlSelect("t_su_purchase_dtl");
                    sc.addSelectcolumn("*");
                    sc.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=", sourceid,
                                                            0));
                    dm = SqlExecHelper.doSelect(con, sc);
                    costprice = dm.getItemValue(0, "costprice");
                    costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                    insertFiFoEntry(con, accountsetid, inoutid, accyear, accmonth, goodsid, goodsqty,
                                    costprice, costmoney,storeid);

                    checkSuAdjFee(con,accountsetid, sourceid, inoutid,keepflag);
                } else{
                    checkSuAdjFee(con,accountsetid, sourceid, inoutid,keepflag);
                    stDelFiFo(con, inoutid); //取消分录
                }
            }
            else if(comefrom.equals("2")) { //采购红冲
                //取消分录  解冻
                if (keepflag.equals("1")){
				   //采购红冲单的当期成本单价写入为原单据的当期成本单价
                   SqlSelect sc = new SqlSelect("t_su_purchase_dtl");
                   sc.addSelectcolumn("*");
                   sc.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=", sourceid,0));
                   dm = SqlExecHelper.doSelect(con, sc);
                   costprice = dm.getItemValue(0, "costprice");
                   costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                   // Unit and auxiliary fields of the original purchase line are passed on so that
                   // any price-difference adjustment raised in suBackFiFoKeep carries them. The
                   // red-flush quantity is consumed from existing layers at that line's cost
                   // price, and cancelling releases it through unKeepFiFoEntry.
                   String goodsunitid = dm.getItemValue(0, "goodsunitid");
                   String goodsauxcode = dm.getItemValue(0, "goodsauxcode");
                   String goodsauxname = dm.getItemValue(0, "goodsauxname");
                   suBackFiFoKeep(con, accountsetid, storeid,accyear, accmonth,
                                     goodsid, goodsqty, inoutid,costprice,goodsunitid,goodsauxcode,goodsauxname);

                } else unKeepFiFoEntry(con,accountsetid, storeid,accyear, accmonth,
                                     goodsid, goodsqty, inoutid);

            }
            else if(comefrom.equals("3")) { //采购退货
                // Outbound codes (3, 6, 7, 10, 11, 22, 23) consume layers through
                // calcFiFoCostprice when saving, which returns the resulting price. On cancel,
                // unKeepFiFoEntry gives the consumed quantities back and the document price is
                // reset to "0".
                if (keepflag.equals("1"))   //计算成本
                   costprice = CostPriceHelper.calcFiFoCostprice( con,
                      accountsetid, storeid, accyear, accmonth, goodsid, goodsqty, inoutid);
                else            //取消分录  解冻
                   unKeepFiFoEntry(con,accountsetid, storeid,accyear, accmonth,
                                     goodsid, goodsqty, inoutid);
                if (keepflag.equals("1"))
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                            costprice);
                else{
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                        "0");
                }
            }
            else if(comefrom.equals("4")) { //销售退货
                // Sales return creates a new inbound layer. Without an original sell line, the
                // current cost is taken with an empty batch, whereas stRecUpdateSkRem passes
                // batchid. The returned sell line is read at row 0 with no row check, so it must
                // exist.
                if (keepflag.equals("1")) {
       			  //取原单费用
                  SqlSelect sc = new SqlSelect("t_sa_sell_dtl");
                  sc.addSelectcolumn("*");
                  sc.where.addSubcond(new SqlWheresubcond("selldtlid", "=", sourceid,
                          0));
                  dm = SqlExecHelper.doSelect(con, sc);
                  String psourcetable = dm.getItemValue(0, "sourcetable");
                  String psourceid = dm.getItemValue(0, "sourceid");
                  if(psourcetable == null || psourcetable.equals("") || psourcetable.equals("0")) //退货时若有对应原发票，则取原发票单价(fifo or 移动加权法)
                      costprice = CostPriceHelper.getCostprice(con,accyear, accmonth, goodsid,
                                                           "", accountsetid, storeid);
                  else
                  {
                    sc = new SqlSelect("t_sa_sell_dtl");
                    sc.addSelectcolumn("*");
                    sc.where.addSubcond(new SqlWheresubcond("selldtlid", "=", psourceid, 0));
                    DBTableModel pdm = SqlExecHelper.doSelect(con, sc);
                    if (pdm == null || pdm.getRowCount() == 0)	throw new Exception("没有找到销退原单");
 			        costprice = pdm.getItemValue(0, "costprice");
					// The original line's price is copied onto the return line so the layer and
					// the document agree.
					CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,costprice);    //同步主表单价
                  }
                  costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                  insertFiFoEntry(con, accountsetid, inoutid, accyear, accmonth, goodsid, goodsqty,
                                  costprice, costmoney,storeid);
                } else
                   //取消分录
                   stDelFiFo(con, inoutid);

            }
            else if(comefrom.equals("5")) { //入库单
                // Receipt: the layer is priced as the receipt line's money over its goodsqty, e.g.
                // money 100 and goodsqty 4 give 25; cancelling deletes the layer for inoutid.
                if (keepflag.equals("1")) {
                     SqlSelect sc = new SqlSelect("t_st_in_dtl");
                     sc.addSelectcolumn("*");
                     sc.where.addSubcond(new SqlWheresubcond("indtlid", "=", sourceid,
                        0));
                     dm = SqlExecHelper.doSelect(con, sc);
                     String money=dm.getItemValue(0,"money");
                     String ingoodsqty=dm.getItemValue(0,"goodsqty");
                     costprice = DecimalHelper.divide(money,ingoodsqty,10); //单价保留完整精度
                     costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                     insertFiFoEntry(con, accountsetid, inoutid, accyear, accmonth, goodsid, goodsqty,
                              costprice, costmoney,storeid);
                } else
                     stDelFiFo(con, inoutid);
			}
            else if(comefrom.equals("6")) { //出库单
                if (keepflag.equals("1"))   //计算成本
                  costprice = CostPriceHelper.calcFiFoCostprice( con,
                     accountsetid, storeid, accyear, accmonth, goodsid, goodsqty, inoutid);

                else unKeepFiFoEntry(con , accountsetid, storeid,accyear, accmonth,
                                     goodsid, goodsqty, inoutid);
                if (keepflag.equals("1"))
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                            costprice);
                else{
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                        "0");
                }
            }
            else if(comefrom.equals("7")) { //调价单
                if (keepflag.equals("1"))   //计算成本
                    costprice = CostPriceHelper.calcFiFoCostprice( con,
                       accountsetid, storeid, accyear, accmonth, goodsid, goodsqty, inoutid);
                else unKeepFiFoEntry(con , accountsetid, storeid,accyear, accmonth,
                                     goodsid, goodsqty, inoutid);

               if (keepflag.equals("1"))
                   CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                           costprice);
               else{
                   CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                       "0");
               }
            }
            else if(comefrom.equals("8")) { //转仓单
              // Transfer: saving adds a layer priced from the transfer detail, cancelling deletes
              // it.
              if (keepflag.equals("1")) {
 		            //取原单费用
                    SqlSelect sc = new SqlSelect("t_st_trac_dtl");
                    sc.addSelectcolumn("*");
                    sc.where.addSubcond(new SqlWheresubcond("tracdtlid", "=", sourceid,
                            0));
                    dm = SqlExecHelper.doSelect(con, sc);
                    // The FIFO entry takes tomoney, as stRecUpdateSkRem does for the same
                    // transfer line.
                    String money=dm.getItemValue(0,"tomoney");  // 转仓单金额
                    String trgoodsqty = dm.getItemValue(0, "goodsqty");
                    costprice = DecimalHelper.divide(money,trgoodsqty,10); //单价保留完整精度
                    costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                    insertFiFoEntry(con, accountsetid, inoutid, accyear, accmonth, goodsid, goodsqty,
                              costprice, costmoney,storeid);
               } else
                 //取消分录  解冻
                 stDelFiFo(con, inoutid);
            }
            else if(comefrom.equals("9")) { //溢余单
                // Overage: the same as a receipt, reading money and goodsqty from t_st_of_dtl.
                if (keepflag.equals("1")) {
					//取原单费用
                    SqlSelect sc = new SqlSelect("t_st_of_dtl");
                    sc.addSelectcolumn("*");
                    sc.where.addSubcond(new SqlWheresubcond("ofdtlid", "=", sourceid,
                            0));
                    dm = SqlExecHelper.doSelect(con, sc);
                    String money=dm.getItemValue(0,"money");  // 溢余单金额
                    String lsgoodsqty=dm.getItemValue(0,"goodsqty");
                    costprice = DecimalHelper.divide(money,lsgoodsqty,10); //单价保留完整精度
                    costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                    insertFiFoEntry(con, accountsetid, inoutid, accyear, accmonth, goodsid, goodsqty,
                              costprice, costmoney,storeid);
                } else
                     stDelFiFo(con, inoutid); //取消分录
                }
            else if(comefrom.equals("10")) { //损失单
                if (keepflag.equals("1"))   //计算成本
                    costprice = CostPriceHelper.calcFiFoCostprice( con,
                       accountsetid, storeid, accyear, accmonth, goodsid, goodsqty, inoutid);
                else
                  unKeepFiFoEntry(con , accountsetid, storeid,accyear, accmonth,
                                     goodsid, goodsqty, inoutid);
                if (keepflag.equals("1"))
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                            costprice);
                else{
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                        "0");
                }
            }
            else if(comefrom.equals("21")) { //组装单 入库
                // Assembly inbound prices the layer from the header's whole money over its
                // goodsqty.
                if (keepflag.equals("1")) {
                    SqlSelect sc = new SqlSelect("t_st_assembly");
                    sc.addSelectcolumn("*");
                    sc.where.addSubcond(new SqlWheresubcond("assemblyid", "=", sourceid,
                            0));
                    dm = SqlExecHelper.doSelect(con, sc);
                    String money=dm.getItemValue(0,"money");  // 金额
                    String ingoodsqty=dm.getItemValue(0,"goodsqty");
                    costprice = DecimalHelper.divide(money,ingoodsqty,10); //单价保留完整精度
                    costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                    insertFiFoEntry(con, accountsetid, inoutid, accyear, accmonth, goodsid, goodsqty,
                                     costprice, costmoney,storeid);
                 } else
                   stDelFiFo(con, inoutid); //取消分录
 	            }
            else if(comefrom.equals("22")) { //组装单 出库
                if (keepflag.equals("1"))   //计算成本
                    costprice = CostPriceHelper.calcFiFoCostprice(con, accountsetid, storeid, accyear, accmonth, goodsid, goodsqty, inoutid);
                else
                  unKeepFiFoEntry(con , accountsetid, storeid,accyear, accmonth,goodsid, goodsqty, inoutid);

                if (keepflag.equals("1"))
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,costprice);
                else{
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,"0");
                }
           }
            else if(comefrom.equals("24")) {//组装单 过渡入库
                // Transitional inbound prices the layer from a component line's dtlmoney over
                // matqty.
                if (keepflag.equals("1")) {
                    SqlSelect sc = new SqlSelect("t_st_assembly_dtl");
                    sc.addSelectcolumn("*");
                    sc.where.addSubcond(new SqlWheresubcond("assemblydtlid", "=", sourceid,
                            0));
                    dm = SqlExecHelper.doSelect(con, sc);
                    String money=dm.getItemValue(0,"dtlmoney");  //金额
                    String ingoodsqty=dm.getItemValue(0,"matqty");
                    costprice = DecimalHelper.divide(money,ingoodsqty,10); //单价保留完整精度
            		costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                    insertFiFoEntry(con, accountsetid, inoutid, accyear, accmonth, goodsid, goodsqty,
                                     costprice, costmoney,storeid);
                 } else
                   stDelFiFo(con, inoutid); //取消分录
             }
            else if(comefrom.equals("23")) { //组装单 过渡出库
                if (keepflag.equals("1"))   //计算成本
                    costprice = CostPriceHelper.calcFiFoCostprice(con, accountsetid, storeid, accyear, accmonth, goodsid, goodsqty, inoutid);
                else
                  unKeepFiFoEntry(con , accountsetid, storeid,accyear, accmonth,goodsid, goodsqty, inoutid);

                if (keepflag.equals("1"))
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,costprice);
                else{
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,"0");
                }
           }
            else if(comefrom.equals("11")) { //领用单
                if (keepflag.equals("1"))   //计算成本
                    costprice = CostPriceHelper.calcFiFoCostprice( con,
                       accountsetid, storeid, accyear, accmonth, goodsid, goodsqty, inoutid);
                else
                  unKeepFiFoEntry(con , accountsetid, storeid,accyear, accmonth,
                                     goodsid, goodsqty, inoutid);
                if (keepflag.equals("1"))
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                            costprice);
                else{
                    CostPriceHelper.updateCostPrice(con, accountsetid, comefrom, sourceid,
                        "0");
                }
            }
            else if(comefrom.equals("12")) { //拣货单
                // Picking creates a new layer with the pick's quantity through insertFiFoEntry
                // rather than consuming existing layers; cancelling deletes it. This branch,
                // unlike the stRecUpdateSkRem one, reads row 0 without a row check.
                if (keepflag.equals("1")) { //取费用
                   SqlSelect sc = new SqlSelect("t_pd_pick_dtl");
                   sc.addSelectcolumn("*");
                   sc.where.addSubcond(new SqlWheresubcond("pickdtlid", "=", sourceid,
                          0));
                   dm = SqlExecHelper.doSelect(con, sc);
                   String psourcetable = dm.getItemValue(0, "sourcetable");

                   if(psourcetable == null || psourcetable.equals("") || psourcetable.equals("0")) //无来源单据时取当前成本单价
                      costprice = CostPriceHelper.getCostprice(con,accyear, accmonth, goodsid,
                                                           "", accountsetid, storeid);
                   else     //有来源单据时取拣货明细上的成本单价
                     costprice=dm.getItemValue(0,"costprice");

                   costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
                   insertFiFoEntry(con, accountsetid, inoutid, accyear, accmonth, goodsid, goodsqty,
                              costprice, costmoney,storeid);

                } else   stDelFiFo(con, inoutid);
            }
            else if(comefrom.equals("20") || comefrom.equals("25")) return; //无此操作

            else
            	throw new Exception("不支持的类型");

        }
        catch (Exception e) {
            logger.error(e.getMessage());
            con.rollback();
            throw e;
        }
    }

    /**
     * 取消出库的分录，恢复库存表的可发料量
     * @param con
     * @param accountsetid
     * @param storeid
     * @param accyear
     * @param accmonth
     * @param goodsid
     * @param goodsqty
     * @param outid
     */
    public static void unKeepFiFoEntry(Connection con, String accountsetid,
                                       String storeid, String accyear, String accmonth,
                                       String goodsid, String goodsqty, String outid) throws
            Exception {
        // Reverses a consumption recorded under outid. Each t_sk_fifo_dtl row for it names a layer
        // (inid) with the quantity and money taken, and both are added back to that layer.
        // Example: a link with outqty 3 and outmoney 30.00 lifts a layer from skqty 2 to 5 and its
        // money by 30.00.
        SqlSelect sc = new SqlSelect();
        sc.table("t_sk_fifo_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("outid", "=", outid,
                                                0));
        DBTableModel dm = null;
        try {
            dm = SqlExecHelper.doSelect(con, sc);
            // No links means nothing was consumed, so the method returns before any delete;
            // adjustment rows for outid are then left alone too.
            if(dm==null || dm.getRowCount()==0) return;
            for (int i = 0; i < dm.getRowCount(); i++) {
                String inid = dm.getItemValue(i, "inid");
                String outqty = dm.getItemValue(i, "outqty");
                String outmoney = dm.getItemValue(i, "outmoney");
                //更新入库的可发料量以及金额
                SqlUpdate su = new SqlUpdate();
                su.table("t_sk_entry");
                su.addColumnvalue(new SqlUpdateColumnvalue("skqty",
                        "nvl(skqty,0)+" + outqty,
                        5));
                su.addColumnvalue(new SqlUpdateColumnvalue("skmoney",
                        "nvl(skmoney,0)+" + outmoney,
                        5));
                // The layer is found by its inoutid, which the link stores as inid.
                su.where.addSubcond(new SqlWheresubcond("inoutid", "=", inid,
                                                        0));
                SqlapiFactory.getDefault().execUpdate(con,su);
            }
            //删除出库对应的明细分录
            SqlDelete sd = new SqlDelete();
            sd.table("t_sk_fifo_dtl");
            sd.where.addSubcond(new SqlWheresubcond("outid", "=", outid,
                                                    0));
            SqlapiFactory.getDefault().execDelete(con, sd);
            //删除可能存在的FIFO金额调整
            sd = new SqlDelete();
            sd.table("t_sk_adjust");
            sd.where.addSubcond(new SqlWheresubcond("sourceid", "=", outid,
                                                    0));
            sd.where.addSubcond(new SqlWheresubcond("sourcetable", "=", "1",
                                                    0));
            sd.where.addSubcond(new SqlWheresubcond("sourceid", "=", outid,
                                                    0));

            SqlapiFactory.getDefault().execDelete(con, sd);

        } catch (Exception e) {
            // Rolls back and rethrows without logging.
            con.rollback();
            throw e;
        }
    }


    /**
     * 采购红冲时 修改FIFO中对那张发票的红冲
     * @param con Connection
     * @param outid String
     * @param costprice String
     * @throws Exception
     */
    public static void suBackFiFoKeep(Connection con, String accountsetid,
                                    String storeid,String accyear, String accmonth,
                                    String goodsid, String goodsqty, String outid,String costprice,
                                    String goodsunitid,String goodsauxcode,String goodsauxname) throws
            Exception {
        try {
            // Loads the open layers of this goods in this store and account set, those with
            // nonzero skqty, oldest inoutid first. They are locked for update so that concurrent
            // consumers wait; year and month are not part of the filter.
            SqlSelect sc = new SqlSelect();
            sc.table("t_sk_entry");
            sc.addSelectcolumn("*");
            sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,
                    0));
            sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid,
                    0));
            sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid,
                    0));
            sc.where.addSubcond(new SqlWheresubcond("nvl(skqty,0)", "<>", "0", 0));
            sc.orderAsc("inoutid");
            sc.setForupdate(true);
            DBTableModel dm = null;
            try {
                dm = SqlExecHelper.doSelect(con, sc);
            } catch (Exception e) {
                throw e;
            }

            // With no open layer the red-flush cannot be matched against anything, so an exception
            // is thrown.
            if (dm == null || dm.getRowCount() == 0)
                throw new Exception("没有找到此货品的发生分录信息，无法计算");
            else {
                int count = dm.getRowCount();
                String outqty = goodsqty;
                String costmoney = "";
                String remqty = "";
                String remmoney = "";
                SqlUpdate su = null;
                for (int i = 0; i < count; i++) { //对每一条入库数据进行扫描
                    // The loop ends once the quantity is used up, so a goodsqty of 0 or below
                    // changes no layer. Example: outqty 8 against layers of 5 and 10 takes 5, then
                    // 3, leaving 0 and 7.
                    if (DecimalHelper.comparaDecimal(outqty, "0") <= 0) { //出库数量全部处理完毕，退出循环
                        break;
                    }
                    String seqid = dm.getItemValue(i, "seqid");
                    String skcostprice = dm.getItemValue(i, "costprice");
                    String inid = dm.getItemValue(i, "inoutid");
                    String skqty = dm.getItemValue(i, "skqty"); //发生量=入库量+红冲量  (红冲时skqty=0)
                    String skmoney = dm.getItemValue(i, "skmoney");
                    String thisqty = "";
                    if (DecimalHelper.comparaDecimal(skqty, "0") == 0) { //发生量=0,则进入下一行(注意此处取一张原单的当前价去冲抵了)
                        continue;
                    }
                    // The slice taken is the smaller of the open quantity and what is still to be
                    // consumed.
                    if (DecimalHelper.comparaDecimal(skqty, outqty) >= 0) { //if剩余数量 >= 出库数量
                        thisqty = outqty;
                    } else {
                        thisqty = skqty;
                    }
                    //修改库存发生分项
                    //如果剩余量为0，则金额也为0
                    remqty = DecimalHelper.sub(skqty, thisqty, 6);
                    // Remaining money is recomputed from the layer's costprice rather than reduced
                    // from skmoney, so a fully used layer ends at 0.00.
                    remmoney = DecimalHelper.multi(remqty, skcostprice, 2);


                    //判断是否产生价格差异
                    if(DecimalHelper.comparaDecimal(costprice,skcostprice)!=0){
                       String adjustmoney=DecimalHelper.sub(
                            DecimalHelper.multi(costprice, thisqty, 2),
                            DecimalHelper.multi(skcostprice, thisqty, 2),2);
                       if (DecimalHelper.comparaDecimal(adjustmoney,"0")!=0){
                          CostPriceHelper.genAdjustCost(con,accountsetid,goodsid, accyear,
                                                     accmonth, "", adjustmoney, "2", "3", outid,storeid,
                                                     goodsunitid,goodsauxcode,goodsauxname);
                       }
                    }

                   // Writes the remainders as absolute values by seqid, not as increments.
                   su = new SqlUpdate();
                   su.table("t_sk_entry");
                   su.addColumnvalue(new SqlUpdateColumnvalue("skqty", remqty,
                         0));
                   su.addColumnvalue(new SqlUpdateColumnvalue("skmoney", remmoney,
                         0));

                   su.where.addSubcond(new SqlWheresubcond("seqid", "=", seqid,
                        0));
                   SqlapiFactory.getDefault().execUpdate(con,su);

		           //需要按红冲单生成一条fifo明细分录，否则红冲反审核时没处理
 			       //插入fifo出库数据

                   SqlInsert si = new SqlInsert();
                   // Each slice becomes a link from outid to the layer at the layer's price;
                   // unKeepFiFoEntry later reads these links to give the quantity back.
                   si.table("t_sk_fifo_dtl");
                   si.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_sk_fifo_dtl_seq", 3));
                   si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid,
                                                           0));
                   si.addColumnvalue(new SqlInsertColumnvalue("outid", outid, 0));
                   si.addColumnvalue(new SqlInsertColumnvalue("inid", inid, 0));
                   si.addColumnvalue(new SqlInsertColumnvalue("outqty",thisqty, 0));
                   si.addColumnvalue(new SqlInsertColumnvalue("outprice",skcostprice, 0));
                   si.addColumnvalue(new SqlInsertColumnvalue("outmoney",
						DecimalHelper.multi(thisqty, skcostprice, 2), 0));
			       SqlapiFactory.getDefault().execInsert(con,si);

                   // The remainder carries to the next layer. If the layers run out first, the
                   // loop ends with outqty still above 0 and raises no exception.
                   outqty = DecimalHelper.sub(outqty, thisqty, 6);   //剩余待处理的数量
                }
            }
        } catch (Exception e) {
            con.rollback();
            throw e;
        }
    }

    /**
     * 删除入库的分录(删除单据时的还原操作)
     * @param con
     * @param inoutid
     * @throws Exception
     */
    public static void stDelFiFo(Connection con,String inoutid) throws Exception {

        SqlDelete sd = new SqlDelete();
        // Deletes every layer with this inoutid, filtered by nothing else, whether or not it has
        // been partly consumed.
        sd.table("t_sk_entry");
        sd.where.addSubcond(new SqlWheresubcond("inoutid", "=", inoutid,
                                                0));
        try {
           SqlapiFactory.getDefault().execDelete(con,sd);

        } catch (Exception e) {
            con.rollback();
            throw e;
        }
    }

    /**
     * 删除出库的fifo明细分录,供重新产生分录时调用
     * @param con
     * @param inoutid
     * @param accountsetid
     * @throws Exception
     */
    public static void delFiFoDtl(Connection con,String inoutid,String accountsetid) throws Exception {

        // Deletes link rows that match both inoutid and accountsetid.
        SqlDelete sd = new SqlDelete();
        sd.table("t_sk_fifo_dtl");
        sd.where.addSubcond(new SqlWheresubcond("inoutid", "=", inoutid,0));
        sd.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,0));

        try {
           SqlapiFactory.getDefault().execDelete(con,sd);

        } catch (Exception e) {
            con.rollback();
            throw e;
        }
    }

    /**
     * Creates one FIFO layer: skqty and skmoney start at the full quantity and money, skprice and
     * costprice both take the given price, and finishflag starts at "0". The row carries year,
     * month and store but no unit or auxiliary fields. checkSuAdjFee later rewrites skmoney and
     * costprice, never skprice.
     */
    public static void insertFiFoEntry(Connection con, String accountsetid,
                                       String inoutid, String accyear, String accmonth,
                                       String goodsid, String goodsqty, String costprice,
                                       String costmoney, String storeid) throws Exception {
        try {
            SqlInsert si = new SqlInsert();
            si.table("t_sk_entry");
            // seqid is supplied as the sequence name t_sk_entry_seq, in the same form
            // suBackFiFoKeep uses for link seqids.
            si.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_sk_entry_seq", 3));
            si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid,
                                                       0));
            si.addColumnvalue(new SqlInsertColumnvalue("accyear", accyear,
                                                       0));
            si.addColumnvalue(new SqlInsertColumnvalue("accmonth", accmonth,
                                                       0));
            si.addColumnvalue(new SqlInsertColumnvalue("goodsid", goodsid,
                                                       0));
            si.addColumnvalue(new SqlInsertColumnvalue("skqty", goodsqty,
                                                       0));
            si.addColumnvalue(new SqlInsertColumnvalue("skprice", costprice,
                                                       0));
            si.addColumnvalue(new SqlInsertColumnvalue("costprice", costprice,
                                                       0));
            si.addColumnvalue(new SqlInsertColumnvalue("skmoney", costmoney,
                                                       0));
            si.addColumnvalue(new SqlInsertColumnvalue("inoutid", inoutid,
                                                       0));
			si.addColumnvalue(new SqlInsertColumnvalue("finishflag", "0",
                                                   0));
		    si.addColumnvalue(new SqlInsertColumnvalue("storeid", storeid,
                                                   0));
            SqlapiFactory.getDefault().execInsert(con,si);
        } catch (Exception e) {
            con.rollback();
            throw e;
        }
    }

	/**
	 *  采购发票审核后 调整分录单价
	 * @param con
	 * @param accountsetid
	 * @param sourceid
	 * @param inoutid
	 * @param keepflag
	 * @throws Exception
	 */
    private static void checkSuAdjFee(Connection con,String accountsetid,String sourceid,String inoutid,String keepflag) throws Exception{
		    //判断是否是原材料-发票 费用分摊，是的话，检查红冲处理
			SqlJoinSelect sjc = new SqlJoinSelect();
            // Finds money-only purchase lines (costmoney nonzero, goodsqty zero) under headers
            // with usestatus 1 and billtypes 3 or 4, whose sourcetable is "13" and whose sourceid
            // is this invoice line.
            sjc.addTable(new SqlTable("t_su_purchase_dtl a"));
            sjc.addTable(new SqlTable("t_su_purchase b"));
            sjc.addSelectcolumn("a.*");
            sjc.where.addJoincond(new SqlWhereJoincond("a.purchaseid","b.purchaseid"));
            sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid","=",accountsetid,0));
		    // billtypes 3 and 4 form one OR group so that the other conditions apply to both.
		    SqlwhereCondgroup sqlwheres = new SqlwhereCondgroup();
            SqlWhereORsubcond cond = new SqlWhereORsubcond("b.billtypes","=","3",0);
			sqlwheres.addCond(cond);
		    cond=new SqlWhereORsubcond("b.billtypes","=","4",0);
 			sqlwheres.addCond(cond);
		    sjc.where.addSubcond(sqlwheres);
            sjc.where.addSubcond(new SqlWheresubcond("nvl(b.usestatus,0)","=","1",0));
			sjc.where.addSubcond(new SqlWheresubcond("a.sourcetable","=","13",0));
			sjc.where.addSubcond(new SqlWheresubcond("a.sourceid","=",sourceid,0));
			sjc.where.addSubcond(new SqlWheresubcond("nvl(a.costmoney,0)","<>","0",0));
  			sjc.where.addSubcond(new SqlWheresubcond("nvl(a.goodsqty,0)","=","0",0));

			DBTableModel dm= SqlExecHelper.doSelect(con,sjc);
			String finishflag="";
			if(keepflag.equals("1"))
				finishflag="1"; //保存则为1，非保存为0
			else finishflag="0";
   		    if(dm!=null && dm.getRowCount()>0){
               String costmoney="";
			   String sumcostmoney="0";
			    // Each matching fee line's own layer, found by its inoutid, gets the flag, and its
			    // costmoney is added to the total; a null costmoney counts as 0. Example: fees 30
			    // and -10 sum to 20.00.
			    for (int i=0;i<dm.getRowCount();i++){
                  String curinoutid=dm.getItemValue(i,"inoutid");
			      costmoney=dm.getItemValue(i,"costmoney");
                  if(costmoney==null) costmoney="0";
			      //金额 不判断正负 直接累计
				  sumcostmoney=DecimalHelper.add(sumcostmoney,costmoney,2);

				  SqlUpdate su=new SqlUpdate();
			      su.table("t_sk_entry");
			      su.addColumnvalue(new SqlUpdateColumnvalue("finishflag",finishflag, 0));  //发票红冲标志
 			      su.where.addSubcond(new SqlWheresubcond("inoutid","=",curinoutid,0));
			      su.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
			      SqlapiFactory.getDefault().execUpdate(con,su);
				}
               //从分录中取之前的到的total
			   SqlSelect sentry=new SqlSelect("t_sk_entry");
               sentry.addSelectcolumn("*");
			   sentry.where.addSubcond(new SqlWheresubcond("inoutid","=",inoutid,0));
			   sentry.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
   		       DBTableModel entdm=SqlExecHelper.doSelectOne(con,sentry);
			   if(entdm !=null && entdm.getRowCount()!=0){
				  String skmoney =entdm.getItemValue(0,"skmoney");
			      String skqty =entdm.getItemValue(0,"skqty");
                  if(skmoney==null || skmoney.equals("")) skmoney="0";
                  if(skqty==null || skqty.equals("")) skqty="0";
			      String newskmoney="0";
			      if(keepflag.equals("1"))
				      newskmoney=DecimalHelper.add(skmoney,sumcostmoney,2); //保存累计
			      else newskmoney=DecimalHelper.sub(skmoney,sumcostmoney,2); //非保存为扣减
			      String costprice="";
			      // When skqty is 0 the division is skipped and costprice is written as an empty
			      // string.
			      if(DecimalHelper.comparaDecimal(skqty,"0")!=0)  //防止除数为0
			  	   costprice= DecimalHelper.divide(newskmoney,skqty,10);
				  SqlUpdate su=new SqlUpdate();
			      su.table("t_sk_entry");
                  su.addColumnvalue(new SqlUpdateColumnvalue("skmoney", newskmoney,0));
			      su.addColumnvalue(new SqlUpdateColumnvalue("costprice", costprice,0));
  			      su.where.addSubcond(new SqlWheresubcond("inoutid","=",inoutid,0));
			      su.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
			      SqlapiFactory.getDefault().execUpdate(con,su);
				}else throw new Exception("提示:没找到出入库ID"+inoutid+"对应的计算分录ID");
		   } //有上述对冲

	}

     /**
      * 根据货品ID 仓库和批次 取库存表里的期初
      * @param accountsetid
      * @param accyear
      * @param accmonth
      * @param storeid
      * @param goodsid
      * @param accmode
      * @return
      * @throws Exception
      */
     public static DBTableModel getGoodsBegin(Connection con,String accountsetid,String accyear,
                                              String accmonth,String storeid,String goodsid,String accmode,
                                              String batchid) throws Exception {
         // Sums opening quantity and money over the matching summary rows, adding units and
         // auxiliary variants together. For accmode "4" it groups by batchid, giving one row per
         // batch, or only the named batch when batchid is non-empty. For other modes batchid is
         // ignored and one aggregate row comes back. There is no rollback here.
         SqlSelect sc = new SqlSelect("t_sk_rem");
         sc.addSelectcolumn("sum(nvl(beginqty,0)) beginqty");
         sc.addSelectcolumn("sum(nvl(beginmoney,0)) beginmoney");
         if(accmode.equals("4")) sc.addSelectcolumn("batchid");
         sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,
                 0));
         sc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear,
                 0));
         sc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth,
                 0));
         sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid,
                 0));
         sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid,
                 0));
         if(accmode.equals("4")){
            if(batchid!=null && batchid.length()>0)
               sc.where.addSubcond(new SqlWheresubcond("batchid", "=", batchid,
                 0));
             sc.group("batchid");
         }
         DBTableModel dm=null;
         dm=SqlExecHelper.doSelect(con,sc);
         return dm;

     }
}
