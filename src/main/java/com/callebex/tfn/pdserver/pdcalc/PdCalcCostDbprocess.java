/*
 * Runs month-end production costing for one account set. A request carrying the costing command
 * starts a background thread and gets back a transaction id at once, while progress text is pushed
 * to TransactionManager under that id. The thread works on the earliest period not yet checked
 * out. It checks that the previous period is closed, costs stock issues, then works out a unit
 * cost for each received task row from its own picks, a share of public picks, shared fees and
 * work in progress. It writes that cost back to receipts, WIP balances and the cost detail table,
 * then reruns stock costing. All cost writes share one connection and commit together, while log
 * rows go through a second connection that commits each insert.
 */
package com.callebex.tfn.pdserver.pdcalc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWhereInsub;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;
import com.callebex.tfn.baseserver.tfnhelperserver.CostPriceHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.skserver.skcost.CheckBusi;
import com.callebex.tfn.skserver.skcost.SkCalcCostDbprocess;
import com.callebex.tfnserver.common.AccountsetCheckService;

import java.sql.Connection;

public class PdCalcCostDbprocess extends RequestProcessorAdapter {
	/**
	 * Only a request whose command equals this exact text is acted on by process; any other
	 * command falls through and still returns 0.
	 */
	private String COMMAND_PDCOST_CALC = "PD:生产成本核算";

	/**
	 * Hands the costing command to pdcalcCost and returns 0 whether or not the command matched or
	 * the costing started.
	 */
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		if (req.getCommand().equals(COMMAND_PDCOST_CALC)) {
			pdcalcCost(userinfo, resp);
		}
		return 0;
	}

	/**
	 * Allocates a transaction id, starts the costing thread with it and replies with only that id,
	 * so the client is not blocked for the length of the costing. If allocation or thread start
	 * throws, the reply carries "-Error:" and the message instead, and no thread runs.
	 */
	private int pdcalcCost(TUserinfo userinfo, ServerResponse resp) {
		int transactionid = -1;

		try {
			// The id is taken before the thread starts, so the thread can report progress and its
			// final result under the id the client receives.
			transactionid = TransactionManager.getInstance().allowTransactionid();
			pdCalcThead calcThread = new pdCalcThead(userinfo, transactionid, resp, this);
			calcThread.start();
			ServerResponse.respTranscation(resp, transactionid);
		} catch (Exception e) {
			logger.error("error", e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
		return 0;

	}

	// 系统内部事物处理线程
	class pdCalcThead extends Thread {
		/**
		 * The thread's copies of the caller's user, the allocated transaction id, the first
		 * response and the processor that started it; pdpro is the same processor instance that
		 * created the thread.
		 */
		TUserinfo userinfo;
		int transactionid;
		ServerResponse resp;
		PdCalcCostDbprocess pdpro;

		public pdCalcThead(TUserinfo userinfo, int transactionid, ServerResponse resp, PdCalcCostDbprocess pdpro) {
			this.userinfo = userinfo;
			this.transactionid = transactionid;
			this.resp = resp;
			this.pdpro = pdpro;
		}

		/**
		 * Does the whole costing in order: period check, store list, stock costing, production
		 * costing, final log, commit. Any exception rolls back the main connection and turns into
		 * a "-Error:" result. In every case the finally block hands the result to
		 * TransactionManager and closes both connections.
		 */
		public void run() {
			ServerResponse finalResp = new ServerResponse();

			Connection con = null;
			Connection logcon = null;
			try {
				// con carries every cost write and is committed once at the end. logcon is opened
				// separately so log rows are committed on their own.
				con = getConnection();
				// 用于记录错误日志，这样可以实时刷新，不在当前的事物分区中。
				logcon = getConnection();

				// Stores the id on the enclosing processor, so appendTranscationmsg in calcPdCost
				// and elsewhere sends messages to this transaction.
				setTransactionid(transactionid);

				// The costing period is the earliest period of this account set that is not
				// checked out; without one the thread fails before any write.
				TAccyearmonthInfo info = BusiCheckoutService.getMinCheckoutYM(con, userinfo.getAccountsetid());

				if (info == null) {
					throw new Exception("没有找到最小未结账期间");
				}
				String accyear = info.getAccyear();
				String accmonth = info.getAccmonth();

				appendTranscationmsg("开始对期间" + accyear + "-" + accmonth + "进行生产成本核算");

				// 生产成本核算前检查

				appendTranscationmsg("开始生产成本核算前检查");
				// Both values come from row 0 of the account set's start model, which is fetched
				// twice, once for each value.
				String startyear = AccountsetCheckService.getStartDbmodel(con, userinfo.getAccountsetid()).getItemValue(0, "startyear");
				String startmonth = AccountsetCheckService.getStartDbmodel(con, userinfo.getAccountsetid()).getItemValue(0, "startmonth");

				// The first period of the account set has no previous period to check. The period
				// key is accyear*100+accmonth, so month 5 of year Y gives Y*100+5; the previous
				// period is the latest key below it, Y*100+4, or for January the last period of
				// year Y-1.
				if (!(accyear.equals(startyear) && accmonth.equals(startmonth))) {
					String logicmm = DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0), accmonth, 0);
					SqlSelect sc = new SqlSelect("t_busi_period_checkout");
					sc.addSelectcolumn("*");
					sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
					sc.where.addSubcond(new SqlWheresubcond("logicmm", "<", logicmm, 0));
					// Descending order puts the nearest earlier period in row 0, so only that
					// period's checkout flag is tested.
					sc.orderDesc("logicmm");
					DBTableModel dm = SqlExecHelper.doSelect(con, sc);

					appendTranscationmsg("检查上个会计期间是否已经结账");

					// Logged with status "2" through logcon before throwing, so the reason stays
					// in the log even though the main transaction is rolled back.
					if (dm == null || dm.getRowCount() <= 0) {
						pdpro.insertCalcLog(logcon, userinfo, null, "未找到上个月的结账信息", accyear, accmonth, "2");
						throw new Exception("未找到上个月的结账信息");
					}

					String checkout = dm.getItemValue(0, "checkout");
					// Only a checkout value of exactly "1" lets costing go on.
					if (!checkout.equals("1")) {
						pdpro.insertCalcLog(logcon, userinfo, null, "上个期间没有结账,不能进行本月生产成本核算", accyear, accmonth, "2");
						throw new Exception("上个期间没有结账,不能进行本月生产成本核算");
					}
				}

				// Loads the account set's stores in priority order, each with a constant checkflag
				// of 1. The same model is passed to both stock costing runs.
				SqlSelect sc = new SqlSelect();
				sc.table("pub_store");
				sc.addSelectcolumn("1 checkflag");
				sc.addSelectcolumn("storeid");
				sc.addSelectcolumn("storename");
				sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
				sc.orderAsc("priority");
				DBTableModel storedm = null;
				storedm = SqlExecHelper.doSelect(con, sc);

				appendTranscationmsg("开始计算存货出库成本");
				// 首先进行存货成本核算

				SkCalcCostDbprocess skpo = new SkCalcCostDbprocess();
				// Stock issue costing runs first, so the pick lines that calcPdCost sums already
				// carry cost money for this period.
				skpo.beginSkcost(userinfo, con, logcon, accyear, accmonth, storedm);

				appendTranscationmsg("开始计算生产成本");
				// Production costing also ends with a second stock costing run, so receipts priced
				// here feed into stock balances.
				calcPdCost(userinfo, con, logcon, accyear, accmonth, skpo, storedm);

				String logs = "成本核算完成";
				pdpro.insertCalcLog(logcon, userinfo, "", logs, accyear, accmonth, "1");
				appendTranscationmsg(logs);

				// Commit happens only after every step succeeds. A failure anywhere before this
				// point leaves none of the cost writes, but the log rows already committed through
				// logcon remain.
				con.commit();

				finalResp.addCommand(new StringCommand("+OK"));
			} catch (Exception e) {
				// Rolls back only the main connection; logcon has committed each log row as it
				// went.
				rollback(con);
				logger.error(e);
				finalResp.addCommand(new StringCommand("-Error:" + e.getMessage()));

			} finally {
				// Runs on success and failure alike, so the transaction always gets a final "+OK"
				// or "-Error:" response.
				TransactionManager.getInstance().setFinished(transactionid, finalResp);
				close(con);
				close(logcon);
			}
		}

	}

	/**
	 * Costs each received task row of the period and writes one cost detail row for it. Unit cost
	 * is (own picks + public pick share + shared fees + opening WIP money) / (received qty + WIP
	 * qty), with money rounded to 2 places and price to 10. Must run inside the caller's
	 * transaction on con, after the first stock costing, because it reads pick costs that run
	 * produces.
	 */
	private void calcPdCost(TUserinfo userinfo, Connection con, Connection logcon, String accyear, String accmonth, SkCalcCostDbprocess sko, DBTableModel storedm)
			throws Exception {

		String logs = "";

		appendTranscationmsg("开始检查单据是否审核记账");

		// 首先检查生产中的单据是否全部完成，并不在审核记账
		logs = CheckBusi.checkPdin(con, userinfo, userinfo.getAccountsetid(), accyear, accmonth, null);
		// Each check returns a non-empty text when documents block costing. The text goes to the
		// transaction messages and then costing stops with an exception.
		if (logs != null && logs.length() > 0) {
			appendTranscationmsg(logs);
			throw new Exception("产成品入存在未审核或未记账的单据,成本核算失败");
		}

		logs = CheckBusi.checkFeeShare(con, userinfo, userinfo.getAccountsetid(), accyear, accmonth, null);
		if (logs != null && logs.length() > 0) {
			appendTranscationmsg(logs);
			throw new Exception("费用分摊单存在未审核的单据,成本核算失败");
		}

		logs = CheckBusi.checkPick(con, userinfo, userinfo.getAccountsetid(), accyear, accmonth, null);
		if (logs != null && logs.length() > 0) {
			appendTranscationmsg(logs);
			throw new Exception("领料单单存在未审核或未记账的单据,成本核算失败");
		}

		appendTranscationmsg("开始查询期间" + accyear + "-" + accmonth + "的任务单");

		// One row per task, goods, store and batch received in the period from task sources
		// (sourcetable 51), with quantity net of returns. Example: a task received as 30 into one
		// store and 70 into another gives two rows, 30 and 70.
		SqlJoinSelect sjc = new SqlJoinSelect();
		sjc.addTable(new SqlTable("t_pd_accept a"));
		sjc.addTable(new SqlTable("t_pd_accept_dtl b"));
		sjc.addSelectcolumn("sum(nvl(b.goodsqty,0)-nvl(b.backqty,0)) sumpdqty");
		sjc.addSelectcolumn("b.sourceid taskid");
		sjc.addSelectcolumn("b.sourcedocnum taskno");
		sjc.addSelectcolumn("b.goodsid");
		sjc.addSelectcolumn("a.storeid");
		sjc.addSelectcolumn("b.batchid");
		sjc.where.addJoincond(new SqlWhereJoincond("a.acceptid", "b.acceptid"));
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", userinfo.getAccountsetid(), 0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear, 0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth, 0));
		sjc.where.addSubcond(new SqlWheresubcond("b.sourcetable", "=", "51", 0));

		sjc.group(new String[] { "b.sourceid,b.sourcedocnum,b.goodsid,a.storeid,b.batchid" });
		DBTableModel taskdm = null;
		taskdm = SqlExecHelper.doSelect(con, sjc);

		// Total net received quantity over all rows. It is the base for spreading public pick
		// money by quantity.
		String suminqty = taskdm.sum("sumpdqty").toPlainString();

		appendTranscationmsg("开始计算产品的领料金额");

		// 关联合计入库的数量
		String taskid = "";
		String taskno = "";
		String goodsid = "";
		String storeid = "";
		String batchid = "";
		String sumpdqty = "";
		String sumpickmoney = "";
		String sumfeeshare = "";
		String sumwipmoney = "";
		String pdcostprice = "";
		String sumpubpickmoney = "";
		String pubpickmoney = "";
		String rempubpickmoney = "";

		String aidcost = "";
		String producefee = "";
		String powerfee = "";
		String waterfee = "";
		String otherfee = "";
		String laborfee = "";
		String depreciatefee = "";
		String pdinqty = "";

		// Clears this period's detail rows first, so running costing again replaces them instead
		// of adding duplicates. The delete is in the same transaction, so a later failure restores
		// them.
		delPdCost(con, accyear, accmonth, userinfo.getAccountsetid());

		// 首先计算公共领料成本
		sumpubpickmoney = getPubPickCost(con, userinfo.getAccountsetid(), accyear, accmonth);
		String pubsharerate = "";
		// With a total quantity of zero, no rate is computed and pubsharerate stays empty.
		if (DecimalHelper.comparaDecimal(suminqty, "0") != 0) {
			// 用小数运算，小数保留十位。
			pubsharerate = DecimalHelper.divide(sumpubpickmoney, suminqty, 10);
		}

		// Starts as the full public amount and is reduced by each non-last row's share, so the
		// last row takes exactly what remains.
		rempubpickmoney = sumpubpickmoney;

		for (int i = 0; i < taskdm.getRowCount(); i++) {
			taskid = taskdm.getItemValue(i, "taskid");
			taskno = taskdm.getItemValue(i, "taskno");
			goodsid = taskdm.getItemValue(i, "goodsid");
			storeid = taskdm.getItemValue(i, "storeid");
			batchid = taskdm.getItemValue(i, "batchid");
			sumpdqty = taskdm.getItemValue(i, "sumpdqty");
			// 合计入库数量
			pdinqty = sumpdqty;
			// A task received into several stores or batches has a row for each. Its picks, fees and
			// WIP are shared over its rows by quantity, so every row costs at the task's unit cost.
			String taskinqty = "0";
			// Scans every row again to total the quantity of the current task across all its
			// stores and batches.
			for (int j = 0; j < taskdm.getRowCount(); j++) {
				if (taskid.equals(taskdm.getItemValue(j, "taskid"))) {
					taskinqty = DecimalHelper.add(taskinqty, taskdm.getItemValue(j, "sumpdqty"), 6);
				}
			}
			// Example: rows of 30 and 70 for one task give taskinqty 100, so the shares are 0.3
			// and 0.7. If the task total is zero, the row takes the whole amount with share "1".
			String taskshare = DecimalHelper.comparaDecimal(taskinqty, "0") == 0 ? "1" : DecimalHelper.divide(sumpdqty, taskinqty, 10);

			logs = "任务单" + taskno + "的产品数量：" + sumpdqty;
			insertCalcLog(logcon, userinfo, null, logs, accyear, accmonth, "1");

			// 合计独立领用材料的金额
			logs = "开始汇总任务单" + taskno + "的领料金额";
			appendTranscationmsg(logs);
			insertCalcLog(logcon, userinfo, null, logs, accyear, accmonth, "1");

			// The task's pick cost is split by the row's share. Example: 500 with share 0.3 gives
			// 150.00.
			sumpickmoney = DecimalHelper.multi(getPickCost(con, userinfo.getAccountsetid(), accyear, accmonth, taskid), taskshare, 2);

			logs = "任务单" + taskno + "的领料金额为：" + sumpickmoney;
			insertCalcLog(logcon, userinfo, null, logs, accyear, accmonth, "1");

			// 计算公共领料成本，最后一个任务单分摊剩余金额
			if (i == taskdm.getRowCount() - 1) {
				pubpickmoney = rempubpickmoney;
			} else {
				// Example: public money 100.00 over three rows of quantity 1 gives a rate of
				// 33.3333333333. The first two rows get 33.33 each, and the last row gets the
				// remaining 33.34.
				pubpickmoney = DecimalHelper.multi(pubsharerate, sumpdqty, 2);
				rempubpickmoney = DecimalHelper.sub(rempubpickmoney, pubpickmoney, 2);
			}

			// 计算分摊费用
			logs = "开始汇总任务单" + taskno + "的分摊费用";
			appendTranscationmsg(logs);
			insertCalcLog(logcon, userinfo, null, logs, accyear, accmonth, "1");

			DBTableModel feedm = null;
			feedm = getFeeShare(con, userinfo.getAccountsetid(), accyear, accmonth, taskid);

			// Each fee category and their total are scaled by the row's share and rounded to 2
			// places.
			if (feedm != null && feedm.getRowCount() > 0) {

				aidcost = DecimalHelper.multi(feedm.getItemValue(0, "aidcost"), taskshare, 2);
				producefee = DecimalHelper.multi(feedm.getItemValue(0, "producefee"), taskshare, 2);
				powerfee = DecimalHelper.multi(feedm.getItemValue(0, "powerfee"), taskshare, 2);
				waterfee = DecimalHelper.multi(feedm.getItemValue(0, "waterfee"), taskshare, 2);
				otherfee = DecimalHelper.multi(feedm.getItemValue(0, "otherfee"), taskshare, 2);
				laborfee = DecimalHelper.multi(feedm.getItemValue(0, "laborfee"), taskshare, 2);
				depreciatefee = DecimalHelper.multi(feedm.getItemValue(0, "depreciatefee"), taskshare, 2);
				sumfeeshare = DecimalHelper.multi(feedm.getItemValue(0, "sumfeemoney"), taskshare, 2);
			}

			logs = "任务单" + taskno + "的分摊费用为：" + sumfeeshare;
			insertCalcLog(logcon, userinfo, null, logs, accyear, accmonth, "1");
			// 合计在制品差额
			logs = "开始汇总任务单" + taskno + "的在制品余额";
			appendTranscationmsg(logs);
			insertCalcLog(logcon, userinfo, null, logs, accyear, accmonth, "1");

			String[] info = getPdWip(con, userinfo.getAccountsetid(), accyear, accmonth, taskid);

			String sumwipqty = "0";
			// No WIP for the task counts as zero money and zero quantity.
			if (info == null || info[0] == null) {
				sumwipmoney = "0";
				sumwipqty = "0";
			} else {
				// Opening WIP money and quantity are scaled by the same share as the received
				// quantity.
				sumwipmoney = DecimalHelper.multi(info[0], taskshare, 2);
				sumwipqty = DecimalHelper.multi(info[1], taskshare, 6);
			}

			logs = "任务单" + taskno + "的在制品金额为：" + sumwipmoney;
			insertCalcLog(logcon, userinfo, null, logs, accyear, accmonth, "1");

			// 加上在制品数量
			sumpdqty = DecimalHelper.add(sumpdqty, sumwipqty, 6);

			// Total cost to spread: own picks + public share + fees + WIP money. Example: 150.00 +
			// 33.33 + 16.67 + 0 = 200.00.
			String sumoutcost = DecimalHelper.add(DecimalHelper.add(sumpickmoney, pubpickmoney, 2), DecimalHelper.add(sumfeeshare, sumwipmoney, 2), 2);

			// 计算产品的生产成本

			if (DecimalHelper.comparaDecimal(sumpdqty, "0") == 0) {
				pdcostprice = CostPriceHelper.getCostprice(con, accyear, accmonth, goodsid, "", userinfo.getAccountsetid(), storeid);
			} else {
				pdcostprice = DecimalHelper.divide(sumoutcost, sumpdqty, 10);
			}

			String goodsname = "";

			SqlSelect sc = new SqlSelect("pub_goods");
			sc.addSelectcolumn("*");
			sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
			DBTableModel goodsdm = SqlExecHelper.doSelect(con, sc);
			// A task row whose goods are not in pub_goods aborts the whole costing.
			if (goodsdm == null || goodsdm.getRowCount() == 0) {
				throw new Exception("没有找到货品ID" + goodsid + "的货品信息");
			}
			goodsname = goodsdm.getItemValue(0, "goodsname");

			logs = "任务单" + taskno + "的货品" + goodsname + "的生产成本单价为:" + pdcostprice;
			insertCalcLog(logcon, userinfo, storeid, logs, accyear, accmonth, "1");
			// 存货现行成本表也保存一份
			CostPriceHelper.updateCurCostprice(con, userinfo.getAccountsetid(), goodsid, accyear, accmonth, null, pdcostprice, storeid);

			// 回填入库单的生产成本
			logs = "回填产成品入库单的生产成本";
			appendTranscationmsg(logs);
			insertCalcLog(logcon, userinfo, storeid, logs, accyear, accmonth, "1");

			// Writes the price to every task receipt line of the period and to the lines sourced
			// from them. It is applied per task, so every row of the same task writes the same
			// table.
			updatePdCostMoney(con, userinfo.getAccountsetid(), accyear, accmonth, taskid, pdcostprice);

			// 回填在制品余额表的余额
			logs = "更新任务单的在制品金额";
			appendTranscationmsg(logs);

			// Closing WIP money is rebuilt from the new price before it is read back, so
			// getPdEndWip must run after this update.
			updateWipMoney(con, userinfo.getAccountsetid(), accyear, accmonth, taskid, pdcostprice);
			// The closing WIP total is read on con, so it sees the update just made, and is then
			// scaled by the row's share.
			String endwipmoney = DecimalHelper.multi(getPdEndWip(con, userinfo.getAccountsetid(), accyear, accmonth, taskid), taskshare, 2);
			logs = "生成产成品成本明细信息";
			appendTranscationmsg(logs);
			// 生产成本、本期领料，独立领用、公共领用、分摊费用、在制品差额、在制品余额、本期入库数量、生产成本单价、生产成本
			String s1 = DecimalHelper.add(sumpickmoney, sumwipmoney, 2);
			String s2 = DecimalHelper.add(s1, sumfeeshare, 2);
			String costmoney = DecimalHelper.add(s2, pubpickmoney, 2);
			// Stored values: received quantity, WIP quantity, WIP money, own picks, public picks,
			// the fee categories and the unit price. Also stored are the in-cost (received
			// quantity times price, so WIP quantity is not included), the total cost and the
			// closing WIP money.
			genPdCost(con, accyear, accmonth, userinfo.getAccountsetid(), taskid, goodsid, batchid,

					pdinqty, sumwipqty, sumwipmoney, sumpickmoney, pubpickmoney, laborfee,

					otherfee, depreciatefee, aidcost, producefee, powerfee, waterfee, pdcostprice,

					DecimalHelper.multi(pdinqty, pdcostprice, 2), costmoney, endwipmoney);

		}

		// 计算完产品的生产成本以后，更新存货出库成本表，

		appendTranscationmsg("开始计算存货余额");
		// Runs stock costing a second time now that production receipts carry their cost price.
		sko.beginSkcost(userinfo, con, logcon, accyear, accmonth, storedm);

	}

	/**
	 * An empty or null price is treated as 0. The price text is built into the cost expression, so
	 * costmoney becomes goodsqty times price with a null quantity counted as 0. Only lines of
	 * receipts in the given year and month are touched.
	 */
	private void updatePdCostMoney(Connection con, String accountsetid, String accyear, String accmonth, String taskid, String costprice) throws Exception {
		if (costprice == null || costprice.equals("")) {
			costprice = "0";
		}
		SqlUpdate su = new SqlUpdate();
		su.table("t_pd_accept_dtl");
		su.addColumnvalue(new SqlUpdateColumnvalue("costprice", costprice, 0));
		su.addColumnvalue(new SqlUpdateColumnvalue("costmoney", "nvl(goodsqty,0)*" + costprice, 5));
		su.where.addSubcond(new SqlWheresubcond("sourcetable", "=", "51", 0));
		su.where.addSubcond(new SqlWheresubcond("sourceid", "=", taskid, 0));
		su.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		// Only the receipts of the period being costed; earlier periods keep their own cost.
		SqlSelect accsc = new SqlSelect("t_pd_accept");
		accsc.addSelectcolumn("acceptid");
		accsc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		accsc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		// The same subquery object is used by the update here and by the select below, so both
		// work on the same set of receipts.
		SqlWhereInsub accsub = new SqlWhereInsub();
		accsub.setColumnname("acceptid");
		accsub.setSubSelect(accsc);
		su.where.addInsub(accsub);
		SqlapiFactory.getDefault().execUpdate(con, su);

		// 同时更新以这些入库明细为来源（sourcetable=53）的明细行

		SqlSelect sc = new SqlSelect("t_pd_accept_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("sourcetable", "=", "51", 0));
		sc.where.addSubcond(new SqlWheresubcond("sourceid", "=", taskid, 0));
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		sc.where.addInsub(accsub);
		DBTableModel dm = null;
		dm = SqlExecHelper.doSelect(con, sc);
		if (dm != null && dm.getRowCount() > 0) {
			// One update for each task receipt line; each update reprices the lines whose
			// sourcetable is 53 and whose sourceid is that line's acceptdtlid.
			for (int i = 0; i < dm.getRowCount(); i++) {
				String acceptdtlid = dm.getItemValue(i, "acceptdtlid");
				SqlUpdate sub = new SqlUpdate();
				sub.table("T_PD_ACCEPT_DTL");
				sub.addColumnvalue(new SqlUpdateColumnvalue("costprice", costprice, 0));
				sub.addColumnvalue(new SqlUpdateColumnvalue("costmoney", "nvl(goodsqty,0)*" + costprice, 5));
				sub.where.addSubcond(new SqlWheresubcond("sourcetable", "=", "53", 0));
				sub.where.addSubcond(new SqlWheresubcond("sourceid", "=", acceptdtlid, 0));
				sub.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
				SqlapiFactory.getDefault().execUpdate(con, sub);

			}

		}

	}

	/**
	 * Sums the cost money of every pick line for the task in the period. It returns an empty
	 * string only when the query returns no row.
	 */
	private String getPickCost(Connection con, String accountsetid, String accyear, String accmonth, String taskid) throws Exception {
		SqlJoinSelect sjc = new SqlJoinSelect();
		sjc.addTable(new SqlTable("t_pd_pick a"));
		sjc.addTable(new SqlTable("t_pd_pick_dtl b"));
		sjc.where.addJoincond(new SqlWhereJoincond("a.pickid", "b.pickid"));
		sjc.addSelectcolumn("sum(nvl(b.costmoney,0)) pickmoney");
		sjc.where.addSubcond(new SqlWheresubcond("a.taskid", "=", taskid, 0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear, 0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth, 0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));

		DBTableModel pickdm = null;
		pickdm = SqlExecHelper.doSelect(con, sjc);
		if (pickdm == null || pickdm.getRowCount() == 0) {
			return "";
		} else {
			return pickdm.getItemValue(0, "pickmoney");
		}

	}

	/**
	 * Same sum as getPickCost but over picks with no task. The is-null test is written into the
	 * column text so that it fits the column, operator and value form of the condition.
	 */
	private String getPubPickCost(Connection con, String accountsetid, String accyear, String accmonth) throws Exception {
		SqlJoinSelect sjc = new SqlJoinSelect();
		sjc.addTable(new SqlTable("t_pd_pick a"));
		sjc.addTable(new SqlTable("t_pd_pick_dtl b"));
		sjc.where.addJoincond(new SqlWhereJoincond("a.pickid", "b.pickid"));
		sjc.addSelectcolumn("sum(nvl(b.costmoney,0)) pickmoney");
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear, 0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth, 0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
		sjc.where.addSubcond(new SqlWheresubcond("a.taskid is null and 1", "=", "1", 0));

		DBTableModel pickdm = null;
		pickdm = SqlExecHelper.doSelect(con, sjc);
		if (pickdm == null || pickdm.getRowCount() == 0) {
			return "";
		} else {
			return pickdm.getItemValue(0, "pickmoney");
		}

	}

	/**
	 * Sums each fee category, and all seven together as sumfeemoney, over the period's fee-share
	 * lines. The exists subquery keeps only lines whose acceptdtlid matches a receipt line sourced
	 * from this task (sourcetable 51). Returns null instead of an empty model when no row comes
	 * back.
	 */
	private DBTableModel getFeeShare(Connection con, String accountsetid, String accyear, String accmonth, String taskid) throws Exception {

		SqlJoinSelect sjc = new SqlJoinSelect();
		sjc.addTable(new SqlTable("t_pd_feeshar a"));
		sjc.addTable(new SqlTable("t_pd_feeshar_dtl b"));
		sjc.addSelectcolumn("sum(nvl(b.aidcost,0)) aidcost");
		sjc.addSelectcolumn("sum(nvl(b.producefee,0)) producefee");
		sjc.addSelectcolumn("sum(nvl(b.powerfee,0)) powerfee");
		sjc.addSelectcolumn("sum(nvl(b.waterfee,0)) waterfee");
		sjc.addSelectcolumn("sum(nvl(b.otherfee,0)) otherfee");
		sjc.addSelectcolumn("sum(nvl(b.laborfee,0)) laborfee");
		sjc.addSelectcolumn("sum(nvl(b.depreciatefee,0)) depreciatefee");
		sjc.addSelectcolumn("sum(nvl(b.aidcost,0)+nvl(b.producefee,0)+nvl(b.powerfee,0)+nvl(b.waterfee,0)+nvl(b.otherfee,0)+nvl(b.laborfee,0)+nvl(b.depreciatefee,0)) sumfeemoney");
		sjc.where.addJoincond(new SqlWhereJoincond("a.feesharid", "b.feesharid"));
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear, 0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth, 0));

		// 这里我们用exists语句

		SqlWhereExistsub sub = new SqlWhereExistsub();
		SqlSelect subselect = new SqlSelect("t_pd_accept_dtl c");
		subselect.column("1");
		subselect.where.addSubcond(new SqlWheresubcond("b.acceptdtlid", "=", "c.acceptdtlid", 9));
		subselect.where.addSubcond(new SqlWheresubcond("c.sourcetable", "=", "51", 0));
		subselect.where.addSubcond(new SqlWheresubcond("c.sourceid", "=", taskid, 0));
		sub.setNot(false);
		sub.setSubSelect(subselect);
		sjc.where.addExistsub(sub);

		DBTableModel feedm = null;
		feedm = SqlExecHelper.doSelect(con, sjc);
		if (feedm == null || feedm.getRowCount() == 0) {
			return null;
		} else {
			return feedm;
		}
	}

	/**
	 * Returns opening WIP money in slot 0 and WIP quantity in slot 1 for the task and period. Both
	 * slots stay null when there is no row or either sum comes back empty, and the caller then
	 * uses zero.
	 */
	private String[] getPdWip(Connection con, String accountsetid, String accyear, String accmonth, String taskid) throws Exception {
		SqlSelect sc = new SqlSelect("t_pd_wip");
		sc.addSelectcolumn("sum(nvl(beginmoney,0)) wipmoney");
		sc.addSelectcolumn("sum(nvl(ardqty,0)) wipqty");
		sc.where.addSubcond(new SqlWheresubcond("taskid", "=", taskid, 0));
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		sc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));

		String[] info = new String[2];

		DBTableModel wipdm = null;
		wipdm = SqlExecHelper.doSelect(con, sc);
		if (wipdm == null || wipdm.getRowCount() == 0) {
			return info;
		}

		String wipmoney = "";
		wipmoney = wipdm.getItemValue(0, "wipmoney");

		String wipqty = "";
		wipqty = wipdm.getItemValue(0, "wipqty");

		if ("".equals(wipmoney) || "".equals(wipqty)) {
			return info;
		}

		info[0] = wipmoney;
		info[1] = wipqty;

		return info;

	}

	/**
	 * Reads the closing WIP money total for the task and period. It returns an empty string only
	 * when the query returns no row.
	 */
	private String getPdEndWip(Connection con, String accountsetid, String accyear, String accmonth, String taskid) throws Exception {
		SqlSelect sc = new SqlSelect("t_pd_wip");
		sc.addSelectcolumn("sum(nvl(endmoney,0)) endwipmoney");

		sc.where.addSubcond(new SqlWheresubcond("taskid", "=", taskid, 0));
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		sc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));

		DBTableModel wipdm = null;
		wipdm = SqlExecHelper.doSelect(con, sc);
		if (wipdm == null || wipdm.getRowCount() == 0) {
			return "";
		}

		return wipdm.getItemValue(0, "endwipmoney");
	}

	/**
	 * Public so the costing thread can log through pdpro. Commits logcon after every insert, so
	 * each log row is stored at once and is not undone when the main transaction rolls back. The
	 * caller picks the status; this class passes "1" for progress and "2" for a failed period
	 * check.
	 */
	public void insertCalcLog(Connection logcon, TUserinfo userinfo, String storeid, String logs, String accyear, String accmonth, String status) throws Exception {
		SqlInsert si = new SqlInsert();
		si.table("t_sk_calc_log");
		si.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_sk_calc_log_seq", 3));
		si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
		si.addColumnvalue(new SqlInsertColumnvalue("credate", userinfo.getOperatedate(), 2));
		si.addColumnvalue(new SqlInsertColumnvalue("storeid", storeid, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("accyear", accyear, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("accmonth", accmonth, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("logs", logs, 1));
		si.addColumnvalue(new SqlInsertColumnvalue("status", status, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("logtype", "2", 0));
		SqlapiFactory.getDefault().execInsert(logcon, si);

		logcon.commit();
	}

	/**
	 * Sets each WIP row's closing money to its quantity (null counted as 0) times the new price;
	 * an empty price counts as 0.
	 */
	private void updateWipMoney(Connection con, String accountsetid, String accyear, String accmonth, String taskid, String costprice) throws Exception {
		if (costprice == null || costprice.equals("")) {
			costprice = "0";
		}
		SqlUpdate su = new SqlUpdate();

		su.table("t_pd_wip");
		su.addColumnvalue(new SqlUpdateColumnvalue("endmoney", "nvl(ardqty,0)*" + costprice, 5));

		su.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		su.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		su.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		su.where.addSubcond(new SqlWheresubcond("taskid", "=", taskid, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);
	}

	/**
	 * Inserts one cost detail row with a sequence-generated id. Parameter names map to columns:
	 * dicmatmoney holds the task's own picks, pubmatmoney the public pick share, goodsqty the
	 * received quantity and endpdwipmoney the closing WIP money.
	 */
	private void genPdCost(Connection con, String accyear, String accmonth, String accountsetid, String taskid, String goodsid, String batchid,
			String goodsqty, String pdwipqty, String pdwipmoney, String dicmatmoney, String pubmatmoney, String laborfee, String otherfee, String depreciatefee,
			String aidcost, String producefee, String powerfee, String waterfee, String costprice, String incostmoney, String costmoney, String endwipmoney)
			throws Exception {
		SqlInsert si = new SqlInsert();
		si.table("t_pd_skcost");
		si.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_pd_skcost_seq", 3));
		si.addColumnvalue(new SqlInsertColumnvalue("accyear", accyear, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("accmonth", accmonth, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("taskid", taskid, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("goodsid", goodsid, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("batchid", batchid, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("goodsqty", goodsqty, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("pdwipqty", pdwipqty, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("pdwipmoney", pdwipmoney, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("endpdwipmoney", endwipmoney, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("dicmatmoney", dicmatmoney, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("pubmatmoney", pubmatmoney, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("laborfee", laborfee, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("otherfee", otherfee, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("depreciatefee", depreciatefee, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("aidcost", aidcost, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("producefee", producefee, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("powerfee", powerfee, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("waterfee", waterfee, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("costprice", costprice, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("incostmoney", incostmoney, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("costmoney", costmoney, 0));
		si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid, 0));
		SqlapiFactory.getDefault().execInsert(con, si);
		// 此表不用及时刷新。

	}

	/**
	 * Deletes every cost detail row of the account set for the given period; calcPdCost calls it
	 * before inserting new rows.
	 */
	private void delPdCost(Connection con, String accyear, String accmonth, String accountsetid) throws Exception {
		SqlDelete sd = new SqlDelete();
		sd.table("t_pd_skcost");
		sd.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		sd.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		sd.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		SqlapiFactory.getDefault().execDelete(con, sd);
	}

	// 系统内部事物处理

	int transactionid = -1;

	/**
	 * The field below holds the current transaction id; -1 means none has been set, and the
	 * costing thread sets it before it does any work.
	 */
	public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}

	/**
	 * Always prints the message to standard output. It forwards the message to the transaction
	 * only once an id of 0 or more has been set.
	 */
	public void appendTranscationmsg(String msg) {
		System.out.println(msg);
		if (transactionid < 0) {
			return;
		}
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}

}
