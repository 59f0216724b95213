/*
 * Drives a sales invoice editing card with a head, body and tail, on top of the inherited
 * edit-mode controller, which calls the protected hooks here when pages open, rows are added,
 * fields change, saves run and records are browsed. Body field changes cascade through unit
 * conversion, price lookup and calculateMoney, which rewrites the row amounts and the head totals.
 * Approve and unapprove first check usestatus on the head, then send a command through onUpdate
 * and lock or unlock the card when the reply is "+OK". Picking shipment or consignment lines
 * replaces the whole body with copied source rows that are linked by sourcetable and sourceid.
 */
package com.callebex.tfn.sa.sainvoice;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.NotaxCostHelper;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.pricehelper.PriceHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.sa.sagrofit.CheckGrofitDlg;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.Color;

import javax.swing.JOptionPane;

/**
 * Also acts as the body table's TablecontrolIF, registered in doInitialPage, so the table asks
 * this class for cell colors and editability.
 */
public class SaInvoiceController extends BREditmodeController implements
		TablecontrolIF {

	/**
	 * Command labels are matched in onKeycmdHandler and mapped to permission keys in
	 * onInitAuthmap; the approve and unapprove labels are also sent to the server as the command
	 * string.
	 */
	private static String CMD_COPY = "复制";
	private static String CMD_APPROVE = "审核";
	private static String CMD_UNAPPROVE = "弃审";
	private static String CMD_CHOSELL = "选择销售发货";
	private static String CMD_CHOENTSELL = "选择委托代销";

	private static String CMD_GROFIT = "预估毛利";

	/**
	 * The base class handles the command first; only the pick-shipment, pick-consignment and
	 * margin commands get extra handling here.
	 */
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_CHOSELL)) {
			onChoSell();
		} else if (cmd.equals(CMD_CHOENTSELL)) {
			onChoEntSell();
		} else if (cmd.equals(CMD_GROFIT)) {
			checkGrofit();
		}

	}

	/**
	 * Any failed precondition returns -100 before super runs, so the page does not finish its
	 * setup when the business start period is missing, the business system is off, or the login
	 * date falls before the start period.
	 */
	@Override
	public int doInitialPage() {

		// 判断业务期间是否已经设置
		TAccyearmonthInfo info = BusiStartHelper
				.getBusiStartAcc(TUserinfo.getCurrentoperator()
						.getAccountsetid());
		if (info.getAccyear() == null || info.getAccyear().equals("")) {
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		if (info.getAccmonth() == null || info.getAccmonth().equals("")) {
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		String busicheckout = TAccountsetInfo.getAccountset(
				TUserinfo.getCurrentoperator().getAccountsetid())
				.getBusicheckout();
		// Only the exact value "1" counts as enabled; a null or any other value blocks the page.
		if (!"1".equals(busicheckout)) {
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}

		// The same variable is reused: it now holds the period of the operator's login date, and
		// null means that date has no business period.
		info = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator()
				.getOperatedate());
		if (info == null) {
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;
		}

		// Registers this controller so the body table uses getCellcolor and isCelleditable below.
		compbody.getTable().setTablecontrolif(this);
		return super.doInitialPage();
	}

	public void onInitAuthmap() {
		methodauthmap.put(CMD_COPY, AuthConstant.button_sa_sainv_copy);
		methodauthmap.put(CMD_APPROVE, AuthConstant.button_sa_sainv_app);
		methodauthmap.put(CMD_UNAPPROVE, AuthConstant.button_sa_sainv_unapp);
		methodauthmap.put(CMD_CHOSELL, AuthConstant.button_sa_sainv_chosell);
		methodauthmap.put(CMD_CHOENTSELL,
				AuthConstant.button_sa_sainv_choentsell);
		methodauthmap.put(CMD_GROFIT, AuthConstant.button_sa_sainv_grofit);
	}

	// 考核毛利
	private void checkGrofit() {

		CheckGrofitDlg dlg = new CheckGrofitDlg(comphead.getDbmodel(),
				compbody.getDbmodel());
		dlg.pack();
		dlg.setVisible(true);
		return;

	}

	/**
	 * Fills defaults for a new head: account set, login date as business date, the matching year
	 * and month, usestatus "0" (unapproved), recmode "2", a bill number from that period, and the
	 * current currency with its exchange rate.
	 */
	protected int onAddedHeadAfter() {
		String busidate = TUserinfo.getCurrentoperator().getOperatedate();
		setHeadTailItemValues(0, "accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		setHeadTailItemValues(0, "busidate", busidate);

		// The period lookup runs twice on the same date; the value is assumed non-null because
		// doInitialPage refused to open when the login date had no period.
		String accyear = BusidateToAcc.getAccYearMonth(
				TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
		String accmonth = BusidateToAcc.getAccYearMonth(
				TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();

		setHeadTailItemValues(0, "accyear", accyear);
		setHeadTailItemValues(0, "accmonth", accmonth);
		setHeadTailItemValues(0, "usestatus", "0");
		// With recmode "2", approval skips the collection write-off dialog, which only opens for
		// "1" or "3".
		setHeadTailItemValues(0, "recmode", "2");

		// Bill numbers come from type code "6" plus the period, so a change of business date later
		// regenerates the number for the new period.
		String billno = BillNoHelper.getBillNo("6", accyear,
				accmonth);
		setHeadTailItemValues(0, "billno", billno);

		// 加上币别汇率
		String fmid = FormoneyManager.getInstance(
				comphead.getAccountsetid()).getCur_fmid();
		setHeadTailItemValues(0, "fmid", fmid);
		String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(fmid, "exchange");// 汇率
		setHeadTailItemValues(0, "exchange", exchange);
		
		// 默认销售发货
		setHeadTailItemValues(0, "billtypes", "1");

		return 0;
	}

	protected int onAddedTailAfter() {
		// 加上制单人信息
		setHeadTailItemValues(0, "inputmanid", TUserinfo.getCurrentoperator()
				.getOperatorid());
		setHeadTailItemValues(0, "inputmanname", TUserinfo.getCurrentoperator()
				.getOperatorname());
		// 加上制单日期信息
		setHeadTailItemValues(0, "credate", TUserinfo.getCurrentoperator()
				.getOperatedate());

		return 0;
	}

	protected int onAddedBodyAfter() {
		// 加上账套
		compbody.setItemvalue(compbody.getRow(), "accountsetid", TUserinfo
				.getCurrentoperator().getAccountsetid());

		return 0;
	}

	/**
	 * A business date with no period, for example one before the business start, is replaced by
	 * the login date, and the year, month and bill number are then rederived from whichever date
	 * stands.
	 */
	protected int onHeadItemchangeAfter(int row, String colname, String value) {
		if (colname.equals("busidate")) {
			// 根据发票日期更新会计期间
			TAccyearmonthInfo info = BusidateToAcc.getAccYearMonth(value);
			if (info == null) {
				value = TUserinfo.getCurrentoperator().getOperatedate();
				setHeadTailItemValues(0, "busidate", value);
				info = BusidateToAcc.getAccYearMonth(value);
			}

			String accyear = info.getAccyear();
			String accmonth = info.getAccmonth();

			setHeadTailItemValues(0, "accyear", accyear);
			setHeadTailItemValues(0, "accmonth", accmonth);
			setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("6", accyear, accmonth));
			
		}
		
		//币别改变，汇率也要改变
		if (colname.equals("fmid")) {
			// Reads the exchange rate for the newly chosen currency id; existing body amounts are
			// not recomputed here.
			String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(value, "exchange");//汇率
			setHeadTailItemValues(0, "exchange", exchange);
		}

		return 0;
	}

	/**
	 * Runs the limit-price check and then the auxiliary-attribute check on each body row, stopping
	 * at the first row that returns -1; the base checks run only when every row passes.
	 */
	protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm) {
		//检查限价
		String param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SA.05");
		int rows = dtldm.getRowCount();
		for (int i = 0; i < rows; i++) {
			if (checkLimitPrice(param, i, dtldm) == -1) {
				return -1;
			}
			if (checkGoodsaux(i, dtldm) == -1) {
				return -1;
			}
		}
		return super.onCheckSaveDbmodel(masterdm, dtldm);
	}

	/**
	 * Changes cascade: goodsunitid copies into goodsuseunitid and recurses; that branch replays
	 * the quantity; the quantity branch converts to goodsqty, fetches a price and replays
	 * useprice; useprice or taxrate then runs calculateMoney. The second if-chain refreshes the
	 * goods label or converts taxmoney, and the row is repainted last.
	 */
	protected int onBodyItemchangeAfter(int row, String colname, String value) {

		// 计价单位ID应该等于使用单位ID
		if (colname.equals("goodsunitid")) {
			compbody.getDbmodel().setItemValue(row, "goodsuseunitid", value);
			// Recursive call so the use-unit branch below runs and the pricing quantity follows
			// the new unit.
			onBodyItemchangeAfter(row, "goodsuseunitid", value);
		}
		//计价单位名称应该等于使用单位名称
		else if (colname.equals("goodsunit")) {
			compbody.getDbmodel().setItemValue(row, "goodsuseunit", value);
		}
		//使用单位改变,重新计算计价数量
		else if (colname.equals("goodsuseunitid")) {
			String goodsuseqty = compbody.getItemvalue(row, "goodsuseqty");
			onItemchangedAfter(compbody, row, "goodsuseqty", goodsuseqty);
		}
		//使用数量改变，重新计算金额
		else if (colname.equals("goodsuseqty")) {
			//当数量改变后，需要重新计算计价数量
			String goodsuseunitid = compbody.getItemvalue(row, "goodsuseunitid");
			// Converts the entered use quantity into the pricing quantity goodsqty for the row's
			// use unit, so getPrice and calculateMoney see the converted figure.
			UnitDynLoad
					.converrateQty(compbody, row, goodsuseunitid, value, "goodsqty");
			// 单价按使用数量去取
			String useprice = getPrice(row);
			compbody.getDbmodel().setItemValue(row, "useprice", useprice);
			onItemchangedAfter(compbody, row, "useprice", useprice);
		}

		// 单价或税率改变，重新计算金额
		else if (colname.equals("useprice") || colname.equals("taxrate")) {
			calculateMoney(row);
		}

		// 商品改变，清空辅助属性并重新取税率(普通发票税率为零)
		else if (colname.equals("goodsid")) {
			// Old auxiliary attributes cleared so they cannot stay attached to a different goods
			// item.
			compbody.getDbmodel().setItemValue(row, "goodsauxcode", "");
			compbody.getDbmodel().setItemValue(row, "goodsauxname", "");
			String goodsid = compbody.getItemvalue(row, "goodsid");
			String invoicetype = comphead.getItemvalue(0, "invoicetype");
			String taxrate = "0";
			// Invoice type "1" always gets a tax rate of 0. Other types take the goods' sales
			// rate.
			if (!"1".equals(invoicetype)) {
				taxrate = GoodsManger.getSarate(goodsid);
			}
			compbody.getDbmodel().setItemValue(row, "taxrate", taxrate);
		}

		//改变商品后或者辅助属性后，需要重新设置商品标签内容
		if (colname.equals("goodsid") || colname.equals("goodsname")
				|| colname.equals("goodsauxname")
				|| colname.equals("goodsauxcode")) {
			setLableInfo(row);
		}

		//税额改变，按汇率计算本币税额
		else if (colname.equals("taxmoney")) {
			String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
			// Local-currency tax = tax × head exchange rate rounded to 2 places, e.g. 13.00 × 7
			// gives 91.00.
			compbody.getDbmodel().setItemValue(row, "curtaxmoney", DecimalHelper.multi(value, exchange, 2));
		}
		compbody.dataChanged(row);
		return 0;
	}

	/**
	 * Asks PriceHelper for the sales price of the row's goods for the head customer, business
	 * date, pricing quantity and use unit. A result equal to zero falls back to the row's current
	 * useprice, so a manual price survives when no price rule applies.
	 */
	private String getPrice(int row) {
		String goodsuseunitid = compbody.getItemvalue(row, "goodsuseunitid");
		String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
		String customid = comphead.getDbmodel().getItemValue(comphead.getRow(),
				"customid");
		String busidate = comphead.getDbmodel().getItemValue(comphead.getRow(),
				"busidate");
		String goodsqty = compbody.getDbmodel().getItemValue(row, "goodsqty");
		String useprice = PriceHelper.getSaPrice(goodsid, customid, busidate,
				goodsqty, goodsuseunitid);
		
		if (DecimalHelper.comparaDecimal(useprice, "0") == 0) {
			useprice = compbody.getDbmodel().getItemValue(row, "useprice");
		}
		return useprice;

	}

	/**
	 * 返回子表参照表的where条件
	 * 
	 * @param wherescomp
	 * @return
	 */

	protected String getBodyHovOtherWheres(ISppaneComponent wherescomp,
			String colname) {

		// No current body row means there is no goods to filter on, so no extra condition is
		// added.
		int row = compbody.getRow();
		if (row < 0) {
			return "";
		}
		String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");

		//根据商品限制基本计量单位 
		if (colname.equals("goodsuseunit")) {
			// The id is spliced straight into the SQL text, so unit choices are limited to units
			// whose unitsid matches the goods item's unitsid.
			if ((goodsid + "").length() == 0) {
				return "";
			}
			return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="
					+ goodsid + ")";
		}

		// 根据商品限制辅助属性
		if (colname.equals("goodsauxname")) {
			if ((goodsid + "").length() == 0) {
				return "";
			}
			// Auxiliary-attribute choices are limited to the attribute classes listed for the
			// goods item in pub_goods_dtl.
			return " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="
					+ goodsid + ")";
		}

		return super.getBodyHovOtherWheres(wherescomp, colname);
	}

	/**
	 * Comma-separated head columns that must be filled; onChoSell and onChoEntSell use the same
	 * check through onCheckHeadNoEmptyCol.
	 */
	protected String getHeadNoEmptyCol() {

		return "busidate,billtypes,customname,fmid,settlemode";
	}

	protected String getBodyNoEmptyCol() {

		return "goodscode,goodsuseunit,goodsuseqty,useprice";
	}

	/**
	 * useprice may be blank-checked above and must also not be negative.
	 */
	protected String getBodyNotNegativeCol() {
		return "useprice";
	}

	/**
	 * A null usestatus lets deletion go on to the base check; any value other than "0" blocks it.
	 */
	protected int onDeleteBodyBefore() {
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if (usestatus != null) {
			if (!usestatus.equals("0")) {
				ErrorManager.showError("该单据不是临时状态，不能删除！");
				return -1;
			}
		}

		return super.onDeleteBodyBefore();
	}

	/**
	 * A missing or empty usestatus returns -1 with no message; "1" shows an error; every other
	 * value, "0" included, goes to the base check.
	 */
	protected int onAddedBodyBefore() {
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if (usestatus == null || usestatus.equals("")) {
			return -1;
		}
		if (!usestatus.equals("0")) {
			if (usestatus.equals("1")) {
				ErrorManager.showError("该单据已经审核，不能新增！");
				return -1;
			}
			return super.onAddedBodyBefore();
		} else
			return super.onAddedBodyBefore();
	}

	/**
	 * 计算金额
	 * 
	 * @param row
	 */

	private void calculateMoney(int row) {
		// Recomputes one body row and then the head totals. Money = price × use quantity; curmoney
		// = money × exchange; the untaxed part comes from NotaxCostHelper at the rate turned into
		// a fraction; curtaxmoney = curmoney minus that part; taxmoney = curtaxmoney ÷ exchange.
		// With price 11.30, quantity 10 and exchange 1, money and curmoney are 113.00.
		int mrow = comphead.getRow();
		String taxrate = compbody.getDbmodel().getItemValue(row, "taxrate");
		String useprice = compbody.getDbmodel().getItemValue(row, "useprice");
		String goodsuseqty = compbody.getDbmodel().getItemValue(row,
				"goodsuseqty");
		// 汇率
		String exchange = comphead.getDbmodel()
				.getItemValue(mrow, "exchange");
		// The derived columns are blanked first, so a column not recomputed below stays empty and
		// never keeps an old value; costmoney, for example, stays blank when there is no cost
		// price.
		compbody.getDbmodel().setItemValue(row, "money", "");
		compbody.getDbmodel().setItemValue(row, "costmoney", "");
		compbody.getDbmodel().setItemValue(row, "curmoney", "");
		compbody.getDbmodel().setItemValue(row, "curtaxmoney", "");
		compbody.getDbmodel().setItemValue(row, "taxmoney", "");

		// A missing exchange rate counts as 1, so money and curmoney come out equal.
		if (exchange == null || exchange.length() == 0)
			exchange = "1";

		String invoicetype = comphead.getItemvalue(0, "invoicetype");

		// Invoice type "1" keeps whatever rate the row holds; other types fill an empty rate from
		// the goods' sales rate.
		if (!"1".equals(invoicetype)) {
			if (taxrate == null || taxrate.equals("")) {
				// 如果手动没有设置税率，则取商品默认税率
				taxrate = GoodsManger.getSarate(compbody.getDbmodel()
						.getItemValue(row, "goodsid"));
			}
		}

		// Rates are stored as percentages, e.g. 13 becomes 0.13 at 6 decimals.
		taxrate = DecimalHelper.multi(taxrate, "0.01", 6);

		// 金额=单价*数量
		String money = DecimalHelper.multi(useprice, goodsuseqty, 2);
		compbody.getDbmodel().setItemValue(row, "money", money);
		String curmoney = "";
		String costmoney = "";
		curmoney = DecimalHelper.multi(money, exchange, 2);
		compbody.getDbmodel().setItemValue(row, "curmoney", curmoney);

		// costmoney first holds the untaxed local amount used for the tax; it is reused below for
		// the cost total.
		costmoney = NotaxCostHelper.getNotaxtmoney(curmoney, taxrate);
		// 税额
		String curtaxmoney = DecimalHelper.sub(curmoney, costmoney, 2);
		compbody.getDbmodel().setItemValue(row, "curtaxmoney", curtaxmoney);
		compbody.getDbmodel().setItemValue(row,
				"taxmoney",
				DecimalHelper.divide(curtaxmoney, exchange, 2));

		String total = "";
		String curtotal = "";
		//成本金额 = 成本单价*计价数量
		String costprice = compbody.getDbmodel().getItemValue(row, "costprice");
		String goodsqty = compbody.getDbmodel().getItemValue(row, "goodsqty");
		// Cost total = cost price × pricing quantity, e.g. 8.50 × 10 = 85.00, and is written only
		// when a cost price exists.
		if (costprice != null && !costprice.equals("")) {
			costmoney = DecimalHelper.multi(costprice, goodsqty, 2);
			compbody.getDbmodel().setItemValue(row, "costmoney", costmoney);
		}
		// 表头的总数等于表体的合
		boolean dtlhasmoney = false;
		// Rows flagged slinvflag "1" count negatively, e.g. rows of 100.00 and a flagged 30.00
		// give a total of 70.00.
		for (int i = 0; i < compbody.getRowcount(); i++) {
			String smoney = compbody.getDbmodel().getItemValue(i, "money");
			String cursmoney = compbody.getDbmodel().getItemValue(i, "curmoney");
			// 如果是退货
			String slinvflag = compbody.getDbmodel().getItemValue(i, "slinvflag");
			if (slinvflag.equals("1")) {
				smoney = DecimalHelper.multi(smoney, "-1", 2);
				cursmoney = DecimalHelper.multi(cursmoney, "-1", 2);
			}
			total = DecimalHelper.add(total, smoney, 2);
			curtotal = DecimalHelper.add(curtotal, cursmoney, 2);

		}
		// Any non-zero total, negative included, makes currency and bill type read-only, so
		// amounts stay tied to the chosen currency and source type.
		if (DecimalHelper.comparaDecimal(total, "0") != 0) {
			dtlhasmoney = true;
		}
		setHeadTailItemValues(mrow, "total", total);
		setHeadTailItemValues(mrow, "curtotal", curtotal);
		//如果已经有金额，币别就不能修改
		comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(dtlhasmoney);
		//如果已经有金额，单据类型就不能修改
		comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(dtlhasmoney);
	}

	
	/**
	 * With system parameter SA.17 set to "1", every save is followed by the same approval the
	 * approve command performs.
	 */
	protected int onAfterDoSave() {
		super.onAfterDoSave();
		String r = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SA.17");
		if ("1".equals(r)) {
			approval();
		}
		return 0;
	}
	/**
	 * 审核时，如果发现本单据需要收款核销，则输入审核自动核销
	 */
	protected void approval() {
		// Edits in progress are committed first so the status and amounts read below are current.
		stopEdit();
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if (usestatus == null) {
			return;
		}

		if (!usestatus.equals("0")) {
			if (usestatus.equals("1")) {
				ErrorManager.showError("该单据已经审核，不需要再审核！");
				return;
			} else {
				ErrorManager.showError("该单据不是临时状态，无法审核！");
				return;
			}

		}

		//判断单据是否保存
		if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}
		// 弹出收款核销对话框，应收消账

		String invoiceid = comphead.getDbmodel().getItemValue(0, "invoiceid");
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		String accyear = comphead.getDbmodel().getItemValue(0, "accyear");
		String accmonth = comphead.getDbmodel().getItemValue(0, "accmonth");
		String customid = comphead.getDbmodel().getItemValue(0, "customid");
		String fmid = comphead.getDbmodel().getItemValue(0, "fmid");
		String total = comphead.getDbmodel().getItemValue(0, "total");
		String recmode = comphead.getDbmodel().getItemValue(0, "recmode");
		String payflag = "0";
		DataCommand dc = new DataCommand();
		// Receipt modes "1" and "3" open the write-off dialog for this customer, currency and
		// total; cancelling it stops the whole approval, and confirming it sends the ticked rows
		// with payflag "1".
		if ("1".equals(recmode) || "3".equals(recmode)) {
			Pagedefine page = Pagefactory.createPage("销售管理.销售发票审核自动核销");
			SaInvAutoRecDialog dlg = new SaInvAutoRecDialog(page, false,
					customid, fmid, total);
			dlg.pack();
			dlg.setVisible(true);

			if (dlg.getDialogResult() != JOptionPane.OK_OPTION) {
				return;
			}

			DBTableModel paydm = dlg.getTickdm();
			payflag = "1";
			dc.setDbmodel(paydm);
		}

		ParamCommand pc = new ParamCommand();
		pc.addParam("invoiceid", invoiceid);
		pc.addParam("billtypes", billtypes);
		pc.addParam("accyear", accyear);
		pc.addParam("accmonth", accmonth);
		pc.addParam("payflag", payflag);
		pc.addParam("customid", customid);

		// The server reply must be exactly "+OK"; any other text, including an exception message
		// from onUpdate, is shown as the failure reason and the card is left unchanged.
		String cmd = onUpdate(CMD_APPROVE, pc, dc);

		if (!cmd.equals("+OK")) {
			ErrorManager.showError("审核失败:" + cmd);
		} else {
			// The approver, date and status "1" are written locally to match the server, and head
			// and tail are marked saved so these writes do not count as unsaved edits.
			setHeadTailItemValues(0, "appmanid", TUserinfo
					.getCurrentoperator().getOperatorid());
			setHeadTailItemValues(0, "appdate", TUserinfo
					.getCurrentoperator().getOperatedate());
			setHeadTailItemValues(0, "appmanname", TUserinfo
					.getCurrentoperator().getOperatorname());
			setHeadTailItemValues(0, "usestatus", "1");
			comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
			comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
			this.cardDataChanged();

			//锁定单据
			LockHead(true);
			LockBody(true);
			LockTail(true);

		}
	}

	/**
	 * Unapproval is refused once a voucher exists, when the invoice is not approved ("1"), when it
	 * has unsaved changes, or when any body row has a non-zero ordersqty. It then sends the
	 * unapprove command with no data model and, on "+OK", clears the approver and returns status
	 * to "0".
	 */
	protected void unapproval() {
		stopEdit();
		String voucherflag = comphead.getDbmodel().getItemValue(0, "voucherflag");
		if ("1".equals(voucherflag)) {
			ErrorManager.showError("该单据已经生成凭证，无法弃审！");
			return;
		}

		String usestatus = comphead.getDbmodel().getItemValue(0,
				"usestatus");

		String billtypes = comphead.getDbmodel().getItemValue(0,
				"billtypes");

		if (usestatus == null)
			return;

		if (!usestatus.equals("1")) {
			ErrorManager.showError("该单据不是审核状态，无法弃审！");
			return;
		}

		//判断单据是否保存
		if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}

		//要等到应收款全部退回后，在进行弃审操作，判断方法
		int rowcount = compbody.getDbmodel().getRowCount();
		// 判断是否已经收款
		boolean isordered = false;
		// Stops at the first row with a non-zero ordersqty, since one such row is enough to
		// refuse.
		for (int i = 0; i < rowcount; i++) {
			String ordersqty = compbody.getDbmodel().getItemValue(i,
					"ordersqty");
			if (DecimalHelper.comparaDecimal(ordersqty, "0") != 0) {
				isordered = true;
				break;
			}
		}

		if (isordered) {
			ErrorManager.showError("该单据已经收款，不能弃审！");
			return;
		}

		String invoiceid = comphead.getDbmodel().getItemValue(0, "invoiceid");
		String accyear = comphead.getDbmodel().getItemValue(0, "accyear");
		String accmonth = comphead.getDbmodel().getItemValue(0, "accmonth");

		ParamCommand pc = new ParamCommand();
		pc.addParam("invoiceid", invoiceid);
		pc.addParam("billtypes", billtypes);
		pc.addParam("accyear", accyear);
		pc.addParam("accmonth", accmonth);

		// Passing null is possible because onUpdate touches the data command only for the approve
		// command.
		String cmd = onUpdate(CMD_UNAPPROVE, pc, null);

		if (!cmd.equals("+OK")) {
			ErrorManager.showError("弃审失败:" + cmd);
		} else {
			setHeadTailItemValues(0, "appmanid", "");
			setHeadTailItemValues(0, "appmanname", "");
			setHeadTailItemValues(0, "appdate", "");

			setHeadTailItemValues(0, "usestatus", "0");
			comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
			comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
			this.cardDataChanged();

			//解锁单据
			LockHead(false);
			LockBody(false);
			LockTail(false);

		}
	}

	/**
	 * Builds one request with the command label, the parameter block and, for approval, the
	 * write-off rows when present. The result is the reply's command text, or the exception text
	 * when sending throws.
	 */
	public String onUpdate(String cmd, ParamCommand pc, DataCommand dc) {
		ClientRequest req = new ClientRequest("SA:销售发票命令处理");
		req.addCommand(new StringCommand(cmd));
		req.addCommand(pc);

		// 审核的时候，传递收款核销信息表
		if (cmd.equals(CMD_APPROVE)) {
			if (dc.getDbmodel() != null) {
				req.addCommand(dc);
			}
		}

		ServerResponse resp = null;

		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			// A send failure returns its exception text, which callers show as a failed approve or
			// unapprove.
			e.printStackTrace();
			return e.toString();
		}

		return resp.getCommand();
	}

	/**
	 * Rows with initflag 1 are left out of the record list.
	 */
	public String getOtherWheres() {

		// NULL的话使用不了where条件
		return " nvl(initflag,0)<>1";
	}

	/**
	 * Browsing to another record locks the card unless that record is unapproved ("0").
	 */
	protected void afterPrevNext() {
		super.afterPrevNext();
		String usestatus = comphead.getItemvalue(0, "usestatus");
		if (!usestatus.equals("0")) {
			LockHead(true);
			LockBody(true);
			LockTail(true);
		} else {
			LockHead(false);
			LockBody(false);
			LockTail(false);
		}
	}

	protected String getDetailDeleteCommand() {
		return "SA:销售发票删除处理";
	}

	protected String getMasterDeleteCommand() {
		return "SA:销售发票总单删除处理";

	}

	protected String getSaveCommand() {
		return "SA:销售发票保存处理";
	}

	// 检查限价
	private int checkLimitPrice(String param, int row, DBTableModel ddm) {
		String goodsname = ddm.getItemValue(row, "goodsname");
		String goodsid = ddm.getItemValue(row, "goodsid");
		String goodsqty = ddm.getItemValue(row, "goodsqty");
		String curmoney = ddm.getItemValue(row, "curmoney");

		// 不检查
		if (param.equals("0")) {
			return 0;
		}

		String curprice = "";

		// A zero pricing quantity is treated as a zero price instead of dividing, so the
		// zero-price confirmation then appears.
		if (DecimalHelper.comparaDecimal(goodsqty, "0") == 0) {
			curprice = "0";
		} else {
			curprice = DecimalHelper.divide(curmoney, goodsqty, 2);
		}

		if (curprice.equals("0")) {
			int r = JOptionPane.showConfirmDialog(null, " 货品："
					+ goodsname + "的单价为零，是否继续？");
			if (r != JOptionPane.OK_OPTION) {
				return -1;
			}

		}

		// 检查限价
		String price = PriceHelper.getSaLimitPrice(goodsid);
		if (DecimalHelper.comparaDecimal(price, "0") != 0
				&& DecimalHelper.comparaDecimal(price, curprice) > 0) {
			if ("1".equals(param)) {
				int r = JOptionPane.showConfirmDialog(null, "提示:货品:" + goodsname + "的单价低于最低限价，是否继续？");
				if (r != JOptionPane.OK_OPTION) {
					return -1;
				} 
			}

			if (param.equals("2")) {
				CMessageDialog.errorMessage("提示", "货品:" + goodsname
						+ "的单价低于最低限价，其最低限价为" + price);
				return -1;
			}

		}

		return 0;
	}

	/**
	 * 销售发货单选择
	 */
	private void onChoSell() {
		if (isCheckOut()) {
			ErrorManager.showError("业务期间已结账，不能选择销售发货");
			return;
		}
		// 检查单据头是否保存
		if (onCheckHeadNoEmptyCol(comphead.getDbmodel()) == -1) {
			return;
		}
		this.stopEdit();

		// 判断单据类型
		String billtypes = comphead.getDbmodel().getItemValue(0,
				"billtypes");
		if (!billtypes.equals("1")) // 销售结算
		{
			ErrorManager.showError("该单据类型不是销售发票，不能选择销售发货单！");
			return;
		}

		// 判断表体是否已有保存的记录
		for (int i = 0; i < compbody.getRowcount(); i++) {
			int dbs = compbody.getDbmodel().getdbStatus(i);
			if (dbs != 1) {
				ErrorManager.showError("该单据已经存在保存的记录，不能再选择销售发货单！");
				return;
			}
		}

		String fmid = comphead.getDbmodel().getItemValue(0, "fmid");
		if (fmid == null || fmid.equals("")) {
			ErrorManager.showError("选择销售发货单前，请首先录入币别信息！");
			return;
		}
		String customid = comphead.getDbmodel().getItemValue(0, "customid");
		if (customid == null || customid.equals("")) {
			ErrorManager.showError("选择销售发货单前，请首先录入客户信息！");
			return;
		}

		Pagedefine page = Pagefactory.createPage("销售管理.选择销售出库");
		SaInvTickSellDialog dlg = new SaInvTickSellDialog(page, true, customid, fmid);
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.getDialogResult() != JOptionPane.OK_OPTION) {
			return;
		}
		bindSellSrc(dlg.getSrcdm(), "23");
		// After binding, the head fields tied to the picked source are set read-only.
		this.setHeadTickRead();
	}

	/**
	 * 绑定与销售出库单，委托代销单，的关联关系
	 * 
	 * @param tickdm
	 * @param sourcetable
	 */
	private void bindSellSrc(DBTableModel tickdm, String sourcetable) {
		// Clears the body, then appends one row for each source row with checkflag "1", linking it
		// by the source table code and the source selldtlid before copying the data. With no rows
		// checked the body ends up empty.
		int count = tickdm.getRowCount();
		//删除原来表体的记录。才能复制过来
		this.compbody.getDbmodel().clearAll();
		for (int i = 0; i < count; i++) {
			String checkflag = tickdm.getItemValue(i, "checkflag");
			if (checkflag.equals("1")) {
				// 复制表体信息
				int row = compbody.getDbmodel().getRowCount();
				compbody.getDbmodel().appendRow();
				compbody.getDbmodel().setItemValue(row, "invoiceid",
						comphead.getDbmodel().getItemValue(0, "invoiceid"));
				compbody.getDbmodel().setItemValue(row, "accountsetid",
						TUserinfo.getCurrentoperator().getAccountsetid());
				compbody.getDbmodel().setItemValue(row, "sourcetable", sourcetable);
				
				//根据源表和源表子ID记录关联关系
				compbody.getDbmodel().setItemValue(row, "sourceid",
						tickdm.getItemValue(i, "selldtlid"));
				copySellData(tickdm, i, row);
			}
		}
		
		//将表头设置为修改状态。强制保存
		if (comphead.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED) {
			comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
		}
		compbody.setRow(0);
		//设置商品信息标签内容
		setLableInfo(0);
	}

	/**
	 * 复制销售发货单相关的数据
	 * 
	 * @param tickdm
	 * @param row 源数据行
	 * @param fphrow 表体行
	 */
	private void copySellData(DBTableModel tickdm, int row, int fphrow) {

		// Copies goods, units, auxiliary attributes, use quantity, prices and tax rate from one
		// picked source row into one body row, then derives the pricing quantity and amounts.
		compbody.getDbmodel().setItemValue(fphrow, "goodsid",
				tickdm.getItemValue(row, "goodsid"));
		compbody.getDbmodel().setItemValue(fphrow, "goodscode",
				tickdm.getItemValue(row, "goodscode"));
		compbody.getDbmodel().setItemValue(fphrow, "goodsname",
				tickdm.getItemValue(row, "goodsname"));
		compbody.getDbmodel().setItemValue(fphrow, "goodstype",
				tickdm.getItemValue(row, "goodstype"));

		// 处理单位
		compbody.getDbmodel().setItemValue(fphrow, "goodsunitid",
				tickdm.getItemValue(row, "goodsunitid"));
		compbody.getDbmodel().setItemValue(fphrow, "goodsunit",
				tickdm.getItemValue(row, "goodsunit"));
		// 使用单位
		compbody.getDbmodel().setItemValue(fphrow, "goodsuseunitid",
				tickdm.getItemValue(row, "goodsuseunitid"));
		compbody.getDbmodel().setItemValue(fphrow, "goodsuseunit",
				tickdm.getItemValue(row, "goodsuseunit"));
		compbody.getDbmodel().setItemValue(fphrow, "goodsauxcode",
				tickdm.getItemValue(row, "goodsauxcode"));
		compbody.getDbmodel().setItemValue(fphrow, "goodsauxname",
				tickdm.getItemValue(row, "goodsauxname"));

		// 处理数量
		compbody.getDbmodel().setItemValue(fphrow, "goodsuseqty",
				tickdm.getItemValue(row, "tickuseqty"));

		// 处理单价
		compbody.getDbmodel().setItemValue(fphrow, "useprice",
				tickdm.getItemValue(row, "useprice"));
		// 把成本单价也传递过来
		compbody.getDbmodel().setItemValue(fphrow, "costprice",
				tickdm.getItemValue(row, "costprice"));

		// 处理税率
		String invoicetype = comphead.getItemvalue(0, "invoicetype");
		// Invoice type "1" forces a zero rate here as well, matching the goodsid branch of
		// onBodyItemchangeAfter.
		if ("1".equals(invoicetype)) {
			compbody.getDbmodel().setItemValue(fphrow, "taxrate", "0");
		} else {
			compbody.getDbmodel().setItemValue(fphrow, "taxrate",
					tickdm.getItemValue(row, "taxrate"));
		}
		String billtypes = tickdm.getItemValue(row, "billtypes");
		// Source bill types "4" and "2" flag the line slinvflag "1", so it is drawn red and
		// counted negatively in the head totals.
		if ("4".equals(billtypes) ||"2".equals(billtypes)) {
			compbody.getDbmodel().setItemValue(fphrow, "slinvflag", "1");
		} else {
			compbody.getDbmodel().setItemValue(fphrow, "slinvflag", "0");
		}
		// 处理业务员和部门
		// 带到表头
		setHeadTailItemValues(0, "salerid", tickdm.getItemValue(row, "salerid"));
		setHeadTailItemValues(0, "salername", tickdm.getItemValue(row, "salername"));
		setHeadTailItemValues(0, "deptid", tickdm.getItemValue(row, "deptid"));
		setHeadTailItemValues(0, "deptname", tickdm.getItemValue(row, "deptname"));

		
		String useprice = tickdm.getItemValue(row, "useprice");
		String goodsuseqty = tickdm.getItemValue(row, "tickuseqty");
		//根据使用数量计算计价数量
		String goodsuseunitid = tickdm.getItemValue(row, "goodsuseunitid");
		// Pricing quantity is derived before the price is replayed, since the later amount step
		// reads goodsqty for the cost total.
		UnitDynLoad
				.converrateQty(compbody, fphrow, goodsuseunitid, goodsuseqty, "goodsqty");
		
		//按单价重新计算金额
		this.onItemchangedAfter(compbody, fphrow, "useprice", useprice);
	}

	/**
	 * 选择委托代销
	 */
	private void onChoEntSell() {
		// Same checks as onChoSell but for bill type "2", with source table code "24"; here edits
		// are committed before the head columns are checked.
		if (isCheckOut()) {
			ErrorManager.showError("业务期间已结账，不能选择委托销售");
			return;
		}
		this.stopEdit();
		// 检查单据头是否保存
		if (onCheckHeadNoEmptyCol(comphead.getDbmodel()) == -1) {
			return;
		}
		// 判断单据类型
		String billtypes = comphead.getDbmodel().getItemValue(0,
				"billtypes");
		if (!billtypes.equals("2")) // 委托代销
		{
			ErrorManager.showError("该单据类型不是代销结算，不能选择委托代销！");
			return;
		}
		// 判断表体是否已有保存的记录
		for (int i = 0; i < compbody.getRowcount(); i++) {
			int dbs = compbody.getDbmodel().getdbStatus(i);
			if (dbs != 1) {
				ErrorManager.showError("该单据已经存在保存的记录，不能再选择委托代销！");
				return;
			}
		}

		String fmid = comphead.getDbmodel().getItemValue(0, "fmid");
		if (fmid == null || fmid.equals("")) {
			ErrorManager.showError("选择委托代销前，请首先录入币别信息！");
			return;
		}
		String customid = comphead.getDbmodel().getItemValue(0, "customid");
		if (customid == null || customid.equals("")) {
			ErrorManager.showError("选择委托代销前，请首先录入客户信息！");
			return;
		}

		Pagedefine page = Pagefactory.createPage("销售管理.销售发票勾兑委托代销");
		SaInvTickEntSellDialog dlg = new SaInvTickEntSellDialog(page, true, customid, fmid);
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.getDialogResult() != JOptionPane.OK_OPTION) {
			return;
		}
		bindSellSrc(dlg.getSrcdm(), "24");
		this.setHeadTickRead();
	}

	public boolean isCelleditable(int row, String colname) {
		return true;
	}

	/**
	 * Rows out of range get no color; flagged rows are drawn red, and the row's record is marked
	 * negative as a side effect while the cell is painted.
	 */
	public Color getCellcolor(int row, String colname) {

		if (row < 0)
			return null;
		if (row >= compbody.getDbmodel().getRowCount())
			return null;

		// 红字发票红色显示
		String slinvflag = compbody.getDbmodel().getItemValue(row, "slinvflag");
		if (slinvflag.equals("1")) {
			compbody.getDbmodel().getRecordThunk(row).setNegflag(1);
			return Color.RED;

		} else
			return null;
	}

	public Color getCellbgcolor(int row, String colname) {
		return null;
	}

	/**
	 * A copy keeps the base copy behavior but does not carry over the approver fields.
	 */
	protected void onCopyAfter() {
		super.onCopyAfter();
		setHeadTailItemValues(0, "appmanid", "");
		setHeadTailItemValues(0, "appmanname", "");
		setHeadTailItemValues(0, "appdate", "");
	}

	/**
	 * Source links and collected amounts are not copied into a duplicated invoice.
	 */
	protected String getBodyNotCopyCols() {
		return "SOURCETABLE,SOURCEID,CURORDERMONEY,ORDERMONEY";
	}

	protected int onDeleteHeadBefore() {
		// 判断是不是临时状态，如果不是，不能删除
		String usestatus = comphead.getDbmodel().getItemValue(0,
				"usestatus");
		// Appending "" turns a null status into "null", so a missing status blocks deletion here,
		// unlike onDeleteBodyBefore.
		if (!(usestatus + "").equals("0")) {
			ErrorManager.showError("该单据不是临时状态，无法删除！");
			return -1;
		}

		return super.onDeleteHeadBefore();
	}

	/**
	 * 表体换行时刷新商品标签，并按总金额锁定币别和单据类型
	 */
	protected int onBodyRowchangedAfter(ISppaneComponent eventcomp,
			int orirow, int row) {
		// Only a positive total locks currency and bill type here, while calculateMoney locks on
		// any non-zero total.
		if (eventcomp.equals(compbody)) {
			setLableInfo(row);
			String total = comphead.getDbmodel().getItemValue(0, "total");
			if (DecimalHelper.comparaDecimal(total, "0") > 0) {
				comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
				comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(true);
			} else {
				comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(false);
				comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(false);
			}
			comphead.dataChanged();
			
		}

		return super.onBodyRowchangedAfter(eventcomp, orirow, row);
	}

	protected boolean isAddBusiLable() {

		return true;
	}

	/**
	 * 设置商品标签信息显示内容
	 * 
	 * @param row
	 */
	private void setLableInfo(int row) {
		getJlb().setText("");
		if (row < 0) {
			return;
		}
		String goodsid = compbody.getItemvalue(row, "goodsid");
		String goodsname = compbody.getItemvalue(row, "goodsname");
		String goodstype = compbody.getItemvalue(row, "goodstype");//规格型号
		String goodsauxcode = compbody.getItemvalue(row, "goodsauxcode");// 辅助属性编码
		String goodsauxname = compbody.getItemvalue(row, "goodsauxname");//辅助属性名称
		//显示商品基本信息
		String info = GoodsManger.getStockQty(goodsid, goodsname,"",goodstype,goodsauxname,"","",goodsauxcode,"","","","","","");
		getJlb().setText(info);
	}

	/**
	 * Falls back to the login date when the head has no business date yet; the result may be null
	 * when that date has no period.
	 */
	protected TAccyearmonthInfo getAccyearMonth() {
		String busidate = comphead.getDbmodel().getItemValue(0, "busidate");
		if (busidate == null || busidate.length() == 0) {
			busidate = TUserinfo.getCurrentoperator().getOperatedate();
		}
		return BusidateToAcc.getAccYearMonth(busidate);
	}

	// 删除表体行内容
	protected int onDeleteBodyAfter(ISppaneComponent eventcomp) {
		// 表头的总数等于表体的合
		String total = "";
		String curtotal = "";
		for (int i = 0; i < compbody.getRowcount(); i++) {
			String smoney = compbody.getDbmodel().getItemValue(i, "money");
			String cursmoney = compbody.getDbmodel().getItemValue(i, "curmoney");
			// 如果是退货
			String slinvflag = compbody.getDbmodel().getItemValue(i,"slinvflag");
			if (slinvflag.equals("1")) {
				smoney = DecimalHelper.multi(smoney, "-1", 2);
				cursmoney = DecimalHelper.multi(cursmoney, "-1", 2);
			}
			total = DecimalHelper.add(total, smoney, 2);
			curtotal = DecimalHelper.add(curtotal, cursmoney, 2);
		}
		setHeadTailItemValues(0, "total", total);
		setHeadTailItemValues(0, "curtotal", curtotal);
		this.cardDataChanged();
		return super.onDeleteBodyAfter(eventcomp);
	}

	protected String getLimitCol() {
		return "goodsname,goodsauxname";
	}

	protected Compbase getCalcComp() {
		return compbody;
	}

	protected String getCalculateCols() {
		return "goodsuseqty,useprice";
	}
	
	/**
	 * Rows without goods pass. Goods that use auxiliary attributes must have an attribute name,
	 * otherwise the save is refused with -1.
	 */
	private int  checkGoodsaux(int i,DBTableModel dtldm){
		
		String goodsid = dtldm.getItemValue(i, "goodsid");
		if (goodsid == null || goodsid.equals("")) {
			return 0;
		}
		
		String goodsname = dtldm.getItemValue(i, "goodsname");
		if (GoodsManger.isGoodsAuxed(goodsid)) {
			String goodsauxname = dtldm.getItemValue(i, "goodsauxname");
			if (goodsauxname == null || goodsauxname.equals("")) {
				CMessageDialog.errorMessage("提示","货品"+goodsname+"指定了辅助属性，请选择辅助属性");
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Blocks editing of the auxiliary-attribute cell for goods that do not use auxiliary
	 * attributes; other columns go to the base check.
	 */
	protected int onBeforeTableEdit(int row, String colname) {
		String goodsid = compbody.getItemvalue(row,"goodsid");
		if (colname.equals("goodsauxname")) {
			if (!GoodsManger.isGoodsAuxed(goodsid)){
				return -1;
			}
		}
		return super.onBeforeTableEdit(row, colname);
	}

	protected String getTickLimitCol() {
		
		return "goodscode";
	}

}
