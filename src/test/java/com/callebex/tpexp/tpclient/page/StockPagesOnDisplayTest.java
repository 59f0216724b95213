package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.WaitingDialog;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Stock-costing jobs whose dialogs need a window: each dialog is answered as a user answers it (确定, 是, the first
 * template of a list, a finished progress window closed) and what it shows is kept.
 */
public class StockPagesOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	/** The texts the dialogs showed. */
	static final StringBuffer shown = new StringBuffer();

	/** Column name and value typed into the next dialog's field of that name (a query condition), or null. */
	static volatile String[] typed;

	@BeforeClass
	public static void login() throws Exception {
		StockPagesTest.login(folder.getRoot());
		startAnswerer();
	}

	/** A thread that answers each dialog shown, as described above. */
	static void startAnswerer() {
		final Set<Window> answered = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
		Thread answerer = new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows())
						if (w instanceof Dialog && w.isShowing() && !answered.contains(w))
							answer((Dialog) w, answered);
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		answerer.setDaemon(true);
		answerer.start();
	}

	static void answer(final Dialog dlg, Set<Window> answered) {
		if (dlg instanceof WaitingDialog && !((WaitingDialog) dlg).isCanClose())
			return;
		SuSaPickOnDisplayTest.settle(dlg);
		answered.add(dlg);
		shown.append(texts(dlg)).append('\n');
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane pane = find(dlg, JOptionPane.class, null);
				CEditableTable list = find(dlg, CEditableTable.class, null);
				AbstractButton ok = find(dlg, AbstractButton.class, "确定");
				if (typed != null && named(dlg, typed[0]) instanceof JTextComponent)
					((JTextComponent) named(dlg, typed[0])).setText(typed[1]);
				typed = null;
				if (ok == null)
					ok = find(dlg, AbstractButton.class, "是");
				if (pane != null)
					pane.setValue(JOptionPane.YES_OPTION);
				else if (ok != null) {
					// a pick list: its first row ticked; a choice: its first row chosen
					if (list != null && list.getRowCount() > 0 && list.getDbmodel().getColumninfo("checkflag") != null)
						list.getDbmodel().setItemValue(0, "checkflag", "1");
					else if (list != null && list.getRowCount() > 0 && list.getDbmodel().getColumninfo("isskflag") != null)
						list.getDbmodel().setItemValue(0, "isskflag", "1");
					else if (list != null && list.getRowCount() > 0)
						list.setRowSelectionInterval(0, 0);
					ok.doClick();
				} else
					dlg.dispose();
			}
		});
	}

	/** A click of the mouse's first button at the top left of a cell or header (pressed, released, clicked), with the keys held. */
	static void click(Component c, java.awt.Rectangle at, int keys) {
		for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED, java.awt.event.MouseEvent.MOUSE_CLICKED })
			c.dispatchEvent(new java.awt.event.MouseEvent(c, id, System.currentTimeMillis(), keys | (id == java.awt.event.MouseEvent.MOUSE_PRESSED
					? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0), at.x + 2, at.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || ((AbstractButton) c).getText().startsWith(text)))
			return (T) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	static Component named(Component c, String name) {
		if (name.equals(c.getName()))
			return c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (named(child, name) != null)
					return named(child, name);
		return null;
	}

	static String texts(Component c) {
		StringBuilder sb = new StringBuilder();
		if (c instanceof JLabel)
			sb.append(((JLabel) c).getText()).append(' ');
		else if (c instanceof JTextComponent)
			sb.append(((JTextComponent) c).getText()).append(' ');
		else if (c instanceof JOptionPane)
			sb.append(((JOptionPane) c).getMessage()).append(' ');
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				sb.append(texts(child));
		return sb.toString();
	}

	/**
	 * 存货核算.业务凭证模板 → 业务生成凭证 → 总账, for 其他出库单, 采购进货, 销售发票, 库间调拨单 and 预收冲应收: each kind's template gets the
	 * account set's voucher type from its 凭证字 list and two accounts; 生成凭证 on a posted document, through the
	 * settings dialog and the template chosen, makes its voucher with the document's amount; 查询 on a kind picked later
	 * lists its document with that voucher and its goods by name, and 回退凭证 takes the voucher back.
	 */
	@Test
	public void templatesMakeTheVouchersOfDocuments() throws Exception {
		ModulePagesTest.sql(
				"insert into t_gl_vouchertype (accountsetid, vouchertypeid, vouchertypename, shortname, usestatus, serialnumlen) values (1, 1, '记账凭证', '记', 1, '4')",
				"insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction, accountstage, isleaf, usestatus, cashflag, fmid)"
						+ " values (1, 141, '1405', '库存商品', '库存商品', 1, 1, 1, 1, 0, 1)",
				"insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction, accountstage, isleaf, usestatus, cashflag, fmid)"
						+ " values (1, 142, '6401', '主营业务成本', '主营业务成本', 1, 1, 1, 1, 0, 1)",
				"insert into t_busi_preaccount (seqid, accountsetid, pretype, accountid, accountcode) values (143, 1, 61, 141, '1405')",
				"insert into t_st_out (outid, accountsetid, billno, busidate, accyear, accmonth, usestatus, checkflag, storeid) values (81, 1, 'QC81', date '2026-12-03', 2026, 12, 1, 1, 5)",
				"insert into t_st_out_dtl (outdtlid, outid, accountsetid, goodsid, goodsqty, money) values (82, 81, 1, 7, 3, 30)",
				"insert into t_su_purchase (purchaseid, accountsetid, billno, busidate, accyear, accmonth, usestatus, billtypes, fmid, exchange)"
						+ " values (83, 1, 'CG83', date '2026-12-04', 2026, 12, 1, 1, 1, 1)",
				"insert into t_su_purchase_dtl (purchasedtlid, purchaseid, accountsetid, goodsid, goodsqty, money) values (84, 83, 1, 7, 5, 50)",
				"insert into t_sa_invoice (invoiceid, accountsetid, billno, busidate, accyear, accmonth, usestatus, billtypes, fmid, exchange)"
						+ " values (85, 1, 'FP85', date '2026-12-05', 2026, 12, 1, 1, 1, 1)",
				"insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, goodsqty, money) values (86, 85, 1, 7, 2, 70)",
				"insert into t_st_trac (tracid, accountsetid, billno, busidate, accyear, accmonth, usestatus, billtypes, fromstoreid, tostoreid) values (193, 1, 'DB193', date '2026-12-06', 2026, 12, 1, 1, 5, 6)",
				"insert into t_st_trac_dtl (tracdtlid, tracid, accountsetid, goodsid, goodsqty, frommoney, tomoney) values (194, 193, 1, 7, 4, 44, 44)",
				"insert into t_acc_sarec (sarecid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus, fmid, exchange) values (195, 1, 'SK195', 2, date '2026-12-06', 2026, 12, 1, 1, 1)",
				"insert into t_acc_sarec_dtl (sarecdtlid, sarecid, accountsetid, thismoney, curthismoney) values (196, 195, 1, 33, 33)");
		// kind, document table, key, id, bill number, amount, name, the amount its template's 金额来源 offers (preaccount.txt)
		String[][] kinds = { { "37", "t_st_out", "outid", "81", "QC81", "30", "其他出库单", "money" },
				{ "1", "t_su_purchase", "purchaseid", "83", "CG83", "50", "采购进货", "money" }, { "13", "t_sa_invoice", "invoiceid", "85", "FP85", "70", "销售发票", "money" },
				{ "41", "t_st_trac", "tracid", "193", "DB193", "44", "库间调拨单", "frommoney" },
				{ "54", "t_acc_sarec_dtl", "sarecdtlid", "196", "SK195", "33", "预收冲应收", "thismoney" } };
		Pagedefine page = StockPagesTest.open("存货核算.业务凭证模板");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent types = page.getComp("存货核算.业务类型_table");
		ISppaneComponent temps = page.getComp("存货核算.业务凭证模板总单_table");
		ISppaneComponent lines = page.getComp("存货核算.业务凭证模板细单_table");
		DBTableModel vouchertypes = temps.getDbmodel().getDBColumnDisplayInfo("vouchertypeid").getCbdbmodel();
		assertEquals("记账凭证", vouchertypes.getItemValue(1, "value"));
		for (String[] kind : kinds) {
			types.setRow(types.getDbmodel().searchColumnvalue("typeid", kind[0]));
			assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
			// the only voucher type is taken, as BusiVouTemplateController does with a list of one
			assertEquals("1", temps.getItemvalue(temps.getRow(), "vouchertypeid"));
			temps.setItemvalue(temps.getRow(), "tempno", "T" + kind[0]);
			temps.setItemvalue(temps.getRow(), "tempname", kind[6]);
			temps.setItemvalue(temps.getRow(), "businocol", "billno");
			assertTrue(kind[6], lines.getDbmodel().getDBColumnDisplayInfo("costsource").getCbdbmodel().searchColumnvalue("key", kind[7]) >= 0);
			// the receipt's credit from 预置应付暂估科目 (preset 61), as a receipt not yet invoiced is booked
			String credit = kind[0].equals("1") ? "20" : "1";
			assertEquals("预置应付暂估科目", lines.getDbmodel().getDBColumnDisplayInfo("accountsource").getFormatvalue("20"));
			for (String[] entry : new String[][] { { "1", "6401", "142", "1" }, { "2", "1405", "141", credit } }) {
				assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:插入记录"), ""));
				int row = lines.getRow();
				for (String[] v : new String[][] { { "dr", entry[0] }, { "accountsource", entry[3] }, { "accountcode", entry[1] },
						{ "accountid", entry[2] }, { "costsource", kind[7] } })
					lines.setItemvalue(row, v[0], v[1]);
			}
			assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		}

		Pagedefine gen = StockPagesTest.open("存货核算.业务生成凭证");
		for (String[] kind : kinds) {
			String voucherid = generate(gen, kind[0], kind[6], "billno", kind[4], kind[1], kind[2], kind[3]);
			DBTableModel entries = ModulePagesTest.select("t_gl_voucherentry", "voucherid", voucherid);
			assertEquals(Double.parseDouble(kind[5]), Double.parseDouble(entries.getItemValue(entries.searchColumnvalue("accountid", "142"), "debit")), 0);
			assertEquals(Double.parseDouble(kind[5]), Double.parseDouble(entries.getItemValue(entries.searchColumnvalue("accountid", "141"), "credit")), 0);
			assertEquals("1", ModulePagesTest.select("t_gl_voucher", "voucherid", voucherid).getItemValue(0, "vouchertypeid"));
		}
		ISppaneComponent kindlist = gen.getComp("存货核算.业务类型_table");
		kindlist.setRow(kindlist.getDbmodel().searchColumnvalue("typeid", "37"));
		ISppaneComponent bills = gen.getComp("存货核算.其他出库单生成凭证_table");
		BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(gen.getCompmanager()), "查询");
		int row = bills.getDbmodel().searchColumnvalue("billno", "QC81");
		String voucherid = ModulePagesTest.select("t_st_out", "outid", "81").getItemValue(0, "voucherid");
		assertEquals(shown.toString(), voucherid, bills.getItemvalue(row, "voucherid"));
		// the goods read by name, not by id
		assertEquals("螺钉", bills.getDbmodel().getDBColumnDisplayInfo("goodsid").getFormatvalue(bills.getItemvalue(row, "goodsid")));
		// listed unticked, as an approved 其他出库单 is (its view's approval flag is not the list's 选择)
		assertEquals("", bills.getItemvalue(row, "checkflag"));
		bills.setItemvalue(row, "checkflag", "1");
		assertEquals(0, gen.getCompmanager().fireCommandEvent(ModulePagesTest.send("回退凭证"), ""));
		assertEquals("0", ModulePagesTest.select("t_st_out", "outid", "81").getItemValue(0, "voucherflag"));
		assertEquals(0, ModulePagesTest.select("t_gl_voucher", "voucherid", voucherid).getRowCount());
	}

	/** 存货核算.业务生成凭证 with no template for the kind: the template list is empty, and 确定 shows the server's message. */
	@Test
	public void withNoTemplateTheMessageShows() throws Exception {
		ModulePagesTest.sql("insert into t_st_in (inid, accountsetid, billno, busidate, accyear, accmonth, usestatus, checkflag, storeid) values (91, 1, 'QR91', date '2026-12-04', 2026, 12, 1, 1, 5)",
				"insert into t_st_in_dtl (indtlid, inid, accountsetid, goodsid, goodsqty, money) values (92, 91, 1, 7, 2, 20)");
		Pagedefine gen = StockPagesTest.open("存货核算.业务生成凭证");
		ISppaneComponent kinds = gen.getComp("存货核算.业务类型_table");
		kinds.setRow(kinds.getDbmodel().searchColumnvalue("typeid", "33"));
		ISppaneComponent bills = gen.getComp("存货核算.其他入库单生成凭证_table");
		bills.setItemvalue(bills.getDbmodel().searchColumnvalue("billno", "QR91"), "checkflag", "1");
		assertEquals(0, gen.getCompmanager().fireCommandEvent(ModulePagesTest.send("生成凭证"), ""));
		assertTrue(shown.toString(), shown.toString().contains("没有找到其他入库单的默认的凭证模板,无法继续生成凭证"));
		assertEquals("", ModulePagesTest.select("t_st_in", "inid", "91").getItemValue(0, "voucherflag"));
	}

	/** 存货核算.存货出库核算: 成本核算 costs the ticked store, and 核算日志 (ViewSkLogDialog) lists the calculation's log. */
	@Test
	public void costingIsLogged() throws Exception {
		Pagedefine page = StockPagesTest.open("存货核算.存货出库核算");
		ISppaneComponent stores = page.getComp("存货核算.存货出库核算_table");
		stores.setItemvalue(stores.getDbmodel().searchColumnvalue("storeid", "5"), "checkflag", "1");
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("成本核算"), ""));
		Pagedefine logpage = Pagefactory.createPage("存货核算.查看核算日志");
		com.callebex.tfn.sk.sklog.ViewSkLogDialog log = new com.callebex.tfn.sk.sklog.ViewSkLogDialog(logpage, true);
		log.pack();
		DBTableModel lines = logpage.getComp("存货核算.查看核算日志_table").getDbmodel();
		assertTrue(lines.getRowCount() + " " + shown, lines.searchColumnvalue("logs", "成本核算完成,请查看核算日志") >= 0);
		log.dispose();
	}

	/**
	 * 仓库管理 reports through their query dialogs: an approved receipt and issue are listed by 入库明细查询 and
	 * 出库明细查询, and summed with their names by 入库汇总查询 and 出库汇总查询.
	 */
	@Test
	public void reportsListTheApprovedMovements() throws Exception {
		String inid = StockPagesTest.bill("入库", "10", "2");
		StockPagesTest.bill("出库", "4", "2");
		String[][] reports = { { "入库明细查询", "入库明细查询_table", "dtlgoodsqty", "10" },
				{ "出库明细查询", "出库明细查询_table", "dtlgoodsqty", "4" }, { "入库汇总查询", "入库汇总查询报表_table", "sumdtlgoodsqty", "10" },
				{ "出库汇总查询", "出库汇总查询报表_table", "sumdtlgoodsqty", "4" } };
		for (String[] report : reports) {
			Pagedefine page = StockPagesTest.open("仓库管理." + report[0]);
			assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:查询"), ""));
			ISppaneComponent rows = page.getComp("仓库管理." + report[1]);
			// the summary shows its 合计 line first
			int row = rows.getDbmodel().searchColumnvalue("goodscode", "G1");
			assertEquals(report[0], rows.getRowcount() - 1, row);
			assertEquals(report[0], "螺钉", rows.getItemvalue(row, "goodsname"));
			assertEquals(report[0], "主仓", rows.getItemvalue(row, "storename"));
			assertEquals(report[0], Double.parseDouble(report[3]), Double.parseDouble(rows.getItemvalue(row, report[2])), 0);
		}
		// 出入库查询 shows the receipt's number under 单据编号
		Pagedefine page = StockPagesTest.open("仓库管理.出入库查询");
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:查询"), ""));
		DBTableModel moves = page.getComp("仓库管理.出入库查询_table").getDbmodel();
		String billno = ModulePagesTest.select("t_st_in", "inid", inid).getItemValue(0, "billno");
		for (com.callebex.np.gui.control.DBColumnDisplayInfo col : moves.getDisplaycolumninfos())
			if ("单据编号".equals(col.getTitle()))
				assertTrue(billno, moves.searchColumnvalue(col.getColname(), billno) >= 0);
	}

	/** 仓库管理.即时库存查询: the stock of a goods is found by its code typed in the query dialog (a condition, not a bare value, in the report's where). */
	@Test
	public void stockOnHandIsFoundByTheGoodsCodeTyped() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus) values (8, 1, 'G8', '垫片', 1, 1, 1)",
				"insert into t_st_qty_lst (seqid, accountsetid, goodsid, storeid, goodsunitid, goodsqty) values (36, 1, 8, 5, 1, 5)");
		Pagedefine page = StockPagesTest.open("仓库管理.即时库存查询");
		typed = new String[] { "goodscode", "G8" };
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:查询"), ""));
		DBTableModel rows = page.getComp("仓库管理.即时库存查询报表_table").getDbmodel();
		assertEquals(shown.toString(), 1, rows.getRowCount());
		assertEquals("G8", rows.getItemValue(0, "goodscode"));
	}

	/** 仓库管理.即时库存查询 with 按批号 ticked: the stock of each lot is listed with its lot number. */
	@Test
	public void stockIsListedByLot() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, islot) values (9, 1, 'G9', '铆钉', 1, 1, 1, 1)",
				"insert into t_busi_lot (lotid, accountsetid, goodsid, lotno) values (31, 1, 9, 'L31')",
				"insert into t_st_qty_lst (seqid, accountsetid, goodsid, storeid, lotid, goodsqty) values (32, 1, 9, 5, 31, 3)");
		Pagedefine page = StockPagesTest.open("仓库管理.即时库存查询");
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:查询"), ""));
		final ISppaneComponent comp = page.getComp("仓库管理.即时库存查询报表_table");
		DocumentPlatformTest.onEventThread(new Runnable() {
			public void run() {
				((AbstractButton) named((Component) comp, "bylot")).doClick();
			}
		});
		int row = comp.getDbmodel().searchColumnvalue("lotno", "L31");
		assertTrue(shown.toString(), row >= 0);
		assertEquals(3, Double.parseDouble(comp.getItemvalue(row, "goodsqty")), 0);
	}

	/**
	 * 存货核算.采购成本汇总 and 销售成本汇总查询 through their query dialogs, no box ticked: a costed purchase and sales line
	 * are summed by goods and date with their cost price, and no shown column is left blank; the dialog offers no
	 * condition on 销售成本汇总查询's 成本单价, which its handler works out and its view has not.
	 */
	@Test
	public void costSummariesShowTheCostPriceAndNoBlankColumn() throws Exception {
		ModulePagesTest.sql("insert into t_su_purchase (purchaseid, accountsetid, billno, busidate, accyear, accmonth, usestatus, billtypes) values (183, 1, 'CG183', date '2026-12-04', 2026, 12, 1, 1)",
				"insert into t_su_purchase_dtl (purchasedtlid, purchaseid, accountsetid, goodsid, goodsqty, costmoney, keepdate) values (184, 183, 1, 7, 5, 50, date '2026-12-04')",
				"insert into t_sa_sell (sellid, accountsetid, billno, busidate, accyear, accmonth, usestatus, billtypes) values (185, 1, 'XS185', date '2026-12-05', 2026, 12, 1, 1)",
				"insert into t_sa_sell_dtl (selldtlid, sellid, accountsetid, goodsid, goodsqty, costmoney, keepdate) values (186, 185, 1, 7, 2, 30, date '2026-12-05')");
		for (String[] report : new String[][] { { "采购成本汇总", "costprice", "10" }, { "销售成本汇总查询", "avermoney", "15" } }) {
			Pagedefine page = StockPagesTest.open("存货核算." + report[0]);
			int from = shown.length();
			assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:查询"), ""));
			assertTrue(shown.substring(from), shown.indexOf("货品编码", from) > 0 && (report[1].equals("costprice") || shown.indexOf("成本单价", from) < 0));
			DBTableModel rows = page.getComp("存货核算." + report[0] + "_table").getDbmodel();
			int row = rows.searchColumnvalue("goodscode", "G1");
			assertTrue(report[0] + shown, row >= 0);
			assertEquals(report[0], Double.parseDouble(report[2]), Double.parseDouble(rows.getItemValue(row, report[1])), 0);
			for (com.callebex.np.gui.control.DBColumnDisplayInfo col : rows.getDisplaycolumninfos())
				assertTrue(report[0] + " " + col.getColname(), col.isHide() || "goodstype".equals(col.getColname()) || rows.getItemValue(row, col.getColname()).length() > 0);
		}
	}

	/** 存货核算.货品成本: a goods' default cost is added, changed and saved again, then deleted at once (its question answered), through GoodsCostController. */
	@Test
	public void defaultCostIsSavedTwiceAndDeleted() throws Exception {
		Pagedefine page = StockPagesTest.open("存货核算.货品成本");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent costs = page.getComp("存货核算.货品成本_table");
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		int row = costs.getRow();
		costs.setItemvalue(row, "goodsid", "7");
		costs.setItemvalue(row, "costprice", "3");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		costs.setItemvalue(row, "costprice", "4");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DBTableModel saved = ModulePagesTest.select("t_sk_def_cost_v", "goodsid", "7");
		assertEquals(1, saved.getRowCount());
		assertEquals("4", saved.getItemValue(0, "costprice"));
		assertEquals("螺钉", saved.getItemValue(0, "goodsname"));
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:删除记录"), ""));
		assertEquals(0, ModulePagesTest.select("t_sk_def_cost", "goodsid", "7").getRowCount());
	}

	/**
	 * 生产管理: 生产领料单's 选择任务单 lists what is left of an approved task's material and the ticked line carries
	 * it; 产品入库单's 选择任务单 takes the task's product, lot and quantity.
	 */
	@Test
	public void picksAndReceiptsTakeTheTask() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus) values (91, 1, 'M91', '钢板', 1, 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, islot) values (71, 1, 'P71', '机箱', 1, 1, 1, 1)",
				"insert into t_busi_lot (lotid, accountsetid, goodsid, lotno) values (72, 1, 71, 'L72')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (2, 1, 1, '箱', 10, 0)",
				"insert into t_pd_task (taskid, accountsetid, billno, busidate, accyear, accmonth, usestatus, productid, goodsqty, goodsuseqty,"
						+ " goodsunitid, goodsuseunitid, pdlotno) values (92, 1, 'RW92', date '2026-12-02', 2026, 12, 1, 71, 6, 6, 1, 1, 'L72')",
				"insert into t_pd_task_dtl (taskdtlid, taskid, accountsetid, materialid, realqty, realuseqty, pickqty, matunitid, matuseunitid, storeid)"
						+ " values (93, 92, 1, 91, 20, 2, 0, 1, 2, 5)");
		Pagedefine page = StockPagesTest.open("生产管理.生产领料单");
		assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录"));
		ISppaneComponent head = page.getComp("生产管理.生产领料单总单_card");
		DocumentPlatformTest.type(head, "billtypes", "1");
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("选择任务单"), ""));
		ISppaneComponent lines = page.getComp("生产管理.生产领料单细单_table");
		assertEquals(shown.toString(), "M91", lines.getItemvalue(0, "materialcode"));
		// what is left of the task: 2 boxes of 10
		assertEquals(2, Double.parseDouble(lines.getItemvalue(0, "matuseqty")), 0);
		assertEquals(20, Double.parseDouble(lines.getItemvalue(0, "matqty")), 0);
		assertEquals("P71", head.getItemvalue(0, "goodscode"));

		Pagedefine receipt = StockPagesTest.open("生产管理.产品入库单");
		assertEquals(0, BasePagesOnDisplayTest.press(receipt.getCompmanager(), "命令:新增记录"));
		ISppaneComponent rhead = receipt.getComp("生产管理.产品入库单总单_card");
		look(rhead, "storename", "");
		assertEquals(0, receipt.getCompmanager().fireCommandEvent(ModulePagesTest.send("选择任务单"), ""));
		ISppaneComponent rlines = receipt.getComp("生产管理.产品入库单细单_table");
		assertEquals(shown.toString(), "P71", rlines.getItemvalue(0, "goodscode"));
		assertEquals("72", rlines.getItemvalue(0, "lotid"));
		assertEquals(6, Double.parseDouble(rlines.getItemvalue(0, "goodsuseqty")), 0);
	}

	/**
	 * 生产管理.生产领料单: 删行 of the last line while its quantity cell is being edited leaves the page working: 保存
	 * stores the line shown, with no error, and 增行 adds a line.
	 */
	@Test
	public void pickLineDeletedWhileItsCellIsEditedLeavesThePageWorking() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus) values (191, 1, 'M191', '铜线', 1, 1, 1)",
				"insert into t_pd_task (taskid, accountsetid, billno, busidate, accyear, accmonth, usestatus, productid, goodsqty, goodsuseqty,"
						+ " goodsunitid, goodsuseunitid) values (192, 1, 'RW01', date '2026-12-02', 2026, 12, 1, 7, 1, 1, 1, 1)",
				"insert into t_pd_task_dtl (taskdtlid, taskid, accountsetid, materialid, realqty, realuseqty, pickqty, matunitid, matuseunitid, storeid)"
						+ " values (193, 192, 1, 191, 5, 5, 0, 1, 1, 5)",
				"insert into t_st_io_doc (inoutid, accountsetid, storeid, goodsid, goodsunitid, inoutflag, usestatus) values (194, 1, 5, 191, 1, 1, 1)",
				"insert into t_st_io_dtl (inoutdtlid, inoutid, accountsetid, dtlgoodsqty) values (194, 194, 1, 5)");
		Pagedefine page = StockPagesTest.open("生产管理.生产领料单");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		ISppaneComponent head = page.getComp("生产管理.生产领料单总单_card");
		ISppaneComponent lines = page.getComp("生产管理.生产领料单细单_table");
		DocumentPlatformTest.type(head, "billtypes", "1");
		assertEquals(0, compmgr.fireCommandEvent(ModulePagesTest.send("选择任务单"), ""));
		BasePagesTest.focus(compmgr, lines);
		assertEquals(0, BasePagesTest.button(compmgr, "增行"));
		CEditableTable table = ((com.callebex.tpexp.tpclient.component.TablecompBase) lines).getTable();
		DocumentPlatformTest.step(() -> {
			assertTrue(table.editCellAt(1, "matuseqty"));
			((JTextComponent) table.getEditorComponent()).setText("4");
		});
		assertEquals(0, BasePagesTest.button(compmgr, "删行"));
		assertEquals(1, lines.getRowcount());
		assertEquals(shown.toString(), 0, BasePagesTest.button(compmgr, "保存"));
		DBTableModel saved = ModulePagesTest.select("t_pd_pick_dtl", "pickid", head.getItemvalue(0, "pickid"));
		assertEquals("1 191", saved.getRowCount() + " " + saved.getItemValue(0, "materialid"));
		assertEquals(0, BasePagesTest.button(compmgr, "增行"));
		assertEquals(2, lines.getRowcount());
		// the moves of 铜线 go, so the stock reports of this class list G1's alone
		ModulePagesTest.sql("delete from t_st_io_dtl where inoutid in (select inoutid from t_st_io_doc where goodsid = 191)",
				"delete from t_st_io_doc where goodsid = 191");
	}

	/**
	 * 仓库管理.其他入库单: the goods of a line and the store of the head are picked through their look-ups (the first
	 * offered); the line takes the goods' code, name and unit, and StInController its use unit.
	 */
	@Test
	public void billLinesPickTheirGoodsAndStore() throws Exception {
		Pagedefine page = StockPagesTest.open("仓库管理.其他入库单");
		ISppaneComponent body = page.getComp("仓库管理.其他入库单细单_table");
		CEditableTable lines = ((com.callebex.tpexp.tpclient.component.TablecompBase) body).getTable();
		lines.setRow(0);
		new CEditableTable.Hovhandle(lines).showHov(body.getDbmodel().getColumninfo("goodscode"));
		assertEquals(shown.toString(), "7", body.getItemvalue(0, "goodsid"));
		assertEquals("螺钉", body.getItemvalue(0, "goodsname"));
		assertEquals("个", body.getItemvalue(0, "goodsuseunit"));
		assertEquals("1", body.getItemvalue(0, "goodsuseunitid"));
		ISppaneComponent head = page.getComp("仓库管理.其他入库单总单_card");
		com.callebex.ide.designpanel.DesignablePanel form = find(((com.callebex.tpexp.tpclient.component.Compbase) head).getEditcomp(),
				com.callebex.ide.designpanel.DesignablePanel.class, null);
		java.lang.reflect.Method hov = com.callebex.ide.designpanel.DesignablePanel.class.getDeclaredMethod("showHov",
				com.callebex.np.gui.control.DBColumnDisplayInfo.class);
		hov.setAccessible(true);
		hov.invoke(form, form.getDbmodel().getColumninfo("storename"));
		assertEquals("5", head.getItemvalue(0, "storeid"));
		assertEquals("主仓", head.getItemvalue(0, "storename"));
	}

	/**
	 * 仓库管理.其他入库单 → 其他出库单 of a lot-managed goods: the receipt's line takes the lot typed, the issue's line
	 * picks it through its look-up, and both save it.
	 */
	@Test
	public void billLinesTakeTheLotOfALotManagedGoods() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode, islot) values (71, 1, 'L71', '电池', 1, 1, 1, 1, 1)",
				"insert into t_busi_lot (lotid, accountsetid, goodsid, lotno) values (72, 1, 71, 'LOT71')");
		for (String kind : new String[] { "入库", "出库" }) {
			Pagedefine page = StockPagesTest.open("仓库管理.其他" + kind + "单");
			ISppaneComponent head = page.getComp("仓库管理.其他" + kind + "单总单_card");
			ISppaneComponent body = page.getComp("仓库管理.其他" + kind + "单细单_table");
			look(head, "storename", "");
			DocumentPlatformTest.idle(); // the page's queued row is set before the user clicks a line
			CEditableTable lines = ((com.callebex.tpexp.tpclient.component.TablecompBase) body).getTable();
			lines.setRow(0);
			body.getDbmodel().getColumninfo("goodscode").setValue("L71");
			new CEditableTable.Hovhandle(lines).showHov(body.getDbmodel().getColumninfo("goodscode"));
			DocumentPlatformTest.idle();
			if (kind.equals("入库"))
				DocumentPlatformTest.type(body, 0, "lotno", "LOT71");
			else
				BomBillsOnDisplayTest.pick(body, "lotno", "LOT71");
			DocumentPlatformTest.type(body, 0, "goodsuseqty", "3");
			DocumentPlatformTest.type(body, 0, "useprice", "2");
			assertEquals(shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			String key = kind.equals("入库") ? "inid" : "outid";
			DBTableModel line = ModulePagesTest.select(kind.equals("入库") ? "t_st_in_dtl" : "t_st_out_dtl", key, head.getItemvalue(0, key));
			assertEquals(shown.toString(), "72", line.getItemValue(0, "lotid"));
			assertEquals("+OK", StockPagesTest.handle("ST:其他" + kind + "单修改审核标记", "审核", key, head.getItemvalue(0, key), "storeid", "5",
					"accyear", "2026", "accmonth", "12"));
		}
	}

	/**
	 * 货品管理: a goods item's store and then its place, among the store's places, are picked on its card through
	 * their look-ups, reach the list and are saved.
	 */
	@Test
	public void goodsStoreAndPlaceArePickedOnItsCard() throws Exception {
		ModulePagesTest.sql("insert into t_busi_pos (posid, accountsetid, posno, storeid, usestatus) values (31, 1, 'P31', 5, 1)",
				"insert into t_busi_pos (posid, accountsetid, posno, storeid, usestatus) values (32, 1, 'A32', 6, 1)");
		Pagedefine page = StockPagesTest.open("基础数据.货品管理");
		assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录"));
		look(page.getComp("基础数据.货品核算_card"), "storename", "");
		ISppaneComponent list = page.getComp("基础数据.货品_table");
		assertEquals(shown.toString(), "5", list.getItemvalue(list.getRow(), "storeid"));
		assertEquals("主仓", list.getItemvalue(list.getRow(), "storename"));
		look(page.getComp("基础数据.货品核算_card"), "posno", "");
		assertEquals(shown.toString(), "31", list.getItemvalue(list.getRow(), "posid"));
		assertEquals("P31", list.getItemvalue(list.getRow(), "posno"));
		BasePagesTest.type(page.getCompmanager(), page.getComp("基础数据.货品基本_card"), 0, "goodscode", "G31", "goodsname", "垫圈", "unitsid", "1");
		BasePagesTest.type(page.getCompmanager(), page.getComp("基础数据.货品核算_card"), 0, "accmode", "1");
		assertEquals(shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals("31", ModulePagesTest.select("pub_goods", "goodscode", "G31").getItemValue(0, "posid"));
	}

	/**
	 * 仓库管理.批号 and 批次: 新增, the number typed, 保存 refused while the goods is empty; the goods picked on the card
	 * through its look-up, 保存.
	 */
	@Test
	public void lotsAndBatchesPickTheirGoods() throws Exception {
		for (String[] kind : new String[][] { { "批号", "lotno", "t_busi_lot" }, { "批次", "batchno", "t_busi_batch" } }) {
			Pagedefine page = StockPagesTest.open("仓库管理." + kind[0]);
			assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录"));
			ISppaneComponent card = page.getComp("仓库管理." + kind[0] + "_card");
			DocumentPlatformTest.idle();
			DocumentPlatformTest.type(card, kind[1], "N" + kind[1]);
			int from = shown.length();
			assertTrue(kind[0], BasePagesTest.command(page.getCompmanager(), "命令:保存") != 0);
			assertTrue(shown.substring(from), shown.indexOf("信息项：货品编码 必填！", from) >= 0);
			assertEquals(0, ModulePagesTest.select(kind[2], kind[1], "N" + kind[1]).getRowCount());
			look(card, "goodscode", "G1");
			assertEquals(kind[0] + shown, "G1 螺钉", card.getItemvalue(0, "goodscode") + " " + card.getItemvalue(0, "goodsname"));
			assertEquals(kind[0] + shown, 0, BasePagesTest.command(page.getCompmanager(), "命令:保存"));
			assertEquals(kind[0] + shown, "7", ModulePagesTest.select(kind[2], kind[1], "N" + kind[1]).getItemValue(0, "goodsid"));
		}
		assertEquals("批次 saved with the goods' unit", "1", ModulePagesTest.select("t_busi_batch", "batchno", "Nbatchno").getItemValue(0, "goodsunitid"));
	}

	/**
	 * 基础数据.库存初始化 before the start: a lot-managed goods' opening with its lot typed and its place picked, 保存 and
	 * 审核 from the toolbar, is in stock by lot and place; after the start 其他出库单 of more than that is refused with
	 * the server's message and not saved. Before the start again, 弃审 and 删除 take the opening and its stock away.
	 */
	@Test
	public void openingIsInStockAndAnIssuePastItIsRefused() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode, islot) values (85, 1, 'L85', '电池', 1, 1, 1, 1, 1)",
				"insert into t_busi_lot (lotid, accountsetid, goodsid, lotno) values (86, 1, 85, 'LOT86')",
				"insert into t_busi_pos (posid, accountsetid, posno, storeid, usestatus) values (87, 1, 'P87', 5, 1)");
		Pagedefine page = opening();
		ISppaneComponent lines = page.getComp("基础数据.库存初始化_table");
		try {
			BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录");
			int row = Math.max(lines.getRow(), 0);
			DocumentPlatformTest.idle();
			BomBillsOnDisplayTest.pick(lines, "goodscode", "L85");
			BomBillsOnDisplayTest.pick(lines, "storename", "");
			DocumentPlatformTest.type(lines, row, "lotno", "LOT86");
			BomBillsOnDisplayTest.pick(lines, "posno", "P87");
			DocumentPlatformTest.type(lines, row, "goodsqty", "10");
			assertEquals(shown.toString(), 0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:保存"));
			BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(page.getCompmanager()), "审核");
			DocumentPlatformTest.idle();
			assertEquals(shown.toString(), "1", lines.getItemvalue(row, "usestatus"));
		} finally {
			started("1");
		}
		DBTableModel stock = ModulePagesTest.select("t_st_qty_lst_v", "goodsid", "85");
		assertEquals("LOT86 P87 10", stock.getItemValue(0, "lotno") + " " + stock.getItemValue(0, "posno") + " " + (int) SuSaPickOnDisplayTest.number(stock.getItemValue(0, "goodsqty")));

		Pagedefine issue = StockPagesTest.open("仓库管理.其他出库单");
		ISppaneComponent head = issue.getComp("仓库管理.其他出库单总单_card");
		ISppaneComponent body = issue.getComp("仓库管理.其他出库单细单_table");
		BasePagesTest.type(issue.getCompmanager(), head, 0, "storeid", "5", "storename", "主仓");
		DocumentPlatformTest.idle();
		BomBillsOnDisplayTest.pick(body, "goodscode", "L85");
		BomBillsOnDisplayTest.pick(body, "lotno", "LOT86");
		BomBillsOnDisplayTest.pick(body, "posno", "P87");
		DocumentPlatformTest.type(body, 0, "goodsuseqty", "12");
		shown.setLength(0);
		assertEquals(-1, BasePagesOnDisplayTest.press(issue.getCompmanager(), "命令:保存"));
		assertTrue(shown.toString(), shown.toString().contains("第1行货品电池的可用库存不足"));
		assertEquals(0, ModulePagesTest.select("t_st_out_dtl", "goodsid", "85").getRowCount());

		page = opening();
		try {
			assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:查询"));
			lines = page.getComp("基础数据.库存初始化_table");
			lines.setRow(lines.getDbmodel().searchColumnvalue("goodsid", "85"));
			BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(page.getCompmanager()), "弃审");
			BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(page.getCompmanager()), "删除");
			DocumentPlatformTest.idle();
		} finally {
			started("1");
		}
		assertEquals(shown.toString(), 0, ModulePagesTest.select("t_st_io_init", "goodsid", "85").getRowCount());
		assertEquals(0, ModulePagesTest.select("t_st_io_doc", "goodsid", "85").getRowCount());
		assertEquals(0, ModulePagesTest.select("t_st_qty_lst", "goodsid", "85").getRowCount());
	}

	/** 基础数据.库存初始化, opened before the business start. */
	static Pagedefine opening() throws Exception {
		started("0");
		return StockPagesTest.open("基础数据.库存初始化");
	}

	/** The business system started (1) or not (0), in the database and in the client's account set. */
	static void started(String flag) throws Exception {
		ModulePagesTest.sql("update t_sys_accountset set busicheckout = " + flag);
		com.callebex.tfn.manager.accountset.TAccountsetInfo.getAccountset("1").setBusicheckout(flag);
	}

	/** Types typed into the card's field of col and opens its look-up (F12), as a user picks a code, on the event thread. */
	static void look(ISppaneComponent card, String col, String typed) throws Exception {
		look(((com.callebex.tpexp.tpclient.component.CardcompBase) card).getPane(), col, typed);
	}

	static void look(com.callebex.ide.designpanel.DesignablePanel form, String col, String typed) throws Exception {
		java.lang.reflect.Method hov = com.callebex.ide.designpanel.DesignablePanel.class.getDeclaredMethod("showHov",
				com.callebex.np.gui.control.DBColumnDisplayInfo.class);
		hov.setAccessible(true);
		DocumentPlatformTest.step(() -> {
			form.getDbmodel().getColumninfo(col).setValue(typed);
			return hov.invoke(form, form.getDbmodel().getColumninfo(col));
		});
	}

	/**
	 * 仓库管理.出入库管理: a bill clicked, then a column header clicked that puts another bill in its row: the bill clicked
	 * stays current at its new place with its lines; a click then selects the other, as it does after a ctrl-click has
	 * left no bill selected, and 记账 posts that one alone.
	 */
	@Test
	public void aSortByAHeaderMakesNoOtherBillCurrent() throws Exception {
		// two openings (sourcetable 0: no source bill) of a goods of their own, of 5 and of 10, approved
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (64, 1, 'G64', '垫圈', 1, 1, 1, 1)");
		for (String[] doc : new String[][] { { "64", "5" }, { "65", "10" } })
			ModulePagesTest.sql("insert into t_st_io_doc (inoutid, accountsetid, storeid, goodsid, goodsunitid, inoutflag, usestatus, checkflag, comefrom, sourcetable,"
					+ " oriqty, inqty, accyear, accmonth, credate) values (" + doc[0] + ", 1, 5, 64, 1, 1, 0, 1, 0, 0, " + doc[1] + ", " + doc[1] + ", 2026, 12, date '2026-12-05')",
					"insert into t_st_io_dtl (inoutdtlid, inoutid, accountsetid, dtlgoodsqty) values (" + doc[0] + ", " + doc[0] + ", 1, " + doc[1] + ")");
		String five = "64", ten = "65";
		Pagedefine page = StockPagesTest.open("仓库管理.出入库管理");
		ISppaneComponent docs = page.getComp("仓库管理.出入库管理总单_table");
		ISppaneComponent lines = page.getComp("仓库管理.出入库管理细单_table");
		page.getCompmanager().getSmartcontroller().execQuery("goodsid = 64", docs);
		com.callebex.np.gui.control.CTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) docs).getTable();
		java.awt.Rectangle oriqty = grid.getTableHeader().getHeaderRect(grid.getColumnviewindex("oriqty"));
		click(grid.getTableHeader(), oriqty, 0); // 原始数量 up
		click(grid, grid.getCellRect(docs.getDbmodel().searchColumnvalue("inoutid", five), 0, false), 0);
		click(grid.getTableHeader(), oriqty, 0); // and down: the bill of 10 takes the row clicked
		assertEquals(ten, docs.getItemvalue(0, "inoutid"));
		assertEquals(five, docs.getItemvalue(docs.getRow(), "inoutid"));
		assertEquals(docs.getItemvalue(1, "inoutid"), lines.getItemvalue(0, "inoutid"));
		click(grid, grid.getCellRect(0, 0, false), 0);
		assertEquals(docs.getItemvalue(0, "inoutid"), lines.getItemvalue(0, "inoutid"));
		click(grid, grid.getCellRect(0, 0, false), java.awt.event.InputEvent.CTRL_DOWN_MASK); // the bill unticked
		assertEquals(-1, docs.getRow());
		click(grid, grid.getCellRect(0, 0, false), 0);
		assertEquals(0, docs.getRow());
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("记账"), ""));
		assertEquals(shown.toString(), "1", ModulePagesTest.select("t_st_io_doc", "inoutid", ten).getItemValue(0, "usestatus"));
		assertEquals("0", ModulePagesTest.select("t_st_io_doc", "inoutid", five).getItemValue(0, "usestatus"));
		ModulePagesTest.sql("delete from t_st_io_doc where goodsid = 64"); // the reports here sum G1's movements alone
	}

	/**
	 * 仓库管理.出入库管理: after a ctrl-click unticks the only bill selected, a ctrl-click on another bill selects it with
	 * its lines.
	 */
	@Test
	public void aCtrlClickSelectsABillWhenNoneIsCurrent() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (66, 1, 'G66', '垫片', 1, 1, 1, 1)");
		Pagedefine page = bills(66, 1);
		ISppaneComponent docs = page.getComp("仓库管理.出入库管理总单_table");
		ISppaneComponent lines = page.getComp("仓库管理.出入库管理细单_table");
		com.callebex.np.gui.control.CTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) docs).getTable();
		click(grid, grid.getCellRect(0, 0, false), 0);
		click(grid, grid.getCellRect(0, 0, false), java.awt.event.InputEvent.CTRL_DOWN_MASK); // the bill unticked
		assertEquals(-1, docs.getRow());
		click(grid, grid.getCellRect(1, 0, false), java.awt.event.InputEvent.CTRL_DOWN_MASK);
		assertEquals(1, docs.getRow());
		assertEquals(docs.getItemvalue(1, "inoutid"), lines.getItemvalue(0, "inoutid"));
		ModulePagesTest.sql("delete from t_st_io_doc where goodsid = 66"); // the reports here sum G1's movements alone
	}

	/** 仓库管理.出入库管理 listing two bills of the goods (ids goods and goods + 1, in-out flag flag), each with one line. */
	static Pagedefine bills(int goods, int flag) throws Exception {
		for (String doc : new String[] { "" + goods, "" + (goods + 1) })
			ModulePagesTest.sql("insert into t_st_io_doc (inoutid, accountsetid, storeid, goodsid, goodsunitid, inoutflag, usestatus, checkflag, comefrom, sourcetable,"
					+ " oriqty, inqty, accyear, accmonth, credate) values (" + doc + ", 1, 5, " + goods + ", 1, " + flag + ", 0, 1, 0, 0, 5, 5, 2026, 12, date '2026-12-05')",
					"insert into t_st_io_dtl (inoutdtlid, inoutid, accountsetid, dtlgoodsqty) values (" + doc + ", " + doc + ", 1, 5)");
		Pagedefine page = StockPagesTest.open("仓库管理.出入库管理");
		ISppaneComponent docs = page.getComp("仓库管理.出入库管理总单_table");
		page.getCompmanager().getSmartcontroller().execQuery("goodsid = " + goods, docs);
		return page;
	}

	/** 仓库管理.出入库管理: 删除 → 是 on a clicked bill that is not the last makes the next bill current with its lines. */
	@Test
	public void aDeletedBillLeavesTheNextCurrent() throws Exception {
		Pagedefine page = bills(68, 2);
		ISppaneComponent docs = page.getComp("仓库管理.出入库管理总单_table");
		com.callebex.np.gui.control.CTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) docs).getTable();
		click(grid, grid.getCellRect(0, 0, false), 0);
		String next = docs.getItemvalue(1, "inoutid");
		assertEquals(shown.toString(), 0, BasePagesTest.button(page.getCompmanager(), "删除"));
		assertEquals(shown.toString(), "0 " + next, docs.getRow() + " " + docs.getItemvalue(0, "inoutid"));
		assertEquals(next, page.getComp("仓库管理.出入库管理细单_table").getItemvalue(0, "inoutid"));
		ModulePagesTest.sql("delete from t_st_io_doc where goodsid = 68");
	}

	/**
	 * 仓库管理.盘点表 → 盘点 → 盘点表明细 in the main window: the plan of the store lists the goods on hand, the counted
	 * quantity is saved with its type (报损), and 审核 makes the loss bill of the difference.
	 */
	@Test
	public void countMakesTheLossBill() throws Exception {
		com.callebex.np.gui.uimanager.UIFaceManager.installFace();
		com.callebex.auth.client.enginer.ClientRegistAuthMenu.getInstance();
		com.callebex.auth.client.enginer.ClientauthManager.getInstance();
		com.callebex.tfn.mainframe.TPMainframe frame = new com.callebex.tfn.mainframe.TPMainframe();
		frame.pack();
		frame.setVisible(true);
		String inid = StockPagesTest.bill("入库", "10", "2");
		Pagedefine ledger = StockPagesTest.open("仓库管理.出入库管理");
		ISppaneComponent docs = ledger.getComp("仓库管理.出入库管理总单_table");
		ledger.getCompmanager().getSmartcontroller()
				.execQuery("sourceid = " + inid, docs);
		docs.setRow(0);
		assertEquals(0, ledger.getCompmanager().fireCommandEvent(ModulePagesTest.send("记账"), ""));

		Pagedefine plans = StockPagesTest.open("仓库管理.盘点表");
		SpcompManager compmgr = plans.getCompmanager();
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		look(plans.getComp("仓库管理.盘点表_card"), "storename", "");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals("5", ModulePagesTest.select("t_st_inventory", "accountsetid", "1").getItemValue(0, "storeid"));
		assertEquals(0, compmgr.fireCommandEvent(ModulePagesTest.send("盘点"), ""));
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = (com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane) com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager
				.getInstance().getPanel("PDB.PDBMX");
		SpcompManager bookmgr = tab.getSplitpane().getCompmanager();
		ISppaneComponent book = bookmgr.getComp("仓库管理.盘点表明细_table");
		int row = book.getDbmodel().searchColumnvalue("goodsid", "7");
		assertTrue(shown.toString(), row >= 0);
		assertEquals(10, Double.parseDouble(book.getItemvalue(row, "skqty")), 0);
		DocumentPlatformTest.type(book, row, "stqty", "8");
		assertEquals(0, bookmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals(0, bookmgr.fireCommandEvent(ModulePagesTest.send("审核"), ""));
		// the plan's row shows the status the server set, though the list was never queried, and keeps its 制单日期
		assertEquals("2", plans.getComp("仓库管理.盘点表_table").getItemvalue(0, "usestatus"));
		assertTrue(plans.getComp("仓库管理.盘点表_table").getItemvalue(0, "credate").startsWith("20"));
		// 盘点人 is the operator who ran 盘点 (InventorybookProcess keeps the operator's id)
		assertEquals(com.callebex.np.auth.TUserinfo.getCurrentoperator().getOperatorname(),
				plans.getComp("仓库管理.盘点表_table").getItemvalue(0, "inventorymanname"));
		assertEquals("报损", book.getDbmodel().getDBColumnDisplayInfo("types").getFormatvalue(book.getItemvalue(row, "types")));
		DBTableModel loss = ModulePagesTest.select("t_st_ls_dtl", "goodsid", "7");
		assertEquals(shown.toString(), 2, Double.parseDouble(loss.getItemValue(0, "goodsqty")), 0);
		// 查看报损单 on a line opens that bill
		book.setRow(0);
		assertEquals(0, bookmgr.fireCommandEvent(ModulePagesTest.send("查看报损单"), ""));
		tab = (com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane) com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager.getInstance().getPanel("CKGL.BSD");
		ISppaneComponent bill = tab.getSplitpane().getCompmanager().getComp("仓库管理.报损单总单_table");
		assertEquals(shown.toString(), loss.getItemValue(0, "lsid"), bill.getItemvalue(0, "lsid"));
	}

	/**
	 * 仓库管理.盘点表 in a window: 摘要 and 备注 typed into the card of the plan clicked are stored on that plan by 保存,
	 * and the other plan clicked shows its own 摘要.
	 */
	@Test
	public void planSummaryTypedInTheCardIsStored() throws Exception {
		for (String id : new String[] { "41", "42" })
			ModulePagesTest.sql("insert into t_st_inventory (inventoryid, accountsetid, billno, busidate, accyear, accmonth, storeid, usestatus, oflsflag, summary)"
					+ " values (" + id + ", 1, 'PD" + id + "', date '2026-12-05', 2026, 12, 5, 0, 0, '月初')");
		Pagedefine page = StockPagesTest.open("仓库管理.盘点表");
		ISppaneComponent plans = page.getComp("仓库管理.盘点表_table"), card = page.getComp("仓库管理.盘点表_card");
		page.getCompmanager().getSmartcontroller().execQuery("inventoryid in (41, 42)", plans);
		javax.swing.JFrame frame = new javax.swing.JFrame();
		frame.add(page.getSplitpane());
		frame.setBounds(0, 0, 900, 600);
		frame.setVisible(true);
		frame.validate();
		com.callebex.np.gui.control.CTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) plans).getTable();
		click(grid, grid.getCellRect(plans.getDbmodel().searchColumnvalue("inventoryid", "42"), grid.getColumnviewindex("storename"), false), 0);
		DocumentPlatformTest.idle();
		com.callebex.ide.designpanel.DesignablePanel form = ((com.callebex.tpexp.tpclient.component.CardcompBase) card).getPane();
		GlPagesOnDisplayTest.enter(form, "summary", "月末盘点");
		GlPagesOnDisplayTest.enter(form, "memo", "二号库");
		assertEquals(shown.toString(), 0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:保存"));
		DBTableModel saved = ModulePagesTest.select("t_st_inventory", "inventoryid", "42");
		assertEquals("月末盘点 二号库", saved.getItemValue(0, "summary") + " " + saved.getItemValue(0, "memo"));
		click(grid, grid.getCellRect(plans.getDbmodel().searchColumnvalue("inventoryid", "41"), grid.getColumnviewindex("storename"), false), 0);
		DocumentPlatformTest.idle();
		assertEquals("月初", card.getItemvalue(0, "summary"));
		frame.dispose();
	}

	/**
	 * 存货核算.业务凭证模板 → 业务生成凭证 for the 核销单 kinds 应收冲应付 (66) and 应收转应收 (69): each template takes its
	 * accounts from the write-off's customer and supplier and its amount from 本次金额; 生成凭证 on an approved write-off
	 * makes its voucher with the write-off's amounts and units, and the write-off carries it.
	 */
	@Test
	public void writeOffsGetTheirVouchers() throws Exception {
		String account = "insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction, accountstage, isleaf, usestatus, cashflag, fmid, companyaccounting) values ";
		ModulePagesTest.sql("insert into t_gl_vouchertype (accountsetid, vouchertypeid, vouchertypename, shortname, usestatus, serialnumlen)"
				+ " select 1, 1, '记账凭证', '记', 1, '4' from dual where not exists (select 1 from t_gl_vouchertype where vouchertypeid = 1)",
				account + "(1, 161, '1122', '应收账款', '应收账款', 1, 1, 1, 1, 0, 1, 1)", account + "(1, 162, '2202', '应付账款', '应付账款', 2, 1, 1, 1, 0, 1, 1)",
				"insert into pub_customer (customid, accountsetid, customname, accountid1) values (171, 1, '甲客户', 161)",
				"insert into pub_customer (customid, accountsetid, customname, accountid1) values (172, 1, '乙客户', 161)",
				"insert into pub_supplyer (supplyid, accountsetid, supplyname, accountid1) values (173, 1, '丙供应商', 162)",
				"insert into t_acc_verificate (verificateid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus, scompanyid, tcompanyid)"
						+ " values (181, 1, 'HX181', 1, date '2026-12-07', 2026, 12, 1, 171, 173)",
				"insert into t_acc_verificate_dtl (verificatedtlid, verificateid, accountsetid, thismoney, curthismoney) values (182, 181, 1, 25, 25)",
				"insert into t_acc_verificate_dtl (verificatedtlid, verificateid, accountsetid, thismoney, curthismoney) values (183, 181, 1, 15, 15)",
				"insert into t_acc_verificate (verificateid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus, scompanyid, tcompanyid)"
						+ " values (185, 1, 'HX185', 4, date '2026-12-08', 2026, 12, 1, 171, 172)",
				"insert into t_acc_verificate_dtl (verificatedtlid, verificateid, accountsetid, thismoney, curthismoney) values (186, 185, 1, 12, 12)");
		// kind, name, write-off, amount, then per template line: direction, account source (7 the supplier's payable,
		// 9 the customer's receivable, 1 the template's), account, unit source, the account and unit booked
		String[][] kinds = { { "66", "应收冲应付", "181", "40", "1", "7", "", "tcompanyid", "162", "173", "2", "9", "", "scompanyid", "161", "171" },
				{ "69", "应收转应收", "185", "12", "1", "1", "161", "tcompanyid", "161", "172", "2", "9", "", "scompanyid", "161", "171" } };
		Pagedefine page = StockPagesTest.open("存货核算.业务凭证模板");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent types = page.getComp("存货核算.业务类型_table");
		ISppaneComponent temps = page.getComp("存货核算.业务凭证模板总单_table");
		ISppaneComponent lines = page.getComp("存货核算.业务凭证模板细单_table");
		for (String[] kind : kinds) {
			types.setRow(types.getDbmodel().searchColumnvalue("typeid", kind[0]));
			DBTableModel units = lines.getDbmodel().getDBColumnDisplayInfo("companysource").getCbdbmodel();
			assertEquals(kind[1] + "的对方单位", units.getItemValue(units.searchColumnvalue("key", "tcompanyid"), "value"));
			assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
			temps.setItemvalue(temps.getRow(), "tempno", "T" + kind[0]);
			temps.setItemvalue(temps.getRow(), "vouchertypeid", "1");
			temps.setItemvalue(temps.getRow(), "businocol", "billno");
			for (int e = 4; e < kind.length; e += 6) {
				assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:插入记录"), ""));
				int row = lines.getRow();
				for (String[] v : new String[][] { { "dr", kind[e] }, { "accountsource", kind[e + 1] }, { "accountid", kind[e + 2] },
						{ "companysource", kind[e + 3] }, { "costsource", "thismoney" } })
					lines.setItemvalue(row, v[0], v[1]);
			}
			assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		}

		Pagedefine gen = StockPagesTest.open("存货核算.业务生成凭证");
		for (String[] kind : kinds) {
			String voucherid = generate(gen, kind[0], "核销单" + kind[1], "seqid", kind[2], "t_acc_verificate", "verificateid", kind[2]);
			DBTableModel entries = ModulePagesTest.select("t_gl_voucherentry", "voucherid", voucherid);
			assertEquals(2, entries.getRowCount());
			for (int e = 4; e < kind.length; e += 6) {
				int line = entries.searchColumnvalue("companyid", kind[e + 5]);
				assertEquals(kind[e + 4], entries.getItemValue(line, "accountid"));
				assertEquals(Double.parseDouble(kind[3]), Double.parseDouble(entries.getItemValue(line, "1".equals(kind[e]) ? "debit" : "credit")), 0);
			}
		}
	}

	/**
	 * On 业务生成凭证: the kind picked, the bill whose column col holds value ticked in its list (存货核算.<list>生成凭证_table)
	 * and 生成凭证 pressed; the document (table, key, id) is then marked, and its voucher's id is answered.
	 */
	static String generate(Pagedefine gen, String typeid, String list, String col, String value, String table, String key, String id) throws Exception {
		ISppaneComponent kindlist = gen.getComp("存货核算.业务类型_table");
		kindlist.setRow(kindlist.getDbmodel().searchColumnvalue("typeid", typeid));
		ISppaneComponent bills = gen.getComp("存货核算." + list + "生成凭证_table");
		int row = bills.getDbmodel().searchColumnvalue(col, value);
		assertTrue(list, row >= 0);
		bills.setItemvalue(row, "checkflag", "1");
		assertEquals(0, gen.getCompmanager().fireCommandEvent(ModulePagesTest.send("生成凭证"), ""));
		DBTableModel document = ModulePagesTest.select(table, key, id);
		assertEquals(list + shown, "1", document.getItemValue(0, "voucherflag"));
		return document.getItemValue(0, "voucherid");
	}

	/**
	 * 其他入库单 shown as the main window shows it: with the focus in the lines' table, as after a click in a cell, the
	 * toolbar's 查询 reaches the head card's Smart:查询 and opens a stored document.
	 */
	@Test
	public void documentIsQueriedWithTheFocusInItsLines() throws Exception {
		ModulePagesTest.sql("insert into t_st_in (inid, accountsetid, billno, busidate, accyear, accmonth, usestatus, checkflag, storeid)"
				+ " values (561, 1, 'QR561', date '2026-12-05', 2026, 12, 1, 0, 5)");
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = SuSaPickOnDisplayTest.inTab(frame, "仓库管理.其他入库单");
		SpcompManager compmgr = tab.getSplitpane().getCompmanager();
		ISppaneComponent lines = compmgr.getComp("仓库管理.其他入库单细单_table");
		for (int wait = 0; compmgr.getActivecomp() != lines && wait < 50; wait++, Thread.sleep(100), DocumentPlatformTest.idle())
			DocumentPlatformTest.onEventThread(() -> {
				frame.toFront();
				frame.requestFocus();
				((com.callebex.tpexp.tpclient.component.TablecompBase) lines).getTable().requestFocusInWindow();
			});
		assertEquals(lines.getCompname(), compmgr.getActivecomp().getCompname());
		BasePagesOnDisplayTest.press(compmgr.getDesignabletoolbar(), "查询");
		String inid = compmgr.getComp("仓库管理.其他入库单总单_card").getItemvalue(0, "inid");
		DocumentPlatformTest.onEventThread(frame::dispose);
		assertEquals(shown.toString(), 1, ModulePagesTest.select("t_st_in", "inid", inid).getRowCount());
	}
	/** 成本调整: a bill saved and 审核, then listed by 查询 with its goods, store, type and who made and approved it, and 弃审. */
	@Test
	public void adjustmentIsListedWithItsNames() throws Exception {
		Pagedefine page = StockPagesTest.open("存货核算.成本调整");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent card = page.getComp("存货核算.成本调整_card");
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		BasePagesTest.type(compmgr, card, 0, "goodsid", "7", "goodscode", "G1", "storeid", "5", "storename", "主仓", "adjustmoney", "50", "billtypes", "1");
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:保存"));
		page.getComp("存货核算.成本调整_table").setRow(0);
		BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(compmgr), "审核");
		page = StockPagesTest.open("存货核算.成本调整");
		assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:查询"));
		DBTableModel listed = page.getComp("存货核算.成本调整_table").getDbmodel();
		int row = listed.searchColumnvalue("adjustmoney", "50");
		for (String[] v : new String[][] { { "goodsname", "螺钉" }, { "storename", "主仓" }, { "inputmanname", "系统管理员" }, { "appmanname", "系统管理员" } })
			assertEquals(v[0], v[1], listed.getItemValue(row, v[0]));
		assertEquals("入库成本调整", listed.getDBColumnDisplayInfo("billtypes").getFormatvalue(listed.getItemValue(row, "billtypes")));
		// 弃审 shows the card 未审核 again, as the list
		page.getComp("存货核算.成本调整_table").setRow(row);
		BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(page.getCompmanager()), "弃审");
		assertEquals(shown.toString(), "0", page.getComp("存货核算.成本调整_card").getItemvalue(0, "usestatus"));
	}


	/**
	 * 仓库管理.调拨单: 新单, the type, both stores and a line typed, 保存 and 审核: the goods go out of one store and into
	 * the other, the tail keeps who made it, and the type reads by name on the card and, reopened, on its lines; 弃审
	 * and 删除 take it away.
	 */
	@Test
	public void transferMovesTheGoodsAndKeepsItsMaker() throws Exception {
		ModulePagesTest.sql("insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (66, 1, '66', '分仓', 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (73, 1, 'T73', '铰链', 1, 1, 1, 1)",
				"insert into t_st_io_doc (inoutid, accountsetid, storeid, goodsid, goodsunitid, inoutflag, usestatus) values (74, 1, 5, 73, 1, 1, 1)",
				"insert into t_st_io_dtl (inoutdtlid, inoutid, accountsetid, dtlgoodsqty) values (74, 74, 1, 10)");
		Pagedefine page = StockPagesTest.open("仓库管理.调拨单");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent head = page.getComp("仓库管理.调拨单总单_card");
		ISppaneComponent body = page.getComp("仓库管理.调拨单细单_table");
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增单据"));
		BasePagesTest.type(compmgr, head, 0, "billtypes", "1", "fromstoreid", "5", "fromstorename", "主仓", "tostoreid", "66", "tostorename", "分仓");
		BasePagesTest.type(compmgr, body, 0, "goodsid", "73", "goodscode", "T73", "goodsunitid", "1", "goodsuseunitid", "1", "goodsuseunit", "个");
		DocumentPlatformTest.type(body, 0, "goodsuseqty", "4");
		assertEquals(shown.toString(), 0, BasePagesOnDisplayTest.press(compmgr, "命令:保存"));
		assertEquals("同价调拨", head.getDbmodel().getDBColumnDisplayInfo("billtypes").getFormatvalue(head.getItemvalue(0, "billtypes")));
		BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(compmgr), "审核");
		DocumentPlatformTest.idle();
		ISppaneComponent tail = page.getComp("仓库管理.调拨单表尾_card");
		assertEquals(shown.toString(), "1", tail.getItemvalue(0, "usestatus"));
		assertEquals("系统管理员", tail.getItemvalue(0, "inputmanname"));
		DBTableModel moves = ModulePagesTest.select("t_st_io_doc", "sourcebillno", head.getItemvalue(0, "billno"));
		assertEquals(4, Double.parseDouble(moves.getItemValue(moves.searchColumnvalue("storeid", "5"), "outqty")), 0);
		assertEquals(4, Double.parseDouble(moves.getItemValue(moves.searchColumnvalue("storeid", "66"), "inqty")), 0);
		Pagedefine again = StockPagesTest.open("仓库管理.调拨单");
		((com.callebex.smart.controller.BREditmodeController) again.getCompmanager().getSmartcontroller())
				.qryBusiByPkid(head.getItemvalue(0, "tracid"));
		DBTableModel lines = again.getComp("仓库管理.调拨单细单_table").getDbmodel();
		assertEquals("同价调拨", lines.getDBColumnDisplayInfo("billtypes").getFormatvalue(lines.getItemValue(0, "billtypes")));
		undo(page, head, "t_st_trac", "tracid", "74");
	}

	/**
	 * 弃审 and 删除 on the stock bill whose head is head: the bill (table, key) and its movements are gone. The stock
	 * movement seed that it drew on goes too, so that the other checks' reports list none of it.
	 */
	static void undo(Pagedefine page, ISppaneComponent head, String table, String key, String seed) throws Exception {
		String id = head.getItemvalue(0, key);
		String billno = head.getItemvalue(0, "billno");
		BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(page.getCompmanager()), "弃审");
		DocumentPlatformTest.idle();
		assertEquals(shown.toString(), "0", head.getItemvalue(0, "usestatus"));
		BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:删除记录");
		assertEquals(shown.toString(), 0, ModulePagesTest.select(table, key, id).getRowCount());
		assertEquals(0, ModulePagesTest.select("t_st_io_doc", "sourcebillno", billno).getRowCount());
		ModulePagesTest.sql("delete from t_st_io_dtl where inoutid = " + seed, "delete from t_st_io_doc where inoutid = " + seed);
	}

	/**
	 * 仓库管理.组装拆卸: 新单, a product assembled from a material, 保存 and 审核: the product comes into the store and
	 * the material goes out, the tail keeps who made it, and the type reads 组装; 弃审 and 删除 take it away.
	 */
	@Test
	public void assemblyMovesTheGoodsAndKeepsItsMaker() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (75, 1, 'X75', '机柜', 1, 1, 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (76, 1, 'M76', '侧板', 1, 1, 1, 1)",
				"insert into t_st_io_doc (inoutid, accountsetid, storeid, goodsid, goodsunitid, inoutflag, usestatus) values (77, 1, 5, 76, 1, 1, 1)",
				"insert into t_st_io_dtl (inoutdtlid, inoutid, accountsetid, dtlgoodsqty) values (77, 77, 1, 10)");
		Pagedefine page = StockPagesTest.open("仓库管理.组装拆卸");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent head = page.getComp("仓库管理.组装拆卸总单_card");
		ISppaneComponent body = page.getComp("仓库管理.组装拆卸细单_table");
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增单据"));
		BasePagesTest.type(compmgr, head, 0, "storeid", "5", "storename", "主仓", "goodsid", "75", "goodscode", "X75", "goodsunitid", "1", "goodsuseunitid", "1", "goodsuseunit", "个");
		DocumentPlatformTest.type(head, "goodsuseqty", "2");
		DocumentPlatformTest.type(head, "useprice", "5");
		BasePagesTest.type(compmgr, body, 0, "matstoreid", "5", "matstorename", "主仓", "goodsid", "76", "goodscode", "M76", "matunitid", "1", "matuseunitid", "1", "matuseunit", "个");
		DocumentPlatformTest.type(body, 0, "matuseqty", "4");
		assertEquals(shown.toString(), 0, BasePagesOnDisplayTest.press(compmgr, "命令:保存"));
		assertEquals("组装", head.getDbmodel().getDBColumnDisplayInfo("billtypes").getFormatvalue(head.getItemvalue(0, "billtypes")));
		BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(compmgr), "审核");
		DocumentPlatformTest.idle();
		ISppaneComponent tail = page.getComp("仓库管理.组装拆卸表尾_card");
		assertEquals(shown.toString(), "1", tail.getItemvalue(0, "usestatus"));
		assertEquals("系统管理员", tail.getItemvalue(0, "inputmanname"));
		DBTableModel moves = ModulePagesTest.select("t_st_io_doc", "sourcebillno", head.getItemvalue(0, "billno"));
		assertEquals(2, Double.parseDouble(moves.getItemValue(moves.searchColumnvalue("goodsid", "75"), "inqty")), 0);
		assertEquals(4, Double.parseDouble(moves.getItemValue(moves.searchColumnvalue("goodsid", "76"), "outqty")), 0);
		undo(page, head, "t_st_assembly", "assemblyid", "77");
	}


	/** 存货核算.业务凭证模板: 核算项目 on a template line opens the line's accounting items, and 确定 hands them back to the line. */
	@Test
	public void templateLineTakesItsAccountingItems() throws Exception {
		Pagedefine page = StockPagesTest.open("存货核算.业务凭证模板");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent types = page.getComp("存货核算.业务类型_table");
		types.setRow(types.getDbmodel().searchColumnvalue("typeid", "37"));
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:插入记录"), ""));
		shown.setLength(0);
		BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(compmgr), "核算项目");
		assertTrue(shown.toString(), shown.toString().contains("固定单位编码"));
	}

	/**
	 * 存货核算.存货初始化 before the business start: 由库存初始化生成 takes a stock opening's goods, store and quantity, the
	 * price typed gives its amount, and 保存 keeps the opening with its closing quantity as well as its closing amount.
	 */
	@Test
	public void openingIsTakenFromTheStockOpening() throws Exception {
		com.callebex.tfn.manager.accountset.TAccountsetInfo accountset = com.callebex.tfn.manager.accountset.TAccountsetInfo.getAccountset("1");
		ModulePagesTest.sql("update t_sys_accountset set busicheckout = 0",
				"insert into t_st_io_init (initid, accountsetid, accyear, accmonth, billno, goodsid, goodsqty, goodsunitid, storeid, usestatus) values (52, 1, 2026, 12, 'KC52', 7, 6, 1, 5, 1)");
		accountset.setBusicheckout("0");
		try {
			Pagedefine page = StockPagesTest.open("存货核算.存货初始化");
			BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(page.getCompmanager()), "由库存初始化生成");
			ISppaneComponent openings = page.getComp("存货核算.存货初始化_table");
			assertEquals(shown.toString(), "52", openings.getItemvalue(0, "sourceid"));
			DocumentPlatformTest.type(openings, 0, "price", "3");
			assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			DBTableModel saved = ModulePagesTest.select("t_sk_rem_init", "sourceid", "52");
			assertEquals(18, Double.parseDouble(saved.getItemValue(0, "endmoney")), 0);
			assertEquals(6, Double.parseDouble(saved.getItemValue(0, "endqty")), 0);
		} finally {
			ModulePagesTest.sql("update t_sys_accountset set busicheckout = 1");
			accountset.setBusicheckout("1");
		}
	}

	/**
	 * 成本调整 of a goods costed by moving average: the goods picked on the card through its look-up brings its unit, so
	 * 审核 finds the goods' balance of that unit (SkAdjustProcessor's doMoveCost) and adds the money to it; 弃审 takes it off.
	 */
	@Test
	public void movingAverageAdjustmentIsApprovedOnItsBalance() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (78, 1, 'W78', '螺母', 1, 1, 1, 2)",
				"insert into t_sk_rem (remid, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid, beginqty, beginmoney, endqty, endmoney) values (79, 1, 2026, 12, 5, 78, 1, 4, 40, 4, 40)");
		Pagedefine page = StockPagesTest.open("存货核算.成本调整");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent card = page.getComp("存货核算.成本调整_card");
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		look(card, "goodscode", "W78");
		BasePagesTest.type(compmgr, card, 0, "storeid", "5", "storename", "主仓", "adjustmoney", "8", "billtypes", "1");
		assertEquals(shown.toString(), 0, BasePagesOnDisplayTest.press(compmgr, "命令:保存"));
		page.getComp("存货核算.成本调整_table").setRow(0);
		BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(compmgr), "审核");
		assertEquals(shown.toString(), "1", card.getItemvalue(0, "usestatus"));
		assertEquals("1", ModulePagesTest.select("t_sk_adjust", "goodsid", "78").getItemValue(0, "usestatus"));
		assertEquals(48, Double.parseDouble(ModulePagesTest.select("t_sk_rem", "remid", "79").getItemValue(0, "endmoney")), 0);
		BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(compmgr), "弃审");
		assertEquals(shown.toString(), 40, Double.parseDouble(ModulePagesTest.select("t_sk_rem", "remid", "79").getItemValue(0, "endmoney")), 0);
	}

	/**
	 * 成本调整 in a window, two adjustments of a goods with an attribute listed: the second's 货品编码 double-clicked and
	 * the first goods offered (G1) picked puts the goods, its unit and no attribute on the row and the card, and 保存 stores them.
	 */
	@Test
	public void goodsPickedOnTheSecondListedAdjustmentIsStored() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (88, 1, 'W88', '卡扣', 89, 1, 1, 1)");
		for (String id : new String[] { "86", "87" })
			ModulePagesTest.sql("insert into t_sk_adjust (adjustid, accountsetid, billno, busidate, accyear, accmonth, usestatus, billtypes, sourcetable, goodsid, goodsunitid,"
					+ " goodsauxcode, goodsauxname, storeid, adjustmoney) values (" + id + ", 1, 'TZ" + id + "', date '2026-12-05', 2026, 12, 0, 1, 1, 88, 89, 'R', '红', 5, 6)");
		Pagedefine page = StockPagesTest.open("存货核算.成本调整");
		ISppaneComponent list = page.getComp("存货核算.成本调整_table"), card = page.getComp("存货核算.成本调整_card");
		DocumentPlatformTest.step(() -> page.getCompmanager().getSmartcontroller()
				.execQuery("adjustid in (86, 87)", list));
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.np.gui.control.CTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) list).getTable();
		java.awt.Point at = DocumentPlatformTest.step(() -> {
			frame.add(page.getSplitpane());
			frame.setBounds(0, 0, 900, 600);
			frame.setVisible(true);
			frame.validate();
			java.awt.Rectangle cell = grid.getCellRect(1, grid.getColumnviewindex("goodscode"), false);
			java.awt.Point p = new java.awt.Point(cell.x + cell.width / 2, cell.y + cell.height / 2);
			SwingUtilities.convertPointToScreen(p, grid);
			return p;
		});
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(at.x, at.y);
		for (int click = 0; click < 2; click++) {
			robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		}
		for (int wait = 0; wait < 50 && !"7".equals(list.getItemvalue(1, "goodsid")); wait++, Thread.sleep(100))
			DocumentPlatformTest.idle();
		DocumentPlatformTest.idle();
		String id = list.getItemvalue(1, "adjustid");
		for (String[] col : new String[][] { { "goodsid", "7" }, { "goodscode", "G1" }, { "goodsname", "螺钉" }, { "goodsunitid", "1" }, { "goodsauxname", "" } })
			assertEquals(col[0] + shown, col[1] + " " + col[1], list.getItemvalue(1, col[0]) + " " + card.getItemvalue(0, col[0]));
		assertEquals(shown.toString(), 0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:保存"));
		DocumentPlatformTest.step(frame::dispose);
		DBTableModel saved = ModulePagesTest.select("t_sk_adjust", "adjustid", id);
		assertEquals("7 1  ", saved.getItemValue(0, "goodsid") + " " + saved.getItemValue(0, "goodsunitid") + " " + saved.getItemValue(0, "goodsauxcode") + " "
				+ saved.getItemValue(0, "goodsauxname"));
		ModulePagesTest.sql("delete from t_sk_adjust where adjustid in (86, 87)"); // unapproved, they would stop 成本核算
	}

	/**
	 * 存货核算.存货初始化 → 指定存货核算科目 → 批量处理: the 自定义科目 picked in its look-up gives the account's id, which
	 * the goods' rows take as goodsaccountid and SK:更新货品存货核算科目 saves, so the account is named when reopened.
	 */
	@Test
	public void batchAccountPickedGivesItsId() throws Exception {
		ModulePagesTest.sql("insert into t_gl_account (accountid, accountsetid, accountcode, accountname, isleaf, direction, usestatus, fmid)"
				+ " values (93, 1, '1408', '委托加工物资', 1, 1, 1, 1)");
		com.callebex.tfn.sk.init.BatchDlg dlg = new com.callebex.tfn.sk.init.BatchDlg("批量处理");
		dlg.pack();
		look(dlg.getBatchpanel(), "account2name", "1408");
		DocumentPlatformTest.idle();
		assertEquals(shown.toString(), "委托加工物资", dlg.getBatchpanel().getDbmodel().getItemValue(0, "account2name"));
		assertEquals("93", dlg.getBatchpanel().getDbmodel().getItemValue(0, "account2id"));
		dlg.dispose();
	}

	/**
	 * 仓库管理.出入库管理, 报损单 and 报溢单, a document listed below one of a closed period: on a posted or approved
	 * document 删行 on a clicked line is refused with the controller's message; unposted, the line goes alone (a loss or
	 * gain line with the stock movement it made; the server checks the period of the clicked document, not the first
	 * listed), and 删除 with a line clicked takes the document with its lines.
	 */
	@Test
	public void aLineOfAStockDocumentIsDeletedAlone() throws Exception {
		// page, head table, key, line table, key, the head's columns and values, the lines', their movements' comefrom and sourcetable, the refusal
		String[][] pages = { { "仓库管理.出入库管理", "t_st_io_doc", "inoutid", "t_st_io_dtl", "inoutdtlid", "inoutflag, goodsid, goodsunitid, oriqty, storeid, credate",
				"2, 7, 1, 4, 5, date '2026-12-07'", "dtlgoodsqty", "2", "", "总单已记账，不允许删除细单" },
				{ "仓库管理.报损单", "t_st_ls", "lsid", "t_st_ls_dtl", "lsdtlid", "billno, storeid, busidate, credate", "'BS620', 5, date '2026-12-07', date '2026-12-07'",
						"goodsid, goodsqty", "7, 2", "10, 4", "该单据已审核，不能删除。" },
				{ "仓库管理.报溢单", "t_st_of", "ofid", "t_st_of_dtl", "ofdtlid", "billno, storeid, busidate, credate", "'BY630', 5, date '2026-12-07', date '2026-12-07'",
						"goodsid, goodsqty", "7, 2", "9, 5", "该单据已审核，不能删除。" } };
		int id = 600;
		for (String[] p : pages) {
			String key = String.valueOf(id += 10), closed = String.valueOf(id + 5);
			ModulePagesTest.sql("insert into " + p[1] + " (" + p[2] + ", accountsetid, accyear, accmonth, usestatus, " + p[5] + ") values (" + closed + ", 1, 2026, 11, 0, "
					+ p[6].replace("12-07", "11-07") + ")");
			ModulePagesTest.sql("insert into " + p[1] + " (" + p[2] + ", accountsetid, accyear, accmonth, usestatus, " + p[5] + ") values (" + key + ", 1, 2026, 12, 1, " + p[6] + ")");
			for (int line = id + 1; line <= id + 2; line++) {
				ModulePagesTest.sql("insert into " + p[3] + " (" + p[4] + ", " + p[2] + ", accountsetid, " + p[7] + ") values (" + line + ", " + key + ", 1, " + p[8] + ")");
				if (!p[9].isEmpty()) // the line's movement, as 保存 makes it
					ModulePagesTest.sql("insert into t_st_io_doc (inoutid, accountsetid, comefrom, sourcetable, sourceid, usestatus) values (" + (line + 5) + ", 1, " + p[9] + ", " + line + ", 0)");
			}
			Pagedefine page = StockPagesTest.open(p[0]);
			SpcompManager compmgr = page.getCompmanager();
			ISppaneComponent head = page.getComp(p[0] + "总单_table"), lines = page.getComp(p[0] + "细单_table");
			Runnable click = () -> {
				compmgr.getSmartcontroller().execQuery(p[2] + " in (" + closed + ", " + key + ")", head);
				head.setRow(head.getDbmodel().searchColumnvalue(p[2], key));
				lines.setRow(lines.getDbmodel().searchColumnvalue(p[4], String.valueOf(Integer.parseInt(key) + 1)));
			};
			DocumentPlatformTest.step(click);
			assertEquals(p[0], closed, head.getItemvalue(0, p[2]));
			shown.setLength(0);
			assertTrue(p[0], BasePagesTest.button(compmgr, "删行") != 0);
			assertTrue(p[0] + shown, shown.toString().contains(p[10]));
			assertEquals(p[0], 2, ModulePagesTest.select(p[3], p[2], key).getRowCount());
			ModulePagesTest.sql("update " + p[1] + " set usestatus = 0 where " + p[2] + " = " + key);
			DocumentPlatformTest.step(click);
			assertEquals(p[0] + shown, 0, BasePagesTest.button(compmgr, "删行"));
			assertEquals(p[0], 1, lines.getRowcount());
			DBTableModel left = ModulePagesTest.select(p[3], p[2], key);
			assertEquals(p[0], "1 " + (id + 2), left.getRowCount() + " " + left.getItemValue(0, p[4]));
			if (!p[9].isEmpty())
				assertEquals(p[0], "0 1", ModulePagesTest.select("t_st_io_doc", "inoutid", String.valueOf(id + 6)).getRowCount() + " "
						+ ModulePagesTest.select("t_st_io_doc", "inoutid", String.valueOf(id + 7)).getRowCount());
			assertEquals(p[0] + shown, 0, BasePagesTest.button(compmgr, "删除"));
			assertEquals(p[0], "0 0", ModulePagesTest.select(p[1], p[2], key).getRowCount() + " " + ModulePagesTest.select(p[3], p[2], key).getRowCount());
			assertEquals(p[0], 0, ModulePagesTest.select("t_st_io_doc", "inoutid", String.valueOf(id + 7)).getRowCount());
			ModulePagesTest.sql("delete from " + p[1] + " where " + p[2] + " = " + closed);
		}
	}

	/**
	 * 存货核算.业务凭证模板: 删行 on a line of a system template is refused; on an own template the clicked line goes alone,
	 * and 删除 with a line clicked takes the template with its lines.
	 */
	@Test
	public void aTemplateLineIsDeletedAlone() throws Exception {
		for (int temp : new int[] { 640, 643 }) {
			ModulePagesTest.sql("insert into t_busi_voutemplate_doc (seqid, accountsetid, typeid, tempno, tempname, sysflag) values (" + temp + ", 1, 25, 'T"
					+ temp + "', '报损', " + (temp == 640 ? 1 : 0) + ")");
			for (int line = temp + 1; line <= temp + 2; line++)
				ModulePagesTest.sql("insert into t_busi_voutemplate_dtl (seqdtlid, seqid, accountsetid, dr, accountsource, costsource) values (" + line + ", "
						+ temp + ", 1, 1, 1, 'money')");
		}
		Pagedefine page = StockPagesTest.open("存货核算.业务凭证模板");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent types = page.getComp("存货核算.业务类型_table");
		ISppaneComponent temps = page.getComp("存货核算.业务凭证模板总单_table");
		ISppaneComponent lines = page.getComp("存货核算.业务凭证模板细单_table");
		DocumentPlatformTest.step(() -> types.setRow(types.getDbmodel().searchColumnvalue("typeid", "25")));
		for (String temp : new String[] { "640", "643" }) {
			DocumentPlatformTest.step(() -> {
				temps.setRow(temps.getDbmodel().searchColumnvalue("seqid", temp));
				lines.setRow(lines.getDbmodel().searchColumnvalue("seqdtlid", String.valueOf(Integer.parseInt(temp) + 1)));
			});
			shown.setLength(0);
			int deleted = BasePagesTest.button(compmgr, "删行");
			assertEquals(temp + shown, temp.equals("640"), deleted != 0);
			if (temp.equals("640"))
				assertTrue(shown.toString(), shown.toString().contains("系统模板不能删除"));
		}
		assertEquals(2, ModulePagesTest.select("t_busi_voutemplate_dtl", "seqid", "640").getRowCount());
		DBTableModel left = ModulePagesTest.select("t_busi_voutemplate_dtl", "seqid", "643");
		assertEquals("1 645", left.getRowCount() + " " + left.getItemValue(0, "seqdtlid"));
		assertEquals(1, lines.getRowcount());
		assertEquals(shown.toString(), 0, BasePagesTest.button(compmgr, "删除"));
		assertEquals("0 0", ModulePagesTest.select("t_busi_voutemplate_doc", "seqid", "643").getRowCount() + " "
				+ ModulePagesTest.select("t_busi_voutemplate_dtl", "seqid", "643").getRowCount());
		ModulePagesTest.sql("delete from t_busi_voutemplate_dtl where seqid = 640", "delete from t_busi_voutemplate_doc where seqid = 640");
	}

	/**
	 * 仓库管理.出入库管理: 记账 of the later of two bills of a goods costed in the order of its bills (accmode 2) asks to
	 * post the earlier one too and, answered 是, posts both.
	 */
	@Test
	public void postingABillPostsTheEarlierBillOfItsGoodsToo() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (96, 1, 'G96', '弹垫', 1, 1, 1, 2)");
		Pagedefine page = bills(96, 1);
		ISppaneComponent docs = page.getComp("仓库管理.出入库管理总单_table");
		docs.setRow(docs.getDbmodel().searchColumnvalue("inoutid", "97"));
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("记账"), ""));
		assertEquals(shown.toString(), "1 1", ModulePagesTest.select("t_st_io_doc", "inoutid", "96").getItemValue(0, "usestatus") + " "
				+ ModulePagesTest.select("t_st_io_doc", "inoutid", "97").getItemValue(0, "usestatus"));
		ModulePagesTest.sql("delete from t_st_io_doc where goodsid = 96");
	}
}
