/*
 * Drives a cash-count editing page made of three components: a header form, a denomination detail
 * table and a tail form that shows the book balance and the over/short amount. initCashCheck
 * builds a new count and bindCashCheck loads an existing one. Field edits reach
 * onItemchangedAfter, which recalculates row totals, the sum row and the balance. Saving takes the
 * modified rows of the header and detail models, sends them as two commands in one request, and
 * writes the per-line results back. balancemap keeps each looked-up book balance per date and
 * account while the controller lives.
 */
package com.callebex.tfn.cm.cashcheck;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.cm.common.CashJournalHelper;
import com.callebex.tfn.cm.common.CnglHelper;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.util.HashMap;

import org.apache.log4j.Category;

public class CashCheckEditController extends SmartBaseController {
	Category logger =Category.getInstance( CashCheckEditController.class);
	Cardcomp fcomp = null;	//上方form 总单
	Tablecomp tcomp = null;		//中间table 明细
	Cardcomp tailcomp = null;  //下方form 账面余额  盘点金额
	
	protected void onInitController(String comps){
		// comps must hold three component names separated by '#', in header, detail, tail order;
		// with fewer pieces the array access fails, and with the limit of 3 any further '#' stays
		// in the third name.
		String[] compnames = comps.split("#", 3);
		fcomp = (Cardcomp)this.compmgr.getComp(compnames[0]);
		tcomp = (Tablecomp)this.compmgr.getComp(compnames[1]);
		tailcomp = (Cardcomp) compmgr.getComp(compnames[2]);
		
		fcomp.setController(this);
		tcomp.setController(this);
		tailcomp.setController(this);
		
		// onCalcSum, onBeforeTableEdit, onCalcBalance and the renderer all take the last row as
		// the sum row, which a re-sort could move.
		tcomp.getTable().setSortable(false);
	}
	
	public int doInitialPage(){
		// The custom renderers go on the detail columns before the base page initialisation runs.
		CashCheckTableRender.onCellrender(tcomp);
		return super.doInitialPage();
	}
	/**
	 * Resets the header to one new row filled from the component's period and operator. It then
	 * builds ten denomination rows with itemid 1 to 10 and a sum row with itemid 99. onCalcTotal
	 * maps those itemid numbers to face values.
	 */
	protected void initCashCheck(){
		this.onEnableEdit(true);
		//初始化form
		this.fcomp.getDbmodel().clearAll();
		this.fcomp.getDbmodel().appendRow();
		this.fcomp.getDbmodel().setItemValue(0, "accountsetid", fcomp.getAccountsetid());
		this.fcomp.getDbmodel().setItemValue(0, "accyear", fcomp.getAccyear());
		this.fcomp.getDbmodel().setItemValue(0, "accmonth", fcomp.getAccmonth());
		this.fcomp.getDbmodel().setItemValue(0, "busidate", fcomp.getOperatedate());
		this.fcomp.getDbmodel().setItemValue(0, "inputmanid", fcomp.getOperatorid());
		this.fcomp.getDbmodel().setItemValue(0, "operatorname", fcomp.getOperatorname());
		this.fcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_NEW);
		this.fcomp.dataChanged();
		
		
		//初始化table
		String[] items = new String[]{"100元","50元","20元","10元","5元","1元","5角","1角","5分","1分"};
		int row = 0;
		this.tcomp.getDbmodel().clearAll();
		for(int i =0;i<items.length;i++){
			this.tcomp.getDbmodel().appendRow();
			tcomp.getDbmodel().setItemValue(row, "accountsetid", tcomp.getAccountsetid());
			tcomp.getDbmodel().setItemValue(row, "itemid", (i+1)+"");
			tcomp.getDbmodel().setItemValue(row, "item", items[i]);
			row++;
		}
		// Taken from the row count so the sum row lands after the denominations, at index 10 when
		// clearAll left the table empty.
		row = tcomp.getRowcount();
		this.tcomp.getDbmodel().appendRow();
		tcomp.getDbmodel().setItemValue(row, "accountsetid", tcomp.getAccountsetid());
		tcomp.getDbmodel().setItemValue(row, "itemid", "99");
		tcomp.getDbmodel().setItemValue(row, "item", "合计");
		tcomp.dataChanged();
		
		fcomp.startEdit();
	}
	/**
	 * An empty id only locks the fields. Otherwise it loads the header and the details and marks
	 * every row as saved, so only later edits count as modified when saving. After that it sets
	 * edit mode from the period's close flag and refreshes the balance.
	 */
	protected void bindCashCheck(String checkid){
		if(checkid==null || checkid.length()==0){
			this.onEnableEdit(false);
			return;
		}
		
		//绑定表单
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_cashcheck_v");
		rsh.addparam("checkid", checkid);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询盘点单失败！");
			this.onEnableEdit(false);
			return;
		}
		fcomp.getDbmodel().clearAll();
		fcomp.getDbmodel().bindMemds(dm);
		fcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		fcomp.dataChanged();
		
		//绑定明细
		rsh = new RemoteSelectHelper("t_cm_cashcheck_dtl");
		rsh.addparam("checkid", checkid);
		// Ordering by itemid puts the sum row (99) last, which is where every sum-row check looks
		// for it.
		rsh.orderAsc("itemid");
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询盘点明细失败！");
			this.onEnableEdit(false);
			return;
		}
		tcomp.getDbmodel().clearAll();
		tcomp.getDbmodel().bindMemds(dm);
		for(int row=0;row<tcomp.getDbmodel().getRowCount();row++){
			tcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
		}
		this.tcomp.dataChanged();
		//判断是否期末结账，设置明细无效
		String accyear = this.fcomp.getDbmodel().getItemValue(0, "accyear");
		String accmonth = this.fcomp.getDbmodel().getItemValue(0, "accmonth");
		String cmcheckout = CnglHelper.getCmcheckout(fcomp.getAccountsetid(), accyear, accmonth);
		// Only the value "1" locks the page; any other value leaves it editable.
		if(cmcheckout.equals("1")){//显示模式
			this.onEnableEdit(false);
		}else{  //编辑模式
			this.onEnableEdit(true);
		}
		onCalcBalance();
	}
	
	/**
	 * 设置是否有效
	 * @param isedit
	 */
	private void onEnableEdit(boolean isedit){
		// Only these three header columns and the whole detail table are toggled; every other
		// header column keeps its own readonly setting.
		String[] cols = {"busidate","cashaccname","memo"};
		
		for(int i=0;i<cols.length;i++){
			this.fcomp.getDbmodel().getDBColumnDisplayInfo(cols[i]).setReadonly(!isedit);
		}
		tcomp.getTable().setReadonly(!isedit);
	}

	
	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		if(eventcomp.equals(fcomp)){
			return onMasterItemChanged(row,colname,value);
		}
		if(eventcomp.equals(tcomp)){
			return onMDetailItemChanged(row,colname,value);
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
	//计算上方form值改变
	private int onMasterItemChanged(int row,String colname,String value){
		if(colname.equals("busidate")){
			this.onCheckBusidate(row,value);
			this.onCalcBalance();  //计算账面余额
		}else if(colname.equals("cashaccid")){
			this.onCalcBalance();  //计算账面余额
		}
		return 0;
	}
	//检查业务日期 是否在期间范围内
	private void onCheckBusidate(int row,String value){
		String accyear =fcomp.getDbmodel().getItemValue(row, "accyear");
		String accmonth =fcomp.getDbmodel().getItemValue(row, "accmonth");
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period");
		
		rsh.addparam("begindate", "<=", value, RemoteSelectHelper.DATE);
		rsh.addparam("enddate", ">=", value, RemoteSelectHelper.DATE);
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm=null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询会计期间失败！");
			fcomp.getDbmodel().setItemValue(row, "busidate",fcomp.getOperatedate() );
			fcomp.dataChanged(row);
			return;
		}
		if(dm ==null || dm.getRowCount() ==0){
			ErrorManager.showError("业务日期不在期间范围内("+accyear+"-"+accmonth+")，重新输入!");
			fcomp.getDbmodel().setItemValue(row, "busidate",fcomp.getOperatedate() );
			fcomp.dataChanged(row);
			return;
		}
		String saccyear =  dm.getItemValue(0, "accyear");
		String saccmonth =  dm.getItemValue(0, "accmonth");
		String cm1 = DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0), accmonth, 0);
		String cm2 = DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0), saccmonth, 0);
		if(DecimalHelper.comparaDecimal(cm1, cm2)!=0){
			ErrorManager.showError("业务日期不在期间范围内("+accyear+"-"+accmonth+")，重新输入!");
			// This branch takes the reset date from the current operator, while the two branches
			// above take it from the form component.
			fcomp.getDbmodel().setItemValue(row, "busidate",TUserinfo.getCurrentoperator().getOperatedate());
			fcomp.dataChanged(row);
		}
		
		
	}
	/**
	 * A qty change recomputes that row's amount and then the sum. Any detail edit turns a saved
	 * header into modified, so that onSaveCashCheck finds a header row to send and does not return
	 * early.
	 */
	private int onMDetailItemChanged(int row,String colname,String value){
		if(colname.equals("qty")){
			onCalcTotal(row,value);//计算当前行的合计
			this.onCalcSum();  //计算合计
		}
		if(fcomp.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_SAVED){
			fcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
		}
		onCalcBalance(); //计算账面余额
		return 0;
	}
	//计算当前行的金额
	private void onCalcTotal(int row,String qty){
		String item = tcomp.getDbmodel().getItemValue(row, "itemid");
		if(item ==null || item.length()==0)
			item ="0";
		int c = Integer.parseInt(item);
		String unit="";
		switch (c) {
		case 1: unit ="100";break;
		case 2: unit ="50";break;
		case 3: unit ="20";break;
		case 4: unit ="10";break;
		case 5: unit ="5";break;
		case 6: unit ="1";break;
		case 7: unit ="0.5";break;
		case 8: unit ="0.1";break;
		case 9: unit ="0.05";break;
		case 10: unit ="0.01";break;
		default:break;
		}
		String total = DecimalHelper.multi(unit, qty,2);
		this.tcomp.getDbmodel().setItemValue(row, "total", total);
		this.tcomp.dataChanged(row);
	}
	//合计单元格
	private void onCalcSum(){
		String sum ="";
		for(int row=0;row<this.tcomp.getDbmodel().getRowCount()-1;row++){
			sum = DecimalHelper.add(sum, tcomp.getDbmodel().getItemValue(row, "total"),2);
		}
		int row = this.tcomp.getDbmodel().getRowCount()-1;
		this.tcomp.getDbmodel().setItemValue(row, "total", sum);
		this.tcomp.dataChanged(row);
	}
	@Override
	protected int onBeforeTableEdit(int row, String colname) {
		// Returning -1 refuses edits on the sum row, whose value is only computed.
		if(row==tcomp.getDbmodel().getRowCount()-1){
			return -1;
		}
		return super.onBeforeTableEdit(row, colname);
	}
	@Override
	protected void onKeycmdHandler(String cmd) {
		if(cmd.equals("保存盘点")){
			onSaveCashCheck();
			return;
		}
		if(cmd.equals("盘点制单")){
			this.initCashCheck();
			return;
		}
		super.onKeycmdHandler(cmd);
	}
	public void onSaveCashCheck(){
		// Editing is stopped first so that pending cell input reaches the models before the
		// modified rows are collected.
		fcomp.stopEdit();
		tcomp.stopEdit();
		DBTableModel masterdbmodel = fcomp.getDbmodel().getModifiedData();
		DBTableModel detaildbmodel = tcomp.getDbmodel().getModifiedData();
		// With no modified header row nothing is sent, even if detail rows changed.
		if(masterdbmodel ==null || masterdbmodel.getRowCount()==0){
			return;
		}
		//检查保存的数据
		int result = this.checkSavemodel(masterdbmodel, detaildbmodel);
		if(result!=0) return;
		
		DataCommand mdc = new DataCommand();
		mdc.setDbmodel(masterdbmodel);
		
		DataCommand ddc = new DataCommand();
		ddc.setDbmodel(detaildbmodel);
		try{
			compmgr.setWaitcursor();
			ClientRequest req =new ClientRequest("CM:保存现金盘点表");
			req.addCommand(mdc);
			req.addCommand(ddc);
			
			ServerResponse resp=null;
			try{
				resp=SendHelper.sendRequest(req);
			}catch(Exception e){
				logger.error(e);
				ErrorManager.showError("保存现金盘点表失败！");
				return;
			}
			// Any reply other than "+OK" is shown to the user as the error text.
			String cmd= resp.getCommand();
			if(!cmd.equals("+OK")){
				ErrorManager.showError(cmd);
				return;
			}
			//总单保存结果
			ResultCommand mrs = (ResultCommand) resp.commandAt(1);
			fcomp.getDbmodel().setResult(mrs.getLineresults());
			this.fcomp.getDbmodel().clearDeleted();
			fcomp.dataChanged();
			//判断总单保存结果
			if(mrs.getResult()!=0){
				ErrorManager.showError("总单保存有错误！");
				return;
			}			
			//细单保存结果
			ResultCommand drs = (ResultCommand) resp.commandAt(2);
			tcomp.getDbmodel().setResult(drs.getLineresults());
			tcomp.getDbmodel().clearDeleted();
			tcomp.dataChanged();
			//判断细单保存结果
			if(drs.getResult() ==0 ){//保存成功
				return;
			}
			ErrorManager.showError("细单单保存有错误，请查询记录前面的错误提示");
		}catch(Exception e){
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
		}finally{
			// Runs on every return inside the try, so the wait cursor is always cleared.
			compmgr.setDefaultcursor();
		}
	}
	
	/**
	 * Checks only the first header row; the detail model is not inspected. An unset date arrives
	 * as the all-zero date string. A non-zero return stops the save.
	 */
	private int checkSavemodel( DBTableModel mdm,
			DBTableModel ddm) {
		if(mdm.getRowCount()>0){
			String busidate = mdm.getItemValue(0, "busidate");
			String cashaccid = mdm.getItemValue(0, "cashaccid");
			if(busidate.equals("0000-00-00")){
				ErrorManager.showError("业务日期不能为空！");
				return -1;
			}
			if(cashaccid.length()==0){
				ErrorManager.showError("出纳账户不能为空！");
				return -1;
			}
		}
		
		return 0;
	}
	@Override
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		// Lookups opened from the header form are limited to acctype=1; other components defer to
		// the base class.
		if(wherescomp.equals(fcomp)){
			return "acctype=1";
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}
	/**
	 * Keyed by business date and account joined with '&'. Entries are never removed in this class,
	 * so a balance fetched once is reused for the same pair.
	 */
	HashMap<String,String> balancemap = new HashMap<String, String>(); //存放业务日期+出纳账户(当日账面余额)
	//计算账面余额,盘点金额，现金长短款
	private void onCalcBalance(){
		String busidate = fcomp.getDbmodel().getItemValue(0, "busidate");
		String cashaccid = fcomp.getDbmodel().getItemValue(0, "cashaccid");
		String balance ="";
		String key = busidate +"&"+cashaccid; //根据业务日期 和  出纳账户 存放对象
		if(balancemap.containsKey(key)){
			balance = balancemap.get(key);
		}else{
			balance = CashJournalHelper.getCashJournalBalance(busidate, cashaccid);
			balancemap.put(key, balance); //放入对应现金账户余额
		}
		
		String sum = tcomp.getItemvalue(tcomp.getRowcount()-1, "total"); //盘点金额(合计)
		this.tailcomp.getDbmodel().setItemValue(0, "journalmoney", balance); //账面余额
		this.tailcomp.getDbmodel().setItemValue(0, "balance", DecimalHelper.sub(balance, sum,2)); //长短款
		this.tailcomp.dataChanged();
		this.tailcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
	
	}
	@Override
	public boolean isAuthCheck() {
		return false;
	}
	
}
