/*
 * Controller for the loss-report master/detail bill page: it fills default values into new bill
 * and detail rows, computes each detail row's money from quantity and price, and limits lookups
 * and cell edits by the chosen goods and store. Add, delete, save, approve and unapprove are
 * refused when the business period is closed, when the bill is approved or unsaved, or when the
 * bill came from stocktaking. The ischeckout flag is set by doInitialPage, and the add, delete,
 * approve and unapprove guards read it. Approve and unapprove validate every selected master row,
 * send one request with the joined lsid values, and update the rows locally only after the server
 * answers "+OK".
 */
package com.callebex.tfn.st.ls;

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
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

/**
 * 报损单控制器
 */
public class StLsController extends MDEditmodeController{
	/**
	 * Command captions are matched in onKeycmdHandler, and the first four are tied to permission
	 * constants in onInitAuthmap; CMD_viewvou gets no permission entry.
	 */
	private static String cmd_imp = "导入";
	private static String cmd_out = "导出";
	private static String cmd_app = "审核";
	private static String cmd_unapp = "弃审";
	private static String CMD_viewvou = "查看凭证";
	/**
	 * Holds whether the business period of the operator's login date is closed; it stays false
	 * until doInitialPage computes it.
	 */
	private boolean ischeckout = false;
	@Override
	public void onInitAuthmap() {
		// Each command is put into methodauthmap before the base class builds its own entries.
		methodauthmap.put(cmd_imp, AuthConstant.button_st_stls_imp);
		methodauthmap.put(cmd_out, AuthConstant.button_st_stls_out);
		methodauthmap.put(cmd_app, AuthConstant.button_st_stls_app);
		methodauthmap.put(cmd_unapp, AuthConstant.button_st_stls_unapp);
		super.onInitAuthmap();
	}
	@Override
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		// A new master row takes its dates, input operator and account set from the current
		// operator, and its accounting year and month from that date; the bill number is then
		// requested for type code "3" in that year and month.
		if(eventcomp.equals(this.mcomp)){
			int row = mcomp.getRow();
			String busidate = TUserinfo.getCurrentoperator().getOperatedate();
			String inputmanname = TUserinfo.getCurrentoperator().getOperatorname();
			String inputmanid =  TUserinfo.getCurrentoperator().getOperatorid();
			String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
			String accyear = BusidateToAcc.getAccYearMonth(busidate).getAccyear();
			String accmonth = BusidateToAcc.getAccYearMonth(busidate).getAccmonth();
			String billno = BillNoHelper.getBillNo("3", accyear, accmonth);
			mcomp.setItemvalue(row, "busidate", busidate);
			mcomp.setItemvalue(row, "credate", busidate);
			// Status "0" is the unapproved state; approval writes "1".
			mcomp.setItemvalue(row, "usestatus", "0");
			mcomp.setItemvalue(row, "inputmanid", inputmanid);
			mcomp.setItemvalue(row, "inputmanname", inputmanname);
			mcomp.setItemvalue(row, "accountsetid", accountsetid);
			mcomp.setItemvalue(row, "accyear", accyear);
			mcomp.setItemvalue(row, "accmonth", accmonth);
			mcomp.setItemvalue(row, "billno", billno);
		}
		else if (eventcomp.equals(this.dcomp)){
			// A new detail row copies the account set and the current master row's lsid, linking
			// it to its master bill.
			String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
			String lsid = mcomp.getItemvalue(mcomp.getRow(), "lsid");
			int row = dcomp.getRow();
			dcomp.setItemvalue(row,"accountsetid",accountsetid);
			dcomp.setItemvalue(row,"lsid",lsid);
		}
		return super.onAddedAfter(eventcomp, event);
	}
	@Override
	protected int onAddedBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		// A closed period blocks adding rows to either table.
		if(ischeckout){
			ErrorManager.showError("本业务期间已结账，不能新增。");
			return -1;
		}
		// Adding a detail row needs a current master row (getRow below 0 means none) that is not
		// yet approved.
		if(eventcomp.equals(dcomp)){
			int rows =  mcomp.getRow();
			if(rows<0){
				ErrorManager.showError("请先指定总单。");
				return -1;
			}
			String status = mcomp.getItemvalue(mcomp.getRow(), "usestatus");
			if("1".equals(status)){
				ErrorManager.showError("单据已审核，不能新增细单。");
				return -1;
			}
		}
		return super.onAddedBefore(eventcomp, event);
	}
	@Override
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event){
		// Every delete check, including those for detail deletes, reads the master table's current
		// row.
		if(eventcomp.getRowcount()<=0){
			ErrorManager.showError("请选中要删除的单据");
			return -1;
		}
		if(ischeckout){
			ErrorManager.showError("本业务期间已结账，不能删除。");
			return -1;
		}
		String status = mcomp.getItemvalue(mcomp.getRow(), "usestatus");
		if("1".equals(status)){ 
			ErrorManager.showError("该单据已审核，不能删除。");
			return -1;
		}
		String inventoryid = mcomp.getItemvalue(mcomp.getRow(), "inventoryid");
		// A non-empty inventoryid marks a bill generated by stocktaking, and such a bill must be
		// deleted from the stocktaking detail function.
		if(!(inventoryid + "").equals("")){
			ErrorManager.showError("盘点生成的单据，请在盘点明细功能中删除。");
			return -1;
		}
		return super.onDeleteBefore(eventcomp,event);
	}
	@Override
	protected void onKeycmdHandler(String cmd) {
		// Import and export are handled only by the base class. The other three commands run here
		// first, and the base handler is still called for every command.
		if(!cmd.equals(cmd_imp) && !cmd.equals(cmd_out)){
			if(cmd.equals(cmd_app)){	// 审核
			approval();
			}
			else 
				if(cmd.equals(cmd_unapp)){	//弃审
					unapproval();
				}
				else if(cmd.equals(CMD_viewvou)){
					BusiViewVouHelper.viewVou(mcomp, compmgr.getPagename(), getProdname());
				}
		}
		super.onKeycmdHandler(cmd);
	}
	@Override
	public String getMasterpkcolname() {
		// lsid is the master key; onAddedAfter also copies it into detail rows.
		return "lsid";
	}
	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,String colname, String value) {
		super.onItemchangedAfter(eventcomp, row, colname, value);
		mcomp.getDbmodel().getdbStatus(0);
		if(eventcomp.equals(this.dcomp)){
			// Quantity and price are read from the detail table's current row, and money is
			// written to the changed row; for example, quantity 3 and price 2.5 give 7.5, with 4
			// passed to DecimalHelper as the scale.
			if(colname.equals("goodsqty")||colname.equals("useprice")){	//数量和单价
				String goodsqty = dcomp.getItemvalue(dcomp.getRow(), "goodsqty");
				String useprice = dcomp.getItemvalue(dcomp.getRow(), "useprice");
				// When the price is cleared, money is cleared as well; the multiply step below is
				// then skipped because the price is empty.
				if(useprice!=null&&"".equals(useprice)){
					dcomp.setItemvalue(row, "money", "");
				}
				if(!(goodsqty + "").equals("")&&!(useprice + "").equals("")){
					String money = DecimalHelper.multi(goodsqty, useprice, 4);
					dcomp.setItemvalue(row, "money", money);
				}
			}
			// Auxiliary attribute, lot and batch belong to the previous goods, so they are blanked
			// in the data model when the goods changes.
			if(colname.equals("goodsid")){//货品变更时清空辅助属性、批号、批次
				dcomp.getDbmodel().setItemValue(row, "goodsauxcode", "");
				dcomp.getDbmodel().setItemValue(row, "goodsauxname", "");
				dcomp.getDbmodel().setItemValue(row, "lotno", "");
				dcomp.getDbmodel().setItemValue(row, "lotid", "");
				dcomp.getDbmodel().setItemValue(row, "batchid", "");
				dcomp.getDbmodel().setItemValue(row, "batchno", "");
			}
		}
		if(eventcomp.equals(this.mcomp)){
			if(colname.equals("busidate")){
				// A date that maps to no accounting period is replaced with the operator's date.
				// The bill number is then regenerated for the period the date now falls in.
				String busidate = mcomp.getItemvalue(mcomp.getRow(), "busidate");
				TAccyearmonthInfo accinfo = BusidateToAcc.getAccYearMonth(busidate);
				if(accinfo==null){
					value = TUserinfo.getCurrentoperator().getOperatedate();
					mcomp.setItemvalue(row, "busidate", value);
					accinfo = BusidateToAcc.getAccYearMonth(value);
				}
				String accyear = accinfo.getAccyear();
				String accmonth = accinfo.getAccmonth();
				String billno = BillNoHelper.getBillNo("3", accyear, accmonth);
				mcomp.setItemvalue(row, "billno", billno);
			}
			// Changing the store clears the position on every detail row, because position lookups
			// are filtered by the master row's storeid in getHovOtherWheres.
			if(colname.equals("storeid")){
				if(colname.equals("storeid")){
					for(int i = 0;i< dcomp.getRowcount();i++){
						dcomp.setItemvalue(i, "posid", "");
						dcomp.setItemvalue(i, "posno", "");
					}
			}
		}
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}

	/**
	 * 弃审
	 */
	private void unapproval() {
		// Ending edits first commits any value still being typed before the rows are read.
		mcomp.stopEdit();
		dcomp.stopEdit();
		if(ischeckout){
			ErrorManager.showError("本业务期间已结账，不能弃审。");
			return;
		}
		// Each selected row is checked against the closed state of its own busidate period, not
		// only the login period.
		int[] rows = mcomp.getSelectedrows();
		for (Integer rowIndex:rows)
			if (isCheckOut(rowIndex)) {
				ErrorManager.showError("第" + (rowIndex + 1) + "行总单所在期间已经结账，不能弃审！");
				  return;
			}
		if(rows.length<1){
			ErrorManager.showError("请先选中要弃审的单据。");
			return;
		}
		String lsidstr = "";
		// Validation is all-or-nothing: the first selected row that fails stops the whole
		// operation before any request is sent. A row is refused if it has a voucher, if its
		// status is non-empty and not "1", or if it has unsaved changes (db status not 0).
		for(int i = 0; i<rows.length;i++){
			int row = rows[i];
			String voucherflag = mcomp.getDbmodel().getItemValue(row, "voucherflag");
			if("1".equals(voucherflag)){ 
				ErrorManager.showError("该单据已经生成凭证，无法弃审！");
				return;
			}
			String status = mcomp.getItemvalue(row, "usestatus");
			if(status!=null&&!"".equals(status)&&!("1".equals(status))){
				ErrorManager.showError("该单据未被审核，不能弃审。");
				return;
			}
			int nstatus = mcomp.getDbmodel().getdbStatus(row);
			if(nstatus!=0){
				ErrorManager.showError("该单据还没有保存，请先保存！");
				return ;
			}
			String lsid = mcomp.getItemvalue(row, "lsid");
			// The ids are joined with commas; for example, rows with lsid 5 and 9 give "5,9".
			if(lsidstr!=null&&lsidstr.length()!=0){
				lsidstr = lsidstr + ","+lsid;
			}
			else{
				lsidstr = lsid;
			}
		}

		ParamCommand pc = new ParamCommand();
		pc.addParam("lsidstr", lsidstr);
		// The year and month sent come from the login date's business period, not from each bill's
		// own date.
		TAccyearmonthInfo accinfo = BusidateToAcc.getBusiAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		pc.addParam("accyear", accinfo.getAccyear());
		pc.addParam("accmonth", accinfo.getAccmonth());
		// One request carries the command word "弃审" plus the id list and period parameters;
		// approval uses the same request name with "审核".
		ClientRequest rc = new ClientRequest("ST:报损单修改审核标记");
		rc.addCommand(new StringCommand("弃审"));
		rc.addCommand(pc);
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(rc);
		}catch (Exception e ) {
			e.printStackTrace();
			ErrorManager.showError("弃审失败：" + e.getMessage());
			return;
		}
		// The server answers "+OK" on success; any other answer is shown to the user as the error
		// text.
		String quest = sr.getCommand();
		if (!quest.equals("+OK")){
			ErrorManager.showError(quest);
			return;
		}
		// The approver fields are cleared and the status is reset only after success. Each row is
		// then marked saved, so the local changes are not treated as pending edits.
		for (int a=0;  a<rows.length;a++){	
			mcomp.setItemvalue(rows[a], "appmanid", "");
			mcomp.setItemvalue(rows[a], "appmanname", "");
			mcomp.setItemvalue(rows[a], "appdate", "");
			mcomp.setItemvalue(rows[a], "usestatus", "0");
			mcomp.dataChanged(rows[a]);
			mcomp.getDbmodel().setdbStatus(rows[a],DBTableModel.STATUS_SAVED);
		}
		mcomp.setEditable(true);
		dcomp.setEditable(true);
	}
	@Override
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		// Extra lookup filters depend on the current detail row; with no detail row, no filter is
		// added.
		int row = dcomp.getRow();
		if(row<0){
			return "";
		}
		DBTableModel dbm = dcomp.getDbmodel();
		String goodsid = dbm.getItemValue(row, "goodsid");
		if(colname.equals("goodsauxname")){ 
			// Auxiliary attributes are limited to those whose aux class matches a pub_goods_dtl
			// entry for the row's goodsid.
			return " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="+goodsid+")";
		}
		if(colname.equals("lotno")){
			return "(goodsid="+goodsid+")";
		}
		if(colname.equals("batchno")){
			return "(goodsid="+goodsid+")";
		}
		// Position lookups are limited to the master row's store; an empty store adds no filter.
		String storeid = mcomp.getItemvalue(mcomp.getRow(), "storeid");
		if(colname.equals("posno")){
			if(storeid.equals("")){
				return "";
			}
			return "(storeid="+storeid+")";
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}
	@Override
	protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow,int row) {
		if(eventcomp.equals(this.mcomp)){
			// Approved bills lock both tables. For unapproved bills, a bill generated by
			// stocktaking also disables its goods, aux attribute, quantity and reason columns, and
			// an empty inventoryid enables them again.
			String usestatus = mcomp.getItemvalue(row, "usestatus");
			if("1".equals(usestatus)){
				mcomp.setEditable(false);
				dcomp.setEditable(false);
			}
			else {
				mcomp.setEditable(true);
				dcomp.setEditable(true);
				String inventoryid = mcomp.getItemvalue(row, "inventoryid");
				if(inventoryid!=null&&inventoryid.length()>0){
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodscode").setEnable(false);
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodsauxname").setEnable(false);
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodsqty").setEnable(false);
					dcomp.getDbmodel().getDBColumnDisplayInfo("lsreason").setEnable(false);
				}
				else if("".equals(inventoryid)){
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodscode").setEnable(true);
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodsauxname").setEnable(true);
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodsqty").setEnable(true);
					dcomp.getDbmodel().getDBColumnDisplayInfo("lsreason").setEnable(true);
				}
			}
		}
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}
	// 审核
	private void approval() {
		// The checks mirror unapproval in reverse: any selected row already at status "1", or with
		// unsaved changes, stops the whole batch.
		if(ischeckout){
			ErrorManager.showError("本业务期间已结账，不能审核。");
			return;
		}
		mcomp.stopEdit();
		dcomp.stopEdit();
		int[] rows = mcomp.getSelectedrows();
		if(rows.length<1){
			ErrorManager.showError("请先选中要审核的单据。");
			return;
		}
		String lsidstr = "";
		for(int i = 0; i<rows.length;i++){
			int row = rows[i];
			String usestatus = mcomp.getItemvalue(row, "usestatus");
			if("1".equals(usestatus)){
				ErrorManager.showError("该单据已审核，不能再审核。");
				return;
			}
			int nstatus = mcomp.getDbmodel().getdbStatus(row);
			if(nstatus!=0){
				ErrorManager.showError("该单据还没有保存，不能审核。");
				return ;
			}
			String lsid = mcomp.getItemvalue(row, "lsid");
			if(lsidstr!=null&&lsidstr.length()!=0){
				lsidstr = lsidstr + ","+lsid;
			}
			else{
				lsidstr = lsid;
			}
		}

		ParamCommand pc = new ParamCommand();
		pc.addParam("lsidstr", lsidstr);
		TAccyearmonthInfo accinfo = BusidateToAcc.getBusiAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		pc.addParam("accyear", accinfo.getAccyear());
		pc.addParam("accmonth", accinfo.getAccmonth());
		ClientRequest rc = new ClientRequest("ST:报损单修改审核标记");
		rc.addCommand(new StringCommand("审核"));
		rc.addCommand(pc);
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(rc);
		}catch (Exception e ) {
			e.printStackTrace();
			ErrorManager.showError("审核失败：" + e.getMessage());
			return;
		}
		String quest = sr.getCommand();
		if (!quest.equals("+OK")){
			ErrorManager.showError(quest);
			return;
		}
		for (int a=0;  a<rows.length;a++){	
			// After success, each row is stamped with the current operator as approver and the
			// operator's date as the approval date.
			mcomp.setItemvalue(rows[a], "appmanid",  TUserinfo.getCurrentoperator().getOperatorid() );
			mcomp.setItemvalue(rows[a], "appmanname",  TUserinfo.getCurrentoperator().getOperatorname());
			mcomp.setItemvalue(rows[a], "appdate",  TUserinfo.getCurrentoperator().getOperatedate());
			mcomp.setItemvalue(rows[a], "usestatus",  "1");
			mcomp.dataChanged(rows[a]);
			mcomp.getDbmodel().setdbStatus(rows[a],DBTableModel.STATUS_SAVED);
		}
		mcomp.setEditable(false);
		dcomp.setEditable(false);
	}
	@Override
	public int doInitialPage() {
		// Three gates run before base initialization: the business start period must be set, the
		// account set's business checkout flag must be "1", and the login date must map to a
		// period. A failure returns -100 without calling super.doInitialPage.
		TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
		if (info.getAccyear()==null||info.getAccyear().equals("") || info.getAccmonth()==null||info.getAccmonth().equals("")) {
			CMessageDialog.infoMessage( "提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		String busicheckout = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
		if(!"1".equals(busicheckout)){
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		TAccyearmonthInfo accinfo2 = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		if(accinfo2==null){
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;
		}
		TAccyearmonthInfo busiacc = BusidateToAcc.getBusiAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		// The result is stored in ischeckout, and both tables are made read-only while the login
		// period is closed.
		ischeckout = BusiCheckoutManager.isCheckout(TUserinfo.getCurrentoperator().getAccountsetid(), busiacc.getAccyear(), busiacc.getAccmonth());
		if(ischeckout){
			mcomp.setEditable(false);
			dcomp.setEditable(false);
		}
		// Multi-selection on the master table lets approve and unapprove act on several bills in
		// one request.
		setTableMultSelect(mcomp);
		return super.doInitialPage();
	}
	@Override
	protected String getSaveCommand() {
		// Server command names used by the base class for saving and for deleting master and
		// detail rows.
		return "ST:报损单保存";
	}
	@Override
	protected String getMasterDeleteCommand() {
		return "ST:报损单删除总单";
	}
	@Override
	protected String getDetailDeleteCommand() {
		return "ST:报损单删除细单";
	}
	@Override
	protected int onCheckSaveDbmodel(DBTableModel masterdbmodel,DBTableModel detaildbmodel) {
		/**
		 * 期间契合性的验证
		 */
		int row = mcomp.getRow();
		// Before saving, the current master row's period must be open, at least one detail row
		// must exist, and every detail row must pass checkGoodsaux.
		if(isCheckOut(row)){
			ErrorManager.showError("该条记录所在期间已经结账，不能保存");
			return -1;
		}
		if(dcomp.getRowcount()<=0){
			ErrorManager.showError("不能保存，至少需要一条细单信息。");
			return -1;
		}
		if(detaildbmodel.getRowCount()>0){
			for(int i = 0;i<detaildbmodel.getRowCount();i++){
				int a = checkGoodsaux(i, detaildbmodel);
				if(a == -1){
					return -1;
				}
			}
		}
		return super.onCheckSaveDbmodel(masterdbmodel, detaildbmodel);
	}
	@Override
	protected String getCalculateCols() {
		// Quantity and price on the detail table (getCalcComp) are the columns the money
		// calculation in onItemchangedAfter depends on.
		return "goodsqty,useprice";
	}

	@Override
	protected Compbase getCalcComp() {
		return (Tablecomp)dcomp;
	}

	/**
	 * 验证货品辅助属性
	 */
	private int checkGoodsaux(int i,DBTableModel dtldm) {
		// Returns -1 with no message when goodsid is empty. It shows an error and returns -1 when
		// the goods has auxiliary attributes but none is chosen, and returns 0 otherwise.
		String goodsid = dtldm.getItemValue(i, "goodsid");
		if(goodsid!=null&&!goodsid.equals("")){
			String goodsname=dtldm.getItemValue(i, "goodsname");
			boolean isauxed = GoodsManger.isGoodsAuxed(goodsid);
			if(isauxed){//此货品指定了辅助属性。
				String goodsauxname = dtldm.getItemValue(i, "goodsauxname");
				if(goodsauxname==null||goodsauxname.equals("")){
					CMessageDialog.errorMessage("提示", "货品"+goodsname+"指定了辅助属性，请选择辅助属性");
					return -1;
				}
			}
		}
		else{
			return -1;
		}
		return 0;
	}
	@Override
	protected int onBeforeTableEdit(int row, String colname) {
		// Returning -1 refuses the cell edit. Lot and batch are blocked only when the goods flag
		// is exactly "0", and the aux attribute is blocked when the goods has no auxiliary
		// attributes.
		String goodsid = dcomp.getItemvalue(row, "goodsid");
		if(colname.equals("lotno")){
			String islot = GoodsManger.getGoodsColValue(goodsid, "islot");
			if("0".equals(islot)){ //货品档案中没有指定 按批号核算，则不能引用批号。
				return -1;
			}
		}
		else if(colname.equals("batchno")){
			String isbatch = GoodsManger.getGoodsColValue(goodsid, "isbatch");
			if("0".equals(isbatch)){	//货品不按批次管理，则不能引用批次
				return -1;
			}
		}
		if(colname.equals("goodsauxname")){
			boolean isauxed = GoodsManger.isGoodsAuxed(goodsid);
			if(!isauxed){	//货品没有指定辅助属性，则不能编辑
				return -1;
			}
		}
		return super.onBeforeTableEdit(row, colname);
	}
	@Override
	protected String getEntryNoEmptyCol() {
		// Detail rows need goods code and quantity, and price must not be negative; master rows
		// need business date and store name.
		return "goodscode,goodsqty";
	}
	@Override
	protected String getEntryNotNegativeCol() {
		return "useprice";
	}
	@Override
	protected String getMasterNoEmptyCol() {
		return "busidate,storename";
	}
	
	protected boolean isCheckOut(int row) {
		// Returns false when either table is empty or when the row's busidate maps to no period.
		// Otherwise it asks BusiCheckoutManager about that row's own year and month in the
		// operator's account set.
		DBTableModel mdm = mcomp.getDbmodel();
		if (mdm.getRowCount() == 0)
			return false;
		DBTableModel ddm = dcomp.getDbmodel();
		if (ddm.getRowCount() == 0)
			return false;
		 String busidate = mdm.getItemValue(row, "busidate");
		  TAccyearmonthInfo ai = BusidateToAcc.getAccYearMonth(busidate);
		  if (ai == null) return false;
		 return BusiCheckoutManager.isCheckout(TUserinfo.getCurrentoperator().getAccountsetid(), ai.getAccyear(),
		   ai.getAccmonth());
		 }
}
