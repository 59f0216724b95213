/*
 * Runs fixed-asset server jobs against an account set that GlJobsTest opens in a class-wide
 * temporary folder, closing the GL opening first. The main scenario depends on its order. An
 * opening card is saved and the FA opening closed. One month is then depreciated and listed, and
 * its voucher made and deleted. A disposal is refused and the depreciation rolled back, each
 * result read through readDepre or depreVouchers. Other tests cover code-rule numbering, a refused
 * reconciliation year, a second month's balance and summary voucher flagging; their direct inserts
 * use account sets 7 and 8.
 */
package com.callebex.tfn.faserver;

import static com.callebex.tfn.gl.server.GlJobsTest.beginClose;
import static com.callebex.tfn.gl.server.GlJobsTest.request;
import static com.callebex.tfn.gl.server.GlJobsTest.sendNotClose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tfn.fa.book.BookDbmodelHelper;
import com.callebex.tfn.fa.gdzc.CardDbmodelHelper;
import com.callebex.tfn.fa.gdzc.GdzcCodeHelper;
import com.callebex.tfn.faserver.balance.GdzcBalanceService;
import com.callebex.tfn.gl.server.GlJobsTest;
import com.callebex.tpexp.tpclient.component.CompModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Fixed-asset jobs on a new database, sent as their client code sends them. */
public class FaJobsTest {
	/**
	 * Public static as a JUnit class rule requires; the folder lasts for all tests of the class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		GlJobsTest.openAccountset(folder, "fatest");
		// Card saves and FA closes below depend on the GL opening already being closed.
		assertEquals("+OK", beginClose("GL:总账期初结账", "1"));
	}

	/**
	 * An asset class saved as ClasstypeController saves it (STEditmodeController: Smart:单表元件数据保存); the codes
	 * its rule gives the cards, as GdzcCodeHelper asks for them.
	 */
	@Test
	public void classSavedAndItsCardCodes() throws Exception {
		CompModel model = CompModel.create("固定资产.资产类别_card");
		DBTableModel dm = new DBTableModel(model.getInfos());
		dm.appendRow();
		// The rule "DZSB***2013" turns its three asterisks into a three-digit sequence, giving
		// DZSB0012013 and then DZSB0022013.
		String[] values = { "accountsetid", "1", "classcode", "01", "classname", "电子设备", "coderule", "DZSB***2013" };
		for (int i = 0; i < values.length; i += 2) {
			dm.setItemValue(0, values[i], values[i + 1]);
		}
		ClientRequest req = new ClientRequest("Smart:单表元件数据保存");
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", model.getDbtablename());
		pc.addParam("viewname", model.getDbviewname());
		req.addCommand(pc);
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm.getModifiedData());
		req.addCommand(dc);
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		// Writes the server's line results back into the model so the generated classid can be
		// read.
		dm.setResult(((ResultCommand) resp.commandAt(1)).getLineresults());
		String classid = dm.getItemValue(0, "classid");
		assertEquals("DZSB0012013", GdzcCodeHelper.getGdzccode(classid));
		// A second request for the same class advances the sequence by one.
		assertEquals("DZSB0022013", GdzcCodeHelper.getGdzccode(classid));
	}

	/** GdzcBaseController.doSave on a card of CardInitController (an opening card). */
	static ServerResponse saveOpeningCard(String code) throws Exception {
		DBTableModel card = new DBTableModel(CompModel.create("固定资产.固定资产卡片_card").getInfos());
		card.appendRow();
		// Opening card figures: net 9000 = 12000 − 3000, estimatevalue 600 = 5% of 12000, 24 of 60
		// months used; the 233.33 checked later matches (9000 − 600) / (60 − 24) = 8400 / 36.
		String[] values = { "accountsetid", "1", "comefrom", "1", "initflag", "1", "usestatus", "0", "accyear", "2026",
				"accmonth", "1", "gdzccode", code, "gdzcname", "车床", "classid", "1", "changetypeid", "1",
				"depremethodid", "10", "originalvalue", "12000", "alreadyvalue", "3000", "netvalue", "9000", "netmoney", "9000", "todec", "0", "remainrate", "5",
				"estimatevalue", "600", "estimatemonth", "60", "monthcount", "24", "startdate", "2024-01-01",
				"usedept", "生产部", "gdzcaccountid", "101", "depreaccountid", "102" };
		for (int i = 0; i < values.length; i += 2) {
			card.setItemValue(0, values[i], values[i + 1]);
		}
		// One department row takes the whole 100 of the card's depreciation to account 102.
		DBTableModel dept = CardDbmodelHelper.createDeptDbmodel();
		dept.appendRow();
		dept.setItemValue(0, "deptid", "10");
		dept.setItemValue(0, "assignscale", "100");
		dept.setItemValue(0, "depreaccountid", "102");
		dept.setItemValue(0, "accountsetid", "1");
		// Tells the server which master and detail tables and views to write and that the master
		// key column is cardid.
		ParamCommand pc = new ParamCommand();
		pc.addParam("mastertable", "t_fa_card");
		pc.addParam("masterview", "t_fa_card_v");
		pc.addParam("detailtable", "t_fa_card_dept");
		pc.addParam("detailview", "t_fa_card_dept_v");
		pc.addParam("masterpkcolname", "cardid");
		pc.addParam("synflag", "0");
		ClientRequest req = new ClientRequest("FA:保存固定资产卡片");
		req.addCommand(pc);
		// The card goes first and the department rows second.
		DataCommand dc1 = new DataCommand();
		dc1.setDbmodel(card);
		req.addCommand(dc1);
		DataCommand dc2 = new DataCommand();
		dc2.setDbmodel(dept);
		req.addCommand(dc2);
		return SendHelper.sendRequest(req);
	}

	/**
	 * An opening card saved, the FA opening closed (no opening card after it), the month depreciated and listed, its
	 * voucher made and deleted, the depreciation rolled back.
	 */
	@Test
	public void openingCardSavedClosedAndDepreciated() throws Exception {
		ServerResponse resp = saveOpeningCard("A001");
		assertEquals("+OK", resp.getCommand());
		assertEquals(0, ((ResultCommand) resp.commandAt(1)).getResult());
		assertEquals("+OK", beginClose("FA:固定资产期初结账", "1"));
		// With the FA opening closed, a second opening card is refused with a message containing
		// "期初已经结账".
		String cmd = saveOpeningCard("A002").getCommand();
		assertTrue(cmd, cmd.indexOf("期初已经结账") > 0);
		cmd = sendNotClose(request("FA:固定资产计提折旧处理", "credate", "2026-01-31", "vouchertypeid", "1", "isauto", "0"))
				.getCommand();
		assertEquals("+OK", cmd);
		DBTableModel depre = readDepre();
		// Accumulated depreciation becomes 3000 + 233.33 = 3233.33.
		assertEquals("233.33", depre.getItemValue(0, "monthdeprevalue"));
		assertEquals("3233.33", depre.getItemValue(0, "alreadyvalue"));
		// GdzcListComp: the asset list of the month
		ClientRequest req = new ClientRequest("FA:查询固定资产清单");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(GlJobsTest.conditions("accyear", "2026", "accmonth", "1", "init", "", "usestatus", "", "classid", "",
				"deptid", "", "changetypeid", "", "gdzccode", ""));
		req.addCommand(dc);
		req.addCommand(new ParamCommand());
		resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		DBTableModel list = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals(1, list.getRowCount());
		assertEquals("A001", list.getItemValue(0, "gdzccode"));
		// Net value after one month is 12000 − 3233.33 = 8766.67.
		assertEquals("8766.67", list.getItemValue(0, "netvalue"));
		// the card's status as the book components show it, through the FA_USESTATUS dictionary
		assertEquals("期初卡片", BookDbmodelHelper.getAnalysisDbmodel().getDBColumnDisplayInfo("usestatus")
				.getFormatvalue(list.getItemValue(0, "usestatus")));
		cmd = sendNotClose(request("FA:固定资产计提生成凭证", "credate", "2026-01-31", "vouchertypeid", "1", "isauto", "1"))
				.getCommand();
		assertEquals("+OK", cmd);
		DBTableModel vouchers = depreVouchers();
		assertEquals(1, vouchers.getRowCount());
		assertEquals("233.33", vouchers.getItemValue(0, "debittotal"));
		// The generated voucher's serial number is written back onto the depreciation row.
		assertEquals(vouchers.getItemValue(0, "serialnum"), readDepre().getItemValue(0, "serialnum")); // 计提折旧's 凭证号
		// Deleting the depreciation voucher leaves no voucher with internalind 11.
		assertEquals("+OK", SendHelper.sendRequest(new ClientRequest("FA:固定资产计提删除凭证")).getCommand());
		assertEquals(0, depreVouchers().getRowCount());
		// GdzcClearDlg: a card of the current period is not disposed of
		cmd = SendHelper.sendRequest(request("FA:固定资产清理", "clearflag", "1", "cardid", depre.getItemValue(0, "cardid"),
				"cleardate", "2026-01-31", "changetypeid", "2")).getCommand();
		assertTrue(cmd, cmd.indexOf("不能清理") > 0);
		// Rolling the depreciation back returns alreadyvalue to the opening 3000.
		assertEquals("+OK", SendHelper.sendRequest(new ClientRequest("FA:固定资产计提折旧回退")).getCommand());
		assertEquals("3000", readDepre().getItemValue(0, "alreadyvalue"));
	}

	/** GdzcReconceComp (总账对账表) asked for January of another year than the open period: refused. */
	@Test
	public void reconciliationOfAnotherYearRefused() throws Exception {
		ClientRequest req = new ClientRequest("FA:查询固定资产对账表");
		DataCommand dc = new DataCommand();
		// January 2025 is not the earliest unclosed month of this account set, so the query is
		// refused.
		dc.setDbmodel(GlJobsTest.conditions("accyear", "2025", "accmonth", "1"));
		req.addCommand(dc);
		String cmd = SendHelper.sendRequest(req).getCommand();
		assertTrue(cmd, cmd.indexOf("不是最小未结账月") > 0);
	}

	/**
	 * The FA month-end close's balance step (FachechoutProc: GdzcBalanceService.onCalcBalance) in February, the
	 * asset's January row already there: February gets its own row and January's stays.
	 */
	@Test
	public void monthEndBalanceOfASecondMonth() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		try {
			Statement st = con.createStatement();
			// February card of account set 7: net 8533.34 = 12000 − 3466.66; January's balance row
			// already holds 8766.67.
			st.executeUpdate("insert into t_fa_card (cardid, gdzcid, accountsetid, accyear, accmonth, originalvalue,"
					+ " alreadyvalue, todec, netvalue, netmoney) values (901, 902, 7, 2026, 2, 12000, 3466.66, 0, 8533.34, 8533.34)");
			st.executeUpdate("insert into t_fa_balance (seqid, accountsetid, accyear, accmonth, gdzcid, cardid, endnetvalue)"
					+ " values (903, 7, 2026, 1, 902, 901, 8766.67)");
			// Rows come back in month order: January unchanged at 8766.67, then a new February row
			// with the card's 8533.34.
			GdzcBalanceService.onCalcBalance(con, "7", "2026", "2");
			ResultSet rs = st.executeQuery("select accmonth, endnetvalue from t_fa_balance where gdzcid = 902 order by accmonth");
			assertTrue(rs.next());
			assertEquals("8766.67", rs.getBigDecimal(2).toPlainString());
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			assertEquals("8533.34", rs.getBigDecimal(2).toPlainString());
		} finally {
			// Rolled back so account set 7's rows never outlast the test.
			con.rollback();
			con.close();
		}
	}

	/**
	 * FavoucherController.onGenVoucher in summary mode (genmode 2) on a new card and an opening card: the voucher is
	 * made of the new card, which alone is flagged with it.
	 */
	@Test
	public void summaryAddVoucherFlagsOnlyTheCardItBooks() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		// Change type 913 with account 102; both cards use it, so selecting by changetypeid 913
		// later finds exactly these two.
		st.executeUpdate("insert into t_fa_changetype (changetypeid, accountsetid, changetypeaccountid) values (913, 1, 102)");
		// Card 911 has usestatus 1 and card 912 usestatus 0; both start with addvoucherflag 0 in
		// account set 8.
		for (String c : new String[] { "911, 1", "912, 0" }) { // a new card and an opening card, outside the other tests' account set
			st.executeUpdate("insert into t_fa_card (cardid, usestatus, accountsetid, addvoucherflag, originalvalue, alreadyvalue,"
					+ " todec, gdzcaccountid, depreaccountid, changetypeid) values (" + c + ", 8, 0, 1000, 0, 0, 101, 102, 913)");
		}
		// Committed and closed because the request and the select that follow run outside this
		// connection.
		con.commit();
		con.close();
		ClientRequest req = request("FA:固定资产生成财务凭证", "credate", "2026-01-31", "vouchertypeid", "1", "genmode", "2");
		ParamCommand addpc = new ParamCommand();
		// Both cards are offered as card_0 and card_1; an empty parameter command follows.
		addpc.addParam("card_0", "911");
		addpc.addParam("card_1", "912");
		req.addCommand(addpc);
		req.addCommand(new ParamCommand());
		assertEquals("+OK", sendNotClose(req).getCommand());
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_fa_card");
		rsh.addparam("changetypeid", "913");
		DBTableModel cards = rsh.select();
		// searchColumnvalue finds each card's row; only card 911 is expected to be flagged, giving
		// "1 0".
		assertEquals("1 0", cards.getItemValue(cards.searchColumnvalue("cardid", "911"), "addvoucherflag") + " "
				+ cards.getItemValue(cards.searchColumnvalue("cardid", "912"), "addvoucherflag"));
	}

	/** DepreController.onRead: the depreciation vouchers (internalind 11). */
	static DBTableModel depreVouchers() throws Exception {
		// Vouchers of account set 1 whose internalind is 11.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_voucher");
		rsh.addparam("accountsetid", "1");
		rsh.addparam("internalind", "11");
		return rsh.select();
	}

	/** DepreController.onReadData: the cards of the month with their depreciation. */
	static DBTableModel readDepre() throws Exception {
		// Asserts exactly one row, so it fits only while the month holds the single card A001.
		ServerResponse resp = SendHelper.sendRequest(new ClientRequest("FA:读取计提折旧数据"));
		assertEquals("+OK", resp.getCommand());
		DBTableModel depre = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals(1, depre.getRowCount());
		return depre;
	}
}
