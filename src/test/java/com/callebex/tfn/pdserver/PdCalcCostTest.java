package com.callebex.tfn.pdserver;

import static org.junit.Assert.assertEquals;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.tfn.gl.server.GlJobsTest;
import com.callebex.tfn.stserver.BusiJobsBase;

import org.junit.Test;

/** 生产成本核算 (PD:生产成本核算, as PdcalcController sends it) over the month's approved and posted bills. */
public class PdCalcCostTest extends BusiJobsBase {
	/**
	 * Task 901 received 200 in each of two batches (800 of work in progress brought in) and 10 in November at 7, task
	 * 902 received 600, and 3 of material was picked for no task: each task's unit cost is its costs over its quantity,
	 * the public 3 shared by quantity (0.003 a unit), and November's receipt keeps its cost.
	 */
	@Test
	public void theMonthsReceiptsArePricedByTheirTasksCosts() throws Exception {
		sql("insert into t_pd_accept (acceptid, billno, storeid, usestatus, accountsetid, accyear, accmonth)"
				+ " values (900, 'RK900', 1, 1, 1, 2026, 11)",
				"insert into t_pd_accept (acceptid, billno, storeid, usestatus, accountsetid, accyear, accmonth)"
						+ " values (901, 'RK901', 1, 1, 1, 2026, 12)",
				"insert into t_pd_accept_dtl (acceptdtlid, acceptid, goodsid, goodsqty, costprice, costmoney, sourcetable,"
						+ " sourceid, recflag, accountsetid) values (9001, 900, 1, 10, 7, 70, 51, 901, 1, 1)",
				"insert into t_pd_accept_dtl (acceptdtlid, acceptid, goodsid, goodsqty, batchid, sourcetable, sourceid,"
						+ " recflag, accountsetid) values (9011, 901, 1, 200, 1, 51, 901, 1, 1)",
				"insert into t_pd_accept_dtl (acceptdtlid, acceptid, goodsid, goodsqty, batchid, sourcetable, sourceid,"
						+ " recflag, accountsetid) values (9012, 901, 1, 200, 2, 51, 901, 1, 1)",
				"insert into t_pd_accept_dtl (acceptdtlid, acceptid, goodsid, goodsqty, sourcetable, sourceid, recflag,"
						+ " accountsetid) values (9021, 901, 1, 600, 51, 902, 1, 1)",
				"insert into t_pd_wip (seqid, taskid, goodsid, beginmoney, ardqty, accountsetid, accyear, accmonth)"
						+ " values (901, 901, 1, 800, 0, 1, 2026, 12)",
				"insert into t_pd_pick (pickid, billno, usestatus, accountsetid, accyear, accmonth)"
						+ " values (903, 'LL903', 1, 1, 2026, 12)",
				"insert into t_pd_pick_dtl (pickdtlid, pickid, materialid, matqty, costmoney, storeid, recflag, accountsetid)"
						+ " values (9031, 903, 1, 1, 3, 1, 1, 1)");
		assertEquals("+OK", GlJobsTest.sendNotClose(new ClientRequest("PD:生产成本核算")).getCommand());
		// (800 + 200 * 0.003) / 200 for each batch of task 901
		assertEquals("2.003", value("select costprice from t_pd_accept_dtl where acceptdtlid = 9011", "costprice"));
		assertEquals("2.003", value("select costprice from t_pd_accept_dtl where acceptdtlid = 9012", "costprice"));
		assertEquals("0.003", value("select costprice from t_pd_accept_dtl where acceptdtlid = 9021", "costprice"));
		assertEquals("7", value("select costprice from t_pd_accept_dtl where acceptdtlid = 9001", "costprice"));
	}
}
