/*
 * Drives an editing screen for an outbound stock bill that has a head, body lines and a tail.
 * doInitialPage opens the screen only when the business start period is set, the business system
 * is enabled and the login date falls in a known period. The add hooks fill in defaults: date,
 * period, bill number and operator. Line edits keep unit conversion, money, the stock label and
 * the head total in step. approval and unapproval send one server command and then lock or unlock
 * the head, body and tail.
 */
package com.callebex.tfn.st.stout;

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
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

/**
 * <p>Title: 其他出库单</p>
 *
 */
public class StOutController extends BREditmodeController {

	/**
	 * These labels are used only as keys of methodauthmap, tying each command to its permission
	 * constant in onInitAuthmap.
	 */
	private static String CMD_COPY = "复制";
	
	private static String cmd_app = "审核";
	private static String cmd_unapp = "弃审";
	
	public StOutController() {
	}

	/**
	 * 初始化，检查系统启用期间是否设置、业务系统是否启用。
	 */
	@Override
	public int doInitialPage() {
		// Each of the three checks below shows a message and returns -100 before super runs, so
		// the page only initialises when all of them pass.
		TAccyearmonthInfo acc = BusiStartHelper
		.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
		if (acc.getAccyear() == null || acc.getAccyear().equals("") || acc.getAccmonth() == null || acc.getAccmonth().equals("")){
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		String status = TAccountsetInfo.getAccountset(
				TUserinfo.getCurrentoperator().getAccountsetid())
				.getBusicheckout();
		// Only the exact value "1" counts as enabled; null or any other value stops the page.
		if (!"1".equals(status)) {
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		// A null result means the login date maps to no business period.
		acc = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		if (acc == null) {
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;
		}
		return super.doInitialPage();
	}

	@Override
	public void onInitAuthmap() {
		// - 2 - 授权功能
		methodauthmap.put(CMD_COPY, AuthConstant.button_st_stout_COPY);
		methodauthmap.put(cmd_app, AuthConstant.button_st_stout_app);
		methodauthmap.put(cmd_unapp, AuthConstant.button_st_stout_unapp);
		super.onInitAuthmap();
	}
	
	@Override
	protected void onCopyAfter() {
		// The copied bill keeps its head values, so the approver fields are cleared here to make
		// the copy start unapproved.
		super.onCopyAfter();
		// - 1 - 处理主表：清空审核人、审核日期。
		this.setHeadTailItemValues(0, "appmanid", "");
		this.setHeadTailItemValues(0, "appmanname", "");
		this.setHeadTailItemValues(0, "appdate", "");
		
		// - 2 - 处理明细：逐行重新设置账套。
		for (int i = 0; i < this.compbody.getRowcount(); i++) {
			// onAddedBodyAfter writes into compbody.getRow(), so the cursor is moved to each line
			// before the call to stamp every line with the current account set.
			this.compbody.setRow(i);
			this.onAddedBodyAfter();
		}

	}// - end of onCopyAfter
	
	protected int onAddedHeadAfter(){
		String date = TUserinfo.getCurrentoperator().getOperatedate();
		String accid = TUserinfo.getCurrentoperator().getAccountsetid();
		// The period comes from the login date, and the same period also numbers the bill.
		String accyear = BusidateToAcc.getAccYearMonth(date).getAccyear();
		String accmonth = BusidateToAcc.getAccYearMonth(date).getAccmonth();
		String billno = BillNoHelper.getBillNo("3", accyear, accmonth);
		this.setHeadTailItemValues(0, "busidate", date);
		this.setHeadTailItemValues(0, "billno", billno);
		// usestatus "0" is the state that approval turns into "1" and that afterPrevNext treats as
		// editable.
		this.setHeadTailItemValues(0, "usestatus", "0");
		this.setHeadTailItemValues(0, "outtypes", "1");
		this.setHeadTailItemValues(0, "accountsetid", accid);
		this.setHeadTailItemValues(0, "accyear", accyear);
		this.setHeadTailItemValues(0, "accmonth", accmonth);
		
		return super.onAddedHeadAfter();
	}
	
	protected int onAddedTailAfter(){
		String date = TUserinfo.getCurrentoperator().getOperatedate();
		
		// The tail records the current operator as the person who entered the bill, with the login
		// date as its creation date.
		this.setHeadTailItemValues(0,"inputmanname",TUserinfo.getCurrentoperator().getOperatorname());
		this.setHeadTailItemValues(0,"inputmanid",TUserinfo.getCurrentoperator().getOperatorid());
		this.setHeadTailItemValues(0,"credate",date);
		return super.onAddedTailAfter();
	}
	
	@Override
	protected int onAddedBodyAfter() {
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
		int row = this.compbody.getRow();
		// Every new line carries the current operator's account set.
		compbody.setItemvalue(row, "accountsetid", accountsetid);
		return super.onAddedBodyAfter();
	}

	@Override
	protected int onHeadItemchangeAfter(int row, String itemname, String value) {
		// The super result is ignored, and this method always returns 0.
		super.onHeadItemchangeAfter(row, itemname, value);
		if (itemname.equals("busidate")) {
			TAccyearmonthInfo acc=BusidateToAcc.getAccYearMonth(value);
			// A date outside any business period is replaced by the login date, whose period
			// doInitialPage already found.
			if(acc==null) {
				value = TUserinfo.getCurrentoperator().getOperatedate();
				this.setHeadTailItemValues(0, "busidate", value);
				acc = BusidateToAcc.getAccYearMonth(value);
			}
			String accyear = acc.getAccyear();
			String accmonth = acc.getAccmonth();
			this.setHeadTailItemValues(0, "accyear", accyear);
			this.setHeadTailItemValues(0, "accmonth", accmonth);
			// The bill number is renewed because it depends on the year and month, which may just
			// have changed.
			String billno = BillNoHelper.getBillNo("3", accyear, accmonth);
			this.setHeadTailItemValues(0, "billno", billno);
	
		}else if (itemname.equals("storeid")) {
			// 仓库变更后清空已选货品的货位
			for (int i = 0; i < compbody.getRowcount(); i++) {
				// Lines with no goods are skipped; only lines holding goods have their location
				// columns emptied.
				String goodsid = compbody.getItemvalue(i, "goodsid");
				if (goodsid == null || goodsid.length() == 0)
					continue;
				this.compbody.setItemvalue(i, "posid", "");
				this.compbody.setItemvalue(i, "posno", "");
			}
			return 0;
		}
		return 0;
	}

	/** *********************** 用户要重载的方法 ************************* */
	protected String getSaveCommand() {
		return "ST:其他出库单保存";
	}

	protected String getMasterDeleteCommand() {
		return "ST:其他出库单删除单据";
	}

	/** *********** 业务方法 ************** */
	@Override
	protected int onBodyItemchangeAfter(int row, String colname, String value) {
		// 包装单位数量
		if (colname.equals("goodsunitid")) {
			// The package unit is copied into the use unit, then the recursive call runs the
			// goodsuseunitid branch so the base quantity is converted again.
			compbody.getDbmodel().setItemValue(row, "goodsuseunitid", value);
			this.onBodyItemchangeAfter(row, "goodsuseunitid", value);
		} else if (colname.equals("goodsunit")) {
			compbody.getDbmodel().setItemValue(row, "goodsuseunit", value);
		} else if (colname.equals("goodsuseunitid")) {
			String qty = compbody.getItemvalue(row, "goodsuseqty");
			// With no quantity there is nothing to convert, and -1 returns before the label
			// refresh and super.
			if (qty == null || qty.equals(""))
				return -1;
			// 转换数量：基本单位数量
			UnitDynLoad
					.converrateQty(compbody, row, value, qty, "goodsqty");
		} else if (colname.equals("goodsuseqty")) {
			String unitid = compbody.getItemvalue(row, "goodsuseunitid");
			// The base quantity goodsqty is recalculated from the typed quantity and the current
			// use unit, then the useprice branch is run to recompute money.
			UnitDynLoad.converrateQty(compbody, row, unitid, value,
					"goodsqty");
			String useprice = compbody.getDbmodel().getItemValue(row, "useprice");
			this.onItemchangedAfter(compbody,row,"useprice",useprice);
		} else if(colname.equals("useprice")){
			String useprice = compbody.getDbmodel().getItemValue(row, "useprice");
			String qty = compbody.getDbmodel().getItemValue(row, "goodsuseqty");
			// Money is cleared first, so a line missing a price or quantity keeps no stale amount.
			compbody.getDbmodel().setItemValue(row, "money", "");
			if (useprice == null || qty == null || qty.equals("")|| useprice.equals(""))
				return -1;
			// Money is price times quantity with 2 passed as the scale, for example 12.5 and 3
			// give 37.5.
			String money = DecimalHelper.multi(useprice, qty, 2);
			compbody.getDbmodel().setItemValue(row, "money", money);
		} else if (colname.equals("goodsid")) { 
			// Aux, lot and batch values belong to the previous goods, so changing goods blanks
			// them.
			compbody.getDbmodel().setItemValue(row, "goodsauxcode", "");
			compbody.getDbmodel().setItemValue(row, "goodsauxname", "");
			compbody.getDbmodel().setItemValue(row, "lotno", "");
			compbody.getDbmodel().setItemValue(row, "lotid", "");
			compbody.getDbmodel().setItemValue(row, "batchid", "");
			compbody.getDbmodel().setItemValue(row, "batchno", "");
		}
		if (colname.equals("goodsid")||colname.equals("goodsname")||colname.equals("goodsauxcode")||colname.equals("goodsauxname")||
				colname.equals("lotid")||colname.equals("lotno")||colname.equals("batchid")||colname.equals("batchno")||colname.equals("posno")||colname.equals("posid")) {
			// Any change to goods, aux, lot, batch or location refreshes the stock label for that
			// line.
			this.setLableInfo(row);
		}
		return super.onBodyItemchangeAfter(row, colname, value);
	}

	public String getHovOtherWheres(ISppaneComponent wherescomp, String itemname) {
		// The extra lookup filters depend on the current body line; with no line selected no
		// filter is added.
		int row = this.compbody.getRow();
		if (row < 0)
			return "";
		
		String goodsid = this.compbody.getDbmodel().getItemValue(row, "goodsid");
		String store = this.comphead.getDbmodel().getItemValue(0, "storeid");
		if (itemname.equals("goodsauxname")) {
			// An empty goodsid gives no filter, so the aux lookup lists every aux entry.
			if (("" + goodsid).length() == 0)
				return "";
			// Limits the aux choices to those whose aux class is linked to the line's goods in
			// pub_goods_dtl.
			return " exists (select 1 from pub_goods_dtl "
					+ "where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid "
					+ "and pub_goods_dtl.goodsid=" + goodsid + ")";
		} else if (itemname.equals("goodsuseunit")) {
			if (("" + goodsid).length() == 0)
				return "";
			// Limits unit choices to the unit group of the line's goods.
			return " exists (select 1 from pub_goods "
					+ "where pub_goods.unitsid=t_busi_units_dtl_v.unitsid "
					+ "and pub_goods.goodsid=" + goodsid + ")";
		} else if(itemname.equals("posno")){
			// Unlike the SQL fragments, the location lookup gets a semicolon-separated key=value
			// string of goods and store, built even when either is empty.
			return "goodsid="+goodsid+";"+"storeid="+store;
		}else if (itemname.equals("batchno")) {//根据商品提供批号过滤
			if (goodsid == null || goodsid.length() == 0)
				return "";
			return " goodsid=" + goodsid;
		}else if (itemname.equals("lotno")) {//根据商品提供批号过滤
			if (goodsid == null || goodsid.length() == 0)
				return "";
			return " goodsid=" + goodsid;
		}
		return super.getHovOtherWheres(wherescomp, itemname);
	}
	
	/**
	 * 悬浮条件显示之后，用户输入过了,还没有给出选择结果
	 */
	protected int onItemchangedBefore(ISppaneComponent eventcomp,
			int row, String colname,String value) {
		// The super result is ignored; only the location column is checked here.
		super.onItemchangedBefore(eventcomp, row, colname,value);
		if(colname.equals("posno")){
			String storeid = this.comphead.getDbmodel().getItemValue(0, "storeid");
			// Picking a location needs a store in the head, so the entry is refused with -1 until
			// one is chosen.
			if(storeid==null||storeid.length()==0){
				ErrorManager.showError("请先选择仓库！");
				return -1;
			}
		}
		return 0;
	}
	
	// 弃审单据
	protected void unapproval() {
		// 业务： 1.判断是否被生成凭证。2.判断是否已经弃审。3.判断是否已经保存。
		super.unapproval();
		// Any pending cell edit is ended before the head values below are read.
		this.stopEdit();

		// 1
		String voucherflag = this.comphead.getDbmodel().getItemValue(
				0, "voucherflag");
		// A bill that already produced a voucher cannot be unapproved.
		if ("1".equals(voucherflag)) {
			ErrorManager.showError("该单据已经生成凭证，无法弃审！");
			return;
		}
		// 2
		String status = this.comphead.getItemvalue(0, "usestatus");
		String outid = this.comphead.getItemvalue(0, "outid");
		// Null or empty status is let through; any other value but "1" is refused.
		if (status != null && !"".equals(status) && !"1".equals(status)) {
			ErrorManager.showError("该单据未被审核，不能弃审。");
			return;
		}
		// The server change requires the head to be saved, so unsaved edits stop the request.
		if (this.comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}
		ParamCommand pc = new ParamCommand();
		pc.addParam("accyear", this.comphead.getItemvalue(0, "accyear"));
		pc.addParam("accmonth", this.comphead.getItemvalue(0, "accmonth"));
		pc.addParam("outid", outid);
		ClientRequest rc = new ClientRequest("ST:其他出库单修改审核标记");
		rc.addCommand(new StringCommand("弃审"));
		rc.addCommand(pc);
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(rc);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("弃审失败：" + e.getMessage());
			return;
		}
		// Any reply other than "+OK" is shown as the error text and the bill is left as it was.
		String quest = sr.getCommand();

		if (!quest.equals("+OK")) {
			ErrorManager.showError(quest);
			return;
		}
		// 取消核准
		this.setHeadTailItemValues(0, "appmanid", "");
		this.setHeadTailItemValues(0, "appmanname", "");
		this.setHeadTailItemValues(0, "appdate", "");
		this.setHeadTailItemValues(0, "usestatus", "0");
		cardDataChanged();
		// 1.重置dbmodel
		this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		this.comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		// 2.解除表头、明细、表尾锁定
		this.LockHead(false);
		this.LockBody(false);
		this.LockTail(false);
	}
	
	// 审核单据
	protected void approval() {
		// 1.判断是否已经核准
		// 2.执行后台方法
		// 3.更新表头数据
		// 4.重置dbmodel
		// 5.命令面板非编辑模式
		super.approval();
		// 1
		String usestatus = this.comphead.getItemvalue(0, "usestatus");
		// A bill already at "1" is refused, and so is an unsaved head, before any request is sent.
		if ("1".equals(usestatus)) {
			ErrorManager.showError("该单据已审核，不能再审核。");
			return;
		}
		if (this.comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("该单据还没有保存，不能审核。");
			return;
		}
		ParamCommand pc = new ParamCommand();
		// Unlike unapproval, the approval request also passes the store.
		pc.addParam("storeid", this.comphead.getItemvalue(0, "storeid"));
		pc.addParam("outid", this.comphead.getItemvalue(0, "outid"));
		pc.addParam("accyear", this.comphead.getItemvalue(0, "accyear"));
		pc.addParam("accmonth", this.comphead.getItemvalue(0, "accmonth"));
		ClientRequest rc = new ClientRequest("ST:其他出库单修改审核标记");
		rc.addCommand(new StringCommand("审核"));
		rc.addCommand(pc);
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(rc);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("审核失败：" + e.getMessage());
			return;
		}
		String quest = sr.getCommand();

		if (!quest.equals("+OK")) {
			ErrorManager.showError(quest);
			return;
		}
		// The approver and approval date are the current operator and login date, set only after
		// the server returned "+OK".
		this.setHeadTailItemValues(0, "appmanid", TUserinfo
				.getCurrentoperator().getOperatorid());
		this.setHeadTailItemValues(0, "appmanname", TUserinfo
				.getCurrentoperator().getOperatorname());
		this.setHeadTailItemValues(0, "appdate", TUserinfo
				.getCurrentoperator().getOperatedate());
		this.setHeadTailItemValues(0, "usestatus", "1");
		cardDataChanged();

		// 1.重置dbmodel
		this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		this.comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		// 2.命令面板非编辑模式
		this.LockHead(true);
		this.LockBody(true);
		this.LockTail(true);
	}
	
	@Override
	protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm) {
		// over all the lines, dtldm holding only the changed ones
		String total = linesTotal();
		int count = dtldm.getRowCount();
		for (int i = 0; i < count; i++) {
			if (this.checkGoodsaux(i, dtldm) == -1)
				return -1;
		}
		// The total is written into the master model being saved, so the stored head total matches
		// the lines.
		masterdm.setItemValue(0, "total", total);
		return super.onCheckSaveDbmodel(masterdm, dtldm);
	}
	
	/** 删行: the head shows the total of the lines left, saved by 保存 as after a line edit. */
	@Override
	protected int onDeleteBodyAfter(ISppaneComponent eventcomp) {
		// The head total is recomputed over the lines left after the delete.
		setHeadTailItemValues(0, "total", linesTotal());
		return super.onDeleteBodyAfter(eventcomp);
	}

	/** The sum of the money of all the lines shown. */
	private String linesTotal() {
		// Adds each line's money with 4 passed as the scale, for example lines of 37.5 and 12 give
		// 49.5.
		String total = "0";
		for(int i=0;i<compbody.getDbmodel().getRowCount();i++){
			String money = compbody.getDbmodel().getItemValue(i,"money");
			total = DecimalHelper.add(total,money, 4);
		}
		return total;
	}

	protected String getHeadNoEmptyCol() {
		// The lists below are comma-separated column names: head columns that must not be empty,
		// then body ones, then body columns that must not be negative.
		return "busidate,billno,storename,outtypes";
	}

	protected String getBodyNoEmptyCol() {
		return "goodscode,goodsuseunit,goodsuseqty";
	}
	
	protected String getBodyNotNegativeCol() {
		return "useprice";
	}
	
	// 删除entry行前
	protected int onDeleteBodyBefore() {
		String usestatus = this.comphead.getDbmodel().getItemValue(0,
				"usestatus");
		// An approved bill refuses line deletes; other statuses go on to super.
		if (usestatus != null && usestatus.equals("1")) {
			ErrorManager.showError("该单据已经审核，不能删除！");
			return -1;
		}
		return super.onDeleteBodyBefore();
	}
	
	protected void afterPrevNext() {
		super.afterPrevNext();

		String usestatus = this.comphead.getItemvalue(0, "usestatus");

		// Any status other than "0" locks the bill shown after moving to the previous or next
		// record.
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
	
	// 自定义新增body前
	protected int onAddedBodyBefore() {
		String usestatus = this.comphead.getDbmodel().getItemValue(0,
				"usestatus");
		// A null status refuses a new line with -1 and shows no message.
		if (usestatus == null) {
			return -1;
		}
		if (usestatus.equals("1")) {
			ErrorManager.showError("该单据已经审核，不能新增！");
			return -1;
		}
		return super.onAddedBodyBefore();
	}
	
	protected String getDetailDeleteCommand() {
		return "ST:其他出库单删除细单";
	}
	
	protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow,
			int row) {
		if (eventcomp.equals(this.compbody)) {
			// Row changes in the head are ignored; moving between body lines refreshes the stock
			// label.
			this.setLableInfo(row);
		}
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}

	@Override
	protected boolean isAddBusiLable() {
		return true;
	}

	private void setLableInfo(int row) {
		// The label is cleared first, so when no row is selected it stays empty.
		this.getJlb().setText("");
		if(row<0)
			return;
		String store = this.comphead.getItemvalue(0, "storeid");
		String storename = this.comphead.getItemvalue(0, "storename");
		String goodsid = this.compbody.getItemvalue(row, "goodsid");
		String goodsname = this.compbody.getItemvalue(row, "goodsname");
		String goodstype = this.compbody.getItemvalue(row, "goodstype");
		String goodscode = this.compbody.getItemvalue(row, "goodscode");
		String goodsauxcode = this.compbody.getItemvalue(row, "goodsauxcode");
		String goodsauxname = this.compbody.getItemvalue(row, "goodsauxname");
		String lotid = this.compbody.getItemvalue(row, "lotid");
		String lotno = this.compbody.getItemvalue(row, "lotno");
		String batchno = this.compbody.getItemvalue(row, "batchno");
		String batchid = this.compbody.getItemvalue(row, "batchid");
		String posid = this.compbody.getItemvalue(row, "posid");
		String posno = this.compbody.getItemvalue(row, "posno");		
		// The head store and the line's goods, aux, lot, batch and location are passed in, and the
		// returned text is shown in the label.
		String info = GoodsManger.getStockQty(goodsid, goodsname, goodscode, goodstype, goodsauxname,
				store, storename, goodsauxcode, lotid,lotno,batchid, batchno,posid,posno);
		this.getJlb().setText(info);

	}
	

	protected int onDeleteHeadBefore() {
		String status = this.comphead.getItemvalue(0, "usestatus");
		// Only status "1" blocks deleting the whole bill.
		if ("1".equals(status)) {
			ErrorManager.showError("单据已审核，不能删除。");
			return -1;
		}
		return super.onDeleteHeadBefore();
	}
	
	protected TAccyearmonthInfo getAccyearMonth() {
		String busidate = this.comphead.getDbmodel().getItemValue(0,
				"busidate");
		// A blank business date falls back to the login date, so the period still resolves for a
		// new head.
		if (busidate == null || busidate.length() == 0)
			busidate = TUserinfo.getCurrentoperator().getOperatedate();
		TAccyearmonthInfo acc = BusidateToAcc
				.getAccYearMonth(busidate);
		return acc;
	}
	
	protected Compbase getCalcComp() {
		return compbody;
	}

	protected String getCalculateCols() {
		return "goodsuseqty,useprice";
	}
	


	// 检查辅助属性
	private int checkGoodsaux(int row, DBTableModel dtldm) {
		// Lines without goods pass; goods flagged as having aux attributes must have an aux name,
		// or an error dialog is shown and -1 returns.
		String goodsid = dtldm.getItemValue(row, "goodsid");
		if (goodsid == null || goodsid.equals(""))
			return 0;
		String goodsname = dtldm.getItemValue(row, "goodsname");
		if (GoodsManger.isGoodsAuxed(goodsid)) {
			String goodsauxname = dtldm.getItemValue(row,
					"goodsauxname");
			if (goodsauxname == null || goodsauxname.equals("")) {
				CMessageDialog.errorMessage("提示", "货品" + goodsname
						+ "指定了辅助属性，请选择辅助属性");
				return -1;
			}
		}
		return 0;
	}
	@Override
	protected int onBeforeTableEdit(int row, String colname) {
		// Returning -1 blocks the cell edit: lot when the goods' islot is "0", batch when isbatch
		// is "0", and aux when the goods has no aux; any other flag value allows it.
		String goodsid = compbody.getItemvalue(row,"goodsid");
		if(colname.equals("lotno")){
			String islot = GoodsManger.getGoodsColValue(goodsid,"islot");
			if("0".equals(islot)) return -1;
		}else if(colname.equals("batchno")){
			String isbatch = GoodsManger.getGoodsColValue(goodsid,"isbatch");
			if("0".equals(isbatch)) return -1;
		}
		if(colname.equals("goodsauxname")){
			if(!GoodsManger.isGoodsAuxed(goodsid)) return -1;
		}
		return super.onBeforeTableEdit(row,colname);
	}
}
