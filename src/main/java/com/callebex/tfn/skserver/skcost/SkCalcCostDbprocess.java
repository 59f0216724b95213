/*
 * Runs an inventory cost calculation for the earliest open accounting period of the caller's
 * account set, on a background thread whose progress and final result are reported through
 * TransactionManager under a transaction id. The worker checks that the previous period is closed.
 * For each store flagged in the client's table, it runs business checks, fills zero-cost inbound
 * lines with default prices, computes unit costs per goods (and per batch for accmode "4"), and
 * writes those costs back onto outbound bills. It then recalculates inventory balances and flags
 * goods with stock but zero value. Cost work runs on one connection that is committed or rolled
 * back as a whole; log rows go through a second connection that commits each insert.
 */
package com.callebex.tfn.skserver.skcost;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;
import com.callebex.tfn.baseserver.tfnhelperserver.CostPriceHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.skserver.checkout.CalcSkRemService;
import com.callebex.tfnserver.common.AccountsetCheckService;

import java.sql.Connection;

public class SkCalcCostDbprocess extends RequestProcessorAdapter {
	/**
	 * The command name that process matches exactly; any other command is ignored and still
	 * returns 0.
	 */
	private String COMMAND_SKCOST_CALC = "SK:存货成本核算";
	/**
	 * Set from the request's DataCommand by skcalcCost and later passed to beginSkcost as the
	 * store table. It lives on the processor instance, so each new request replaces it.
	 */
	DBTableModel dm;

	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {

		// The DataCommand is read from position 1 of the request; the store table inside it drives
		// which stores get costed.
		if (req.getCommand().equals(COMMAND_SKCOST_CALC)) {
			DataCommand dc = (DataCommand) req.commandAt(1);
			skcalcCost(userinfo, dc, resp);
		}
		return 0;
	}

	/**
	 * Returns before any costing happens: the client gets only a transaction id in resp and must
	 * follow that id for messages and the final "+OK" or "-Error:" result.
	 */
	private int skcalcCost(TUserinfo userinfo, DataCommand dc,
			ServerResponse resp) {
		dm = dc.getDbmodel();
		try {
			int transactionid = TransactionManager.getInstance()
					.allowTransactionid();
			// The thread gets this processor so it can reach the shared helpers and the stored
			// store table.
			skCalcThead s = new skCalcThead(userinfo, transactionid, resp, this);
			s.start();
			ServerResponse.respTranscation(resp, transactionid);
		} catch (Exception e) {
			// Only failures while allocating the id or starting the thread land here; errors
			// during costing are reported by the thread through setFinished.
			logger.error("error", e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
		return 0;
	}

	/**
	 * Worker that does the whole costing run off the request thread; its constructor only captures
	 * the caller, transaction id and processor.
	 */
	class skCalcThead extends Thread {
		TUserinfo userinfo;
		int transactionid;
		ServerResponse resp;
		SkCalcCostDbprocess skpro;

		public skCalcThead(TUserinfo userinfo, int transactionid,
				ServerResponse resp, SkCalcCostDbprocess skpors) {
			this.userinfo = userinfo;
			this.transactionid = transactionid;
			this.resp = resp;
			this.skpro = skpors;
		}

		public void run() {
			// A fresh response, shadowing the field, collects the final outcome that setFinished
			// hands to TransactionManager; the request's own response was already sent with just
			// the transaction id.
			ServerResponse resp = new ServerResponse();
			Connection con = null;
			Connection logcon = null;
			try {
				con = getConnection();
				// A separate connection for log rows, so insertCalcLog can commit progress and
				// error entries without committing the cost work on con.
				logcon = getConnection();
				// Stores the id on the processor so appendTranscationmsg forwards messages to this
				// transaction instead of only printing them.
				setTransactionid(transactionid);
				TAccyearmonthInfo info = BusiCheckoutService
						.getMinCheckoutYM(con, userinfo.getAccountsetid());
				// The target period is the earliest period not yet checked out; without one
				// nothing can be costed.
				if (info == null) {
					throw new Exception("没有找到最小未结账期间");
				}
				String accyear = info.getAccyear();
				String accmonth = info.getAccmonth();

				appendTranscationmsg("开始对期间" + accyear + "-" + accmonth
						+ "进行成本核算");

				appendTranscationmsg("开始成本核算前检查");

				// The start period is read in two separate queries, and only row 0 of each result
				// is used.
				String startyear = AccountsetCheckService.getStartDbmodel(con,
						userinfo.getAccountsetid()).getItemValue(0, "startyear");
				String startmonth = AccountsetCheckService.getStartDbmodel(con,
						userinfo.getAccountsetid())
						.getItemValue(0, "startmonth");
				// When either the year or the month matches the account-set start, the
				// previous-period check is skipped entirely.
				if (accyear.equals(startyear) || accmonth.equals(startmonth)) {

				} else {

					// Periods are compared as year*100+month. For example, 2023 and 05 give
					// 202305, and the previous period looked up is the latest below it, 202304,
					// or for January the last period of the year before.
					String logicmm = DecimalHelper.add(DecimalHelper.multi(
							accyear, "100", 0), accmonth, 0);

					// Looks up checkout rows for periods earlier than the target; with descending
					// order, row 0 is the closest earlier period.
					SqlSelect sc = new SqlSelect("t_busi_period_checkout");
					sc.addSelectcolumn("*");
					sc.where.addSubcond(new SqlWheresubcond("accountsetid",
							"=", userinfo.getAccountsetid(), 0));
					sc.where
							.addSubcond(new SqlWheresubcond("logicmm", "<",
									logicmm, 0));
					sc.orderDesc("logicmm");
					DBTableModel dm = SqlExecHelper.doSelect(con, sc);

					appendTranscationmsg("检查上个会计期间是否已经结账");
					// Failures are logged with status "2" on logcon, which commits, so the log
					// entry remains after the rollback in the catch block.
					if (dm == null || dm.getRowCount() <= 0) {
						insertCalcLog(logcon, userinfo, null, "未找到上个月的结账信息",
								accyear, accmonth, "2");
						throw new Exception("未找到上个月的结账信息");
					} else {
						String checkout = dm.getItemValue(0, "checkout");
						// Only the closest earlier period is checked; it must carry checkout "1".
						if (!checkout.equals("1")) {
							insertCalcLog(logcon, userinfo, null,
									"上个期间没有结账,不能进行本月成本核算", accyear, accmonth, "2");
							throw new Exception("上个期间没有结账,不能进行本月成本核算");
						}
					}
				}

				String logs = "";
				// 调用成本核算主程序
				beginSkcost(userinfo, con, logcon, accyear, accmonth, dm);
				{
					logs = "成本核算完成,请查看核算日志";
					insertCalcLog(logcon, userinfo, "", logs, accyear, accmonth,
							"1");
					appendTranscationmsg(logs);
				}
				// All cost updates on con become visible together only here; any exception before
				// this rolls them all back.
				con.commit();
				resp.addCommand(new StringCommand("+OK"));
			} catch (Exception e) {
				rollback(con);
				logger.error(e);
				resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			} finally {
				// Runs on success and failure alike, so the client polling the transaction always
				// receives either "+OK" or an error.
				TransactionManager.getInstance().setFinished(transactionid,
						resp);
				close(con);
				close(logcon);
			}
		}
	}

	/**
	 * Per store, the order is check, price every goods, then back-fill outbound bills. That way
	 * every unit price for the store is written before fillBusiCost reads prices back. Balances
	 * and the zero-value check run once, after all stores.
	 */
	public void beginSkcost(TUserinfo userinfo, Connection con,
			Connection logcon, String accyear, String accmonth,
			DBTableModel storedm) throws Exception {
		// 对仓库进行循环
		// 每个仓库先进行检查和初期设置，在对商品进行循环

		// 获取商品信息
		SqlSelect sc = new SqlSelect("pub_goods");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo
				.getAccountsetid(), 0));
		// Only goods in use and valued by accmode "1" or "4" are costed; the two OR conditions are
		// grouped so they combine with the AND filters.
		sc.where.addSubcond(new SqlWheresubcond("nvl(usestatus,0)", "=", "1",
				0));

		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		SqlWhereORsubcond sor = new SqlWhereORsubcond("accmode", "=", "1", 0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("accmode", "=", "4", 0);
		cond.addCond(sor);
		sc.where.addSubcond(cond);
		DBTableModel goodsdm = SqlExecHelper.doSelect(con, sc);

		String logs = "";
		// 每个仓库先进行检查和初期设置，在对商品进行循环
		for (int i = 0; i < storedm.getRowCount(); i++) {
			String checkflag = storedm.getItemValue(i, "checkflag");
			// Only rows the client marked with checkflag "1" are processed; other stores keep
			// their existing costs.
			if (checkflag.equals("1")) {
				String storeid = storedm.getItemValue(i, "storeid");
				String storename = storedm.getItemValue(i, "storename");
				logs = "开始对仓库:" + storename + "进行成本核算前检查";
				insertCalcLog(logcon, userinfo, storeid, logs, accyear,
						accmonth, "1");
				appendTranscationmsg(logs);

				// 对核算期间前的数据进行检查

				CheckBusi.CalcCheckBusi(con, userinfo, logcon, userinfo
						.getAccountsetid(), accyear, accmonth, storeid, this);

				logs = "开始对仓库:" + storename + "进行成本核算";
				insertCalcLog(logcon, userinfo, storeid, logs, accyear,
						accmonth, "1");
				appendTranscationmsg(logs);

				// 商品循环开始

				for (int j = 0; j < goodsdm.getRowCount(); j++) {
					String goodsid = goodsdm.getItemValue(j, "goodsid");
					String goodsname = goodsdm.getItemValue(j, "goodsname");
					String accmode = goodsdm.getItemValue(j, "accmode");
					// 商品在本仓内的成本核算开始
					calcCost(con, logcon, userinfo, userinfo.getAccountsetid(),
							accyear, accmonth, goodsid, goodsname, storeid,
							accmode);
				}

				// 成本填入单据
				logs = "开始回填仓库:" + storename + "对应单据的成本信息";
				insertCalcLog(logcon, userinfo, storeid, logs, accyear,
						accmonth, "1");
				appendTranscationmsg(logs);

				fillBusiCost(con, logcon, userinfo, userinfo.getAccountsetid(),
						accyear, accmonth, storeid);

				logs = "仓库:" + storename + "成本核算完成";
				insertCalcLog(logcon, userinfo, storeid, logs, accyear,
						accmonth, "1");
				appendTranscationmsg(logs);
			}
		}
		appendTranscationmsg("开始计算存货余额");
		CalcSkRemService.CalcSkRem(con, userinfo.getAccountsetid(), accyear,
				accmonth);

		checkMoney(con, userinfo.getAccountsetid(), accyear, accmonth);
	}

	/**
	 * Only reports: each goods row with non-zero end quantity but zero end money produces a
	 * message asking for a manual cost adjustment; nothing is thrown or changed.
	 */
	private void checkMoney(Connection con, String accountsetid,
			String accyear, String accmonth) throws Exception {
		SqlSelect sc = new SqlSelect("t_sk_rem_v");
		sc.addSelectcolumn("*");
		sc.where
				.addSubcond(new SqlWheresubcond("accountsetid", "=",
						accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		sc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		sc.where
				.addSubcond(new SqlWheresubcond("nvl(endmoney,0)", "=", "0", 0));
		sc.where
				.addSubcond(new SqlWheresubcond("nvl(endqty,0)", "<>", "0", 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, sc);
		String goodsname;
		String endqty;
		if (dm == null || dm.getRowCount() == 0) {
			return;
		}
		for (int i = 0; i < dm.getRowCount(); i++) {
			goodsname = dm.getItemValue(i, "goodsname");
			endqty = dm.getItemValue(i, "endqty");
			appendTranscationmsg("货品" + goodsname + "的期末数量为" + endqty + ",期末金额为零，请手工录入成本调整单");
		}
	}

	// 商品在本仓内的成本核算开始
	private void calcCost(Connection con, Connection logcon,
			TUserinfo userinfo, String accountsetid, String accyear,
			String accmonth, String goodsid, String goodsname, String storeid,
			String accmode) throws Exception {
		// This runs on con, so its default-price updates to inbound bills are committed or rolled
		// back together with the cost work.
		onCheckCostmoney(con, accyear, accmonth, storeid, goodsid,
				accountsetid);

		// 查出商品所有的入库金额和数量
		String logs = "";
		// Sums inbound cost money and quantity for one goods in one store and period. For accmode
		// "4", grouping by batchid yields one row per batch; otherwise the result is a single
		// total row.
		SqlSelect sc = new SqlSelect("t_sk_busi_in_v");
		sc.addSelectcolumn("sum(nvl(costmoney,0)) costmoney");
		sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
		// 计算每批次的成本单价
		if (accmode.equals("4")) {
			sc.addSelectcolumn("batchid");
			sc.group("batchid");
		}

		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
				accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid, 0));
		sc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		sc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));

		// No inbound rows means nothing to price for this goods in this store.
		DBTableModel dm = SqlExecHelper.doSelect(con, sc);
		String costprice;
		String costmoney;
		String goodsqty;
		String batchid;
		String batchno;
		if (dm == null || dm.getRowCount() <= 0) {
			return;
		}
		for (int i = 0; i < dm.getRowCount(); i++) {
			costprice = "";
			costmoney = dm.getItemValue(i, "costmoney");
			goodsqty = dm.getItemValue(i, "goodsqty");
			// 如果入库金额和入库数量全等于0，则跳过本商品的成本核算，
			// 待所有的仓库完成成本核算后，再计算本商品的期末的库存金额
			if (DecimalHelper.comparaDecimal(costmoney, "0") == 0
					&& DecimalHelper.comparaDecimal(goodsqty, "0") == 0) {
				// For batch goods, only the batch with zero money and zero quantity is skipped;
				// the batches after it in this result are still costed.
				continue;
			}
			// 实际成本核算开始，计算成本单价
			// 0确定商品的计价方法

			batchid = null;
			if (accmode.equals("4")) {
				batchid = dm.getItemValue(i, "batchid");
			}

			// 1计算成本单价(如果成本单价为0，则取缺省成本价，未维护缺省成本价时报错)
			{
				String summoney = costmoney;
				String sumqty = goodsqty;

				// When either the money or the quantity sum is zero, the computed price is
				// discarded and the default price path below applies. Otherwise, 150.00 over 12
				// gives 12.5000000000 at scale 10.
				if (DecimalHelper.comparaDecimal(sumqty, "0") == 0
						|| DecimalHelper.comparaDecimal(summoney, "0") == 0) {
					costprice = "";
				} else {
					costprice = DecimalHelper.divide(summoney, sumqty, 10);
				}

				if (DecimalHelper.comparaDecimal(costprice, "0") == 0) {
					costprice = getDefaultCostprice(con, goodsid, accountsetid);
					// A default price that is zero or negative aborts the whole run, rolling back
					// every store done so far.
					if (DecimalHelper.comparaDecimal(costprice, "0") <= 0) {
						throw new Exception("货品:" + getGoodscode(con, goodsid)
								+ "没有找到缺省成本价，请先维护缺省成本价！");

					}
				}
			}

			// 填入商品可用金额等表
			if (costprice != null
					&& DecimalHelper.comparaDecimal(costprice, "0") != 0) {
				// Records the unit price for this goods, batch (null for accmode "1"), store and
				// period; fillBusiCost later looks prices up by these same keys.
				CostPriceHelper.updateCurCostprice(con, accountsetid, goodsid,
						accyear, accmonth, batchid, costprice, storeid);

				DBTableModel batdm = null;
				if (batchid != null && batchid.length() > 0) {
					// The batch row is read only to put its batchno in the log text; with no batch
					// the log shows an empty batch number.
					SqlSelect sb = new SqlSelect("t_busi_batch");
					sb.addSelectcolumn("*");
					sb.where.addSubcond(new SqlWheresubcond("batchid", "=",
							batchid, 0));
					batdm = SqlExecHelper.doSelect(con, sb);
				}
				batchno = "";
				if (batdm != null && batdm.getRowCount() > 0) {
					batchno = batdm.getItemValue(0, "batchno");
				}

				logs = "货品:" + goodsname + "，批次：" + batchno + "的成本单价为"
						+ costprice;
				insertCalcLog(logcon, userinfo, storeid, logs, accyear,
						accmonth, "1");
			}
		}

	}

	/**
	 * Back-fills cost prices onto outbound rows whose keeping period matches the target period in
	 * this store. Rows with an accmode other than "1" or "4" are left untouched.
	 */
	private void fillBusiCost(Connection con, Connection logcon,
			TUserinfo userinfo, String accountsetid, String accyear,
			String accmonth, String storeid) throws Exception {
		SqlSelect sc = new SqlSelect("t_sk_busi_out_v");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
				accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("keepaccyear", "=", accyear, 0));
		sc
				.where
				.addSubcond(new SqlWheresubcond("keepaccmonth", "=", accmonth,
						0));
		sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid, 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, sc);
		String goodsname;
		String goodsid;
		String accmode;
		String comefrom;
		String sourceid;
		String goodsqty;
		String inoutid;
		String costprice;
		String costmoney;
		String sumcostmoney;
		String batchid;
		String dtlgoodsqty;
		String logs = "";
		if (dm == null || dm.getRowCount() <= 0) {
			return;
		}
		for (int i = 0; i < dm.getRowCount(); i++) {
			goodsid = dm.getItemValue(i, "goodsid");
			goodsname = dm.getItemValue(i, "goodsname");
			accmode = dm.getItemValue(i, "accmode");
			comefrom = dm.getItemValue(i, "comefrom");
			sourceid = dm.getItemValue(i, "sourceid");
			// The outbound quantity comes from the oriqty column and is the divisor for batch
			// goods below.
			goodsqty = dm.getItemValue(i, "oriqty");
			inoutid = dm.getItemValue(i, "inoutid");
			costprice = "";
			costmoney = "";
			if (accmode.equals("1")) {
				// Single-price goods take the period price with no batch; only the price is
				// written to the source bill, while costmoney here is computed but not stored.
				costprice = CostPriceHelper.getCostprice(con, accyear,
						accmonth, goodsid, null, accountsetid, storeid);
				costmoney = DecimalHelper.multi(costprice, goodsqty, 2);
				CostPriceHelper.updateCostPrice(con, accountsetid, comefrom,
						sourceid, costprice);
			} else if (accmode.equals("4")) {
				// 单据处理，得到每个批次的出库数量，计算单价和成本金额
				SqlSelect scdtl = new SqlSelect("t_st_io_dtl");
				scdtl.addSelectcolumn("*");
				scdtl.where.addSubcond(new SqlWheresubcond("inoutid", "=",
						inoutid, 0));

				DBTableModel dtldm = SqlExecHelper.doSelect(con, scdtl);
				// A batch-valued bill without detail rows is treated as corrupt: the error is
				// logged and the run aborts.
				if (dtldm == null || dtldm.getRowCount() == 0) {
					logs = "错误：没有找到出入库总单" + inoutid + "对应的分录信息";
					insertCalcLog(logcon, userinfo, storeid, logs, accyear,
							accmonth, "2");
					throw new Exception("错误：没有找到出入库总单" + inoutid + "对应的分录信息");
				} else {
					sumcostmoney = "";
					for (int j = 0; j < dtldm.getRowCount(); j++) {
						dtlgoodsqty = dtldm.getItemValue(j, "dtlgoodsqty");
						batchid = dtldm.getItemValue(j, "batchid");
						costprice = CostPriceHelper.getCostprice(con, accyear,
								accmonth, goodsid, batchid, accountsetid,
								storeid);
						costmoney = DecimalHelper.multi(costprice, dtlgoodsqty,
								2);
						// Batch costs are rounded to two decimals before summing. For example, 3
						// at 10.00 plus 2 at 12.50 gives 55.00.
						sumcostmoney = DecimalHelper.add(sumcostmoney,
								costmoney, 2);
					}
					// 将成本金额回填单据
					costprice = DecimalHelper.divide(sumcostmoney, goodsqty, 10);
					CostPriceHelper.updateCostPrice(con, accountsetid, comefrom,
							sourceid, costprice);
				}

			}
		}
	}

	/**
	 * Status "1" marks progress and "2" marks failures in this class. The seqid comes from the
	 * named sequence, and credate is the user's operate date, not the clock.
	 */
	public void insertCalcLog(Connection logcon, TUserinfo userinfo,
			String storeid, String logs, String accyear, String accmonth,
			String status) throws Exception {
		SqlInsert si = new SqlInsert();
		si.table("t_sk_calc_log");
		si.addColumnvalue(new SqlInsertColumnvalue("seqid",
				"t_sk_calc_log_seq", 3));
		si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo
				.getAccountsetid(), 0));
		si.addColumnvalue(new SqlInsertColumnvalue("credate", userinfo
				.getOperatedate(), 2));
		si.addColumnvalue(new SqlInsertColumnvalue("storeid", storeid, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("accyear", accyear, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("accmonth", accmonth, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("logs", logs, 1));
		si.addColumnvalue(new SqlInsertColumnvalue("status", status, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("logtype", "1", 0));
		SqlapiFactory.getDefault().execInsert(logcon, si);
		// Each log row is committed immediately on logcon, independent of the cost transaction on
		// con.
		logcon.commit();
	}

	/**
	 * Rewrites inbound lines of one goods in one store and period that have zero cost money,
	 * pricing them at the goods' default cost. Lines of sktype "0" are never touched.
	 */
	private void onCheckCostmoney(Connection con, String accyear,
			String accmonth, String storeid, String goodsid, String accountsetid)
			throws Exception {
		// 检查入库单据的成本金额中有没有0成本，如果有，用缺省成本价进行填充
		SqlSelect sc = new SqlSelect("t_sk_busi_in_v");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
				accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid, 0));
		sc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		sc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, sc);
		if (dm == null || dm.getRowCount() == 0) {
			return;
		}
		int row;
		String sktype;
		String dtlseqid;
		String goodsqty;
		String costmoney;
		// Fetched once before the loop; a missing default only fails once a zero-cost line
		// actually needs it.
		String costprice = getDefaultCostprice(con, goodsid, accountsetid);
		for (row = 0; row < dm.getRowCount(); row++) {
			sktype = dm.getItemValue(row, "sktype");
			if (sktype.equals("0")) {
				continue;
			}
			costmoney = dm.getItemValue(row, "costmoney");
			if (DecimalHelper.comparaDecimal(costmoney, "0") != 0) {
				// 成本金额不为零
				continue;
			}

			if (costprice == null || costprice.length() == 0) {
				throw new Exception("货品:" + getGoodscode(con, goodsid)
						+ "没有找到缺省成本价，请先维护缺省成本价！");
			}
			dtlseqid = dm.getItemValue(row, "dtlseqid");
			goodsqty = dm.getItemValue(row, "goodsqty");
			// Adjustment rows (sktype "5" and "6") are keyed by the header seqid instead of a
			// detail id; the "0" test never matches because those rows were skipped above.
			if (sktype.equals("0") || sktype.equals("5") || sktype.equals("6")) {
				dtlseqid = dm.getItemValue(row, "seqid");
			}

			onUpdateBillDefaultPrice(con, sktype, dtlseqid, goodsqty, costprice);
		}
	}

	/**
	 * Returns the account set's default price for the goods, using the first matching row, or null
	 * when none is set.
	 */
	private String getDefaultCostprice(Connection con, String goodsid,
			String accountsetid) throws Exception {
		SqlSelect select = new SqlSelect("t_sk_def_cost");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("goodsid", goodsid);
		DBTableModel dm;
		dm = SqlExecHelper.doSelect(con, select);
		if (dm == null || dm.getRowCount() == 0) {
			return null;
		} else {
			return dm.getItemValue(0, "costprice");
		}
	}

	/**
	 * Used only to name the goods in error messages; an unknown goodsid raises its own error
	 * instead.
	 */
	private String getGoodscode(Connection con, String goodsid)
			throws Exception {
		SqlSelect select = new SqlSelect("pub_goods");
		select.addSelectcolumn("goodscode");
		select.where("goodsid", goodsid);
		DBTableModel dm;
		dm = SqlExecHelper.doSelect(con, select);
		if (dm == null || dm.getRowCount() == 0) {
			throw new Exception("没有找到货品，货品ID：" + goodsid);
		} else {
			return dm.getItemValue(0, "goodscode");
		}
	}

	/**
	 * Writes the default price and quantity times price, rounded to 8 decimals, onto the source
	 * row chosen by sktype. Each type maps to its own table, price column, money column and key.
	 * Adjustments ("5" and "6") get only the money.
	 */
	private void onUpdateBillDefaultPrice(Connection con, String sktype,
			String pkid, String goodsqty, String costprice) throws Exception {
		SqlUpdate update;

		String costmoney = DecimalHelper.multi(goodsqty, costprice, 8);
		update = new SqlUpdate();
		if (sktype.equals("1")) {
			update.table("t_su_purchase_dtl");
			update.columnvalue("costprice", costprice, 0);
			update.columnvalue("costmoney", costmoney, 0);
			update.where("purchasedtlid", pkid);
		} else if (sktype.equals("2")) {
			update.table("t_st_in_dtl");
			update.columnvalue("useprice", costprice, 0);
			update.columnvalue("money", costmoney, 0);
			update.where("indtlid", pkid);
		} else if (sktype.equals("3")) {
			update.table("t_st_of_dtl");
			update.columnvalue("useprice", costprice, 0);
			update.columnvalue("money", costmoney, 0);
			update.where("ofdtlid", pkid);
		} else if (sktype.equals("4")) {
			update.table("t_st_trac_dtl");
			update.columnvalue("toprice", costprice, 0);
			update.columnvalue("tomoney", costmoney, 0);
			update.where("tracdtlid", pkid);
		} else if (sktype.equals("5")) {
			update.table("t_sk_adjust");
			update.columnvalue("adjustmoney", costmoney, 0);
			update.where("adjustid", pkid);
		} else if (sktype.equals("6")) {
			update.table("t_sk_adjust");
			update.columnvalue("adjustmoney", costmoney, 0);
			update.where("adjustid", pkid);
		} else if (sktype.equals("7")) {
			update.table("t_st_assembly");
			update.columnvalue("useprice", costprice, 0);
			update.columnvalue("money", costmoney, 0);
			update.where("assemblyid", pkid);
		} else if (sktype.equals("8")) {
			update.table("t_st_assembly_dtl");
			update.columnvalue("matuseprice", costprice, 0);
			update.columnvalue("dtlmoney", costmoney, 0);
			update.where("assemblydtlid", pkid);
		} else if (sktype.equals("9")) {
			update.table("t_pd_accept_dtl");
			update.columnvalue("costprice", costprice, 0);
			update.columnvalue("costmoney", costmoney, 0);
			update.where("acceptdtlid", pkid);
		}
		SqlapiFactory.getDefault().execUpdate(con, update);
	}

	/**
	 * Starts at -1, so messages are only printed until the worker sets the id; it belongs to the
	 * processor, not the thread.
	 */
	int transactionid = -1;

	public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}

	/**
	 * Always prints to standard output; forwarding to TransactionManager happens only once a
	 * transaction id has been set.
	 */
	public void appendTranscationmsg(String msg) {
		System.out.println(msg);
		if (transactionid < 0)
			return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}
}
