/*
 * Drives a work-in-progress entry page. doInitialPage returns -100 unless a business start period
 * is set, business checkout is enabled and the login date maps to an accounting period. When that
 * period is checked out, the page is made read-only. Rows are loaded for the minimum period from
 * BusiCheckoutManager. After each load, every row's subqty is recomputed from accepted quantities,
 * the quantity formulas cascade through onItemchangedAfter, and all subqty values go to the server
 * in one request. Tasks ticked in PdWipTickTaskDialog become new rows, and before saving each
 * row's addqty is checked against its task's goodsuseqty.
 */
package com.callebex.tfn.pd.wip;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

/**
 * 在制品产生数处理控制.
 *
 */
public class PdWipController extends STEditmodeController {
	/**
	 * Both labels are compared with equals in onKeycmdHandler; this one is also the key for the
	 * authority registered in onInitAuthmap.
	 */
	private String cmdchotask = "选择任务单";
	private String cmdmyrefla = "重写刷新";
	/**
	 * Set from the checkout state of the login-date period; when true the component is made
	 * non-editable.
	 */
	private boolean ischeckout=false;

	@Override
	public int doInitialPage() {
		// Each guard below returns -100 before super.doInitialPage is reached, after showing its
		// message.
		TAccyearmonthInfo info=BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
		if (info.getAccyear() == null || info.getAccyear().equals("")
				|| info.getAccmonth() == null || info.getAccmonth().equals("")) {
			// 没启用不能进行生产数据操作
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		String busicheckout = TAccountsetInfo.getAccountset(
				TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
		if (!"1".equals(busicheckout)) {
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		// info is reused here; null means the login date falls before the business start period.
		info=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		if (info==null) {
			// 在启用期间之前
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;
		}
		ischeckout=BusiCheckoutManager.isCheckout(TUserinfo
				.getCurrentoperator().getAccountsetid(), info.getAccyear(), info
				.getAccmonth());
		if (ischeckout) {
			comp.setEditable(false);
		}
		// The query uses the minimum period, not the login period. Year and month are appended
		// unquoted, e.g. " accyear =2023 and accmonth =5". If either value is null, no query runs
		// here.
		ParamCommand pc=BusiCheckoutManager.getMiniPeriod();
		String accyear=pc.getValue("accyear");
		String accmonth=pc.getValue("accmonth");
		if (accyear!=null&&accmonth!=null) {
			StringBuilder buf=new StringBuilder();
			buf.append(" accyear =").append(accyear).append(" and accmonth =").append(accmonth);
			execQuery(buf.toString(), comp);
		}	
		return super.doInitialPage();
	}

	@Override
	protected void AfterRetrieveFinish() {
		// For each row, subqty is the sum of accepted goodsqty for its task, with an empty sum
		// turned into "0". seqids and qtys grow as parallel comma lists in row order, e.g. seqids
		// 11 and 12 with sums 5 and 0 give "11,12" and "5,0".
		if(comp.getRowcount()>0){
			String seqids="",qtys="";
			for (int k = 0; k < comp.getRowcount(); k++) {
				String taskid=comp.getDbmodel().getItemValue(k, "taskid");
				String qty=this.getsubqty(taskid);
				if("".equals(qty)){
					qty="0";
				}
				String seqid=comp.getDbmodel().getItemValue(k, "seqid");
				if("".equals(seqids))
					seqids=seqid;
				else if(seqids!=null&&seqids.length()>0){
					seqids+=","+seqid;
				}
				if("".equals(qtys))
					qtys=qty;
				else if(qtys!=null&&qtys.length()>0){
					qtys+=","+qty;
				}
				comp.getDbmodel().setItemValue(k, "subqty", qty);
				// Calling the hook directly runs the subqty branch, so endqty, realqty and ardqty
				// are recomputed before the row is marked saved.
				this.onItemchangedAfter(comp, k, "subqty", qty);
				comp.getDbmodel().setdbStatus(k, DBTableModel.STATUS_SAVED);
			}
			// One request carries every row. A failure is only shown, so super.AfterRetrieveFinish
			// still runs.
			this.savesubqty(seqids, qtys);
		}
		super.AfterRetrieveFinish();
	}

	@Override
	protected void onKeycmdHandler(String cmd) {
		// Inherited commands are handled first, then the two custom labels.
		super.onKeycmdHandler(cmd);
		if (cmd.equals(cmdchotask)) {
			chotask();
		} else if (cmd.equals(cmdmyrefla)) {
			myrefla();
		}
	}
	@Override
	public void onInitAuthmap() {
		// Only the task-choosing command gets an authority, and super.onInitAuthmap is not called.
		methodauthmap.put(cmdchotask, AuthConstant.button_pd_wipttask);
	}
	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		// The branches chain. A change to addqty or subqty gives endqty = beginqty + addqty -
		// subqty at 4 decimals. endqty is copied to realqty, and ardqty = ardcoef × realqty, or
		// realqty itself when ardcoef is empty. Example: beginqty 10, addqty 5, subqty 3 gives
		// endqty 12 and realqty 12; with ardcoef 0.5, ardqty is 6. Each recursive level also
		// reaches the superclass hook.
		if ("addqty".equals(colname)) {
			String beginqty=comp.getDbmodel().getItemValue(row, "beginqty");
			String subqty=comp.getDbmodel().getItemValue(row, "subqty");
			String qty1=DecimalHelper.add(beginqty, value, 4);
			String qty=DecimalHelper.sub(qty1, subqty, 4);
			comp.getDbmodel().setItemValue(row, "endqty", qty);
			this.onItemchangedAfter(eventcomp, row, "endqty", qty);
		}
		if ("subqty".equals(colname)) {
			String beginqty=comp.getDbmodel().getItemValue(row, "beginqty");
			String addqty=comp.getDbmodel().getItemValue(row, "addqty");
			String qty1=DecimalHelper.add(beginqty, addqty, 4);
			String qty=DecimalHelper.sub(qty1, value, 4);
			comp.getDbmodel().setItemValue(row, "endqty", qty);
			this.onItemchangedAfter(eventcomp, row, "endqty", qty);			
		}
		if ("endqty".equals(colname)) {
			// realqty is written, then the ardcoef branch is invoked explicitly to derive ardqty
			// from it.
			comp.getDbmodel().setItemValue(row, "realqty", value);
			String rate=comp.getDbmodel().getItemValue(row, "ardcoef");
			this.onItemchangedAfter(eventcomp, row, "ardcoef", rate);
		}
		if ("ardcoef".equals(colname)) {
			String realqty=comp.getDbmodel().getItemValue(row, "realqty");
			String ardqty="";
			if("".equals(value)){
				ardqty=realqty;
			}else{
				ardqty=DecimalHelper.multi(value, realqty, 4);
			}
			comp.getDbmodel().setItemValue(row, "ardqty", ardqty);
		}
		// Reached when realqty itself is the changed column; applies the same ardcoef rule.
		if ("realqty".equals(colname)) {
			String ardcoef=comp.getDbmodel().getItemValue(row, "ardcoef");
			String ardqty="".equals(ardcoef)?value:DecimalHelper.multi(ardcoef, value, 4);
			comp.getDbmodel().setItemValue(row, "ardqty", ardqty);
		}
		// Runs for every column, including ones no branch handles, and again at each recursive
		// level.
		comp.dataChanged(row);
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
	public void myrefla(){
		if(comp.getRowcount()<=0)
			return;
		
	}
	/**
	 * Errors are shown, not thrown. A reply whose command does not start with "+OK" is displayed
	 * as the error text.
	 */
	private void savesubqty(String seqids,String qtys){
		ParamCommand pc = new ParamCommand();
		pc.addParam("seqids", seqids);
		pc.addParam("qtys", qtys);
		ClientRequest cs = new ClientRequest("PD:在制品保存本期完工数量");
		cs.addCommand(pc);
		ServerResponse resp=null;
		try {
			resp = SendHelper.sendRequest(cs);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("本期完工数量保存失败：" + e.getMessage());
			return;
		}
		String cmd=resp.getCommand();
		if(!cmd.startsWith("+OK")){
			ErrorManager.showError(cmd);
			return;
		}
	}
	/**
	 * Sums goodsqty from t_pd_accept_docdtl_v for this account set where sourceid is the task,
	 * recflag is 1 and busidate is on or after the first day of the minimum period, e.g. year 2023
	 * and month 5 give "2023-5-01". Returns "" when no row matches. A failed select is rethrown as
	 * IllegalStateException.
	 */
	private String getsubqty(String taskid){
		String total="";
		ParamCommand pc=BusiCheckoutManager.getMiniPeriod();
		String accyear=pc.getValue("accyear");
		  String accmonth=pc.getValue("accmonth");
		  String date=accyear+"-"+accmonth+"-"+"01";
		RemoteSelectHelper rem = new RemoteSelectHelper("t_pd_accept_docdtl_v");
		rem.addparam("accountsetid",
				TUserinfo.getCurrentoperator().getAccountsetid());
		rem.addparam("sourceid", taskid);
		rem.addparam("recflag", "1");
		rem.addparam("busidate", ">=", date, RemoteSelectHelper.DATE);
		DBTableModel dbdtl=null;
		try{
			dbdtl=rem.select();
		}catch(Exception e){
			e.printStackTrace();
			throw new IllegalStateException("验收明细查询失败", e);
		}
		if(dbdtl.getRowCount()>0){
			for(int k=0;k<dbdtl.getRowCount();k++){
				String goodsqty=dbdtl.getItemValue(k, "goodsqty");
				// The first value starts the sum, so a single matching row is returned as stored,
				// without passing through DecimalHelper.add.
				if(total.length()==0){
					total=goodsqty;
				}else if(total.length()>0){
					total=DecimalHelper.add(total, goodsqty, 4);
				}
			}
			return total;
		}else{
			return total;
		}
		
	}
	public void chotask() {
		// The result is read right after setVisible, and rows are bound only when the dialog
		// reports RESULT_AFFIRMED.
		Pagedefine page=Pagefactory.createPage("生产管理.选择任务单");
		PdWipTickTaskDialog dlg=new PdWipTickTaskDialog(page,true);
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.getDialogResult() != PdWipTickTaskDialog.RESULT_AFFIRMED)
			return;
		DBTableModel srcdm=dlg.getSrcdm();
		bindConSrc(srcdm);
	}

	private void bindConSrc(DBTableModel srcdm) {
		// Unsaved new rows are dropped first, so a repeated pick replaces earlier picks. j--
		// rechecks the index that the following row shifts into.
		if (comp.getRowcount() > 0) {// 移除尚未保存的新增行
			for (int j = 0; j < comp.getRowcount(); j++) {
				if (comp.getDbmodel().getdbStatus(j) == DBTableModel.STATUS_NEW) {
					comp.getDbmodel().removeRow(j);
					comp.dataChanged();
					j--;
				}
			}
		}
		// Only rows with checkflag "1" are copied, with product columns renamed to goods columns
		// and billno stored as taskbillno. subqty here may stay "" when nothing was accepted.
		for (int k = 0; k < srcdm.getRowCount(); k++) {
			String checkflag = srcdm.getItemValue(k, "checkflag");
			if ("1".equals(checkflag)) {
				String accmonth=srcdm.getItemValue(k, "accmonth");
				String accountsetid=TUserinfo.getCurrentoperator().getAccountsetid();
				String goodscode=srcdm.getItemValue(k, "productcode");
				String goodsunitid=srcdm.getItemValue(k, "goodsunitid");
				String accyear=srcdm.getItemValue(k, "accyear");
				String goodsname=srcdm.getItemValue(k, "productname");
				String goodsunit=srcdm.getItemValue(k, "goodsunit");
				String goodstype=srcdm.getItemValue(k, "producttype");
				String pdlotno=srcdm.getItemValue(k, "pdlotno");
				String goodsid=srcdm.getItemValue(k, "productid");
				String taskbillno=srcdm.getItemValue(k, "billno");
				String taskid=srcdm.getItemValue(k, "taskid");
				String subqty=this.getsubqty(taskid);
				int row=comp.getRowcount();
				comp.getDbmodel().appendRow();
				comp.getDbmodel().setItemValue(row, "accmonth", accmonth);
				comp.getDbmodel().setItemValue(row, "accountsetid", accountsetid);
				comp.getDbmodel().setItemValue(row, "goodscode", goodscode);
				comp.getDbmodel().setItemValue(row, "goodsunitid", goodsunitid);
				comp.getDbmodel().setItemValue(row, "accyear", accyear);
				comp.getDbmodel().setItemValue(row, "goodsname", goodsname);
				comp.getDbmodel().setItemValue(row, "goodsunit", goodsunit);
				comp.getDbmodel().setItemValue(row, "goodstype", goodstype);
				comp.getDbmodel().setItemValue(row, "pdlotno", pdlotno);
				comp.getDbmodel().setItemValue(row, "goodsid", goodsid);
				comp.getDbmodel().setItemValue(row, "subqty", subqty);
				comp.getDbmodel().setItemValue(row, "taskbillno", taskbillno);
				comp.getDbmodel().setItemValue(row, "taskid", taskid);
				// The cursor returns to the first row after each append.
				comp.setRow(0);
				comp.dataChanged(row);
			}
		}
	}
	/**
	 * Column list handed to the superclass together with the table component from getCalcComp.
	 */
	protected String getCalculateCols() {
		return "addqty,realqty,ardcoef";
	}

	protected Compbase getCalcComp() {
		return (Tablecomp) comp;
	}
	/**
	 * For each row, loads its task for this account set and rejects the save with -1 when addqty
	 * exceeds goodsuseqty. A lookup that returns anything but exactly one row skips the check.
	 * Values are read from comp's model at the passed model's row indexes.
	 */
	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
		if (dbmodel.getRowCount() > 0) {
			for (int k = 0; k < dbmodel.getRowCount(); k++) {
				String taskid=comp.getDbmodel().getItemValue(k, "taskid");
				String addqty=comp.getDbmodel().getItemValue(k, "addqty");
				RemoteSelectHelper rem=new RemoteSelectHelper("T_PD_TASK");
				rem.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				rem.addparam("taskid", taskid);
				DBTableModel db=new DBTableModel();
				try{
					db=rem.select();
				}catch(Exception e){
					e.printStackTrace();
					ErrorManager.showError("任务单查询失败，不能保存。");
					return -1;
				}
				if(db.getRowCount()==1){
					String totalqty=db.getItemValue(0, "goodsuseqty");
					if(DecimalHelper.comparaDecimal(addqty, totalqty)>0){
						ErrorManager.showError("本期投入数量大于了对应任务单的使用单位数量，不能保存。");
						return -1;
					}
				}
			}
		}
		return super.onCheckSaveDbmodel(dbmodel);
	}
	/**
	 * Command names sent by the inherited save and delete handling.
	 */
	protected String getSaveCommand() {
		return "PD:在制品单保存处理";
	}

	protected String getDeleteCommand() {
		return "PD:在制品单删除处理";
	}

}
