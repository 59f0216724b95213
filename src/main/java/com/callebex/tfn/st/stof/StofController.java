/*
 * Runs a master–detail bill editing page. It fills defaults when master or detail rows are added.
 * It blocks adding, deleting, saving and editing for checked-out periods, audited bills and bills
 * generated by a stocktake, and it recomputes detail amounts when quantity or price changes. Audit
 * and unaudit join the ofid values of the selected master rows into one comma-separated string and
 * send it in a single server request, then reload the list. The ischeckout flag is set in
 * doInitialPage and read by the add, delete and audit handlers.
 */
package com.callebex.tfn.st.stof;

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
import com.callebex.tfn.base.tfnhelper.LotHelper.LotHelperService;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class StofController extends MDEditmodeController {

	/**
	 * Each label serves both as the key into methodauthmap and as the cmd text compared in
	 * onKeycmdHandler, so changing a label changes the permission lookup and the dispatch
	 * together. CMD_viewvou gets no permission entry here.
	 */
	private static String cmd_imp = "导入";
	private static String cmd_out = "导出";
	private static String cmd_app = "审核";
	private static String cmd_unapp = "弃审";
	private static String CMD_viewvou = "查看凭证";

	/**
	 * 按钮与权限定义
	 */
	@Override
	public void onInitAuthmap() {
		// These mappings are stored before super.onInitAuthmap() runs, so they are already present
		// during the base initialisation.
		this.methodauthmap.put(cmd_imp, AuthConstant.button_st_stof_imp);
		this.methodauthmap.put(cmd_out, AuthConstant.button_st_stof_out);
		this.methodauthmap.put(cmd_app, AuthConstant.button_st_stof_app);
		this.methodauthmap.put(cmd_unapp, AuthConstant.button_st_stof_unapp);
		
		super.onInitAuthmap();
	}
	
	@Override
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		if (eventcomp.equals(mcomp)) {
			int row = mcomp.getRow();
			// Every default comes from the current operator, and the accounting year and month are
			// looked up from the operator's date.
			String busidate = TUserinfo.getCurrentoperator().getOperatedate();
			String inputmanname = TUserinfo.getCurrentoperator()
					.getOperatorname();
			String inputmanid = TUserinfo.getCurrentoperator().getOperatorid();
			String accountsetid = TUserinfo.getCurrentoperator()
					.getAccountsetid();
			String accyear = BusidateToAcc.getAccYearMonth(busidate)
					.getAccyear();
			String accmonth = BusidateToAcc.getAccYearMonth(busidate)
					.getAccmonth();
			// The bill number depends on the accounting year and month, which is why
			// onItemchangedAfter builds a new one when busidate changes.
			String billno = BillNoHelper.getBillNo("3", accyear, accmonth);
			mcomp.setItemvalue(row, "busidate", busidate);
			mcomp.setItemvalue(row, "credate", busidate);
			// A status of "0" is a draft. The other handlers treat "1" as audited.
			mcomp.setItemvalue(row, "usestatus", "0"); // 制单
			mcomp.setItemvalue(row, "inputmanid", inputmanid);
			mcomp.setItemvalue(row, "inputmanname", inputmanname);
			mcomp.setItemvalue(row, "accountsetid", accountsetid);
			mcomp.setItemvalue(row, "accyear", accyear);
			mcomp.setItemvalue(row, "accmonth", accmonth);
			mcomp.setItemvalue(row, "billno", billno);
		} else if (eventcomp.equals(dcomp)) {
			// A new detail row takes the ofid of the current master row, the key column returned
			// by getMasterpkcolname, which links it to that master.
			String ofid = mcomp.getItemvalue(mcomp.getRow(), "ofid");
			String accountsetid = TUserinfo.getCurrentoperator()
					.getAccountsetid();
			int row = dcomp.getRow();
			dcomp.setItemvalue(row, "accountsetid", accountsetid);
			dcomp.setItemvalue(row, "ofid", ofid);
		}
		return super.onAddedAfter(eventcomp, event);
	}
	
	/**
	 * 添加前检查
	 */
	@Override
	protected int onAddedBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		//本期已经结账则不允许添加了
		if(ischeckout){
			ErrorManager.showError("本业务期间已结账，不能新增。");
			return -1;
		}
		
		// A detail row needs a selected master row (getRow below 0 means none) and that master
		// must not be audited.
		if (eventcomp.equals(dcomp)) {
			int rows = mcomp.getRow();
			if(rows<0)
			{
				ErrorManager.showError("请先添加总单.");
				return -1;
			}
			//单据已经审核禁止不允许再新增明细单
			String status = mcomp.getItemvalue(mcomp.getRow(), "usestatus");
			if("1".equals(status))
			{
				ErrorManager.showError("单据已审核，不能新增细单。");
				return -1;
			}
		}
		return super.onAddedBefore(eventcomp, event);
	}

	/**
	 * 删除前检查
	 */
	@Override
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		//没有选中则不允许删除			
		if(eventcomp.getRowcount() <= 0){			
			ErrorManager.showError("请选中要删除的单据");			
			return -1;		
		}
		//本期已经结账则不允许删除
		if(ischeckout){			
			ErrorManager.showError("本业务期间已结账，不能删除。");
			return -1;			
		}
		//单据已经审核禁止不允许删除
		String status = mcomp.getItemvalue(mcomp.getRow(), "usestatus");
		if("1".equals(status))
		{
			ErrorManager.showError("该单据已审核，不能删除。");
			return -1;
		}
		//盘点生成的单据不允许在此删除
		String inventoryid = mcomp.getItemvalue(mcomp.getRow(), "inventoryid");
		// Adding "" turns a null inventoryid into the text "null", which is not empty, so null
		// blocks deletion too. Only an empty string lets the delete reach super.
		if(!(inventoryid + "").equals(""))
		{
			ErrorManager.showError("盘点生成的单据，请在盘点明细功能中删除。");
			return -1;
		}
		return super.onDeleteBefore(eventcomp, event);
	}
	
	@Override
	protected void onKeycmdHandler(String cmd) {	
		if(cmd.equals(cmd_imp))
		{	
		}
		else if(cmd.equals(cmd_out))
		{
		}
		else if (cmd.equals(cmd_app)) 
		{
			approval();
		}else if (cmd.equals(cmd_unapp)) 
		{
			unapproval();
		}else if (cmd.equals(CMD_viewvou)) {
			// The voucher view is driven by the master component together with the page name and
			// product name.
			BusiViewVouHelper.viewVou(mcomp, this.compmgr.getPagename(),this.getProdname());
		}
		
		// Every command reaches the base handler after any branch above has run.
		super.onKeycmdHandler(cmd);
	}
	
	@Override
	public String getMasterpkcolname() {
		return "ofid";

	}

	/**
	 * 值变化后监听，修改下列列的值重新计算金额
	 */
	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		if(eventcomp.equals(dcomp))
		{
			// Money is goodsqty times useprice at scale 4 through DecimalHelper.multi. For
			// example, quantity 3 and price 2.5 give 7.5. Both values are read from dcomp's
			// current row, but the result is written to the event row.
			if(colname.equals("goodsqty")||colname.equals("useprice"))
			{
				String goodsqty = dcomp.getItemvalue(dcomp.getRow(),"goodsqty");
				String useprice = dcomp.getItemvalue(dcomp.getRow(),"useprice");
				// An emptied price clears money. An emptied quantity with a price still set leaves
				// the old money value in place.
				if(useprice!=null&&"".equals(useprice))
				{
					dcomp.setItemvalue(row, "money", "");
				}
				if(!(goodsqty + "").equals("")&&!(useprice + "").equals(""))
				{
					String money = DecimalHelper.multi(goodsqty,useprice,4);
					dcomp.setItemvalue(row, "money", money);
				}
			}
			if(colname.equals("lotno"))
			{
				String goodsid = dcomp.getDbmodel().getItemValue(row, "goodsid");
				// A non-empty lot number is resolved against the row's goodsid by
				// LotHelperService. An empty one clears lotid so that no lot id is left behind.
				if(value!=null&&!value.equals(""))
				{
					LotHelperService se = new LotHelperService(dcomp.getDbmodel(),value,goodsid,row);
					se.setLotno();
				}else
				{
					dcomp.getDbmodel().setItemValue(row, "lotid", "");
				}
			}
			// Auxiliary, lot and batch values belong to the previous goods, so they are reset
			// whenever goodsid changes.
			if (colname.equals("goodsid")) {
				// 修改货品时清空货品辅助信息
				this.dcomp.getDbmodel().setItemValue(row, "goodsauxcode", "");
				this.dcomp.getDbmodel().setItemValue(row, "goodsauxname", "");
				this.dcomp.getDbmodel().setItemValue(row, "lotno", "");
				this.dcomp.getDbmodel().setItemValue(row, "lotid", "");
				this.dcomp.getDbmodel().setItemValue(row, "batchid", "");
				this.dcomp.getDbmodel().setItemValue(row, "batchno", "");
			}
		}
		if(eventcomp.equals(mcomp))
		{
			if(colname.equals("busidate"))
			{
				String busidate = mcomp.getItemvalue(mcomp.getRow(),"busidate");
				
				// 根据业务日期得到业务会计年月
				TAccyearmonthInfo info = BusidateToAcc.getAccYearMonth(busidate);
				
				// A date that maps to no accounting period is replaced by the operator's date, and
				// that date is looked up again. The replaced value is also what gets passed to
				// super.
				if(info == null)
				{
					value = TUserinfo.getCurrentoperator().getOperatedate();
					mcomp.setItemvalue(row,"busidate",value);
					
					info = BusidateToAcc.getAccYearMonth(value);
				}
				String accyear = info.getAccyear();
				String accmonth = info.getAccmonth();
				String billno = BillNoHelper.getBillNo("3",accyear,accmonth);
				mcomp.setItemvalue(row,"billno",billno);
			}
			// Detail positions are filtered by the master's store (see getHovOtherWheres), so
			// changing the store clears posid and posno on every detail row.
			if(colname.equals("storeid"))
			{
				for(int i = 0; i < dcomp.getRowcount(); i++)
				{
					dcomp.setItemvalue(i, "posid", "");
					dcomp.setItemvalue(i, "posno", "");
				}
			}
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}

	/**
	 * 弃审按钮
	 */
	protected void unapproval() {

		// Ending the edits commits any cell still being typed, so the checks below read the final
		// values.
		mcomp.stopEdit();
		dcomp.stopEdit();
		
		//检查本期是否已经结账，如果已经结账则不能弃审了
		if(ischeckout)
		{
			ErrorManager.showError("本业务期间已结账，不能反审核。");
			return;
		}
		
		// The per-row period check runs before the empty-selection check. With nothing selected
		// that loop is skipped and the message at the empty check is shown.
		int[] rows = mcomp.getSelectedrows();		
		//判断所选中记录是否已经结账，如果已经结账则不能弃审
		for(Integer t:rows)
		{
			if(this.isCheckOut(t)){
				ErrorManager.showError("第"+(t+1)+"行总单所在期间已经结账，不能弃审！");
				return;
			}
		}
		
		String ofidstr = "";
		if(rows.length<=0){
			ErrorManager.showError("请先选中要反审核的单据。");
			return;
		}
		// The first row that fails any check aborts the whole batch, and no request is sent.
		for (int i = 0; i < rows.length; i++) {
			int row=rows[i];
			//凭证不为空不能弃审，必须先删除凭证
			String voucherflag = mcomp.getDbmodel().getItemValue(row, "voucherflag");
			if("1".equals(voucherflag))
			{
				ErrorManager.showError("该单据已经生成凭证，无法弃审！");
				return;
			}
			//单据没有审核不能反审核
			String status = mcomp.getItemvalue(row, "usestatus");
			// A null or empty status passes this check. Any other value except "1" blocks the
			// unaudit.
			if(status!=null&&!"".equals(status)&&!"1".equals(status))
			{
				ErrorManager.showError("该单据未被审核，不能弃审。");
				return;
			}
			//保存了才能弃审
			if(mcomp.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_SAVED)
			{
				ErrorManager.showError("该单据还没有保存，请先保存！");
				return;
			}
			
			// The ids are joined with commas. For example, ofids 12 and 15 give "12,15".
			String ofid = mcomp.getItemvalue(row, "ofid");
			if(ofidstr == null || ofidstr.length() == 0){				
				ofidstr = ofid;
			}else{			
				ofidstr += "," + ofid;
			}
		}
		
		ParamCommand pc = new ParamCommand();
		
		// "0" is the unaudit value, and approval sends "1". The period sent is taken from the
		// operator's date through getBusiAccYearMonth, not from each bill's own busidate.
		pc.addParam("value", "0");
		
		pc.addParam("ofidstr", ofidstr);
		
		TAccyearmonthInfo info = BusidateToAcc.getBusiAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		pc.addParam("accyear", info.getAccyear());
		pc.addParam("accmonth", info.getAccmonth());
		
		ClientRequest rc = new ClientRequest("ST:报溢单修改审核标记");
		rc.addCommand(new StringCommand("弃审"));
		rc.addCommand(pc);
		
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(rc);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.toString());
			return;
		}
		
		String quest = sr.getCommand();
		// Any reply other than "+OK" is shown as an error text, and the local rows stay unchanged.
		if(!quest.equals("+OK"))
		{
			ErrorManager.showError(quest);
		}else{
			for(int i = 0;i< rows.length; i++)
			{
				mcomp.setItemvalue(rows[i], "appmanid", "");//审核人
				mcomp.setItemvalue(rows[i], "appmanname", "");//审核人
				mcomp.setItemvalue(rows[i], "appdate", "");//审核日期
				mcomp.setItemvalue(rows[i], "usestatus", "0");//单据状态
				
				// After the auditor fields are cleared, the row status is set back to STATUS_SAVED
				// so these local writes do not count as unsaved edits.
				mcomp.dataChanged(rows[i]);
				mcomp.getDbmodel().setdbStatus(rows[i], DBTableModel.STATUS_SAVED);
			}
			// If there was a previous query, it is rerun. Otherwise autoRetrive("") queries the
			// master with no extra condition.
			if(lastselectsql!=null&&lastselectsql.length()!=0)
			{
				onRefresh();
			}else{
				autoRetrive("");				
			}
			mcomp.setEditable(true);//单据恢复为可编辑状态
			dcomp.setEditable(true);//单据恢复为可编辑状态
		}
	}
	
	/**
	 * 参照选择时附加的过滤条件
	 */
	@Override
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		// Returns an extra condition for the lookup of the given column. An empty string adds no
		// filter.
		int row = dcomp.getRow();	
		if(row<0)
		{
			return "";
		}
		String goodsid = dcomp.getDbmodel().getItemValue(row, "goodsid");
		
		if(colname.equals("goodsauxname"))
		{
			if(goodsid == null || goodsid.equals(""))
			{
				return "";
			}
			// The goodsid value is inserted directly. It limits the auxiliary choices to aux
			// classes that pub_goods_dtl links to that goods.
			return 
			" exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid=" + goodsid + ")";			
		}
		if(colname.equals("posno"))
		{
			// Positions are limited to the master's store. For example, storeid 7 yields "
			// storeid=7".
			String storeid = mcomp.getItemvalue(mcomp.getRow(), "storeid");
			if(storeid == null || storeid.equals(""))
				return "";
			else
				return " storeid="+storeid;
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}

	@Override
	protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow,int row) {
		if(eventcomp.equals(mcomp))
		{
			//如果是审核状态
			String usestatus = mcomp.getItemvalue(row, "usestatus");
			// An audited bill locks both components. Any other status unlocks them and then
			// applies the stocktake column locks.
			if("1".equals(usestatus))
			{
				mcomp.setEditable(false);//单据不可编辑状态
				dcomp.setEditable(false);//单据不可编辑状态
			}else{
				mcomp.setEditable(true);//单据恢复为可编辑状态
				dcomp.setEditable(true);//单据恢复为可编辑状态
				
				String inventoryid = mcomp.getItemvalue(row, "inventoryid");
				if(inventoryid!=null && inventoryid.length()>0)
				{
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodscode").setEnable(false);//货品不可编辑状态
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodsauxname").setEnable(false);//货品辅助属性不可编辑状态
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodsqty").setEnable(false);//货品数量不可编辑状态
					dcomp.getDbmodel().getDBColumnDisplayInfo("ofreason").setEnable(false);//原因不可编辑
				}
				else if("".equals(inventoryid))
				{
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodscode").setEnable(true);//货品可编辑状态
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodsauxname").setEnable(true);//货品辅助属性可编辑状态
					dcomp.getDbmodel().getDBColumnDisplayInfo("goodsqty").setEnable(true);//货品数量可编辑状态
					dcomp.getDbmodel().getDBColumnDisplayInfo("ofreason").setEnable(true);//原因可编辑
				}
			}
		}	
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}
	
	/**
	 * 审核按钮
	 */
	private void approval()
	{
		mcomp.stopEdit();
		
		dcomp.stopEdit();
		
		// Unlike unapproval, there is no per-row period check and no voucher check here. Only the
		// page-level ischeckout flag applies.
		int[] rows = mcomp.getSelectedrows();
		
		//检查本期是否已经结账
		if(ischeckout)
		{
			ErrorManager.showError("本业务期间已结账，不能反审核。");
			return;
		}

		String ofidstr = "";
		if(rows.length<=0){
			ErrorManager.showError("请先选中要审核的单据。");
			return;
		}
		for (int i = 0; i < rows.length; i++) {
			int row=rows[i];
			//单据已经审核无须再次审核
			String usestatus = mcomp.getItemvalue(row, "usestatus");
			if("1".equals(usestatus))
			{
				ErrorManager.showError("该单据已审核，不能再审核。");
				return;
			}
			//保存了才能审核
			if(mcomp.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_SAVED)
			{
				ErrorManager.showError("该单据还没有保存，不能审核。");
				return;
			}
			
			String ofid = mcomp.getItemvalue(row, "ofid");
			if(ofidstr == null || ofidstr.length() == 0){				
				ofidstr = ofid;
			}else{			
				ofidstr += "," + ofid;
			}
		}
		
		ParamCommand pc = new ParamCommand();
		
		pc.addParam("ofidstr", ofidstr);
		// "1" is the audit value, sent under the same request name that unapproval uses.
		pc.addParam("value", "1");
		
		TAccyearmonthInfo info = BusidateToAcc.getBusiAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		pc.addParam("accyear", info.getAccyear());
		pc.addParam("accmonth", info.getAccmonth());
		
		ClientRequest rc = new ClientRequest("ST:报溢单修改审核标记");
		rc.addCommand(new StringCommand("审核"));
		rc.addCommand(pc);
		
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(rc);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.toString());
			return;
		}
		
		String quest = sr.getCommand();
		if(!quest.equals("+OK"))
		{
			ErrorManager.showError(quest);
		}else{
			//数据刷新
			if(lastselectsql!=null&&lastselectsql.length()!=0)
			{
				onRefresh();
			}else{
				autoRetrive("");				
			}
			// The audit fields are not set locally. They come back from the server through the
			// refresh above.
			mcomp.setEditable(false);//单据恢复为不可编辑状态
			dcomp.setEditable(false);//单据恢复为不可编辑状态
		}
	}

	/**
	 * Set only in doInitialPage from the period of the operator's date, and kept for as long as
	 * the page is open.
	 */
	private boolean ischeckout = false;
	
	
	/**
	 * 在模板页面(TPL)打开的时候执行
	 */
	@Override
	public int doInitialPage() {
		
		// 得到最小启用日期区间
		TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
		// Returning -100 keeps the page from opening. Three conditions trigger it: a missing start
		// year or month, the business system not enabled, or an operator date with no accounting
		// period.
		if(info.getAccyear() == null || info.getAccyear().equals("")
				|| info.getAccmonth() == null || info.getAccmonth().equals(""))
		{
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			// 阻止进入该页
			return -100;	
		}	
		// 判断业务系统是否启用
		String busicheckout = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
		if(!"1".equals(busicheckout))
		{		
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			// 阻止进入该页
			return -100;
		}
		// 当前业务日期对应的会计年月不存在
		info = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		if(info == null)
		{
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			// 阻止进入该页
			return -100;
		}
		
		//判断会计月份是否已经结账
		info = BusidateToAcc.getBusiAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		// The period checked here comes from getBusiAccYearMonth, the same helper that audit and
		// unaudit use for the period they send.
		ischeckout = BusiCheckoutManager.isCheckout(TUserinfo.getCurrentoperator().getAccountsetid(),info.getAccyear(),info.getAccmonth());
		
		if(ischeckout)
		{
			//已经结账则设置界面为不可编辑
			mcomp.setEditable(false);
			dcomp.setEditable(false);
		}
		// Multi-select lets approval and unapproval act on several master rows in one request.
		setTableMultSelect(mcomp);//多选		
		return super.doInitialPage();
	}
	
	/**
	 * 保存用到的命令
	 */
	@Override
	protected String getSaveCommand() {
		return "ST:报溢单保存";
	}
	@Override
	protected String getMasterDeleteCommand() {
		return "ST:报溢单删除总单";
	}
	@Override
	protected String getDetailDeleteCommand() {
		return "ST:报溢单删除细单";
	}
	

	@Override
	protected int onCheckSaveDbmodel(DBTableModel masterdbmodel,
			DBTableModel detaildbmodel) {

		// The current master row's period is checked first. A bill then needs at least one detail
		// row, each with a non-empty useprice and any required auxiliary attribute. The first
		// failure returns -1.
		int row = mcomp.getRow();
		
		if(isCheckOut(row))
		{
			ErrorManager.showError("该条记录所在期间已经结账，不能保存");
			return -1;
		}
		if(dcomp.getRowcount()<=0){
			ErrorManager.showError("不能保存，至少需要一条细单信息。");
			return -1;
		}
		
		if(detaildbmodel.getRowCount() > 0)
		{
			for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
				// The loop counts detaildbmodel rows but reads the price through dcomp.
				String useprice = dcomp.getItemvalue(i, "useprice");
				if("".equals(useprice))
				{	
					ErrorManager.showError("细单中有单价为空的单据，不能保存");
					return -1;
				}
			}
			for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
				int result = checkGoodsaux(i, detaildbmodel);
				if(result == -1)
					return -1;
			}
		}	
		return super.onCheckSaveDbmodel(masterdbmodel, detaildbmodel);
	}
	@Override
	protected String getCalculateCols() {
		// These are the same columns whose change triggers the money recomputation in
		// onItemchangedAfter.
		return "goodsqty,useprice";
	}
	@Override
	protected Compbase getCalcComp() {
		return (Tablecomp) dcomp;
	}
	
	/**
	 * 检查货品辅助信息
	 * @param row
	 * @param dtldm
	 * @return 0:正确, -1:出错
	 */
	private int checkGoodsaux(int row, DBTableModel dtldm) {
		
		String goodsid = dtldm.getItemValue(row, "goodsid");
		// A missing goodsid fails the check without showing a message here.
		if(goodsid == null || goodsid.equals(""))
			return -1;
		String goodsname = dtldm.getItemValue(row, "goodsname");
		
		// An auxiliary attribute is required only for goods that GoodsManger reports as having
		// auxiliary attributes.
		if(GoodsManger.isGoodsAuxed(goodsid))
		{
			String goodsauxname = dtldm.getItemValue(row, "goodsauxname");
			if(goodsauxname == null || goodsauxname.equals(""))
			{
				CMessageDialog.errorMessage("提示", "货品"+ goodsname+"指定了辅助属性，请选择辅助属性");
				return -1;
			}
		}
		return 0;
	}
	
	/**
	 * 单击编辑时判断能否编辑
	 */
	@Override
	protected int onBeforeTableEdit(int row, String colname) {
		// 如果货品没有启用批次管理或者批号管理则批号不可编辑
		String goodsid = dcomp.getItemvalue(row, "goodsid");
		
		if(colname.equals("lotno"))
		{
			// Only an explicit "0" blocks editing. Any other islot or isbatch value, including
			// null, allows it.
			String islot = GoodsManger.getGoodsColValue(goodsid, "islot");
			if ("0".equals(islot))
				return -1;
		}else if(colname.equals("batchno"))
		{
			String isbatch = GoodsManger.getGoodsColValue(goodsid, "isbatch");
			if ("0".equals(isbatch))
				return -1;
		}
		if(colname.equals("goodsauxname"))
		{
			if(!GoodsManger.isGoodsAuxed(goodsid))
			{
				return -1;
			}
		}
		return super.onBeforeTableEdit(row, colname);
	}
	
	public void autoRetrive(String wheres) {
		// Runs the query on the master component with the given condition. After an audit with no
		// previous query, that condition is "".
		execQuery(wheres, mcomp);
	}
	

	@Override
	protected String getEntryNoEmptyCol() {
		// Comma-separated names of the detail columns that must not be empty on save.
		// getMasterNoEmptyCol gives the same list for the master.
		return "goodscode,goodsqty,useprice";
	}
	
	@Override
	protected String getMasterNoEmptyCol() {
		return "busidate,storename";
	}
	
	/**
	 * 当前单据是否结账
	 * @param row
	 * @return
	 */
	protected boolean isCheckOut(int row)
	{
		// If either table model is empty, the bill counts as not checked out.
		if(mcomp.getDbmodel().getRowCount()==0|| dcomp.getDbmodel().getRowCount()==0)
			return false;
		
		TAccyearmonthInfo info = getAccyearMonth(row);
		if(info==null)
			return false;
		return BusiCheckoutManager.isCheckout(TUserinfo.getCurrentoperator().getAccountsetid(),info.getAccyear(),info.getAccmonth());
	}
	
	/**
	 * 获取单据所对应的会计期间
	 * @param row
	 * @return
	 */
	protected TAccyearmonthInfo getAccyearMonth(int row)
	{
		String busidate = mcomp.getDbmodel().getItemValue(row, "busidate");
		// A blank busidate falls back to the operator's date, so a new unsaved bill is checked
		// against the current period.
		if(busidate==null||busidate.length()==0)
			busidate = TUserinfo.getCurrentoperator().getOperatedate();			
		return BusidateToAcc.getAccYearMonth(busidate);
	}

	@Override
	protected String getEntryNotNegativeCol() {
		// Names useprice as the detail column that must not be negative.
		return "useprice";
	}
	
}
