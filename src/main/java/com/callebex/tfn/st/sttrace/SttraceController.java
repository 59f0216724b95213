/*
 * Drives the client-side editing screen for stock transfer bills, layering business rules onto the
 * generic head/body/tail bill editor it extends. Opening the page first checks the account set's
 * business start period, whether the business system is enabled and whether the login date is
 * valid. New, copied and edited bills get their period, bill number, operator and account set
 * stamped from the current operator. Body edits cascade through quantity, unit and price
 * recalculation and refresh a stock-balance label. Approval and unapproval validate status and
 * prices locally, send one server command that carries the verb and the bill key, and then lock or
 * unlock the three panes.
 */
package com.callebex.tfn.st.sttrace;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.StoreManager;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

/**
 * 库存调拨单据
 */
public class SttraceController extends BREditmodeController {

	/**
	 * Command names used as keys in methodauthmap, each bound to its button permission in
	 * onInitAuthmap.
	 */
	private static String CMD_COPY = "复制";
	private static String cmd_app = "审核";
	private static String cmd_unapp = "弃审";

	@Override
	public void onInitAuthmap() {

		// Entries go in before the base class builds its own map, so these three commands are
		// permission-checked like the inherited ones.
		methodauthmap.put(CMD_COPY, AuthConstant.button_st_sttrace_COPY);
		methodauthmap.put(cmd_app, AuthConstant.button_st_sttrace_app);
		methodauthmap.put(cmd_unapp, AuthConstant.button_st_sttrace_unapp);
		super.onInitAuthmap();
	}

	/**
	 * Any failed precondition shows a notice and returns -100 without calling the base page setup.
	 * Only when all three checks pass is the inherited initialisation result returned.
	 */
	@Override
	public int doInitialPage() {

		// 检查账套业务启用期间是否存在
		TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());

		// A null and an empty year or month are treated the same.
		if (info.getAccyear() == null || info.getAccyear().equals("") || info.getAccmonth() == null
				|| info.getAccmonth().equals("")) {
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}

		// 检查业务系统是否启用
		String busicheckout = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid())
				.getBusicheckout();
		// Only the exact string "1" counts as enabled, so a null flag also blocks the page.
		if (!"1".equals(busicheckout)) {
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		// 登录日期的合法性控制
		info = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		// A null period from the login date means the date falls before the business start period.
		if (info == null) {
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;
		}
		return super.doInitialPage();
	}

	/**
	 * Fills a freshly added head with the login date as both business and creation date, a bill
	 * number generated for that date's year and month, usestatus "0" (unapproved) and the
	 * operator's account set.
	 */
	@Override
	protected int onAddedHeadAfter() {
		String date = TUserinfo.getCurrentoperator().getOperatedate();
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
		// The period is looked up twice from the same date; a null result here would fail with an
		// exception rather than a message, but doInitialPage has already rejected that case before
		// any bill can be added.
		String accyear = BusidateToAcc.getAccYearMonth(date).getAccyear();
		String accmonth = BusidateToAcc.getAccYearMonth(date).getAccmonth();

		String billno = BillNoHelper.getBillNo("3", accyear, accmonth);

		setHeadTailItemValues(0, "busidate", date);
		setHeadTailItemValues(0, "billno", billno);
		setHeadTailItemValues(0, "usestatus", "0");
		setHeadTailItemValues(0, "Billtypes", "1");
		setHeadTailItemValues(0, "accountsetid", accountsetid);
		setHeadTailItemValues(0, "accyear", accyear);
		setHeadTailItemValues(0, "accmonth", accmonth);
		setHeadTailItemValues(0, "credate", date);

		return super.onAddedHeadAfter();

	}

	/**
	 * Copying keeps the source content but must not carry over approval, so the approver id, name
	 * and date are blanked after the base copy.
	 */
	@Override
	protected void onCopyAfter() {
		super.onCopyAfter();
		// 审核清空
		setHeadTailItemValues(0, "appmanid", "");
		setHeadTailItemValues(0, "appmanname", "");
		setHeadTailItemValues(0, "appdate", "");
		// 子表
		for (int i = 0; i < compbody.getRowcount(); i++) {
			// onAddedBodyAfter writes into compbody.getRow(), so each row is made current first;
			// this re-stamps every copied row with the current operator's account set.
			compbody.setRow(i);
			onAddedBodyAfter();
		}
	}

	/**
	 * Records the current operator as the bill's input operator whenever a tail is added.
	 */
	@Override
	protected int onAddedTailAfter() {
		setHeadTailItemValues(0, "inputmanname", TUserinfo.getCurrentoperator().getOperatorname());
		setHeadTailItemValues(0, "inputmanid", TUserinfo.getCurrentoperator().getOperatorid());
		return super.onAddedTailAfter();
	}

	@Override
	protected int onAddedBodyAfter() {
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
		compbody.setItemvalue(compbody.getRow(), "accountsetid", accountsetid);
		return super.onAddedBodyAfter();
	}

	@Override
	protected String getSaveCommand() {

		return "ST:库间调拨单保存";
	}

	/**
	 * Changing the business date moves the bill into that date's period and regenerates the bill
	 * number for it. If the typed date has no period, the login date is put back and used instead.
	 * The corrected value is what gets passed to the base handler.
	 */
	@Override
	protected int onHeadItemchangeAfter(int row, String colname, String value) {

		// 当日期改变时，账期也要变
		if (colname.equals("busidate") && !(value + "").equals("")) {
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
			// 日期变化时，单据号用当前期间生成
			String billno = BillNoHelper.getBillNo("3", accyear, accmonth);
			setHeadTailItemValues(0, "billno", billno);
		}
		return super.onHeadItemchangeAfter(row, colname, value);
	}

	@Override
	protected String getMasterDeleteCommand() {

		return "ST:库间调拨库单删除单据";
	}

	/**
	 * Cascading recalculation for one body row. Price and unit changes re-enter this method with
	 * the goodsuseqty column, so all quantity-to-money arithmetic lives in one branch. Each
	 * re-entry also runs the base handler for goodsuseqty.
	 */
	@Override
	protected int onBodyItemchangeAfter(int row, String colname, String value) {

		// 当选择货品时
		if (colname.equals("goodscode")) {
			// Picking a different goods code invalidates everything tied to the old item:
			// auxiliary attribute, both units, both quantities, lot and batch.
			compbody.setItemvalue(row, "goodsauxname", "");
			compbody.setItemvalue(row, "goodsauxcode", "");
			compbody.setItemvalue(row, "goodsunitid", "");
			compbody.setItemvalue(row, "goodsunit", "");
			compbody.setItemvalue(row, "goodsqty", "");
			compbody.setItemvalue(row, "goodsuseunitid", "");
			compbody.setItemvalue(row, "goodsuseunit", "");
			compbody.setItemvalue(row, "goodsuseqty", "");
			compbody.setItemvalue(row, "lotid", "");
			compbody.setItemvalue(row, "lotno", "");
			compbody.setItemvalue(row, "batchid", "");
			compbody.setItemvalue(row, "batchno", "");
			// 如果货位不是缺省货位，就要清空
			if (!compbody.getItemvalue(row, "fromposno").equals("缺省货位")) {
				compbody.setItemvalue(row, "fromposno", "");
				compbody.setItemvalue(row, "fromposid", "");
			}
			if (!compbody.getItemvalue(row, "toposno").equals("缺省货位")) {
				compbody.setItemvalue(row, "toposno", "");
				compbody.setItemvalue(row, "toposid", "");
			}

		}
		if (colname.equals("fromprice")) {
			String type = comphead.getItemvalue(0, "billtypes");
			// For a same-price transfer (billtypes "1") the transfer-in price follows the
			// transfer-out price. For example, fromprice 4 sets toprice to 4, then the re-entry
			// with quantity 3 gives both money columns the product of 3 and 4.
			if("1".equals(type))
			{
				compbody.setItemvalue(row, "toprice", value);
				bodyDataChanged(row);
			}
			String goodsuseqty = compbody.getItemvalue(row,"goodsuseqty");
			onBodyItemchangeAfter(row,"goodsuseqty", goodsuseqty);
		}
		if (colname.equals("toprice")) {
			String goodsuseqty = compbody.getItemvalue(row, "goodsuseqty");
			onBodyItemchangeAfter(row, "goodsuseqty",goodsuseqty);
		}
		// Converts the use-unit quantity into goodsqty through the row's use unit, then derives
		// both money columns from the use-unit quantity and the respective price, passing 2 to
		// DecimalHelper.multi. The money columns are written even when no use unit is set and the
		// error is shown.
		if (colname.equals("goodsuseqty")) {
			// 按换算率将使用单位数量换算为基本单位数量
			String id = compbody.getItemvalue(row, "goodsuseunitid");
			if (!"".equals(id) && id != null) {
				UnitDynLoad.converrateQty(this.compbody, row, id, value, "goodsqty");
			} else {
				ErrorManager.showError("请先指定使用单位，再输入使用单位数量。");
			}
			// 转出/调入金额 = 使用单位数量 * 转出/调入单价。
			String fromprice = compbody.getItemvalue(row, "fromprice");
			String toprice = compbody.getItemvalue(row, "toprice");

			String tomoney = DecimalHelper.multi(value, toprice, 2);
			compbody.setItemvalue(row, "tomoney", tomoney);
			String frommoney = DecimalHelper.multi(value, fromprice, 2);
			compbody.setItemvalue(row, "frommoney", frommoney);
		}
		// When the base unit is set, the use unit becomes the same unit, so the use-unit quantity
		// is copied straight into the base quantity with no conversion. The unit is copied only
		// when both id and name are non-empty.
		if (colname.equals("goodsunitid") || colname.equals("goodsunit")) {

			// 当基本单位改变时，使用单位也要随之改变。
			String goodsunitid = compbody.getItemvalue(row, "goodsunitid");
			String goodsunitname = compbody.getItemvalue(row, "goodsunit");
			if (!(goodsunitid + "").equals("") && !(goodsunitname + "").equals("")) {
				compbody.setItemvalue(row, "Goodsuseunitid", goodsunitid);
				compbody.setItemvalue(row, "Goodsuseunit", goodsunitname);
			}
			// 使用单位和基本单位的数量改为一致
			String goodsqty = compbody.getItemvalue(row, "goodsuseqty");
			compbody.setItemvalue(row, "goodsqty", goodsqty);
		}
		// 使用单位改变
		if (colname.equals("goodsuseunitid") || colname.equals("goodsuseunit")) {
			String goodsuseqty = compbody.getItemvalue(row, "goodsuseqty");
			onBodyItemchangeAfter(row, "goodsuseqty", goodsuseqty);
		}

		// 当货品信息改变时，查询库存
		if (colname.equals("goodsid") || colname.equals("goodsname")
				|| colname.equals("goodsauxcode") || colname.equals("goodsauxname")
				|| colname.equals("lotid") || colname.equals("lotno")
				|| colname.equals("batchid") || colname.equals("batchno")
				|| colname.equals("fromposid") || colname.equals("fromposno")) {
			setLableInfo(row);
		}

		return super.onBodyItemchangeAfter(row, colname, value);
	}

	/**
	 * Outside billtypes "3", the head lookup lists get the extra condition storetype<>0; for
	 * billtypes "3" no condition is added.
	 */
	@Override
	protected String getHeadHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		String billtypes = comphead.getItemvalue(0, "billtypes");
		// 非己己调拨时追加仓库类型限制。
		if (!"3".equals(billtypes)) {
			return "storetype<>0";
		} else {
			return "";
		}
	}

	@Override
	protected String getDetailDeleteCommand() {
		return "ST:库间调拨单删除明细";
	}

	/**
	 * 获取明细切换查询条件
	 */
	@Override
	public String getBodyHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		int row = compbody.getRow();
		if (row < 0) {
			return "";
		}

		String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
		String fromstoreid = comphead.getDbmodel().getItemValue(0, "fromstoreid");
		String tostoreid = comphead.getDbmodel().getItemValue(0, "tostoreid");

		if (colname.equals("goodsauxname")) {
			if ((goodsid + "").length() == 0) {
				return "";
			} else {
				// 按品=按属性
				return new StringBuilder(" exists (select 1 from pub_goods_dtl where " + "pub_goods_aux"
						+ ".auxclassid=pub_goods_dtl.auxclassid and " + "pub_goods_dtl.goodsid=").append(goodsid).append(")")
						.toString();
			}
			// 转出/调入计量
		} else if (colname.equals("goodsuseunit")) {
			if ((goodsid + "").length() == 0)
				return "";
			else
				return new StringBuilder(" exists (select 1 from pub_goods where " + "pub_goods.unitsid=t_busi_units_dtl_v.unitsid and "
						+ "pub_goods.goodsid=").append(goodsid).append(")").toString();

		} else if (colname.equals("batchno")) {// 批次，带商品ID限制
			if (goodsid != null && goodsid.length() > 0)
				return new StringBuilder(" goodsid=").append(goodsid).toString();
			else
				return "";
		} else if (colname.equals("lotno")) {// 批号，带商品ID限制
			if (goodsid != null && goodsid.length() > 0)
				return new StringBuilder(" goodsid=").append(goodsid).toString();
			else
				return "";
		} else if (colname.equals("fromposno")) {// 货位号，带商品ID和当前仓库ID作为限制
			return new StringBuilder("goodsid=").append(goodsid).append(";").append("storeid=").append(fromstoreid).toString();
		} else if (colname.equals("toposno")) {// 货位号，带商品ID和当前仓库ID作为限制
			return new StringBuilder("goodsid=").append(goodsid).append(";").append("storeid=").append(tostoreid).toString();
		}
		return null;
	}

	/**
	 * Unapproval is refused, with a message, when a voucher has been generated, when usestatus is
	 * non-empty and not "1", or when the head is not in the saved state. Editing is stopped before
	 * these checks run.
	 */
	@Override
	protected void unapproval() {

		super.unapproval();
		this.stopEdit();
		// 检测凭证是否已经生成，如果已经生成不能弃审
		String voucherflag = comphead.getDbmodel().getItemValue(0, "voucherflag");
		if ("1".equals(voucherflag)) {
			ErrorManager.showError("该单据已经生成凭证，无法弃审！");
			return;
		}
		String status = comphead.getItemvalue(0, "usestatus");
		if (status != null && !"".equals(status) && !"1".equals(status)) {
			ErrorManager.showError("该单据未被审核，不能弃审。");
			return;
		}
		if (this.comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}

		// 传入单据pkid
		String tracid = comphead.getItemvalue(0, "tracid");
		ParamCommand pc = new ParamCommand();
		pc.addParam("tracid", tracid);
		// Unlike approval, no store id is sent; the server gets only the bill key and its period
		// under the "弃审" verb.
		pc.addParam("accyear", comphead.getItemvalue(0, "accyear"));
		pc.addParam("accmonth", comphead.getItemvalue(0, "accmonth"));

		ClientRequest rc = new ClientRequest("ST:库间调拨单修改审核标记");
		rc.addCommand(new StringCommand("弃审"));
		rc.addCommand(pc);
		ServerResponse sr = null;

		try {
			sr = SendHelper.sendRequest(rc);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("弃审请求发送失败：" + e.getMessage());
		}
		// A failed send is reported to the user, and the bill keeps its current state.
		if (sr == null) {
			return;
		}

		String quest = sr.getCommand();
		if (!quest.equals("+OK")) {
			ErrorManager.showError(quest);
		} else {
			// On success the approval fields are blanked, status returns to "0" and batch
			// assignments on every row are cleared. Head and tail are then marked saved again, so
			// these local changes do not count as unsaved edits. Finally all panes are unlocked.
			setHeadTailItemValues(0, "appmanid", "");
			setHeadTailItemValues(0, "appmanname", "");
			setHeadTailItemValues(0, "appdate", "");
			setHeadTailItemValues(0, "usestatus", "0");
			// 清空明细的批次
			for (int i = 0; i < compbody.getRowcount(); i++) {
				compbody.setItemvalue(i, "batchid", "");
				compbody.setItemvalue(i, "batchno", "");
			}
			cardDataChanged();
			this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
			this.comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
			LockHead(false);
			LockBody(false);
			LockTail(false);
		}

	}

	/**
	 * Approval is refused for an already approved or unsaved bill, and is stopped by checkPrice,
	 * before any request is sent. The source store goes with the request along with the bill key
	 * and period.
	 */
	@Override
	protected void approval() {

		super.approval();
		String usestatus = comphead.getItemvalue(0, "usestatus");
		if ("1".equals(usestatus)) {
			ErrorManager.showError("该单据已审核，不能再审核。");
			return;
		}
		if (this.comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {

			ErrorManager.showError("该单据还没有保存，不能审核。");
			return;
		}
		// 校验价格规范
		int t = checkPrice(comphead.getDbmodel(), compbody.getDbmodel());
		if (t < 0) {
			return;
		}

		// 传入的数据包中包含单据的PKID数据。
		String tracid = comphead.getItemvalue(0, "tracid");
		ParamCommand pc = new ParamCommand();
		pc.addParam("tracid", tracid);
		pc.addParam("accyear", comphead.getItemvalue(0, "accyear"));
		pc.addParam("accmonth", comphead.getItemvalue(0, "accmonth"));
		pc.addParam("storeid", comphead.getItemvalue(0, "fromstoreid"));
		ClientRequest rc = new ClientRequest("ST:库间调拨单修改审核标记");
		rc.addCommand(new StringCommand("审核"));
		rc.addCommand(pc);
		ServerResponse sr = null;

		try {
			sr = SendHelper.sendRequest(rc);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("审核请求发送失败：" + e.getMessage());

		}
		if (sr == null) {
			return;
		}

		String quest = sr.getCommand();
		if (!quest.equals("+OK")) {
			ErrorManager.showError(quest);
		} else {
			// 审核成功，重新查询单据并锁定界面。
			qryBusiByPkid(tracid);
			LockHead(true);
			LockBody(true);
			LockTail(true);
		}

	}

	/**
	 * Save-time validation run before the base checks. For billtypes "3", the save is rejected
	 * when both stores have type "1". Every row must then have an auxiliary attribute if its goods
	 * is attribute-managed, and the price rules must hold. The first failure returns -1 and stops
	 * the save.
	 */
	@Override
	protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm) {
		String type = masterdm.getItemValue(0, "billtypes");

		// The detail rows checked are those of the body component's model, whatever model is
		// passed in.
		dtldm = compbody.getDbmodel();

		if ("3".equals(type)) {
			String fromstoretype = StoreManager.getStoreType(comphead.getItemvalue(0, "fromstoreid"));
			String tostoretype = StoreManager.getStoreType(comphead.getItemvalue(0, "tostoreid"));
			// 如果都是实仓向实仓调出，则失败。
			if (tostoretype.equals(fromstoretype) && "1".equals(fromstoretype)) {
				ErrorManager.showError("虚仓调拨要求调出，调入仓库至少有一个为虚仓。");
				return -1;
			}
		}
		// 循环检查明细，如果下有辅助属性，就必须选择辅助属性。
		int count = dtldm.getRowCount();
		for (int i = 0; i < count; i++) {
			if (checkGoodsaux(i, dtldm) == -1) {
				return -1;
			}
		}
		int t = checkPrice(masterdm, dtldm);
		if (t < 0) {
			return t;
		}
		return super.onCheckSaveDbmodel(masterdm, dtldm);
	}

	// 对价格规范进行验证
	private int checkPrice(DBTableModel masterdm, DBTableModel dtldm) {
		String type = masterdm.getItemValue(0, "billtypes");

		// 异价调拨：调入单价必填，且调入单价和调出单价不能相同
		if ("2".equals(type) && dtldm.getRowCount() > 0) {

			for (int i = 0; i < dtldm.getRowCount(); i++) {
				// 得到货品Id
				String goodsid = dtldm.getItemValue(i, "goodsid");
				if (goodsid == null || goodsid.equals("")) {
					continue;
				}
				// 获得调入单价，单价不能为0，两个单价不能相等
				String fromprice = dtldm.getItemValue(i, "fromprice");
				String toprice = dtldm.getItemValue(i, "toprice");
				// For billtypes "2", a zero transfer-in price fails first. Equal prices fail next,
				// so fromprice 5 and toprice 5 are rejected.
				if (DecimalHelper.comparaDecimal(toprice, "0") == 0) {
					ErrorManager.showError("调拨类型为异价调拨，调入单价必填");
					return -1;
				} else if (DecimalHelper.comparaDecimal(fromprice, toprice) == 0) {
					ErrorManager.showError("调拨类型为异价调拨，调入单价和调出单价不能相等");
					return -1;
				}
			}

		}
		// 己己调拨：调入仓库为实仓时，调入单价必填
		if ("3".equals(type)) {
			// The destination store type is read once for the whole bill. A zero toprice is
			// rejected only when that type is "1".
			String tostoretype = StoreManager.getStoreType(comphead.getItemvalue(0, "tostoreid"));
			for (int i = 0; i < dtldm.getRowCount(); i++) {
				String goodsid = dtldm.getItemValue(i, "goodsid");
				if (goodsid == null || goodsid.equals("")) {
					continue;
				}
				String toprice = dtldm.getItemValue(i, "toprice");
				if (DecimalHelper.comparaDecimal(toprice, "0") == 0 && "1".equals(tostoretype)) {
					ErrorManager.showError("调入仓库为实仓，调入单价必填");
					return -1;
				}
			}
			return 0;

		}
		return 0;
	}

	@Override
	protected String getHeadNoEmptyCol() {

		// Comma-separated column lists consumed by the base editor's empty and negative checks for
		// head and body.
		return "billtypes,fromstorename,tostorename,busidate";
	}

	@Override
	protected String getBodyNoEmptyCol() {

		return "goodscode,goodsuseqty";
	}

	@Override
	protected String getBodyNotNegativeCol() {

		return "fromprice,toprice";
	}

	/**
	 * After moving to another bill, the panes are editable only when usestatus is exactly "0"; any
	 * other value locks them.
	 */
	@Override
	protected void afterPrevNext() {
		// 根据单据状态锁定或解锁编辑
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

	@Override
	protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) {
		// 当明细行改变时，查询库存
		if (eventcomp.equals(compbody)) {
			setLableInfo(row);
		}
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}

	@Override
	protected boolean isAddBusiLable() {
		return true;
	}

	/**
	 * 根据参数行，查询当前明细相关货品，并将商品余额状态在界面上显示出来
	 */
	private void setLableInfo(int row) {
		getJlb().setText("");
		if (row < 0) {
			return;
		}

		String storeid = comphead.getItemvalue(0, "fromstoreid");
		String storename = comphead.getItemvalue(0, "fromstorename");
		String goodsid = compbody.getItemvalue(row, "goodsid");
		String goodsname = compbody.getItemvalue(row, "goodsname");
		String goodstype = compbody.getItemvalue(row, "goodstype");
		String goodscode = compbody.getItemvalue(row, "goodscode");
		String goodsauxcode = compbody.getItemvalue(row, "goodsauxcode");
		String goodsauxname = compbody.getItemvalue(row, "goodsauxname");
		String lotid = compbody.getItemvalue(row, "lotid");
		String lotno = compbody.getItemvalue(row, "lotno");
		String batchno = compbody.getItemvalue(row, "batchno");
		String batchid = compbody.getItemvalue(row, "batchid");
		String posid = compbody.getItemvalue(row, "fromposid");
		String posno = compbody.getItemvalue(row, "fromposno");
		String info = GoodsManger.getStockQty(goodsid, goodsname, goodscode, goodstype, goodsauxname, storeid, storename,
				goodsauxcode, lotid, lotno, batchid, batchno, posid, posno);
		getJlb().setText(info);
	}

	@Override
	protected int onAddedBodyBefore() {
		// A null status rejects the new row without any message, while an approved bill rejects it
		// with one.
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");

		if (null == usestatus) {
			return -1;
		}
		if (usestatus.equals("1")) {
			ErrorManager.showError("该单据已经审核，不能新增！");
			return -1;
		}
		return super.onAddedBodyBefore();
	}

	@Override
	protected int onDeleteHeadBefore() {
		// 单据已经审核，就不能删除
		String usestatus = comphead.getItemvalue(0, "usestatus");
		if ("1".equals(usestatus)) {
			ErrorManager.showError("单据已审核，不能删除。");
			return -1;
		}
		return super.onDeleteHeadBefore();
	}

	@Override
	protected int onDeleteBodyBefore() {
		// 单据已经审核，就不能删除
		String usestatus = comphead.getItemvalue(0, "usestatus");
		if ("1".equals(usestatus)) {
			ErrorManager.showError("单据已审核，不能删除。");
			return -1;
		}
		return super.onDeleteBodyBefore();
	}

	// 根据业务日期获得账期
	@Override
	protected TAccyearmonthInfo getAccyearMonth() {
		// A blank business date falls back to the login date, so a period is looked up even before
		// the date field is filled.
		String busidate = comphead.getDbmodel().getItemValue(0, "busidate");
		if (busidate == null || busidate.length() == 0) {
			busidate = TUserinfo.getCurrentoperator().getOperatedate();
		}
		return BusidateToAcc.getAccYearMonth(busidate);

	}

	// 获得需要计算的字段
	@Override
	protected Compbase getCalcComp() {
		return compbody;
	}

	@Override
	protected String getCalculateCols() {
		return "goodsuseqty,toprice,fromprice";
	}

	/**
	 * 验证商品辅助属性
	 * 
	 * @param i
	 * @param dtl
	 * @return
	 */
	private int checkGoodsaux(int i, DBTableModel dtl) {

		String goodsid = dtl.getItemValue(i, "goodsid");
		if (goodsid == null || goodsid.equals("")) {
			return 0;
		}
		String goodsname = dtl.getItemValue(i, "goodsname");
		// 是否属性管理
		if (GoodsManger.isGoodsAuxed(goodsid)) {
			String goodsauxname = dtl.getItemValue(i, "goodsauxname");
			if (goodsauxname == null || goodsauxname.equals("")) {
				CMessageDialog.errorMessage("提示", "货品" + goodsname + "指定了辅助属性，请选择辅助属性");
				return -1;
			}
		}
		return 0;
	}

	/**
	 * 检查单据或者明细是否可以编辑
	 * 
	 * @return
	 */
	@Override
	protected int onBeforeTableEdit(int row, String colname) {
		// 明细编辑，需要与商品表关联
		String goodsid = compbody.getItemvalue(row, "goodsid");
		// 非批号管理的货品不能编辑批号
		if (colname.equals("lotno")) {
			String islot = GoodsManger.getGoodsColValue(goodsid, "islot");
			if ("0".equals(islot)) {
				return -1;
			}
			// 非批次管理的货品不能编辑批次
		} else if (colname.equals("batchno")) {
			String isbatch = GoodsManger.getGoodsColValue(goodsid, "isbatch");
			if ("0".equals(isbatch)) {
				return -1;
			}
		}
		// 判断是否属性管理
		if (colname.equals("goodsauxname") && !GoodsManger.isGoodsAuxed(goodsid)) {
			return -1;
		}

		// 不同调拨类型对单价字段控制
		String billtypes = comphead.getItemvalue(0, "billtypes");
		// The transfer-out price can never be typed in under billtypes "1", "2" or "3". Only under
		// billtypes "1" is the transfer-in price also refused, because it follows fromprice
		// automatically.
		if ("1".equals(billtypes)) {// 同价调拨：调出单价、调入单价不能在此修改
			if (colname.equals("fromprice") || colname.equals("toprice")) {
				return -1;
			}
		} else if ("2".equals(billtypes)) {// 异价调拨：调出单价不能在此修改
			if (colname.equals("fromprice")) {
				return -1;
			}
		} else if ("3".equals(billtypes)) {// 己己调拨：调出单价不能在此修改

			if (colname.equals("fromprice")) {// 调出单价
				return -1;
			}
		}
		return super.onBeforeTableEdit(row, colname);
	}
}
