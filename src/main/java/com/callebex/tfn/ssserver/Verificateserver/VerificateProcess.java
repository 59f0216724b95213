/*
 * Saves, deletes and changes the status of verification documents that move outstanding amounts
 * between receivable (T_SA_INVOICE*) and payable (T_SU_INVOICE*) invoice details. Each of the
 * three commands first stops with an error when BusiCheckoutService reports the request's period
 * as closed. It then does all its work on one connection, commits once at the end, rolls back on
 * any exception and answers "+OK" or "-Error:" plus the message. Save first calls dodeletea, which
 * undoes and deletes any document with the same Verificateid, and only then rebuilds the document.
 * Billtypes 1 and 2 pair open receivable and payable balances in onadd. Billtypes 3 and 4 copy
 * open balances onto newly generated invoices of the same kind, and every moved amount is logged
 * in T_ACC_VERIFICATE_DTL so that dodeletea can later reverse it.
 */
package com.callebex.tfn.ssserver.Verificateserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.billno.BillNoService;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;
import com.callebex.tfn.baseserver.tfnhelperserver.LogicmmHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.UnitService;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Has no fields. Everything a request needs travels through the Connection, the request's
 * DBTableModels and the strings passed between the private helpers, so no state carries over from
 * one request to the next.
 */
public class VerificateProcess extends RequestProcessorAdapter {
	@Override
	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		// For every command, accyear and accmonth come from the ParamCommand at index 1 and are
		// used only for the closed-period check. Invoices generated during save take their year
		// and month from the operator date instead, through LogicmmHelper.
		String cmd = req.getCommand();
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		String accyear = pc.getValue("accyear");
		String accmonth = pc.getValue("accmonth");
		// Save reads three DataCommands at indexes 2, 3 and 4. The first is the header (qtable),
		// whose row 0 supplies billtypes, Verificateid, fmid, Exchange and the target company. The
		// second holds the source-side lines (btable). The third holds the opposite-side lines
		// (stable), which only billtypes 1 and 2 read.
		if (cmd.equals("SS.核销单保存")) {
			DataCommand dc1 = (DataCommand) req.commandAt(2);
			DataCommand dc2 = (DataCommand) req.commandAt(3);
			DataCommand dc3 = (DataCommand) req.commandAt(4);
			// qtable must have at least one row, because dodeletea and the billtypes lookup both
			// read row 0 without checking. genverdoc writes a header only when qtable has exactly
			// one row.
			DBTableModel qtable = dc1.getDbmodel();
			DBTableModel btable = dc2.getDbmodel();
			DBTableModel stable = dc3.getDbmodel();
			Connection con = null;
			try {
				con = this.getConnection();
				// The check runs before anything is deleted or written, so a closed period leaves
				// the database untouched. The thrown message, which names the year and month,
				// reaches the client through the catch block below.
				boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear,
						accmonth, userinfo.getAccountsetid());
				if (ischeckout) {
					throw new Exception("业务期间" + accyear + "年" + accmonth
							+ "月已经结账，不能对数据进行操作");
				}
				// 先删除
				dodeletea(userinfo, qtable, resp, con);
				// 新增
				String billtypes = qtable.getItemValue(0, "billtypes");
				// The existing document has already been removed by dodeletea at this point. An
				// empty billtypes, or any value other than 1 to 4, therefore turns save into a
				// plain delete that still commits and answers "+OK".
				if (!"".equals(billtypes)) {
					if ("1".equals(billtypes)) {
						// Billtypes 1 and 2 share onadd. The number passed only swaps tables: with
						// 1, btable lines are looked up in T_SA_INVOICE_DTL and stable lines in
						// T_SU_INVOICE_DTL, and with 2 the other way round.
						onadd(1, con, userinfo, qtable, btable, stable);
					}else if ("2".equals(billtypes)) {
						onadd(2, con, userinfo, qtable, btable, stable);
					}
					else if ("3".equals(billtypes)) {
						// Payable-to-payable transfer. With no line rows nothing is written, not
						// even the header, so only the deletion done by dodeletea remains. Each
						// line row names a source payable invoice and, in thismoney, how much of
						// its open balance to move onto a newly generated payable invoice for the
						// header's target company.
						if (btable.getRowCount() > 0) {
							// 表头
							genverdoc(con, userinfo, qtable);
							// 表体
							for (int i = 0; i < btable.getRowCount(); i++) {
								// sourceid is a T_SU_INVOICE id. sourcedate and sourcedocnum are
								// copied unchanged into every verification row for this line, and
								// exchange scales the source detail's curordersmoney and the new
								// detail's currency amounts.
								String sourceid = btable.getItemValue(i, "sourceid");
								String sourcedate = btable.getItemValue(i,
										"sourcedate");
								String exchange = btable.getItemValue(i, "exchange");
								String sourcedocnum = btable.getItemValue(i,
										"sourcedocnum");
								// Loads every detail of the source invoice within the current
								// account set. Details whose money has already been used up by
								// earlier transfers are filtered out just below.
								SqlSelect sqls = new SqlSelect("T_SU_INVOICE_DTL");
								sqls.addSelectcolumn("*");
								sqls.where.addSubcond(new SqlWheresubcond(
										"accountsetid", "=", userinfo
												.getAccountsetid(),
										0));
								sqls.where.addSubcond(new SqlWheresubcond(
										"invoiceid", "=", sourceid,
										0));
								DBTableModel dm = SqlExecHelper.doSelect(con,
										sqls);
								// dmend keeps the selected structure but only the details whose
								// money still exceeds ordersmoney, in the order the select returns
								// them. For example, details with money/ordersmoney of 100/100,
								// 100/0 and 80/0 leave the last two rows.
								DBTableModel dmend = dm.copyStruct();
								if (dm.getRowCount() > 0) {
									for (int a = 0; a < dm.getRowCount(); a++) {
										String Money = dm.getItemValue(a, "money");
										String Ordersmoney = dm.getItemValue(a,
												"ordersmoney");
										if (DecimalHelper.comparaDecimal(
												Money, Ordersmoney) > 0) {
											dmend.appendRecord(dm
													.getRecordThunk(a));
										}
									}

								}
								// thismoney is the amount still to be moved off this source
								// invoice. Each open detail below takes as much of it as its
								// balance allows, and once it reaches 0 the remaining details are
								// skipped.
								String thismoney = btable.getItemValue(i,
										"thismoney");
								if (dmend.getRowCount() > 0) {
									// These three are reset for every line row. Each source
									// invoice therefore gets at most one new payable header,
									// created on the first detail that receives an amount and
									// reused for the later details of the same source.
									String invoiceid = "";
									String todocnum = "";
									String todate = "";
									for (int a = 0; a < dmend.getRowCount(); a++) {
										// Worked example: thismoney 150 against open balances of
										// 100 and 80. The first detail gives rest 100, which is
										// less than 150, so thismoney becomes 50 and the detail is
										// marked fully used. The second detail has 80, which is at
										// least 50, so rest becomes 50, thismoney becomes 0 and
										// its ordersmoney grows by 50.
										if (DecimalHelper.comparaDecimal(
												thismoney, "0") > 0) {
											String Money = dmend.getItemValue(a,
													"money");
											String Ordersmoney = dmend
													.getItemValue(a,
															"ordersmoney");
											// rest starts as the detail's open balance, money
											// minus ordersmoney. After the branch below it is the
											// amount actually moved from this detail, and that is
											// what the new detail and the verification row
											// receive.
											String rest = DecimalHelper.sub(
													Money, Ordersmoney, 6);
											// The >= test lets a balance exactly equal to what
											// remains take all of it. That sets thismoney to 0,
											// which stops any further detail from being touched.
											if (DecimalHelper.comparaDecimal(
													rest, thismoney) >= 0) {
												rest = thismoney;
												thismoney = "0";
												Ordersmoney = DecimalHelper
														.add(
																Ordersmoney,
																rest, 6);
											} else {
												// This is the branch where the balance is smaller
												// than what remains: the whole balance moves, the
												// remainder carries on to the next detail, and
												// setting Ordersmoney to Money closes the detail.
												thismoney = DecimalHelper.sub(
														thismoney, rest, 6);
												Ordersmoney = Money;
											}
											String invoicedtlid = dmend
													.getItemValue(a,
															"invoicedtlid");
											String goodsid = dmend.getItemValue(
													a, "goodsid");
											// Ordersmoney此时相当是原币金额
											String curordersmoney = DecimalHelper
													.multi(Ordersmoney,
															exchange, 6);

											// 修改发票细单里面的数值
											SqlUpdate sqlups = new SqlUpdate();
											// The source detail's new ordersmoney is written
											// before the copy is created. curordersmoney is set to
											// the new ordersmoney times the line row's exchange,
											// not the header's Exchange. dodeletea later subtracts
											// the logged Thismoney and Curthismoney from these two
											// columns.
											sqlups.table = new SqlTable(
													"T_SU_INVOICE_DTL");
											sqlups
													.addColumnvalue(new SqlUpdateColumnvalue(
															"ordersmoney",
															Ordersmoney,
															0));
											sqlups
													.addColumnvalue(new SqlUpdateColumnvalue(
															"curordersmoney",
															curordersmoney,
															0));
											sqlups.where
													.addSubcond(new SqlWheresubcond(
															"accountsetid",
															"=", userinfo
																	.getAccountsetid(),
															0));
											sqlups.where
													.addSubcond(new SqlWheresubcond(
															"invoicedtlid",
															"=", invoicedtlid,
															0));
											SqlapiFactory.getDefault()
													.execUpdate(con, sqlups);

											// 生成新的采购发票
											if (invoiceid == null || invoiceid.length() == 0) {
												// Creates the target invoice's id from a sequence.
												// gensudoc then inserts its header, copied from the
												// source invoice header but with supplyid and
												// supplyname set to the qtable target company.
												invoiceid = SequenceService
														.getSequence(con,
																"T_SU_INVOICE_SEQ",
																"T_SU_INVOICE",
																"invoiceid");
												// The target company always comes from qtable row 0,
												// so every source invoice in one save moves to the
												// same company.
												String toSupplyid = qtable
														.getItemValue(0,
																"tcompanyid");
												String toSupplyname = qtable
														.getItemValue(0,
																"tcompanyname");

												String info = gensudoc(con,
														userinfo, sourceid,
														invoiceid, toSupplyid,
														toSupplyname);
												if (info.length() > 0) {
													String[] toinfo = info.split(",");
													todocnum = toinfo[0];
													todate = toinfo[1];
												}
											}

											// 生成新的发票细单
											String newinvoicedtlid = SequenceService
													.getSequence(con,
															"T_SU_INVOICE_DTL_SEQ",
															"T_SU_INVOICE_DTL",
															"invoicedtlid");
											// gensudtl copies the source detail under
											// newinvoicedtlid with money set to rest, with
											// ordersmoney 0 and with sourceid pointing back to
											// invoicedtlid. updateInvoiceTotal then re-sums the
											// new header after every added detail, so its totals
											// always match the details inserted so far.
											gensudtl(con, userinfo, invoicedtlid,
													invoiceid, rest, sourcedocnum,
													exchange, newinvoicedtlid);
											// Runs inside the detail loop, so a source invoice
											// spread over three details re-sums its new header
											// three times. The last run leaves the complete sum.
											updateInvoiceTotal(con, invoiceid, "su");

											// 生成核销细表的数据
											String Verificateid = qtable
													.getItemValue(0, "Verificateid");
											String fmid = qtable.getItemValue(0,
													"fmid");
											String Exchange = qtable
													.getItemValue(0, "Exchange");
											String Thismoney = rest;
											// Curthismoney uses the header's Exchange from qtable,
											// while curordersmoney above used the line row's
											// exchange. Reversal subtracts this Curthismoney, so
											// the two rates should agree for curordersmoney to
											// return to its earlier value.
											String Curthismoney = DecimalHelper
													.multi(Thismoney, Exchange, 6);
											// 插入T_ACC_VERIFICATE_DTL
											SqlInsert sqlin = new SqlInsert();
											sqlin.table = new SqlTable(
															"T_ACC_VERIFICATE_DTL");
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Verificateid",
															Verificateid,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"accountsetid",
															userinfo
																	.getAccountsetid(),
															0));
											// Every verification row gets its own sequence id,
											// taken inside the insert. A save that moves one
											// amount from two details therefore produces two rows
											// under the same Verificateid.
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"verificatedtlid",
															SequenceService
																	.getSequence(
																			con,
																			"T_ACC_VERIFICATE_DTL_SEQ",
																			"T_ACC_VERIFICATE_DTL",
																			"verificatedtlid"),
															3));
											// This path always writes Sourcetable "14", the same
											// constant gensudtl writes into the new detail's
											// sourcetable column.
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Sourcetable",
															"14",
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Sourceid",
															sourceid,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Sourcedate",
															sourcedate,
															2));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Sourcedocnum",
															sourcedocnum,
															1));
											// For billtypes 3, dodeletea adds Thismoney back to
											// sourcedtlid through updatesuin and removes todtlid
											// through deletesuin. The pairing of these two columns
											// is therefore what makes the save reversible.
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"sourcedtlid",
															invoicedtlid,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"goodsid", goodsid,
															0));

											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"todocid", invoiceid,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"todocnum", todocnum,
															1));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"todate", todate,
															2));
											// todtlid is the detail just generated, not the source
											// detail; deletesuin later removes it, along with the
											// new header once that header has no details left.
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"todtlid",
															newinvoicedtlid,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Fmid", fmid,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Exchange", Exchange,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Thismoney",

															Thismoney,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Curthismoney",
															Curthismoney,
															0));
											// The insert joins the same transaction as the updates
											// above. If any later detail fails, for instance in
											// gensudtl's price check, the whole save is rolled
											// back, including this row.
											SqlapiFactory.getDefault().execInsert(
													con, sqlin);
										}
									
									}
								}

							}
						}
					}else if ("4".equals(billtypes)) {
						// Receivable-to-receivable transfer. It repeats the billtypes 3 branch
						// step for step on the T_SA_* tables, using gensadoc, gensadtl,
						// updateInvoiceTotal with "sa" and Sourcetable "25". Keep the two branches
						// in step when changing either.
						if(btable.getRowCount()>0){
							genverdoc(con, userinfo, qtable);
							for (int i = 0; i < btable.getRowCount(); i++) {
								String sourceid = btable.getItemValue(i, "sourceid");
								String sourcedate = btable.getItemValue(i,
										"sourcedate");
								String exchange = btable.getItemValue(i, "exchange");
								String sourcedocnum = btable.getItemValue(i,
										"sourcedocnum");
								SqlSelect sqls = new SqlSelect("T_SA_INVOICE_DTL");
								sqls.addSelectcolumn("*");
								sqls.where.addSubcond(new SqlWheresubcond(
										"accountsetid", "=", userinfo
												.getAccountsetid(),
										0));
								sqls.where.addSubcond(new SqlWheresubcond(
										"invoiceid", "=", sourceid,
										0));
								DBTableModel dm = SqlExecHelper.doSelect(con,
										sqls);
								// Same filter as above: only receivable details whose money
								// exceeds ordersmoney remain in dmend and are candidates for the
								// move.
								DBTableModel dmend = dm.copyStruct();
								if (dm.getRowCount() > 0) {
									for (int a = 0; a < dm.getRowCount(); a++) {
										String Money = dm.getItemValue(a, "money");
										String Ordersmoney = dm.getItemValue(a,
												"ordersmoney");
										if (DecimalHelper.comparaDecimal(
												Money, Ordersmoney) > 0) {
											dmend.appendRecord(dm
													.getRecordThunk(a));
										}
										}
									

								}
								String thismoney = btable.getItemValue(i,
										"thismoney");
								if (dmend.getRowCount() > 0) {
									// Reset for each line row, so each source receivable invoice
									// produces at most one new receivable header, shared by all of
									// its details that receive an amount.
									String invoiceid ="";
									String todocnum = "";
									String todate = "";
									for (int a = 0; a < dmend.getRowCount(); a++) {
										if(DecimalHelper.comparaDecimal(thismoney, "0") > 0){
											String Money = dmend.getItemValue(a,
													"money");
											String Ordersmoney = dmend
													.getItemValue(a,
															"ordersmoney");
											// Same allocation as billtypes 3. For example, a
											// balance of 30 against a remaining 20 moves 20,
											// leaves 10 open on the detail and ends the loop.
											String rest =DecimalHelper.sub(Money,
													Ordersmoney, 6);
											if(DecimalHelper.comparaDecimal(rest, thismoney)>=0){
												rest = thismoney;
												thismoney = "0";
												Ordersmoney = DecimalHelper.add(Ordersmoney, rest, 6);
											}else{
												thismoney = DecimalHelper.sub(thismoney, rest, 6);
												Ordersmoney = Money;
											}
											String invoicedtlid = dmend
													.getItemValue(a,
															"invoicedtlid");
											String goodsid = dmend.getItemValue(
													a, "goodsid");
											// The new ordersmoney is written together with its
											// currency counterpart, computed with the line row's
											// exchange.
											String curordersmoney = DecimalHelper.multi(Ordersmoney, exchange, 6);
											
					
											//修改发票细单里面的数值
											SqlUpdate sqlups = new SqlUpdate();
											sqlups.table = new SqlTable(
													"T_SA_INVOICE_DTL");
											sqlups
													.addColumnvalue(new SqlUpdateColumnvalue(
															"ordersmoney",
															Ordersmoney,
															0));
											sqlups
													.addColumnvalue(new SqlUpdateColumnvalue(
															"curordersmoney",
															curordersmoney,
															0));
											sqlups.where
													.addSubcond(new SqlWheresubcond(
															"accountsetid",
															"=", userinfo
																	.getAccountsetid(),
															0));
											sqlups.where
													.addSubcond(new SqlWheresubcond(
															"invoicedtlid",
															"=", invoicedtlid,
															0));
											SqlapiFactory.getDefault()
													.execUpdate(con, sqlups);
		
											// 生成新的应收发票
											if (invoiceid == null
													|| invoiceid.length() == 0) {
												// The receivable header id comes from its own
												// sequence. gensadoc writes the qtable target
												// company into customid and customname.
												invoiceid = SequenceService
														.getSequence(
																con,
																"T_SA_INVOICE_SEQ",
																"T_SA_INVOICE",
																"invoiceid");
												String toSupplyid = qtable
														.getItemValue(0,
																"tcompanyid");
												String toSupplyname = qtable
														.getItemValue(0,
																"tcompanyname");
		
												String info = gensadoc(con,
														userinfo, sourceid,
														invoiceid,
														toSupplyid,
														toSupplyname);
												if (info.length() > 0) {
													String[] toinfo = info
															.split(",");
													todocnum = toinfo[0];
													todate = toinfo[1];
												}
											}
		
											// 生成新的发票细单
											String newinvoicedtlid = SequenceService
													.getSequence(
															con,
															"T_SA_INVOICE_DTL_SEQ",
															"T_SA_INVOICE_DTL",
															"invoicedtlid");
											// gensadtl copies the receivable detail with money
											// equal to rest, and updateInvoiceTotal with "sa" then
											// recomputes the new header's total and curtotal.
											gensadtl(con, userinfo,
													invoicedtlid, invoiceid,
													rest, sourcedocnum,
													exchange, newinvoicedtlid);
											//发票头压实
											updateInvoiceTotal(con, invoiceid, "sa");
											
											// 生成核销细表的数据
											String Verificateid = qtable
													.getItemValue(0,
															"Verificateid");
											String fmid = qtable.getItemValue(0, "fmid");
											String Exchange = qtable
													.getItemValue(0, "Exchange");
											// As in billtypes 3, Thismoney is the amount moved
											// from this detail, and its currency value uses the
											// header Exchange.
											String Thismoney = rest;
											String Curthismoney = DecimalHelper.multi(Thismoney, Exchange, 6);
				
											// 插入T_ACC_VERIFICATE_DTL
											SqlInsert sqlin = new SqlInsert();
											sqlin.table = new SqlTable(
															"T_ACC_VERIFICATE_DTL");
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Verificateid",
															Verificateid,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"accountsetid", 
														userinfo.getAccountsetid(),
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"verificatedtlid",
															SequenceService
																	.getSequence(
																			con,
																			"T_ACC_VERIFICATE_DTL_SEQ",
																			"T_ACC_VERIFICATE_DTL",
																			"verificatedtlid"),
															3));
											// This path writes Sourcetable "25", the same constant
											// gensadtl writes into the generated detail.
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Sourcetable", "25",
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Sourceid", sourceid,
													0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Sourcedate",
															sourcedate,
															2));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Sourcedocnum",
															sourcedocnum,
															1));
											// dodeletea for billtypes 4 subtracts Thismoney from
											// this sourcedtlid through updatesain and deletes the
											// todtlid detail through deletesain.
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"sourcedtlid",
															invoicedtlid,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"goodsid", goodsid,
															0));
				
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"todocid", invoiceid,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"todocnum", todocnum,
															1));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"todate", todate,
															2));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"todtlid",
															newinvoicedtlid,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Fmid", fmid, 0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Exchange", Exchange,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Thismoney", Thismoney,
															0));
											sqlin
													.addColumnvalue(new SqlInsertColumnvalue(
															"Curthismoney",
															Curthismoney,
															0));
											SqlapiFactory.getDefault().execInsert(
													con, sqlin);
										}	
		
									}
								}
							}
						}
				}
					
				}
				// Reached only when every step above succeeded. The deletion, header, updates and
				// inserts of one save are committed together here.
				con.commit();
				resp.addCommand(new StringCommand("+OK"));
			} catch (Exception e) {
				// Any exception, including the closed-period one, rolls back everything written on
				// this connection during the request. The client then receives "-Error:" followed
				// by the exception message.
				if (con != null) {
					con.rollback();
				}
				e.printStackTrace();
				resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			} finally {
				// Runs on success and on failure alike, so the connection is given back in both
				// cases.
				if (con != null) {
					con.close();
				}
			}
		} else if (cmd.equals("SS.核销单删除")) {
			// Delete needs only the header DataCommand at index 2. dodeletea takes billtypes and
			// verificateid from its row 0 to undo the amounts before removing the rows.
			DataCommand dc1 = (DataCommand) req.commandAt(2);
			DBTableModel qtable = dc1.getDbmodel();
			Connection con = null;
			try {
				con = this.getConnection();
				boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear,
						accmonth, userinfo.getAccountsetid());
				if (ischeckout) {
					throw new Exception("业务期间" + accyear + "年" + accmonth
							+ "月已经结账，不能对数据进行操作");
				}
				// A Verificateid with no stored rows selects nothing and deletes nothing, and the
				// command still answers "+OK".
				dodeletea(userinfo, qtable, resp, con);
				con.commit();
				resp.addCommand(new StringCommand("+OK"));
			} catch (Exception e) {
				if(con!=null) con.rollback();
				e.printStackTrace();
				resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			} finally {
				if (con != null) {
					con.close();
				}
			}
		} else if (cmd.equals("SS:核销单修改状态")) {
			// 核销单修改状态
			ParamCommand pc2 = (ParamCommand) req.commandAt(2);

			// This command string has a colon after "SS", unlike the two above, so it only matches
			// when the client sends it with that exact spelling. Verificateid and value come from
			// a second ParamCommand at index 2.
			String Verificateid = pc2.getValue("Verificateid");
			String value = pc2.getValue("value");
			Connection con = null;
			try {
				con = this.getConnection();
				boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear,
						accmonth, userinfo.getAccountsetid());
				if (ischeckout) {
					throw new Exception("业务期间" + accyear + "年" + accmonth
							+ "月已经结账，不能对数据进行操作");
				}
				// Only usestatus changes; the amounts and invoices are left alone, so changing the
				// status never touches ordersmoney.
				SqlUpdate sqlup = new SqlUpdate();
				sqlup.table = new SqlTable("T_ACC_VERIFICATE");
				sqlup.addColumnvalue(new SqlUpdateColumnvalue("usestatus", value,
						0));
				// value "0" clears appmanid and appdate, and value "1" stamps them with the
				// current operator and operate date. Any other value updates usestatus alone and
				// leaves the approval fields as they were.
				if ("0".equals(value)) {
					sqlup.addColumnvalue(new SqlUpdateColumnvalue("appmanid", "",
							0));
					sqlup.addColumnvalue(new SqlUpdateColumnvalue("appdate", "",
							2));
				}
				if ("1".equals(value)) {
					sqlup.addColumnvalue(new SqlUpdateColumnvalue("appmanid",
							userinfo.getOperatorid(),
							0));
					sqlup.addColumnvalue(new SqlUpdateColumnvalue("appdate",
							userinfo.getOperatedate(),
							2));
				}
				// The update is limited to the caller's account set, so a Verificateid from
				// another account set matches no row.
				sqlup.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
						userinfo.getAccountsetid(),
						0));
				sqlup.where.addSubcond(new SqlWheresubcond("Verificateid", "=",
						Verificateid, 0));
				SqlapiFactory.getDefault().execUpdate(con, sqlup);
				con.commit();
				resp.addCommand(new StringCommand("+OK"));
			} catch (Exception e) {
				if(con!=null) con.rollback();
				e.printStackTrace();
				resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			} finally {
				if (con != null) {
					con.close();
				}
			} 
		} 

		// Every path ends here, including the commands handled above, so the returned int always
		// comes from the adapter.
		return super.process(userinfo, req, resp);
	}
	
	private void updateInvoiceTotal(Connection con,String invoiceid,String invoiceType) throws Exception {
		
		String total = null; /*发票总金额**/
		String curtotal = null; /**原币发票总金额*/
		String summary = null; /**摘要字段*/
		
		//获取发票单个总金额、原币总金额
		SqlSelect sqlselect = new SqlSelect();
		// The branch picks both the detail table here and the header table below, so a wrong
		// invoiceType would re-sum the wrong pair of tables.
		if(invoiceType.equals("sa")){
		    sqlselect.table("t_sa_invoice_dtl a");
		}else{
			sqlselect.table("t_su_invoice_dtl a");
		}
		sqlselect.where("a.invoiceid",invoiceid);
		// The aggregate has no grouping, so it yields a single row of sums over all details of
		// invoiceid, for example 40 and 60 giving a total of 100.
		sqlselect.addSelectcolumn("sum(nvl(a.money,0)) dtltotal");
		sqlselect.addSelectcolumn("sum(nvl(a.curmoney,0)) dtlcurtotal");
		DBTableModel dbmodel = SqlExecHelper.doSelect(con, sqlselect);
        // If the select returns no model or no row, the header is left unchanged.
        if(dbmodel != null && dbmodel.getRowCount() > 0) {        	
        	total = dbmodel.getItemValue(0,"dtltotal");
        	curtotal = dbmodel.getItemValue(0,"dtlcurtotal");
		}else{
			return;
		}
        // An empty or null total also leaves the header unchanged.
        if(total == null || total.trim().length() == 0){
        	return;
        }
        
        // The summary is overwritten with the fixed text for the invoice kind, replacing what
        // gensadoc or gensudoc copied from the source header.
        SqlUpdate sqlupdate = new SqlUpdate();
		//更新头部
		if(invoiceType.equals("sa")){
			sqlupdate.table("t_sa_invoice a");
			summary="应收转应收自动生成";
		}else{
			sqlupdate.table("t_su_invoice a");
			summary="应付转应付自动生成";
		}
		sqlupdate.where("a.invoiceid", invoiceid);
		sqlupdate.columnvalue("a.total",total, 0);
		sqlupdate.columnvalue("a.curtotal",curtotal, 0);
		sqlupdate.columnvalue("a.summary",summary, 1);
		SqlapiFactory.getDefault().execUpdate(con, sqlupdate);
	}
	
	/**
	 * 生成新的应收发票细单
	 * @param con
	 * @param userinfo
	 * @param invoicedtlid
	 * @param invoiceid
	 * @param rest
	 * @param sourcedocnum
	 * @param exchange
	 * @param newinvoicedtlid
	 * @throws Exception
	 */
	private void gensadtl(Connection con, TUserinfo userinfo,
			String invoicedtlid, String invoiceid, String rest,
			String sourcedocnum, String exchange, String newinvoicedtlid)
			throws Exception {
		// Reads the source receivable detail invoicedtlid. Only when exactly one row matches does
		// it insert a copy under invoiceid with id newinvoicedtlid; otherwise it inserts nothing
		// and raises no error.
		SqlSelect sqls = new SqlSelect("T_SA_INVOICE_DTL");
		sqls.addSelectcolumn("*");
		sqls.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		sqls.where.addSubcond(new SqlWheresubcond("invoicedtlid",
				"=", invoicedtlid,
				0));
		DBTableModel dm = SqlExecHelper.doSelect(con,
				sqls);
		// Goods, unit, store, lot, batch, price, discount rate and cost price are copied from the
		// source detail. Quantities and amounts are recomputed from the moved amount rest.
		if (dm.getRowCount() == 1) {
			String accountsetid = userinfo.getAccountsetid();
			String goodsid = dm.getItemValue(
					0, "goodsid");
			String goodsauxcode = dm.getItemValue(0,
					"goodsauxcode");
			String goodsauxname = dm.getItemValue(
					0, "goodsauxname");
			String goodsunitid = dm.getItemValue(0, "goodsunitid");
			String goodsuseunitid = dm.getItemValue(0,"goodsuseunitid");
			String useprice = dm.getItemValue(0,
					"useprice");
			// money is the moved amount, not the source detail's money. For example, moving 50 of
			// a 100 detail gives the copy money 50.
			String money = rest;
			String storeid = dm.getItemValue(0, "storeid");
			String lotid = dm.getItemValue(0, "lotid");
			String batchid = dm.getItemValue(0,
					"batchid");
			String sourcenum = sourcedocnum;
			String sourceid = invoicedtlid;
			// The copy starts with ordersqty and ordersmoney of 0, so its whole money is open for
			// later transfers. sourceid points back to the original detail and sourcetable is
			// "25".
			String Ordersqty = "0";
			String Ordersmoney = "0";
			String disrate = dm.getItemValue(
					0, "disrate");
			String Sourcetable = "25";
			// 计算其他字段
			// 计算业务数量
			
			String Goodsuseqty = DecimalHelper.divide(money, useprice, 6);/*原币金额/单价*/
			String converrate = UnitService.getConverrate(con,
					userinfo.getAccountsetid(), goodsuseunitid);
			// Goodsqty is the business quantity times the conversion rate of goodsuseunitid, for
			// example 5 * 12 = 60. Discount is disrate times money.
			String Goodsqty = DecimalHelper.multi(Goodsuseqty , converrate, 6);/*主单位数量*系数*/
			// 计算折扣
			String Discount =DecimalHelper.multi(disrate, money, 6);
			// 计算税金
			String Taxrate = dm.getItemValue(0,
					"taxrate");
			// The stored taxrate is treated as a percentage and divided by 100, for example 13
			// becomes 0.13.
			Taxrate = DecimalHelper.divide(Taxrate, "100", 6);
			// The tax is backed out of a tax-inclusive money: 113 / (1 + 0.13) = 100, and 100 *
			// 0.13 = 13.
			String Taxmoney = DecimalHelper.multi(DecimalHelper.divide(money, (DecimalHelper.add("1", Taxrate, 6)), 6),Taxrate, 6);
			/*money 除以（1+税率），然后再*Taxrate*/
			// 计算成本金额
			String Costprice = dm.getItemValue(0,
					"costprice");
			// Costmoney is cost price times the business quantity, for example 8 * 5 = 40.
			String Costmoney =DecimalHelper.multi(Costprice, Goodsuseqty, 6);
			// 计算原币金额
			String Curmoney = DecimalHelper.multi(exchange, money, 6);
			// The currency amounts all use the exchange passed in, which is the line row's
			// exchange, for example money 50 at rate 2 gives curmoney 100.
			String Curdiscount = DecimalHelper.multi(exchange, Discount, 6);
			String Curtaxmoney = DecimalHelper.multi(exchange, Taxmoney, 6);
			String curordersmoney = "0";
			String explain = dm.getItemValue(
					0, "explain");
			String slinvflag = dm.getItemValue(
					0, "slinvflag");
			// 所有数据准备好了
			String Invtoinv = "1";
			// nofillflag, totalmoney and priceid are copied unchanged from the source. invtoinv is
			// always "1" on the copies made here, and curordersmoney starts at 0 to match
			// ordersmoney.
			String nofillflag = dm.getItemValue(
					0,"nofillflag");
			String totalmoney = dm.getItemValue(
					0,"totalmoney");
			String priceid = dm.getItemValue(
					0,"priceid");
			SqlInsert sqlin = new SqlInsert();
			sqlin.table = new SqlTable(
					"T_SA_INVOICE_DTL");
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"invoiceid", invoiceid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"accountsetid",

					accountsetid,
					0));
			// The new detail takes newinvoicedtlid, which the caller allocated. The caller also
			// writes this id into the verification row's todtlid, which deletesain later uses to
			// remove it.
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"invoicedtlid",

					newinvoicedtlid,
					3));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsid", goodsid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsauxcode",

					goodsauxcode,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsauxname",

					goodsauxname,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsunitid",

					goodsunitid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsqty", Goodsqty,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsuseunitid",

					goodsuseunitid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsuseqty",
					Goodsuseqty,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"useprice", useprice,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"money", money,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"storeid", storeid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"lotid", lotid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"batchid", batchid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"sourcetable", Sourcetable,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"sourcenum", sourcenum,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"sourceid", sourceid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"ordersqty", Ordersqty,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"ordersmoney",

					Ordersmoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"disrate", disrate,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"discount", Discount,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"taxrate", Taxrate,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"taxmoney", Taxmoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"costprice", Costprice,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"costmoney", Costmoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"priceid", 

					priceid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"totalmoney",

					totalmoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"nofillflag",

					nofillflag,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"curmoney", Curmoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"curordersmoney",

					curordersmoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"curdiscount",
					Curdiscount,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"curtaxmoney",

					Curtaxmoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"explain", explain,
					1));
			
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"slinvflag", slinvflag,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"invtoinv", Invtoinv,
					0));
			// The insert runs on the caller's connection, so the copy is rolled back with the rest
			// of the save on any later failure.
			SqlapiFactory.getDefault().execInsert(con,
					sqlin);
		}
	}
	
	/**
	 * 生成新的应收发票
	 * @param con
	 * @param userinfo
	 * @param sourceid
	 * @param invoiceid
	 * @param toSupplyid
	 * @param toSupplyname
	 * @return 单据编号,业务日期；源发票不存在时为空串
	 * @throws Exception
	 */
	private String gensadoc(Connection con, TUserinfo userinfo,
			String sourceid, String invoiceid, String toSupplyid,
			String toSupplyname) throws Exception {
		// Reads the source receivable header by id. Only an exactly matching single row produces a
		// new header under invoiceid; otherwise "" is returned and nothing is inserted.
		SqlSelect sqls = new SqlSelect("T_SA_INVOICE");
		sqls.addSelectcolumn("*");
		sqls.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		sqls.where.addSubcond(new SqlWheresubcond("invoiceid",
				"=", sourceid,
				0));
		DBTableModel dm = SqlExecHelper.doSelect(con,
				sqls);
		if (dm.getRowCount() == 1) {
			String accountsetid = userinfo.getAccountsetid();
			// The business date of the new invoice is the operator date, not the source's date.
			// Its year and month are resolved from that date, so they can differ from the
			// request's accyear and accmonth.
			String busidate = userinfo.getOperatedate();
			// 获取业务日期的年月
			TAccyearmonthInfo info = LogicmmHelper.getAccYearMonth(con,
					busidate, accountsetid);
			String accyear = info.getAccyear();
			String accmonth = info.getAccmonth();
			// The bill number is drawn from BillNoService for the derived year and month with the
			// constant "6"; gensudoc uses "5".
			String billno = BillNoService.getBillNo(con, "6", accyear,
					accmonth, accountsetid);
			String Inputmanid = userinfo.getOperatorid();
			String Deptid = dm.getItemValue(0, "deptid");
			String Deptname = dm.getItemValue(0,
					"deptname");
			String Buyerid = dm.getItemValue(0,
					"salerid");
			String Buyername = dm.getItemValue(0,
					"salername");
			String Summary = dm.getItemValue(0,
					"summary");
			String Fmid = dm.getItemValue(0, "fmid");
			String Exchange = dm.getItemValue(0,
					"exchange");
		
			String Settlemode = dm.getItemValue(
					0, "settlemode");
			String Settledate = dm.getItemValue(
					0, "settledate");
			String Invoicetype = dm.getItemValue(0,
					"INVOICETYPE");
			String Initflag = dm.getItemValue(0,
					"initflag");
			String Invoiceno = dm.getItemValue(0,
					"INVOICENO");
			String recmode = dm.getItemValue(0,
					"recmode");
			// autogen "1" and comebusid, set to the source invoice id, mark the header as
			// generated from sourceid. usestatus starts at "0" and billtypes at "1" regardless of
			// the source's values.
			String autogen = "1";
			String comebusid = sourceid;
			SqlInsert sqlin = new SqlInsert();
			sqlin.table = new SqlTable("T_SA_INVOICE");
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"invoiceid", invoiceid,
					3));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"accountsetid", accountsetid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"accyear", accyear,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"accmonth", accmonth,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"busidate", busidate,
					2));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"credate", busidate,
					2));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"billno", billno,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"inputmanid", Inputmanid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"usestatus", "0",
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"deptid", Deptid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"deptname", Deptname,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"salerid", Buyerid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"salername", Buyername,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"summary", Summary,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"billtypes", "1",
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"fmid", Fmid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"exchange", Exchange,
					0));
			
			// The customer becomes the target company passed in. Department, salesperson,
			// settlement, invoice type and number, initflag and recmode are copied from the source
			// header.
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"customid", toSupplyid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"customname", toSupplyname,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"settlemode", Settlemode,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"settledate", Settledate,
					2));
			
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"INVOICETYPE", Invoicetype,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"INVOICENO", Invoiceno,
					1));
			
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"initflag", Initflag,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"recmode", recmode,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"autogen", autogen,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"comebusid", comebusid,
					0));
			SqlapiFactory.getDefault().execInsert(con,
					sqlin);
			// The caller splits on the comma, taking the bill number first and the operator date
			// second.
			return billno + "," + busidate;

		}
		// The empty result tells the caller that no header was created for this source id.
		return "";
	}

	/**
	 * 应收应付互转核销
	 * @param num 1:应收转应付 2:应付转应收
	 * @param con
	 * @param userinfo
	 * @param qtable
	 * @param btable
	 * @param stable
	 * @throws Exception
	 */
	private void onadd(int num,Connection con, TUserinfo userinfo,
			DBTableModel qtable, DBTableModel btable, DBTableModel stable)
			throws Exception {
		// Phase one: barr collects, for each btable line, entries of "invoiceid,detailid,amount"
		// that say how much of each open detail takes part. No database row changes until the
		// pairing phase below.
		ArrayList<String> barr = new ArrayList<String>();
		
		if (btable.getRowCount() > 0) {
			for (int i = 0; i < btable.getRowCount(); i++) {
				String thismoney = btable.getItemValue(i,"thismoney");
				String sourceid = btable.getItemValue(i, "sourceid");
				SqlSelect sqls =null;
				// Only 1 and 2 are passed by process. With 1, btable lines are receivable
				// invoices, and with 2 they are payable invoices.
				if(num==1){
					sqls=new SqlSelect("T_SA_INVOICE_DTL");
				}else if (num==2) {
					sqls=new SqlSelect("T_SU_INVOICE_DTL");
				}
				sqls.addSelectcolumn("*");
				sqls.where.addSubcond(new SqlWheresubcond(
						"accountsetid", "=", userinfo
								.getAccountsetid(),
						0));
				sqls.where.addSubcond(new SqlWheresubcond(
						"invoiceid", "=", sourceid,
						0));
				DBTableModel dm = SqlExecHelper.doSelect(con,
						sqls);
				// Keeps only details whose money exceeds ordersmoney, in select order, as the
				// billtypes 3 and 4 paths do.
				DBTableModel dmend = dm.copyStruct();
				if (dm.getRowCount() > 0) {
					for (int a = 0; a < dm.getRowCount(); a++) {
						String Money = dm.getItemValue(a, "money");
						String Ordersmoney = dm.getItemValue(a,
								"ordersmoney");
						if (DecimalHelper.comparaDecimal(Money,
								Ordersmoney) > 0) {
							dmend
									.appendRecord(dm
											.getRecordThunk(a));
						}
					}

				}
				if (dmend.getRowCount() > 0) {
					for (int b = 0; b < dmend.getRowCount(); b++) {
						// Worked example: thismoney 70 against balances of 50 and 40. The first
						// detail gives entry "src,d1,50" and leaves 20. The second balance of 40
						// exceeds 20, so it gives "src,d2,20", thismoney becomes 0 and later
						// details are skipped.
						if(DecimalHelper.comparaDecimal(thismoney, "0")>0){
							String money = dmend.getItemValue(b,
									"money");
							String Ordersmoney = dmend.getItemValue(b,
									"Ordersmoney");
							String rest = DecimalHelper.sub(money, Ordersmoney, 6);
							// Uses a strict > unlike the other paths. When the balance equals
							// thismoney, the else branch also sets thismoney to 0 and the entry
							// carries the full balance, so the outcome is the same.
							if(DecimalHelper.comparaDecimal(rest, thismoney)>0){
								rest =thismoney;
								thismoney = "0";
							}else{
								thismoney =  DecimalHelper.sub(thismoney, rest, 6);
							}
							// 单据id,单据细单id,rest
							String dtlid = dmend.getItemValue(b,
									"invoicedtlid");
							// The amount is kept as a decimal string behind the second comma, so
							// ids containing commas would shift the fields split out below.
							String info = sourceid + "," + dtlid + "," + rest;
							barr.add(info);
						}
					}

				}
			
				}		
		}
		// sarr collects the opposite side from stable the same way, from payable details when num
		// is 1 and receivable details when num is 2.
		ArrayList<String> sarr = new ArrayList<String>();
		
		if (stable.getRowCount() > 0) {
			for (int i = 0; i < stable.getRowCount(); i++) {
				String thismoney = stable.getItemValue(i,
						"thismoney");
				String sourceid = stable.getItemValue(i,
						"sourceid");
				SqlSelect sqls = null;
				// The table choice is the reverse of the btable one, so barr and sarr always
				// describe opposite invoice kinds.
				if (num == 1) {
					sqls = new SqlSelect("T_SU_INVOICE_DTL");
				} else if (num == 2) {
					sqls = new SqlSelect("T_SA_INVOICE_DTL");
				}

				sqls.addSelectcolumn("*");
				sqls.where.addSubcond(new SqlWheresubcond(
						"accountsetid", "=", userinfo
								.getAccountsetid(),
						0));
				sqls.where.addSubcond(new SqlWheresubcond(
						"invoiceid", "=", sourceid,
						0));
				DBTableModel dm = SqlExecHelper.doSelect(con,
						sqls);
				DBTableModel dmend = dm.copyStruct();
				if (dm.getRowCount() > 0) {
					for (int a = 0; a < dm.getRowCount(); a++) {
						String Money = dm.getItemValue(a, "money");
						String Ordersmoney = dm.getItemValue(a,
								"ordersmoney");
						if (DecimalHelper.comparaDecimal(Money,
								Ordersmoney) > 0) {
							dmend
									.appendRecord(dm
											.getRecordThunk(a));
						}
					}

				}
				if (dmend.getRowCount() > 0) {
					for (int b = 0; b < dmend.getRowCount(); b++) {
						// Same allocation rule as for barr, applied to each stable line's
						// thismoney.
						if(DecimalHelper.comparaDecimal(thismoney, "0")>0){
							String money = dmend.getItemValue(b,
									"money");
							String Ordersmoney = dmend.getItemValue(b,
									"Ordersmoney");
							String rest = DecimalHelper.sub(money, Ordersmoney, 6);
							if(DecimalHelper.comparaDecimal(rest, thismoney)>0){
								rest =thismoney;
								thismoney="0";
							}else{
								thismoney =  DecimalHelper.sub(thismoney, rest, 6);
							}
							// 单据id,单据细单id,rest
							String dtlid = dmend.getItemValue(b,
									"invoicedtlid");
							String info = sourceid + "," + dtlid + "," + rest;
							sarr.add(info);
						}
					}

				}

			}
		}
			
	
		//1.表头
		genverdoc(con, userinfo, qtable);
		// The header is written here even when either list is empty, unlike billtypes 3 and 4,
		// which require line rows. i never changes, so both lists act as queues and each pass
		// matches the first remaining entry of each.
		int i =0;
		// The loop ends as soon as either list is empty. Amounts left on the other side produce no
		// verification row and change no ordersmoney.
		while (barr.size()!=0 && sarr.size()!=0) {
			String binfo = barr.get(i);
			String sinfo = sarr.get(i);
			String totalinfo ="";
			// Each pass moves the smaller of the two front amounts. The larger entry is rewritten
			// with its remainder and stays at the front, and the smaller one is removed.
			if(binfo.length()>0 && sinfo.length()>0){
				String[] binfos =binfo.split(",");
				String breat =binfos[2];
				String[] sinfos =sinfo.split(",");
				String sreat =sinfos[2];
				//单据id,单据细单id,单据来源id,单据来源单详单id,rest
				String sourceid =binfos[0];
				String sourcedtlid =binfos[1];
				String toid = sinfos[0];
				String todtlid = sinfos[1];
				String endrate="";
				// Worked example: barr [A:100] and sarr [B:60, C:40]. In the first pass 100 > 60,
				// so 60 is moved, A becomes 40 and B is removed. In the second pass 40 equals 40,
				// so both are removed and the loop stops after two verification rows.
				if (DecimalHelper.comparaDecimal(breat,sreat) > 0) {
					endrate=sreat;
					totalinfo = sourceid + "," + sourcedtlid + "," + toid + ","+ todtlid + ","+endrate;
					breat=DecimalHelper.sub(breat, sreat, 6);
					barr.set(i, binfos[0]+","+binfos[1]+","+breat);
					sarr.remove(i);
				}else if ((DecimalHelper.comparaDecimal(breat,sreat) == 0)) {
					endrate=sreat;
					totalinfo = sourceid + "," + sourcedtlid + "," + toid + ","+ todtlid + ","+endrate;
					// On equal amounts both fronts are removed in the same pass, so the next pass
					// starts with fresh entries on both sides.
					barr.remove(i);
					sarr.remove(i);
				}else{
					// In this branch the payable-side or opposite amount is larger: the barr entry
					// is used up and the sarr entry keeps the difference.
					endrate=breat;
					totalinfo = sourceid + "," + sourcedtlid + "," + toid + ","+ todtlid + ","+endrate;
					sreat=DecimalHelper.sub(sreat, breat, 6);
					sarr.set(i, sinfos[0]+","+sinfos[1]+","+sreat);
					barr.remove(i);
				}
			}
			//压实细表
			String Verificateid = qtable.getItemValue(0,
					"Verificateid");
			// totalinfo holds "sourceid,sourcedtlid,toid,todtlid,amount": the btable-side invoice
			// and detail, the stable-side invoice and detail, and the amount moved between them.
			String[] totalinfos =totalinfo.split(",");
			String fmid = qtable.getItemValue(0,
					"fmid");
			String Exchange = qtable
					.getItemValue(0, "Exchange");
			String Sourceid = totalinfos[0];
			String Sourcedocnum ="";
			String Sourcedate = "";
			// The document number and date come from the btable row whose Sourceid matches. If
			// several rows match, the last one wins, and if none match both stay empty.
			for (int c = 0; c < btable.getRowCount(); c++) {
				String id = btable.getItemValue(c, "Sourceid");
				if(id.equals(Sourceid)){
					Sourcedocnum = btable.getItemValue(c, "Sourcedocnum");
					Sourcedate = btable.getItemValue(c, "Sourcedate");
				}
			}
			String sourcedtlid = totalinfos[1];
			String goodsid = "";
			SqlSelect sqls = null;
			// goodsid is read from the btable-side detail, from the same table phase one used for
			// that side.
			if (num == 1) {
				sqls = new SqlSelect("T_SA_INVOICE_DTL");
			} else if (num == 2) {
				sqls = new SqlSelect("T_SU_INVOICE_DTL");
			}
			sqls.addSelectcolumn("goodsid");
			sqls.where.addSubcond(new SqlWheresubcond(
					"accountsetid", "=", userinfo
							.getAccountsetid(),
					0));
			sqls.where.addSubcond(new SqlWheresubcond(
					"invoicedtlid", "=", sourcedtlid,
					0));
			DBTableModel dm = SqlExecHelper.doSelect(con,
					sqls);
			if(dm.getRowCount()==1){
				goodsid = dm.getItemValue(0, "goodsid");
			}
			String todocid = totalinfos[2];
			String todocnum ="";
			String todate = "";
			
			// The target number and date are looked up in stable the same way, matching its
			// Sourceid against the stable-side invoice id.
			for (int c = 0; c < stable.getRowCount(); c++) {
				String id = stable.getItemValue(c, "Sourceid");
				if(id.equals(todocid)){
					todocnum = stable.getItemValue(c, "Sourcedocnum");
					todate = stable.getItemValue(c, "Sourcedate");
				}
			}
		
			String todtlid = totalinfos[3];
			String Thismoney = totalinfos[4];
			// The currency amount uses the header Exchange. The same Curthismoney is added below
			// to both details' curordersmoney and subtracted again by dodeletea.
			String Curthismoney = DecimalHelper.multi(Thismoney, Exchange, 6);
			
			// 插入T_ACC_VERIFICATE_DTL
			SqlInsert sqlin = new SqlInsert();
			sqlin.table = new SqlTable(
					"T_ACC_VERIFICATE_DTL");
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Verificateid", Verificateid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"accountsetid", 
				userinfo.getAccountsetid(),
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"verificatedtlid",
					SequenceService.getSequence(
									con,
									"T_ACC_VERIFICATE_DTL_SEQ",
									"T_ACC_VERIFICATE_DTL",
									"verificatedtlid"),
					3));
			// Sourcetable marks which kind of invoice sits in sourcedtlid: "25" for receivable
			// when num is 1, and "14" for payable when num is 2.
			if (num == 1) {
				sqlin.addColumnvalue(new SqlInsertColumnvalue(
						"Sourcetable", "25",
						0));
			}
			else if (num == 2) {
				sqlin.addColumnvalue(new SqlInsertColumnvalue(
						"Sourcetable", "14",
						0));
			}
			
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Sourceid", Sourceid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Sourcedate", Sourcedate,
					2));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Sourcedocnum", Sourcedocnum,
					1));
			
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"sourcedtlid", sourcedtlid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsid", goodsid,
					0));

			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"todocid", todocid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"todocnum", todocnum,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"todate", todate,
					2));
			
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"todtlid", todtlid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Fmid", fmid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Exchange", Exchange,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Thismoney",

					Thismoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Curthismoney",
					Curthismoney,
					0));
			// The verification row is stored with sourcedtlid on the btable side. dodeletea reads
			// it with that orientation, calling updatesain on sourcedtlid for billtypes 1 and
			// updatesuin for billtypes 2.
			SqlapiFactory.getDefault().execInsert(con,
					sqlin);
			
			// 应收细单id放到todtlid，应付细单id放到sourcedtlid
			if (num == 1) {
				// From here on todtlid always holds the receivable detail and sourcedtlid the
				// payable one. With num 2 the ids already sit that way, since barr came from the
				// payable table.
				String  middleid =sourcedtlid;
				sourcedtlid = todtlid;
				todtlid = middleid;
				
			}
			
			// The receivable detail's current ordersmoney and curordersmoney are re-read and
			// increased by the moved amount. Entries for the same detail in later passes therefore
			// build on the value written here.
			SqlSelect sqlsq = new SqlSelect("T_SA_INVOICE_DTL");
			sqlsq.addSelectcolumn("*");
			sqlsq.where.addSubcond(new SqlWheresubcond(
					"accountsetid", "=", userinfo.getAccountsetid(),
					0));
			sqlsq.where.addSubcond(new SqlWheresubcond(
					"invoicedtlid", "=", todtlid,
					0));
			DBTableModel dms = SqlExecHelper.doSelect(con, sqlsq);
			String Ordersmoney = "";
			String curordersmoney = "";
			if(dms.getRowCount()==1){
				Ordersmoney = dms.getItemValue(0,"Ordersmoney");
				curordersmoney = dms.getItemValue(0, "curordersmoney");
			}
			// For example, a receivable detail at ordersmoney 20 with 60 moved becomes 80.
			Ordersmoney =DecimalHelper.add(Ordersmoney, Thismoney, 6);
			curordersmoney =DecimalHelper.add(curordersmoney, Curthismoney, 6);

			//修改发票细单里面的数值
			SqlUpdate sqlups = new SqlUpdate();
			sqlups.table = new SqlTable(
					"T_SA_INVOICE_DTL");
			sqlups
					.addColumnvalue(new SqlUpdateColumnvalue(
							"ordersmoney", Ordersmoney,
							0));
			sqlups
					.addColumnvalue(new SqlUpdateColumnvalue(
							"curordersmoney",
							curordersmoney,
							0));
			sqlups.where.addSubcond(new SqlWheresubcond(
					"accountsetid", "=", userinfo
							.getAccountsetid(),
					0));
			sqlups.where
					.addSubcond(new SqlWheresubcond(
							"invoicedtlid", "=",
							todtlid,
							0));
			SqlapiFactory.getDefault().execUpdate(con,
					sqlups);
			
			// The payable detail is increased by the same amounts, because each pass uses up equal
			// money on both sides.
			SqlSelect sqlsqs = new SqlSelect("T_SU_INVOICE_DTL");
			sqlsqs.addSelectcolumn("*");
			sqlsqs.where.addSubcond(new SqlWheresubcond(
					"accountsetid", "=", userinfo.getAccountsetid(),
					0));
			sqlsqs.where.addSubcond(new SqlWheresubcond(
					"invoicedtlid", "=",
					sourcedtlid,
					0));
			DBTableModel dmsq = SqlExecHelper.doSelect(con, sqlsqs);
			
			if(dmsq.getRowCount()==1){
				Ordersmoney = dmsq.getItemValue(0,"Ordersmoney");
				curordersmoney = dmsq.getItemValue(0, "curordersmoney");
			}
			// Both updates add; transfers between the two kinds use up open balance on both
			// invoices rather than creating new ones.
			Ordersmoney =DecimalHelper.add(Ordersmoney, Thismoney, 6);
			curordersmoney =DecimalHelper.add(curordersmoney, Curthismoney, 6);

			//修改发票细单里面的数值
			SqlUpdate sqlupsq = new SqlUpdate();
			sqlupsq.table = new SqlTable("T_SU_INVOICE_DTL");
			sqlupsq.addColumnvalue(new SqlUpdateColumnvalue(
							"ordersmoney", Ordersmoney,
							0));
			sqlupsq.addColumnvalue(new SqlUpdateColumnvalue(
							"curordersmoney",
							curordersmoney,
							0));
			sqlupsq.where.addSubcond(new SqlWheresubcond(
					"accountsetid", "=", userinfo
							.getAccountsetid(),
					0));
			sqlupsq.where
					.addSubcond(new SqlWheresubcond(
							"invoicedtlid", "=",
							sourcedtlid,
							0));
			SqlapiFactory.getDefault().execUpdate(con,
					sqlupsq);
			
	
		}
	}

	/**
	 * 核销单表头
	 * @param con
	 * @param userinfo
	 * @param qtable
	 * @throws Exception
	 */
	private void genverdoc(Connection con, TUserinfo userinfo,
			DBTableModel qtable) throws Exception {
		// 核销单表头
		if (qtable.getRowCount() == 1) {
			// Inserts a single T_ACC_VERIFICATE row whose fields are copied verbatim from qtable
			// row 0. When qtable does not have exactly one row, nothing is inserted and no error
			// is raised.
			String Verificateid = qtable.getItemValue(0,
					"Verificateid");
			String Accountsetid = userinfo.getAccountsetid();
			String Accyear = qtable.getItemValue(0,
					"Accyear");
			String Accmonth = qtable.getItemValue(0,
					"Accmonth");
			String Billno = qtable.getItemValue(0,
					"Billno");
			String Credate = qtable.getItemValue(0,
					"Credate");
			String Busidate = qtable.getItemValue(0,
					"Busidate");
			String Inputmanid = qtable.getItemValue(0,
					"Inputmanid");
			String Appmanid = qtable.getItemValue(0,
					"Appmanid");
			String Appdate = qtable.getItemValue(0,
					"Appdate");
			String Deptid = qtable.getItemValue(0,
					"Deptid");
			String Deptname = qtable.getItemValue(0,
					"Deptname");
			String Employeeid = qtable.getItemValue(
					0, "Employeeid");
			String Employeename = qtable.getItemValue(
					0, "Employeename");
			String Usestatus = qtable.getItemValue(0,
					"Usestatus");
			String Fmid = qtable.getItemValue(0,
					"Fmid");
			String Exchange = qtable.getItemValue(0,
					"Exchange");
			String Billtypes = qtable.getItemValue(0,
					"Billtypes");
			String Scompanyid = qtable.getItemValue(0,
					"Scompanyid");
			String Scompanyname = qtable.getItemValue(
					0, "Scompanyname");
			String Tcompanyid = qtable.getItemValue(0,
					"Tcompanyid");
			String Tcompanyname = qtable.getItemValue(
					0, "Tcompanyname");
			String Summary = qtable.getItemValue(0,
					"Summary");
			String Voucherflag = qtable.getItemValue(
					0, "Voucherflag");
			String Voucherid = qtable.getItemValue(0,
					"Voucherid");
			String Voucherno = qtable.getItemValue(0,
					"Voucherno");

			
			// 插入T_ACC_VERIFICATE
			SqlInsert sqlin = new SqlInsert();
			// Verificateid comes from the client rather than a sequence. It is the same id
			// dodeletea removed earlier in the save, so a resave keeps the document's id.
			sqlin.table = new SqlTable("T_ACC_VERIFICATE");
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Accountsetid", Accountsetid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Accyear", Accyear,
					0));
			// The detail rows inserted afterwards copy this same Verificateid from qtable, which
			// is how dodeletea and the delete command find them again.
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Verificateid", Verificateid,
					3));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Accmonth", Accmonth,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Billno", Billno,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Credate", Credate,
					2));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Busidate", Busidate,
					2));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Inputmanid", Inputmanid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Appmanid", Appmanid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Appdate", Appdate,
					2));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Deptid", Deptid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Deptname", Deptname,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Employeeid", Employeeid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Employeename", Employeename,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Usestatus", Usestatus,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Fmid", Fmid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Exchange", Exchange,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Billtypes", Billtypes,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Scompanyid", Scompanyid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Scompanyname", Scompanyname,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Tcompanyid", Tcompanyid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Tcompanyname", Tcompanyname,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Summary", Summary,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Voucherflag", Voucherflag,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Voucherid", Voucherid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"Voucherno", Voucherno,
					1));

			// Approval, voucher and status fields are written exactly as the client sent them; the
			// status command is the only place here that recomputes approval data.
			SqlapiFactory.getDefault().execInsert(con,
					sqlin);
		}
	}
	
	/**
	 * 生成采购发票细单
	 * @param con
	 * @param userinfo
	 * @param invoicedtlid
	 * @param invoiceid
	 * @param rest
	 * @param sourcedocnum
	 * @param exchange
	 * @param newinvoicedtlid
	 * @throws Exception
	 */
	private void gensudtl(Connection con, TUserinfo userinfo,
			String invoicedtlid, String invoiceid, String rest,
			String sourcedocnum, String exchange, String newinvoicedtlid)
			throws Exception {
		// The payable counterpart of gensadtl. It reads the source detail and inserts a copy with
		// money equal to rest under invoiceid only when exactly one row matches.
		SqlSelect sqls = new SqlSelect("T_SU_INVOICE_DTL");
		sqls.addSelectcolumn("*");
		sqls.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		sqls.where.addSubcond(new SqlWheresubcond("invoicedtlid",
				"=", invoicedtlid,
				0));
		DBTableModel dm = SqlExecHelper.doSelect(con,
				sqls);
		// No match, or more than one, inserts nothing and raises no error.
		if (dm.getRowCount() == 1) {
			String accountsetid = userinfo.getAccountsetid();
			String goodsid = dm.getItemValue(
					0, "goodsid");
			String goodsauxcode = dm.getItemValue(0,
					"goodsauxcode");
			String goodsauxname = dm.getItemValue(
					0, "goodsauxname");
			String goodsunitid = dm.getItemValue(0, "goodsunitid");
			String goodsuseunitid = dm.getItemValue(0,
					"goodsuseunitid");
			String useprice = dm.getItemValue(0,
					"useprice");
			String money = rest;
			String storeid = dm.getItemValue(0, "storeid");
			String lotid = dm.getItemValue(0, "lotid");
			String batchid = dm.getItemValue(0,
					"batchid");
			// The copy's sourceid points back to the original detail, and it starts with ordersqty
			// and ordersmoney 0 and sourcetable "14". Unlike gensadtl, no sourcenum column is
			// written.
			String sourceid = invoicedtlid;
			String Ordersqty = "0";
			String Ordersmoney = "0";
			String disrate = dm.getItemValue(
					0, "disrate");
			String Sourcetable = "14";
			// 计算其他字段
			// 计算业务数量
			if ("".equals(useprice) || (useprice == null)
					|| "0".equals(useprice)) {
				// An empty, null or "0" unit price throws here. That aborts the whole save, which
				// process then rolls back.
				throw new Exception("id 为" + invoicedtlid
						+ "的采购发票细单单价不合法，无法生成新的采购发票。(应该不会出这个问题,测试用)");
			}
			// Quantities follow gensadtl: money / useprice gives the business quantity, for
			// example 60 / 12 = 5, and multiplying by the unit's conversion rate gives goodsqty.
			String Goodsuseqty = DecimalHelper.divide(money, useprice, 6);
			String converrate = UnitService.getConverrate(con,
					userinfo.getAccountsetid(), goodsuseunitid);
			String Goodsqty = DecimalHelper.multi(Goodsuseqty, converrate, 6);
			// 计算折扣
			String Discount = DecimalHelper.multi(disrate, money, 6);
			// 计算税金
			String Taxrate = dm.getItemValue(0,
					"taxrate");
			Taxrate =DecimalHelper.divide(Taxrate, "100", 6);
			// The tax is backed out of a tax-inclusive amount: with money 226 and rate 13, 226 /
			// 1.13 = 200 and 200 * 0.13 = 26.
			String Taxmoney = DecimalHelper.multi(DecimalHelper.divide(money,  (DecimalHelper.add("1", Taxrate,6)),6), Taxrate, 6);
			/*money 除以（1+税率），然后再*Taxrate*/

			// 计算成本金额
			String Costprice = dm.getItemValue(0,
					"costprice");
			String Costmoney = DecimalHelper.multi(Costprice, Goodsuseqty, 6);
			// 计算原币金额
			String Curmoney = DecimalHelper.multi(exchange, money, 6);
			// The currency amounts use the exchange passed from the line row.
			String Curdiscount = DecimalHelper.multi(exchange, Discount, 6);
			String Curtaxmoney = DecimalHelper.multi(exchange, Taxmoney, 6);
			// costs, nocosts and freighttax are copied from the source unchanged and are not
			// scaled to the moved amount.
			String Costs = dm.getItemValue(0,
					"costs");
			String Nocosts = dm.getItemValue(0,
					"nocosts");
			String Freighttax = dm.getItemValue(0,
					"freighttax");
			String curordersmoney = "0";
			String EXPLAIN = dm.getItemValue(
					0, "EXPLAIN");
			String slinvflag = dm.getItemValue(
					0, "slinvflag");
			// 所有数据准备好了
			String Invtoinv = "1";
			SqlInsert sqlin = new SqlInsert();
			sqlin.table = new SqlTable(
					"T_SU_INVOICE_DTL");
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"invoiceid", invoiceid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"accountsetid",

					accountsetid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"invoicedtlid",

					newinvoicedtlid,
					3));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsid", goodsid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsauxcode",

					goodsauxcode,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsauxname",

					goodsauxname,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsunitid",

					goodsunitid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsqty", Goodsqty,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsuseunitid",

					goodsuseunitid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"goodsuseqty",
					Goodsuseqty,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"useprice", useprice,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"money", money,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"storeid", storeid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"lotid", lotid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"batchid", batchid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"sourcetable", Sourcetable,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"sourceid", sourceid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"ordersqty", Ordersqty,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"ordersmoney",

					Ordersmoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"disrate", disrate,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"discount", Discount,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"taxrate", Taxrate,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"taxmoney", Taxmoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"costprice", Costprice,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"costmoney", Costmoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"costs", Costs,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"nocosts", Nocosts,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"freighttax",

					Freighttax,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"curmoney", Curmoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"curordersmoney",

					curordersmoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"curdiscount",
					Curdiscount,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"curtaxmoney",

					Curtaxmoney,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"EXPLAIN", EXPLAIN,
					1));
			
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"slinvflag", slinvflag,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"invtoinv", Invtoinv,
					0));
			SqlapiFactory.getDefault().execInsert(con,
					sqlin);
		}
	}

	/**
	 * 生成应付发票
	 * @param con
	 * @param userinfo
	 * @param sourceid
	 * @param invoiceid
	 * @param toSupplyid
	 * @param toSupplyname
	 * @return 单据编号,业务日期；源发票不存在时为空串
	 * @throws Exception
	 */
	private String gensudoc(Connection con, TUserinfo userinfo,
			String sourceid, String invoiceid, String toSupplyid,
			String toSupplyname) throws Exception {
		// The payable counterpart of gensadoc. It copies the source payable header into a new
		// header whose supplyid and supplyname are the target company, then returns
		// "billno,busidate", or "" when no single source header matches.
		SqlSelect sqls = new SqlSelect("T_SU_INVOICE");
		sqls.addSelectcolumn("*");
		sqls.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		sqls.where.addSubcond(new SqlWheresubcond("invoiceid",
				"=", sourceid,
				0));
		DBTableModel dm = SqlExecHelper.doSelect(con,
				sqls);
		if (dm.getRowCount() == 1) {
			String accountsetid = userinfo.getAccountsetid();
			// As in gensadoc, the operator date sets the business date, the creation date and,
			// through LogicmmHelper, the accounting year and month.
			String busidate = userinfo.getOperatedate();
			// 获取业务日期的年月
			TAccyearmonthInfo info = LogicmmHelper.getAccYearMonth(con,
					busidate, accountsetid);
			String accyear = info.getAccyear();
			String accmonth = info.getAccmonth();
			// The bill number is drawn with the constant "5" for the derived period.
			String billno = BillNoService.getBillNo(con, "5", accyear,
					accmonth, accountsetid);
			String Inputmanid = userinfo.getOperatorid();
			String Deptid = dm.getItemValue(0, "deptid");
			String Deptname = dm.getItemValue(0,
					"deptname");
			String Buyerid = dm.getItemValue(0,
					"buyerid");
			String Buyername = dm.getItemValue(0,
					"buyername");
			String Summary = dm.getItemValue(0,
					"summary");
			String Fmid = dm.getItemValue(0, "fmid");
			String Exchange = dm.getItemValue(0,
					"exchange");
			String Settlemode = dm.getItemValue(
					0, "settlemode");
			String Settledate = dm.getItemValue(
					0, "settledate");
			String Invoicetype = dm.getItemValue(0,
					"invoicetype");
			String Initflag = dm.getItemValue(0,
					"initflag");
			String Invoiceno = dm.getItemValue(0,
					"invoiceno");
			String recmode = dm.getItemValue(0,
					"recmode");
			// autogen "1" and comebusid, set to the source invoice id, link the generated header
			// back to its source.
			String autogen = "1";
			String comebusid = sourceid;
			SqlInsert sqlin = new SqlInsert();
			sqlin.table = new SqlTable("T_SU_INVOICE");
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"invoiceid", invoiceid,
					3));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"accountsetid", accountsetid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"accyear", accyear,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"accmonth", accmonth,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"busidate", busidate,
					2));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"credate", busidate,
					2));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"billno", billno,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"inputmanid", Inputmanid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"usestatus", "0",
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"deptid", Deptid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"deptname", Deptname,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"buyerid", Buyerid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"buyername", Buyername,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"summary", Summary,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"billtypes", "1",
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"fmid", Fmid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"exchange", Exchange,
					0));
			// The target company replaces the supplier, while buyer, department, settlement and
			// invoice fields are copied from the source.
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"supplyid", toSupplyid,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"supplyname", toSupplyname,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"settlemode", Settlemode,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"settledate", Settledate,
					2));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"invoicetype", Invoicetype,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"invoiceno", Invoiceno,
					1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"initflag", Initflag,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"recmode", recmode,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"autogen", autogen,
					0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue(
					"comebusid", comebusid,
					0));
			SqlapiFactory.getDefault().execInsert(con,
					sqlin);
			return billno + "," + busidate;

		}
		return "";
	}
	
	/**
	 * 删除
	 * @param userinfo
	 * @param qtable
	 * @param resp
	 * @param con
	 * @throws Exception
	 */
	private void dodeletea(TUserinfo userinfo, DBTableModel qtable,
			ServerResponse resp, Connection con) throws Exception {

		// 核销单删除
		// T_ACC_VERIFICATE_DTL
		// T_ACC_VERIFICATE
		String billtypes = qtable.getItemValue(0, "billtypes");
		// Reverses a stored document before removing it. Every T_ACC_VERIFICATE_DTL row under
		// verificateid undoes its own Thismoney and Curthismoney on the invoice details it
		// touched.
		String verificateid = qtable.getItemValue(0, "verificateid");
		SqlSelect sqls = new SqlSelect("T_ACC_VERIFICATE_DTL");
		sqls.addSelectcolumn("*");
		sqls.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		sqls.where.addSubcond(new SqlWheresubcond("verificateid",
				"=", verificateid, 0));
		// The rows are read before the deletes below, because they are the only record of which
		// details were changed and by how much.
		DBTableModel dm = SqlExecHelper.doSelect(con, sqls);
		// 应付应收互转成应付
		if (!(billtypes + "").equals("")) {
			// Billtypes 1 and 2 used up balance on a receivable detail and a payable detail, so
			// both are reduced again. Billtypes 3 and 4 reduce the source detail and delete the
			// generated copy.
			if ("1".equals(billtypes)) {
				if (dm.getRowCount() > 0) {
					for (int i = 0; i < dm.getRowCount(); i++) {
						// 应收数量---sourcedtlid
						String sourcedtlid = dm.getItemValue(i,
								"sourcedtlid");
						String thismoney = dm.getItemValue(i,
								"thismoney");
						String curthismoney = dm.getItemValue(i,
								"curthismoney");
						// With billtypes 1, onadd stored the receivable detail in sourcedtlid and
						// the payable detail in todtlid, so updatesain and updatesuin are called
						// in that order.
						updatesain(con, userinfo, sourcedtlid,
								thismoney, curthismoney, 1);

						//应付数量---todtlid
						String todtlid = dm.getItemValue(i,
								"todtlid");
						// Each verification row subtracts its own amount. Two rows that each moved
						// 30 from one detail lower its ordersmoney by 60 in total.
						updatesuin(con, userinfo, todtlid,
								thismoney, curthismoney, 1);
					}
				}
			}
			// 应收应付互转成应收
			else if ("2".equals(billtypes)) {
				if (dm.getRowCount() > 0) {
					for (int i = 0; i < dm.getRowCount(); i++) {
						// 应付数量---sourcedtlid
						String sourcedtlid = dm.getItemValue(i,
								"sourcedtlid");
						String thismoney = dm.getItemValue(i,
								"thismoney");
						String curthismoney = dm.getItemValue(i,
								"curthismoney");
						// With billtypes 2 the orientation is swapped: sourcedtlid is the payable
						// detail and todtlid the receivable one, matching how onadd logged them.
						updatesuin(con, userinfo, sourcedtlid,
								thismoney, curthismoney, 1);

						//应收数量---todtlid
						String todtlid = dm.getItemValue(i,
								"todtlid");
						updatesain(con, userinfo, todtlid,
								thismoney, curthismoney, 1);
					}
				}
			}
			// 应付转应付
			else if ("3".equals(billtypes)) {
				if (dm.getRowCount() > 0) {
					for (int i = 0; i < dm.getRowCount(); i++) {
						// 应付发票细单-数量-发票来源
						String sourcedtlid = dm.getItemValue(i,
								"sourcedtlid");
						String thismoney = dm.getItemValue(i,
								"thismoney");
						String curthismoney = dm.getItemValue(i,
								"curthismoney");
						// The original payable detail gets its moved amount back as open balance.
						// For example, ordersmoney 100 with 50 moved returns to 50.
						updatesuin(con, userinfo, sourcedtlid,
								thismoney, curthismoney, 1);

						//应付详单--todtlid
						String todtlid = dm.getItemValue(i,
								"todtlid");
						// The generated payable detail is deleted, and its header too once it has
						// no details left.
						deletesuin(con, userinfo, todtlid);
					}
				}
			}
			// 应收转应收
			else if ("4".equals(billtypes)) {
				if (dm.getRowCount() > 0) {
					for (int i = 0; i < dm.getRowCount(); i++) {
						// 应收发票细单-数量-发票来源
						String sourcedtlid = dm.getItemValue(i,
								"sourcedtlid");
						String thismoney = dm.getItemValue(i,
								"thismoney");
						String curthismoney = dm.getItemValue(i,
								"curthismoney");
						// The receivable version of the same undo: the source detail's ordersmoney
						// falls by Thismoney.
						updatesain(con, userinfo, sourcedtlid,
								thismoney, curthismoney, 1);

						//应收详单--todtlid
						String todtlid = dm.getItemValue(i,
								"todtlid");
						// The generated receivable detail is removed, and its header follows once
						// empty.
						deletesain(con, userinfo, todtlid);
					}
				}
			}

		}
		// The deletes run whatever billtypes is, so a document is always removed even when no
		// reversal branch matched.
		SqlDelete sd = new SqlDelete();
		sd.table("T_ACC_VERIFICATE_DTL");
		sd.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		sd.where.addSubcond(new SqlWheresubcond("verificateid",
				"=", verificateid, 0));
		SqlapiFactory.getDefault().execDelete(con, sd);
		// The header is deleted after its details. When no document exists yet, as on a first
		// save, both deletes affect no rows.
		SqlDelete sd2 = new SqlDelete();
		sd2.table("T_ACC_VERIFICATE");
		sd2.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		sd2.where.addSubcond(new SqlWheresubcond("verificateid",
				"=", verificateid, 0));
		SqlapiFactory.getDefault().execDelete(con, sd2);

	}

	/**
	 * 删除应收发票
	 * @param con
	 * @param userinfo
	 * @param todtlid
	 * @throws Exception
	 */
	private void deletesain(Connection con, TUserinfo userinfo,
			String todtlid) throws Exception {
		// Looks up the detail's invoiceid before deleting, because the header check below needs it
		// once the detail row is gone.
		SqlSelect sqls = new SqlSelect("T_SA_INVOICE_DTL");
		sqls.addSelectcolumn("*");
		sqls.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		sqls.where.addSubcond(new SqlWheresubcond("invoicedtlid",
				"=", todtlid, 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, sqls);
		// invoiceid stays "" unless exactly one detail matches.
		String invoiceid ="";
		if(dm.getRowCount()==1){
			invoiceid = dm.getItemValue(0, "invoiceid");
		}
		// Deletes the generated receivable detail by id within the account set.
		SqlDelete sd = new SqlDelete();
		sd.table("T_SA_INVOICE_DTL");
		sd.where.addSubcond(new SqlWheresubcond("invoicedtlid",
				"=", todtlid, 0));
		sd.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		SqlapiFactory.getDefault().execDelete(con, sd);
		SqlSelect sql = new SqlSelect("T_SA_INVOICE_DTL");
		sql.addSelectcolumn("*");
		sql.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		sql.where.addSubcond(new SqlWheresubcond("invoiceid",
				"=", invoiceid, 0));
		DBTableModel dms = SqlExecHelper.doSelect(con, sql);
		// The header goes only when none of its details remain. A header that several details
		// share survives until the last of them is deleted.
		if(dms.getRowCount()==0){
			SqlDelete sdl = new SqlDelete();
			sdl.table("T_SA_INVOICE");
			sdl.where.addSubcond(new SqlWheresubcond("invoiceid",
					"=", invoiceid, 0));
			sdl.where.addSubcond(new SqlWheresubcond("accountsetid",
					"=", userinfo.getAccountsetid(),
					0));
			SqlapiFactory.getDefault().execDelete(con, sdl);
		}
	}

	/**
	 * 删除应付发票
	 * @param con
	 * @param userinfo
	 * @param todtlid
	 * @throws Exception
	 */
	private void deletesuin(Connection con, TUserinfo userinfo,
			String todtlid) throws Exception {
		// The payable version of deletesain: it finds the detail's invoiceid, deletes the detail,
		// then deletes the header once no details point to it.
		SqlSelect sqls = new SqlSelect("T_SU_INVOICE_DTL");
		sqls.addSelectcolumn("*");
		sqls.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		sqls.where.addSubcond(new SqlWheresubcond("invoicedtlid",
				"=", todtlid, 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, sqls);
		String invoiceid ="";
		if(dm.getRowCount()==1){
			invoiceid = dm.getItemValue(0, "invoiceid");
		}
		SqlDelete sd = new SqlDelete();
		sd.table("T_SU_INVOICE_DTL");
		sd.where.addSubcond(new SqlWheresubcond("invoicedtlid",
				"=", todtlid, 0));
		sd.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		SqlapiFactory.getDefault().execDelete(con, sd);
		SqlSelect sql = new SqlSelect("T_SU_INVOICE_DTL");
		sql.addSelectcolumn("*");
		sql.where.addSubcond(new SqlWheresubcond("accountsetid",
				"=", userinfo.getAccountsetid(),
				0));
		sql.where.addSubcond(new SqlWheresubcond("invoiceid",
				"=", invoiceid, 0));
		DBTableModel dms = SqlExecHelper.doSelect(con, sql);
		// The header delete runs only when the invoice has no remaining T_SU_INVOICE_DTL rows.
		if(dms.getRowCount()==0){
			SqlDelete sdl = new SqlDelete();
			sdl.table("T_SU_INVOICE");
			sdl.where.addSubcond(new SqlWheresubcond("invoiceid",
					"=", invoiceid, 0));
			sdl.where.addSubcond(new SqlWheresubcond("accountsetid",
					"=", userinfo.getAccountsetid(),
					0));
			SqlapiFactory.getDefault().execDelete(con, sdl);
		}
	}
	
	/**
	 * 应付
	 * @param con
	 * @param userinfo
	 * @param todtlid
	 * @param thismoney
	 * @param curthismoney
	 * @param mode
	 * @throws Exception
	 */
	private void updatesuin(Connection con, TUserinfo userinfo,
			String todtlid, String thismoney, String curthismoney, int mode)
			throws Exception {
		// Lowers a payable detail's ordersmoney and curordersmoney by a reversed amount. The
		// parameter name todtlid is only a name: dodeletea passes either sourcedtlid or todtlid.
		SqlSelect sqlsq = new SqlSelect("T_SU_INVOICE_DTL");
		sqlsq.addSelectcolumn("*");
		sqlsq.where.addSubcond(new SqlWheresubcond(
				"accountsetid", "=", userinfo.getAccountsetid(),
				0));
		sqlsq.where.addSubcond(new SqlWheresubcond(
				"invoicedtlid", "=", todtlid,
				0));
		DBTableModel dms = SqlExecHelper.doSelect(con, sqlsq);
		String endordersmoneys = "";
		String endcurordersmoneys = "";
		// Only the first matching row is read. For example, ordersmoney 150 minus thismoney 50
		// gives 100.
		if(dms.getRowCount()>0){
			String ordersmoney = dms.getItemValue(0,"ordersmoney");
			String curordersmoney = dms.getItemValue(0,
					"curordersmoney");
			// Only mode 1 computes new values, and every call in this class passes 1.
			if (mode == 1) {
				endordersmoneys = DecimalHelper.sub(ordersmoney, thismoney, 6);
				endcurordersmoneys = DecimalHelper.sub(curordersmoney, curthismoney, 6);
			}
		}
		//01 修改发票细单里面的数值
		SqlUpdate sqlups = new SqlUpdate();
		// The update writes the computed values back to the same detail id within the account set.
		sqlups.table = new SqlTable("T_SU_INVOICE_DTL");
		sqlups.addColumnvalue(new SqlUpdateColumnvalue(
				"ordersmoney", endordersmoneys,
				0));
		sqlups.addColumnvalue(new SqlUpdateColumnvalue(
				"curordersmoney",
				endcurordersmoneys,
				0));
		sqlups.where.addSubcond(new SqlWheresubcond(
				"accountsetid", "=", userinfo
						.getAccountsetid(),
				0));
		sqlups.where
				.addSubcond(new SqlWheresubcond(
						"invoicedtlid", "=",
						todtlid,
						0));
		SqlapiFactory.getDefault().execUpdate(con,
				sqlups);		
	}

	/**
	 * 应收
	 * @param con
	 * @param userinfo
	 * @param sourcedtlid
	 * @param thismoney
	 * @param curthismoney
	 * @param mode
	 * @throws Exception
	 */
	private void updatesain(Connection con, TUserinfo userinfo,
			String sourcedtlid, String thismoney, String curthismoney, int mode)
			throws Exception {
		// The receivable counterpart of updatesuin. It subtracts thismoney from ordersmoney and
		// curthismoney from curordersmoney on the detail named by sourcedtlid.
		SqlSelect sqlsq = new SqlSelect("T_SA_INVOICE_DTL");
		sqlsq.addSelectcolumn("*");
		sqlsq.where.addSubcond(new SqlWheresubcond(
				"accountsetid", "=", userinfo.getAccountsetid(),
				0));
		sqlsq.where.addSubcond(new SqlWheresubcond(
				"invoicedtlid", "=", sourcedtlid,
				0));
		DBTableModel dms = SqlExecHelper.doSelect(con, sqlsq);
		String endordersmoney = "";
		String endcurordersmoney = "";
		if(dms.getRowCount()>0){
			String ordersmoney = dms.getItemValue(0,"ordersmoney");
			String curordersmoney = dms.getItemValue(0,
					"curordersmoney");
			// As in updatesuin, the subtraction happens only for mode 1. For example,
			// curordersmoney 300 minus curthismoney 120 leaves 180.
			if (mode == 1) {
				endordersmoney = DecimalHelper.sub(ordersmoney, thismoney, 6);
				endcurordersmoney = DecimalHelper.sub(curordersmoney, curthismoney, 6);
			}
		}
		//01 修改发票细单里面的数值
		SqlUpdate sqlup = new SqlUpdate();
		// Writes the reduced amounts back to the same detail, restoring that much open balance for
		// later transfers.
		sqlup.table = new SqlTable("T_SA_INVOICE_DTL");
		sqlup.addColumnvalue(new SqlUpdateColumnvalue(
				"ordersmoney", endordersmoney,
				0));
		sqlup.addColumnvalue(new SqlUpdateColumnvalue(
				"curordersmoney",
				endcurordersmoney,
				0));
		sqlup.where.addSubcond(new SqlWheresubcond(
				"accountsetid", "=", userinfo
						.getAccountsetid(),
				0));
		sqlup.where
				.addSubcond(new SqlWheresubcond(
						"invoicedtlid", "=",
						sourcedtlid,
						0));
		SqlapiFactory.getDefault().execUpdate(con,
				sqlup);
		
	}

}
