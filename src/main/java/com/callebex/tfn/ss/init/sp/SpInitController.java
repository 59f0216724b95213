/*
 * Maintains the initial payables data: supplier invoice headers with detail lines, where every row
 * carries initflag 1, in a master-detail editor. doInitialPage refuses to open once the business
 * system is started or when no start period is set. Otherwise it loads the records that pass the
 * initflag filter. Detail edits chain from quantity conversion to a price lookup, then to
 * calculateMoney and setTotal, which write the header totals and lock the currency field. Save and
 * delete are refused once business checkout is done, and the custom commands can open the account
 * and check dialogs or ask the server to build general-ledger opening balances.
 */
package com.callebex.tfn.ss.init.sp;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.NotaxCostHelper;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.pricehelper.PriceHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 * 应付初始数据维护
 */
public class SpInitController extends MDEditmodeController{
	/**
	 * Used only to log failures while generating general-ledger opening balances.
	 */
	Category logger = Category.getInstance(SpInitController.class);
	/**
	 * Returns -100 to stop page setup; only when both checks pass does it load data and hand over
	 * to the base class.
	 */
	public int doInitialPage() {
    	String isEnable=TAccountsetInfo.getAccountset(mcomp.getAccountsetid()).getBusicheckout();
    	// A value of "1" means the business system is already started, so both tables become
    	// read-only before the page is refused.
    	if(isEnable.equals("1")){
    		((TablecompBase) mcomp).getTable().setReadonly(true);
    		((TablecompBase) dcomp).getTable().setReadonly(true);
    		CMessageDialog.infoMessage("提示","业务系统已经启用，不能进行应付初始数据处理!");
    		return -100;
    	}
    	
    	String accountsetid=TUserinfo.getCurrentoperator().getAccountsetid();
    	TAccyearmonthInfo bsaccyearmonth = BusiStartHelper.getBusiStartAcc(accountsetid);
    	
    	// A year or month that is null or empty both count as an unset start period.
    	if(bsaccyearmonth.getAccyear()==null||bsaccyearmonth.getAccyear().equals("")||
    			bsaccyearmonth.getAccmonth()==null || bsaccyearmonth.getAccmonth().equals("")){
    		CMessageDialog.infoMessage("提示","业务启用期间没有设置，请在系统参数中设置业务启用期间!");
    		return -100;
    	}
    	
		// Loads master records with no extra condition before the base class finishes page setup.
		autoRetrieve("");
		return super.doInitialPage();
	}
   /**
    * These command strings are also the keys in methodauthmap, so a button label and its
    * permission lookup must stay identical.
    */
   private static String cmd_ss_appointaccount = "指定科目";
   private static String cmd_ss_genglbalance="生成总账";
   private static String CMD_IMP="导入";
   private static String CMD_EXP="导出";

	
	public void onInitAuthmap() {
		methodauthmap.put(cmd_ss_appointaccount,AuthConstant.button_ss_spappointaccount);
		methodauthmap.put(cmd_ss_genglbalance,AuthConstant.button_ss_spgenglbalance);
		methodauthmap.put(CMD_IMP,AuthConstant.button_ss_spimp);
		methodauthmap.put(CMD_EXP,AuthConstant.button_ss_spexp);
		super.onInitAuthmap();
	}
	
	/**
	 * For the goodsuseunit lookup, this limits the units to those belonging to the goods on the
	 * current detail row. With no detail row selected, it returns an empty condition.
	 */
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {

		int row = dcomp.getRow();
		if (row < 0)
			return "";
		String goodsid = dcomp.getDbmodel().getItemValue(row, "goodsid");

		if (colname.equals("goodsuseunit")) {
			return " exists (select 1 from pub_goods"
					+ " where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="
					+ goodsid + ")";
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}
	
	/**
	 * Custom commands run first, and the command is then always passed to the base class as well.
	 * "期初检查" has no permission entry in onInitAuthmap.
	 */
	protected void onKeycmdHandler(String cmd){
		if (cmd.equals(cmd_ss_appointaccount)) {// 指定科目
			appointaccount();
		}else if (cmd.equals("期初检查")){//期初检查
			onCheckInit();
		}else if(cmd.equals(cmd_ss_genglbalance)){//生成总账期初
			onGenGLBalance();
		}
		super.onKeycmdHandler(cmd);
	}

	/**
	 * 生成总账期初数据
	 */
	private void onGenGLBalance() {
		
		// Fetches every initial invoice of the operator's account set in order to check each
		// supplier's payable account.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_su_invoice");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.addparam("initflag", "1");
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询应付初始数据失败");
			return;
		}
		String supplyid = "";
		DBTableModel supplydm = null;
		String supplyname = "";
		String accountid1 = "";
		StringBuffer sb = new StringBuffer();
		// Used as a set of supplier ids already checked, so each supplier is queried once.
		HashMap map = new HashMap();
		for(int row = 0; row < dm.getRowCount(); row++){
			supplyid = dm.getItemValue(row, "supplyid");
			//一个供应商可能有多条记录，重复的供应商不再继续判断
			if(map.containsKey(supplyid)){
				continue;
			}else{
				map.put(supplyid, supplyid);
			}
			
			rsh = new RemoteSelectHelper("pub_supplyer");
			rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
			rsh.addparam("supplyid", supplyid);
			try {
				supplydm = rsh.select();
			} catch (Exception e) {
				supplydm = null;
				logger.error(e);
			}
			
			// A supplier whose query fails or returns no row is skipped without a warning.
			if(supplydm == null || supplydm.getRowCount()==0) continue;
			
			accountid1 = supplydm.getItemValue(0, "accountid1");
			supplyname = supplydm.getItemValue(0, "supplyname");
			if(accountid1.equals("") || accountid1.length() == 0){
				//预付科目为空
				if(row==dm.getRowCount()-1){
					sb.append(supplyname);
				}else{
					sb.append(supplyname+",");
				}
			}
		}
		String supplynames = "";
		if(sb.length()>0){
			supplynames = sb.toString();
			if(supplynames.endsWith(",")){ 
				supplynames = supplynames.substring(0,supplynames.length()-1);
			}
			// Missing accounts only warn; the user may still go on.
			boolean flag = ErrorManager.askYesno(null,"提示", "存在未指定应付科目的供应商("+supplynames+"),是否继续？");
			if(!flag){
				return;
			}
		}
		// Any answer other than Yes, including No, Cancel or closing the dialog, aborts without
		// contacting the server.
		int r = JOptionPane.showConfirmDialog(null, "如果总账已经维护应付初始化业务期初余额，会被当期数据覆盖，是否继续？");
		if(r != JOptionPane.YES_OPTION){
			//取消
			return;
		}
		//进行生成期初数据动作
		ClientRequest req = new ClientRequest("SS:应付期初生成总账期初");
		// The request carries only its command name, and the server does the whole generation.
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse resp = null;
		try {
			resp = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		// A missing response after an exception counts as failure. Only the command "+OK" is
		// success, and success shows no message.
		String cmd = resp == null ? "" : resp.getCommand();
		if(!"+OK".equals(cmd)){
			//生成失败
			ErrorManager.showError("生成总账期初失败");
			return;
		}
	}

	/**
	 * 期初检查
	 * 
	 */
	private void onCheckInit() {
			// Runs the check dialog modally; its result changes nothing afterwards.
			CheckSpInitDlg dlg = new CheckSpInitDlg();
			dlg.pack();
			dlg.setVisible(true);
			if (!dlg.isOk()) {
				return;
			}
	}

	/**
	 * 指定科目
	 * 
	 */
	private void appointaccount() {
		AppointSpAccountDlg dlg = new AppointSpAccountDlg(cmd_ss_appointaccount);
		dlg.pack();
		dlg.setVisible(true);
		if (!dlg.isOk()) {
			return;
		}
	}
	public String getMasterpkcolname() {
	    // Re-reads the primary-key column from the master model on every call and caches it in
	    // masterpkcolumn.
	    masterpkcolumn = mcomp.getDbmodel().getPkcolname();
	    return masterpkcolumn;
	}
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		
		if (eventcomp.equals(mcomp)) {//新增主表后，编辑单据号
			int row = mcomp.getRow();
			// accdatas[0] becomes the business date, while accdatas[1] and accdatas[2] are passed
			// as the period for the bill number.
			String[]accdatas = BusiStartHelper.getAccdate();
			mcomp.setItemvalue(row,"busidate",accdatas[0]);
			mcomp.setItemvalue(row,"accyear","");
			mcomp.setItemvalue(row,"accmonth","");
			String billno = BillNoHelper.getBillNo("5",accdatas[1],accdatas[2]);
			mcomp.setItemvalue(row,"billno",billno);
			mcomp.getDbmodel().setItemValue(row, "accountsetid", mcomp.getAccountsetid());
			mcomp.getDbmodel().setItemValue(row, "usestatus", "0");
			mcomp.getDbmodel().setItemValue(row, "billtypes", "1");
			mcomp.getDbmodel().setItemValue(row, "credate", mcomp.getOperatedate());
			mcomp.getDbmodel().setItemValue(row, "inputmanid", mcomp.getOperatorid());
			mcomp.getDbmodel().setItemValue(row, "inputmanname", mcomp.getOperatorname());
			mcomp.getDbmodel().setItemValue(row, "fmid", FormoneyManager.getInstance(mcomp.getAccountsetid()).getCur_fmid());
			// initflag "1" makes the new row pass the getOtherWheres filter once reloaded.
			mcomp.getDbmodel().setItemValue(row, "initflag", "1");
			String fmid= FormoneyManager.getInstance(mcomp.getAccountsetid()).getCur_fmid();
			mcomp.getDbmodel().setItemValue(row, "fmid", fmid);
			String exchange = FormoneyManager.getInstance(mcomp.getAccountsetid()).searchFormoneyByid(fmid, "exchange");
			mcomp.getDbmodel().setItemValue(row, "exchange", exchange);
			mcomp.getDbmodel().setItemValue(row, "invoicetype", "1");
			mcomp.dataChanged(row);
			mcomp.dataChanged(row);
		}
		if (eventcomp.equals(dcomp)) {
			int row = dcomp.getRow();
			dcomp.getDbmodel().setItemValue(row, "accountsetid", mcomp.getAccountsetid());
			// Adding a detail line locks the header currency, in line with onRowchangedAfter.
			mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
		}		
		super.onAddedAfter(eventcomp, event);
		return 0;
	}

	protected int onItemchangedAfter(ISppaneComponent eventcomp,int row,String colname, String value) {
		// The base class handles the change first; the logic below then derives dependent columns.
		super.onItemchangedAfter(eventcomp, row, colname, value);
		if (eventcomp.equals(mcomp)) { //主表事件
			if (colname.equals("fmid")){
				String exchange = FormoneyManager.getInstance(mcomp.getAccountsetid()).searchFormoneyByid(value, "exchange");
				mcomp.getDbmodel().setItemValue(row,"exchange",exchange);
			}
			if (colname.equals("busidate")){
				// If no accounting period matches the date, year and month are cleared and the
				// bill number falls back to the operator's current period.
				TAccyearmonthInfo mInfo= BusidateToAcc.getInitAccYearMonth(value);
				if(mInfo == null) { //没有找到会计期间
					mcomp.setItemvalue(row,"accyear","");
					mcomp.setItemvalue(row,"accmonth","");
					String billno = BillNoHelper.getBillNo("5",TUserinfo.getCurrentoperator().getAccyear(),TUserinfo.getCurrentoperator().getAccmonth());
					mcomp.setItemvalue(row,"billno",billno);
				}
				else { //找到对应的会计期间
					String accyear = mInfo.getAccyear();
					String accmonth = mInfo.getAccmonth();
					mcomp.setItemvalue(row,"accyear",accyear);
					mcomp.setItemvalue(row,"accmonth",accmonth);
					String billno = BillNoHelper.getBillNo("5",accyear,accmonth);
					mcomp.setItemvalue(row,"billno",billno);
				}
			}
			mcomp.dataChanged(row);
		}
		if(eventcomp.equals(dcomp)){ //明细事件
			if(colname.equals("goodsunitid")){
				 //商品单位编码改变，同步商品使用单位编码
				dcomp.getDbmodel().setItemValue(row, "goodsuseunitid", value); //商品使用单位编码		
				//触发goodsuseunitid更新函数
				onItemchangedAfter(dcomp, row, "goodsuseunitid", value);
				
			}else if(colname.equals("goodsunit")){
				dcomp.getDbmodel().setItemValue(row, "goodsuseunit", value);
			}else if(colname.equals("goodsuseunitid")){
				//首先确定是否已经填入数量？
				String goodsuseqty = dcomp.getItemvalue(row, "goodsuseqty");
				// Returns before dcomp.dataChanged when no usage quantity has been entered yet.
				if(goodsuseqty==null||goodsuseqty.equals("")) return -1;
				
				// Converts the usage quantity in the chosen unit into goodsqty.
				UnitDynLoad.converrateQty(dcomp, row, value, goodsuseqty, "goodsqty");
				
			}else if(colname.equals("goodsuseqty")){
				String goodsuseunitid = dcomp.getItemvalue(row, "goodsuseunitid");
				String goodsid = dcomp.getDbmodel().getItemValue(row,"goodsid");
				String supplyid = mcomp.getDbmodel().getItemValue(mcomp.getRow(),"supplyid");
				String busidate = mcomp.getDbmodel().getItemValue(mcomp.getRow(),"busidate");
				
				UnitDynLoad.converrateQty(dcomp, row, goodsuseunitid, value, "goodsqty");
				
				String goodsqty  =dcomp.getDbmodel().getItemValue(row, "goodsqty");
				//取不到价格时保留原单价
				String price = PriceHelper.getSuPrice(goodsid,supplyid,busidate,goodsqty,goodsuseunitid);
				// A looked-up price of 0 keeps the row's current useprice. Example: the lookup
				// gives "0" and the row holds 12.5, so 12.5 stays and the amounts are still
				// recalculated.
				if(DecimalHelper.comparaDecimal(price,"0")==0)
					price = dcomp.getDbmodel().getItemValue(row, "useprice");
				dcomp.getDbmodel().setItemValue(row,"useprice",price);
				onItemchangedAfter(dcomp, row, "useprice", price);
			}else if(colname.equals("useprice")||colname.equals("taxrate")){ //单价或者税率改变了，都要重新计算金额
				calculateMoney(row);
			}else if(colname.equals("goodsid")){
				String supplyid = mcomp.getItemvalue(mcomp.getRow(),"supplyid");
				// Sets the supplier-specific tax rate for the goods, but does not itself
				// recalculate the amounts.
				String taxrate = GoodsManger.getSurate(supplyid,value);
				dcomp.getDbmodel().setItemValue(row,"taxrate",taxrate);
				
			}
			
			dcomp.dataChanged(row);
		}
		return 0;
	}
	
	protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) {
		super.onRowchangedAfter(eventcomp, orirow, row);
		
		if (eventcomp.equals(mcomp)) {
			// Looks at the detail rows of the newly selected header: the currency is editable only
			// when there are none.
			if(dcomp.getRowcount()>0){ //如果已经有了明细，币种就固定了
				mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
			}else{
				mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(false);
			}
		}
		return 0;
	}

	/**
	 * 计算金额
	 * @param row
	 */
	public void calculateMoney(int row){
		// Works on the given detail row and on the master's current row, which supplies the
		// exchange rate.
		int mrow = mcomp.getRow();
		String taxrate = dcomp.getDbmodel().getItemValue(row,"taxrate");
		String useprice = dcomp.getDbmodel().getItemValue(row,"useprice");
		String goodsuseqty = dcomp.getDbmodel().getItemValue(row,"goodsuseqty");
		String exchange = mcomp.getDbmodel().getItemValue(mrow,"exchange");
		String goodsqty = dcomp.getDbmodel().getItemValue(row,"goodsqty");
		
		//先清空金额，没有使用数量或者没有单价时不计算
		dcomp.getDbmodel().setItemValue(row, "money", "");
		dcomp.getDbmodel().setItemValue(row, "taxmoney", "");
		dcomp.getDbmodel().setItemValue(row, "costprice", "");
		dcomp.getDbmodel().setItemValue(row, "costmoney", "");
		dcomp.getDbmodel().setItemValue(row, "curmoney", "");
		dcomp.getDbmodel().setItemValue(row, "curtaxmoney", "");
		if(useprice==null||goodsuseqty==null||goodsuseqty.equals("")||useprice.equals("")){
			return ;
		}
		
		// An unset exchange rate counts as 1, so local and original amounts are equal.
		if(exchange==null||exchange.length()==0){
			//如果汇率没有设置，默认为1
			exchange ="1";
		}
		// Example: useprice 10, usage quantity 3, exchange 2 and tax rate 13 give a rate of 0.13,
		// money of 30.00 and curmoney of 60.00.
		taxrate = DecimalHelper.multi(taxrate,"0.01",6); //换算成小数
		//先计算原币金额
		String money = DecimalHelper.multi(useprice,goodsuseqty,2); 
		dcomp.getDbmodel().setItemValue(row, "money", money);
		
		//再计算本币金额
		String curmoney = "";
		String costmoney = "";
		curmoney = DecimalHelper.multi(money,exchange,2);
		dcomp.getDbmodel().setItemValue(row, "curmoney", curmoney);
		//算本币成本金额
		costmoney =NotaxCostHelper.getNotaxtmoney(curmoney,taxrate);		
		dcomp.getDbmodel().setItemValue(row, "costmoney", costmoney);
		
		//算成本单价.成本单价=本币成本金额/商品数量
		if(!goodsqty.equals("0")){
			//防止被零除
			String costprice = DecimalHelper.divide(costmoney,goodsqty,10);
			dcomp.getDbmodel().setItemValue(row, "costprice", costprice);
		}
		//算本币税额.本币税额金额=本币金额-本币成本金额
		String curtaxmoney = DecimalHelper.sub(curmoney,costmoney,2);
		dcomp.getDbmodel().setItemValue(row, "curtaxmoney", curtaxmoney);
		//原币税额金额=本币税额金额/汇率
		dcomp.getDbmodel().setItemValue(row, "taxmoney",DecimalHelper.divide(curtaxmoney,exchange,2));
		setTotal(); //汇总
		
	}
	
	/**
	 * 计算总金额、本币总金额
	 */
	private void setTotal(){
		// Sums money and curmoney over every detail row to 2 decimals and writes them into the
		// current header row.
		String total = "";
		String curtotal = "";
		int mrow = mcomp.getRow();
		// With no current header row there is nothing to total.
		if(mrow<0)return;
		boolean dtlhasmoney = false;
		String smoney ,cursmoney;
		for(int i =0;i <dcomp.getRowcount();i++){
			smoney = dcomp.getDbmodel().getItemValue(i, "money");
			cursmoney = dcomp.getDbmodel().getItemValue(i, "curmoney");
			total = DecimalHelper.add(total,smoney,2);
			curtotal = DecimalHelper.add(curtotal,cursmoney,2);
		}
		// A nonzero total locks the currency. A zero total unlocks it even when detail rows exist,
		// unlike onRowchangedAfter.
		if(DecimalHelper.comparaDecimal(total,"0")!=0){
			//一旦存在金额，就不能再选择其他币种
			dtlhasmoney = true;
		}
		mcomp.getDbmodel().setItemValue(mrow, "total", total);
		mcomp.getDbmodel().setItemValue(mrow, "curtotal", curtotal);
		
		mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(dtlhasmoney);
		mcomp.dataChanged(mrow);
	}

	public String getOtherWheres() {
		// Rows with a null initflag count as 0, so only rows flagged 1 are shown.
		return "  nvl(initflag,0)=1";
	}

	public void autoRetrieve(String wheres) {
		execQuery(wheres, mcomp);
	}

	protected int onDeleteAfter(ISppaneComponent eventcomp) {
		// Deleting a detail line recalculates the header totals.
		if(dcomp.equals(eventcomp)){
			setTotal();
		}
		return super.onDeleteAfter(eventcomp);
	}

	/**
	 * 明细不允许为空的列
	 */
	protected String getEntryNoEmptyCol() {
		// Comma-separated detail columns that must be filled.
		return "goodscode,goodsuseunit,goodsuseqty,useprice";
	}
	
	/**
	 * 主表不允许为空的列
	 */
	protected String getMasterNoEmptyCol() {
		// Comma-separated master columns that must be filled.
		return "supplycode,fmid";
	}

	protected String getEntryNotNegativeCol() {
		return "useprice";
	}

	/**
	 * 保存前检查业务期间是否已启用及单据日期
	 */
	protected int onCheckSaveDbmodel(DBTableModel masterdbmodel, DBTableModel detaildbmodel){
		// Saving is refused once business checkout is done for the account set.
		boolean ischeckout = BusiCheckoutManager.onCheckBusiOut(TUserinfo.getCurrentoperator().getAccountsetid());
		if(ischeckout){
			ErrorManager.showError("业务期间已经启用，不能保存初始数据");
			return -1;
		}
		String firstday = BusiStartHelper.getAccFirstDay();
		//对单据日期判断
		//判断单据日期是否在业务启用期间之前，如果不在则不能保存；
		for(int i = 0; i < masterdbmodel.getRowCount(); i++) {
			String busidate = masterdbmodel.getItemValue(i,"busidate");
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try{
				Date dt1 = df.parse(busidate);
				Date dt2 = df.parse(firstday);
				if(dt1.getTime() > dt2.getTime()){
					ErrorManager.showError("业务日期只能在"+firstday+"之前");
					return -1;
				}
			}catch (Exception e){
				e.printStackTrace();
				ErrorManager.showError("业务日期为空或格式不正确，应为yyyy-MM-dd");
				return -1;
			}
		}
		return super.onCheckSaveDbmodel(masterdbmodel, detaildbmodel);
	}

	/**
	 * Returning false requires at least one detail line before a save.
	 */
	protected boolean isAllowsaveNodetail() {
		return false;
	}

	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		
		// Deleting is refused after checkout, with the same message as for saving.
		boolean ischeckout = BusiCheckoutManager.onCheckBusiOut(TUserinfo.getCurrentoperator().getAccountsetid());
		if(ischeckout){
			ErrorManager.showError("业务期间已经启用，不能保存初始数据");
			return -1;
		}
		return super.onDeleteBefore(eventcomp, event);
	}

}
