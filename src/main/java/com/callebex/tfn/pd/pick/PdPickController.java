/*
 * Drives the editing screen of a production pick document, kept as a head, a body and a tail card
 * on top of BREditmodeController. Opening the screen is refused unless the business start period
 * is set, the business system is enabled and the login date falls in a known period. The body can
 * be filled from BOMs, task lines or earlier pick lines picked in modal dialogs, and the
 * item-change hooks keep units, quantities and money in step between head and body. The head field
 * usestatus ("0" temporary, "1" approved) decides locking, deletion, adding rows and whether
 * approve or unapprove may be sent. Saving first passes the auxiliary, batch, lot and
 * order-quantity checks. The head and the tail are always read and written at row 0.
 */
package com.callebex.tfn.pd.pick;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.UnitManager;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.pd.rpt.PdPickRptController;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.Color;

/**
 * Implements TablecontrolIF so that the body table asks this controller for cell editability and
 * colours; doInitialPage registers it with the table.
 */
public class PdPickController extends BREditmodeController implements TablecontrolIF
{
	/**
	 * The button command strings are matched by exact text in onKeycmdHandler and tied to
	 * permission constants in onInitAuthmap; CMD_CHOSOU is not given a permission entry there.
	 */
	private static String CMD_APPROVE = "审核";
	private static String CMD_UNAPPROVE = "弃审";
	private static String CMD_CHOTASK = "选择任务单";
	private static String CMD_CHOPICK= "选择领料单";
	private static String CMD_CHOBOM= "BOM";
	private static String CMD_CHOSOU= "执行情况查询";

	/**
	 * Runs three gates, each of which shows a message and returns -100 before the base
	 * initialisation runs: the business start period must have a year and a month, the account
	 * set's busicheckout must be "1", and the login date must map to a period. Only then is this
	 * controller attached to the body table, multi-select enabled, and super.doInitialPage called.
	 */
	public int doInitialPage() {
		TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
		if(info.getAccyear()==null||info.getAccyear().equals("")||info.getAccmonth()==null||info.getAccmonth().equals("")){
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!"); 
			return -100;
		}
		String busicheckout=TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
		if(!"1".equals(busicheckout)){
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		// The info variable is reused here; null means the login date lies before the business
		// start period. Because of this gate, onAddedHeadAfter can assume the login date always
		// maps to a period.
		info = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		if(info==null){
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;
		}
		// Hooks isCelleditable, getCellcolor and getCellbgcolor into the body table.
		compbody.getTable().setTablecontrolif(this);
		setTableMultSelect(compbody);
		return super.doInitialPage();
	}
	/**
	 * The base handler runs first for the standard commands, and the extra buttons are then
	 * dispatched by exact string comparison against the constants above.
	 */
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_CHOTASK)){
			chotask();
		}else if(cmd.equals(CMD_CHOPICK)){
			chopick();
		}else if(cmd.equals(CMD_CHOBOM)){
			chobom();
		}else if(cmd.equals(CMD_CHOSOU)){
			onChooseSell();
		}
	}
	/**
	 * 执行情况查询
	 */
	private void onChooseSell() {
		// The head's pickid is pasted straight into the filter text " pickid=..." that the
		// report's autoRetrieve receives. The page opened by RunFreepageHelper must be run by a
		// PdPickRptController, or the cast fails.
		String pickid=comphead.getItemvalue(0, "pickid");
		SplitpagerunJpane runpage=RunFreepageHelper.onRun("11", "SCGL", "SCLLXSB","生产管理.生产领料单序时簿");
		PdPickRptController controller=((PdPickRptController)runpage.getSplitpane().getCompmanager().getSmartcontroller());
		controller.autoRetrieve(" pickid="+pickid);	
	}
	/**
	 * 选择bom单
	 */
	private void chobom() {
		// Three guards come before the dialog: the period must not be closed, billtypes must be
		// "1" (pick note), and usestatus must be "0". stopEdit commits any cell still being typed,
		// so the head values read below are current.
		if(isCheckOut()){
			ErrorManager.showError("业务期间已结账，不能选择bom单");
			return;
		}
		this.stopEdit();
		String billtypes=comphead.getItemvalue(0, "billtypes");
		if(!"1".equals(billtypes)){
			ErrorManager.showError("领料类型不是领料单，不能选择BOM。");
			return;
		}
		String usestatus=comphead.getItemvalue(0, "usestatus");
		if(!"0".equals(usestatus)){
			ErrorManager.showError("单据不是新增状态，不能选择bom");
			return;
		}
		Pagedefine page=Pagefactory.createPage("生产管理.领料单勾兑bom单");
		PdPickTickBomDialog dlg=new PdPickTickBomDialog(page,true);
		dlg.pack();
		dlg.setVisible(true);
		// Cancelling the dialog leaves the body untouched; the body is cleared only inside
		// bindConSrcbom.
		if(dlg.getDialogResult()!=PdPickTickBomDialog.RESULT_AFFIRMED){
			return;
		}
		// Refreshes the whole body after the rows are rebuilt. goodsuseunit and billtypes are then
		// disabled so the head product's unit and the document type can no longer change away from
		// what the body was built from.
		bindConSrcbom(dlg.getSrcdm());
		compbody.dataChanged();
		comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseunit").setEnable(false);
		comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setEnable(false);
		compbody.setRow(0);
		setLableInfo(0);
	}
	/**
	 * Clears the body, then for every checked dialog row queries t_busi_bom_dtl_v by account set
	 * and bomid and appends one body row per BOM detail row. The rows of all checked BOMs pile up
	 * in the body, while the head product fields are overwritten each time, so the head ends with
	 * the last checked BOM's product. The head is set even when a BOM has no detail rows. A failed
	 * query shows an error and returns, leaving the rows already appended in place.
	 */
	private void bindConSrcbom(DBTableModel srcdm) {
		compbody.getDbmodel().clearAll();
		for(int i=0;i<srcdm.getRowCount();i++){
			String checkflag = srcdm.getItemValue(i, "checkflag");
			if ("1".equals(checkflag)) {
				 String goodscode=srcdm.getItemValue(i, "productcode");
				 String goodsname=srcdm.getItemValue(i,"productname");
				 String goodsid=srcdm.getItemValue(i,"productid");
				 String goodstype=srcdm.getItemValue(i,"producttype");
				 String goodsunitid=srcdm.getItemValue(i,"productunitid");
				 String goodsqty=srcdm.getItemValue(i,"productqty");
				 String goodsunit=srcdm.getItemValue(i,"productunit");
				 String goodsuseunitid=srcdm.getItemValue(i,"productuseunitid");
				 String goodsuseqty=srcdm.getItemValue(i,"productuseqty");
				 String goodsuseunit=srcdm.getItemValue(i,"productuseunit");
				 String goodsauxcode=srcdm.getItemValue(i, "productauxcode");
				 String goodsauxname=srcdm.getItemValue(i, "productauxname");
				 String bomid=srcdm.getItemValue(i, "bomid");
				 RemoteSelectHelper rsh=new RemoteSelectHelper("t_busi_bom_dtl_v");
				 rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				 rsh.addparam("bomid", bomid);
				 DBTableModel db=null;
				 try {
					db=rsh.select();
				} catch (Exception e) {
					e.printStackTrace();
					ErrorManager.showError("查询BOM明细失败："+e.getMessage());
					return;
				}
				if(db.getRowCount()>0){
					for(int c=0;c<db.getRowCount();c++){
						String materialcode=db.getItemValue(c, "materialcode");
						String accountsetid=TUserinfo.getCurrentoperator().getAccountsetid();
						String materialname=db.getItemValue(c, "materialname");
						String materialtype=db.getItemValue(c, "materialtype");
						String matunit=db.getItemValue(c, "materialunit");
						String matuseunit=db.getItemValue(c, "materialuseunit");
						String storename=db.getItemValue(c, "storename");
						String matauxcode=db.getItemValue(c, "materialauxcode");
						String matauxname=db.getItemValue(c, "materialauxname");
						String materialid=db.getItemValue(c, "materialid");
						String matuseqty=db.getItemValue(c, "materialuseqty");
						String matqty=db.getItemValue(c, "materialqty");
						String matunitid=db.getItemValue(c, "materialunitid");
						String matuseunitid=db.getItemValue(c, "materialuseunitid");
						String storeid=db.getItemValue(c, "storeid");
						
						// The row count is read before appendRow, so it is the index of the new
						// row: with 3 rows present the new row is 3.
						int row=compbody.getRowcount();
						compbody.getDbmodel().appendRow();
						compbody.getDbmodel().setItemValue(row, "materialcode", materialcode);
						compbody.getDbmodel().setItemValue(row, "materialname", materialname);
						compbody.getDbmodel().setItemValue(row, "materialtype", materialtype);
						compbody.getDbmodel().setItemValue(row, "matunit", matunit);
						compbody.getDbmodel().setItemValue(row, "matuseunit", matuseunit);
						compbody.getDbmodel().setItemValue(row, "storename", storename);
						compbody.getDbmodel().setItemValue(row, "matauxcode", matauxcode);
						compbody.getDbmodel().setItemValue(row, "matauxname", matauxname);
						compbody.getDbmodel().setItemValue(row, "materialid", materialid);
						compbody.getDbmodel().setItemValue(row, "matqty", matqty);
						compbody.getDbmodel().setItemValue(row, "matunitid", matunitid);
						compbody.getDbmodel().setItemValue(row, "matuseqty", matuseqty);
						compbody.getDbmodel().setItemValue(row, "matuseunitid", matuseunitid);
						compbody.getDbmodel().setItemValue(row, "storeid", storeid);
						compbody.getDbmodel().setItemValue(row, "accountsetid", accountsetid);
						// Each body row gets the head's pickid so that it belongs to the document
						// being edited.
						String pickid=comphead.getItemvalue(0, "pickid");
						compbody.getDbmodel().setItemValue(row, "pickid", pickid);
						// Refreshing per row lets the table recompute that row after all of its
						// fields are set.
						compbody.dataChanged(row);
					}
					// A saved head is switched to modified so that the base class treats the
					// document as changed and needs a save. Heads in any other status keep it.
					if(comphead.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_SAVED){
						comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
					}
					compbody.setRow(0);
				}
				this.setHeadTailItemValues(0, "goodscode", goodscode);
				this.setHeadTailItemValues(0, "goodsname", goodsname);
				this.setHeadTailItemValues(0, "goodsid", goodsid);
				this.setHeadTailItemValues(0, "goodstype", goodstype);
				this.setHeadTailItemValues(0, "goodsunitid", goodsunitid);
				this.setHeadTailItemValues(0, "goodsqty", goodsqty);
				this.setHeadTailItemValues(0, "goodsunit", goodsunit);
				this.setHeadTailItemValues(0, "goodsuseunitid", goodsuseunitid);
				this.setHeadTailItemValues(0, "goodsuseqty", goodsuseqty);
				this.setHeadTailItemValues(0, "goodsuseunit", goodsuseunit);
				this.setHeadTailItemValues(0, "goodsauxcode", goodsauxcode);
				this.setHeadTailItemValues(0, "goodsauxname", goodsauxname);
			}
		}
		
	}
	/**
	 * 审核
	 */
	protected void approval() {
		// Checks run after super.approval and stopEdit. A null usestatus returns with no message,
		// "1" means already approved, and any other value except "0" is refused as not temporary.
		// The head must be in the saved status so that the server approves what is stored.
		super.approval();
		this.stopEdit();
		String usestatus=comphead.getDbmodel().getItemValue(0, "usestatus");
		if(usestatus==null){
			return;
		}
		if(!usestatus.equals("0")){
			if(usestatus.equals("1")){
				ErrorManager.showError("该单据已经审核，不需要再审核！");
				return;
			}else{
				ErrorManager.showError("该单据不是临时状态，无法审核！");
				return;
			}			
		}
		if(comphead.getDbmodel().getdbStatus(0)!=DBTableModel.STATUS_SAVED){
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}
		String pick=comphead.getItemvalue(0, "pickid");
		ParamCommand pc=new ParamCommand();
		pc.addParam("pickid", pick);
		String billtypes=comphead.getItemvalue(0, "billtypes");
		pc.addParam("billtypes", billtypes);
		pc.addParam("accyear", comphead.getItemvalue(0, "accyear"));
		pc.addParam("accmonth", comphead.getItemvalue(0, "accmonth"));
		// The request carries the action word "审核" first and then the parameter command with
		// pickid, billtypes, accyear and accmonth. unapproval sends the same command name with
		// "弃审".
		ClientRequest cs=new ClientRequest("PD:领料单修改状态");
		cs.addCommand(new StringCommand("审核"));
		cs.addCommand(pc);
		ServerResponse sr=null;
		try {
			sr=SendHelper.sendRequest(cs);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("审核失败："+e.getMessage());
			return;
		}
		// Only the exact reply "+OK" counts as success. Any other reply text is shown to the user
		// as the error, and no local field changes.
		String quest=sr.getCommand();
		if(!quest.equals("+OK")){				
			ErrorManager.showError(quest);
			return;
		}
		// Mirrors the server change locally: the approver id, name and date come from the current
		// operator, and usestatus becomes "1".
		setHeadTailItemValues(0, "appmanid", TUserinfo.getCurrentoperator().getOperatorid());
		setHeadTailItemValues(0, "appmanname", TUserinfo.getCurrentoperator().getOperatorname());
		setHeadTailItemValues(0, "appdate", TUserinfo.getCurrentoperator().getOperatedate());
		setHeadTailItemValues(0, "usestatus", "1");
		this.cardDataChanged();
		// Head and tail are set back to saved after the local writes, so these mirrored values are
		// not taken as unsaved edits. All three cards are then locked.
		this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		this.comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		this.LockHead(true);
		this.LockBody(true);
		this.LockTail(true);
	}
	/**
	 * 弃审
	 */
	protected void unapproval() {
		// An empty or null usestatus passes the first check, while any other value must be "1".
		// The head must also be saved, and no body row may show a returned quantity.
		super.unapproval();
		this.stopEdit();
		String status=comphead.getItemvalue(0, "usestatus");
		if(status!=null&&!"".equals(status)){
			if(!"1".equals(status)){
				ErrorManager.showError("该单据未被审核，不能弃审。");
				return;
			}
		}
		if(comphead.getDbmodel().getdbStatus(0)!=DBTableModel.STATUS_SAVED){
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}
		if (compbody.getRowcount() > 0) {
			boolean flag = false;
			for (int i = 0; i < compbody.getRowcount(); i++) {
				String backqty = compbody.getItemvalue(i, "backqty");
				// The test compares text, so "0" passes but "0.00" or any other non-empty value
				// counts as returned and blocks the unapproval.
				if (!(backqty + "").equals("") && !backqty.equals("0")) {
					flag = true;
				}
			}
			if (flag) {
				ErrorManager.showError("该领料单存在被退料的材料，不能弃审");
				return;
			}
		}
		String pickid=comphead.getItemvalue(0, "pickid");
		ParamCommand pc=new ParamCommand();
		// Unlike approval, this request also carries the parameter value "0".
		pc.addParam("value", "0");
		pc.addParam("pickid", pickid);
		String billtypes=comphead.getItemvalue(0, "billtypes");
		pc.addParam("billtypes", billtypes);
		pc.addParam("accyear", comphead.getItemvalue(0, "accyear"));
		pc.addParam("accmonth", comphead.getItemvalue(0, "accmonth"));
		ClientRequest rc=new ClientRequest("PD:领料单修改状态");
		rc.addCommand(new StringCommand("弃审"));
		rc.addCommand(pc);
		ServerResponse sr=null;
		try {
			sr=SendHelper.sendRequest(rc);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("弃审失败："+e.getMessage());
			return;
		}
		String quest=sr.getCommand();
		if(!quest.equals("+OK")){				
			ErrorManager.showError(quest);
			return;
		}
		
		// Clears the approver fields and sets usestatus back to "0", then unlocks the cards.
		setHeadTailItemValues(0, "appmanid", "");
		setHeadTailItemValues(0, "appmanname", "");
		setHeadTailItemValues(0, "appdate", "");
		setHeadTailItemValues(0, "usestatus", "0");
		this.cardDataChanged();
		this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		this.comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		this.LockHead(false);
		this.LockBody(false);
		this.LockTail(false);
		// Unlocking re-enables every head column, so goodsuseqty, goodsuseunit and billtypes are
		// disabled again. The same three stay disabled in chopick, chotask and afterPrevNext.
		comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseqty").setEnable(false);
		comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseunit").setEnable(false);
		comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setEnable(false);
		
	}
	/**
	 * 选择领料单 ，这里是生产退料单生成的
	 */
	private void chopick() {
		// Used for return notes. The period must not be closed, every body row must have db status
		// 1, billtypes must be "2", and the document's accyear and accmonth must equal, as
		// strings, the smallest unclosed period from BusiCheckoutManager.getMiniPeriod.
		if(isCheckOut()){
			ErrorManager.showError("业务期间已结账，不能选择领料单");
			return;
		}
		this.stopEdit();
		if(compbody.getRowcount()>0){
			for (int i = 0; i < compbody.getRowcount(); i++) {
				int dbs=compbody.getDbmodel().getdbStatus(i);
				if(dbs!=1){
					ErrorManager.showError("细单中存在非新增的单据，无法选择领料单。");
					return;
				}
			}
		}
		String billtypes=comphead.getItemvalue(0, "billtypes");
		if(!"2".equals(billtypes)){
			ErrorManager.showError("领料类型不是退料单，不能选择领料单。");
			return;
		}
		ParamCommand pc=BusiCheckoutManager.getMiniPeriod();
		String accmonth=pc.getValue("accmonth");
		String accyear=pc.getValue("accyear");
		String curaccmonth=comphead.getItemvalue(0, "accmonth");
		if(!accmonth.equals(curaccmonth)||!comphead.getItemvalue(0, "accyear").equals(accyear)){
			ErrorManager.showError("单据的会计期与最小未结账月不一致，不能退料");
			return ;
		}
		// Unlike the other two choosers, chopick does not clear the head fields goodsuseqty here;
		// only the display flags below change after the dialog is affirmed.
		Pagedefine page=Pagefactory.createPage("生产管理.生产退料勾兑生产领料");
		PdBackTickPickDialog dlg=new PdBackTickPickDialog(page,true);
		dlg.pack();
		dlg.setVisible(true);
		if(dlg.getDialogResult()!=PdBackTickPickDialog.RESULT_AFFIRMED){
			return;
		}
		bindConSrcpick(dlg.getSrcdm());
		compbody.dataChanged();//重新计算
		comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseqty").setEnable(false);
		comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseunit").setEnable(false);
		comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setEnable(false);
		compbody.setRow(0);
		setLableInfo(0);
	}
	/**
	 * 绑定领料单生成的退料单
	 * @param srcdm
	 */
	private void bindConSrcpick(DBTableModel srcdm) {		
		// The head fields start as "" so that an empty selection writes blanks to the head. Each
		// checked dialog row becomes exactly one body row and no remote query is made. The head
		// takes the product and task of the last checked row.
		compbody.getDbmodel().clearAll();
		String goodscode="";
		String goodsname="";
		String goodsid="";
		String goodstype="";
		String goodsunitid="";
		String goodsqty="";
		String goodsunit="";
		String goodsuseunitid="";
		String goodsuseqty="";
		String goodsuseunit="";
		String goodsauxcode="";
		String goodsauxname="";
		String taskid="";
		String taskno="";
		for(int i=0;i<srcdm.getRowCount();i++){
			String checkflag = srcdm.getItemValue(i, "checkflag");
			if ("1".equals(checkflag)) {
				 goodscode=srcdm.getItemValue(i, "goodscode");
				 goodsname=srcdm.getItemValue(i,"goodsname");
				 goodsid=srcdm.getItemValue(i,"goodsid");
				 goodstype=srcdm.getItemValue(i,"goodstype");
				 goodsunitid=srcdm.getItemValue(i,"goodsunitid");
				 goodsqty=srcdm.getItemValue(i,"goodsqty");
				 goodsunit=srcdm.getItemValue(i,"goodsunit");
				 goodsuseunitid=srcdm.getItemValue(i,"goodsuseunitid");
				 goodsuseqty=srcdm.getItemValue(i,"goodsuseqty");
				 goodsuseunit=srcdm.getItemValue(i,"goodsuseunit");
				 goodsauxcode=srcdm.getItemValue(i, "goodsauxcode");
				 goodsauxname=srcdm.getItemValue(i, "goodsauxname");
				 taskid=srcdm.getItemValue(i, "taskid");
				 taskno=srcdm.getItemValue(i, "taskno");
				//细单数据
				String materialcode=srcdm.getItemValue(i, "materialcode");
				String materialname=srcdm.getItemValue(i, "materialname");
				String materialtype=srcdm.getItemValue(i, "materialtype");
				String batchid=srcdm.getItemValue(i, "batchid");
				String matunit=srcdm.getItemValue(i, "matunit");
				String matuseunit=srcdm.getItemValue(i, "matuseunit");
				String storename=srcdm.getItemValue(i, "storename");
				String lotno=srcdm.getItemValue(i, "lotno");
				String batchno=srcdm.getItemValue(i, "batchno");
				String lotid=srcdm.getItemValue(i, "lotid");
				String matauxcode=srcdm.getItemValue(i, "matauxcode");
				String matauxname=srcdm.getItemValue(i, "matauxname");
				String materialid=srcdm.getItemValue(i, "materialid");
				// The quantity to return comes from the dialog's tickuseqty column, not from the
				// original use quantity.
				String matuseqty=srcdm.getItemValue(i, "tickuseqty");
				String matunitid=srcdm.getItemValue(i, "matunitid");
				String matuseunitid=srcdm.getItemValue(i, "matuseunitid");
				// The conversion rate is looked up from UnitManager by the use unit id, whereas
				// bindTaskSrc reads it from the source row.
				String CONVERRATE=UnitManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getConverrate(matuseunitid);
				String oldpickdtlid=srcdm.getItemValue(i, "pickdtlid");
				String sourcedocnum=srcdm.getItemValue(i, "sourcedocnum");
				String useprice=srcdm.getItemValue(i, "useprice");
				String invaliddate=srcdm.getItemValue(i, "invaliddate");
				String storeid =srcdm.getItemValue(i, "storeid"); 
				String costmoney=srcdm.getItemValue(i, "costmoney");//成本金额
				String costprice=srcdm.getItemValue(i, "costprice");//成本单价
				String tickqty="";
				// The base quantity is the use quantity times the rate at 6 decimals, for example
				// 2 × 12 = 24. A null, empty or "0" rate leaves matqty empty.
				if(!(CONVERRATE==null||CONVERRATE.equals("0")||"".equals(CONVERRATE))){					
					tickqty=DecimalHelper.multi(matuseqty, CONVERRATE, 6);
				}

				// Money is useprice × matuseqty at 6 decimals, for example 3.5 × 2 = 7.
				String money=DecimalHelper.multi(useprice, matuseqty, 6);
				int row=compbody.getRowcount();
				compbody.getDbmodel().appendRow();
				compbody.getDbmodel().setItemValue(row, "materialcode",materialcode);
				compbody.getDbmodel().setItemValue(row, "materialname",materialname);
				compbody.getDbmodel().setItemValue(row, "materialtype",materialtype);
				compbody.getDbmodel().setItemValue(row, "batchid",batchid);
				compbody.getDbmodel().setItemValue(row, "matunit",matunit);
				compbody.getDbmodel().setItemValue(row, "matuseunit",matuseunit);
				compbody.getDbmodel().setItemValue(row, "storename",storename);
				compbody.getDbmodel().setItemValue(row, "lotno",lotno);
				compbody.getDbmodel().setItemValue(row, "batchno",batchno);
				compbody.getDbmodel().setItemValue(row, "lotid",lotid);
				compbody.getDbmodel().setItemValue(row, "matauxcode",matauxcode);
				compbody.getDbmodel().setItemValue(row, "matauxname",matauxname);
				compbody.getDbmodel().setItemValue(row, "materialid",materialid);
				compbody.getDbmodel().setItemValue(row, "costmoney",costmoney);
				compbody.getDbmodel().setItemValue(row, "costprice",costprice);
				compbody.getDbmodel().setItemValue(row, "matqty",tickqty);
				compbody.getDbmodel().setItemValue(row, "matunitid",matunitid);
				compbody.getDbmodel().setItemValue(row, "matuseqty",matuseqty);
				compbody.getDbmodel().setItemValue(row, "matuseunitid",matuseunitid);		
				compbody.getDbmodel().setItemValue(row, "money",money);		
				compbody.getDbmodel().setItemValue(row, "storeid", storeid);		
				compbody.getDbmodel().setItemValue(row, "useprice", useprice);		
				compbody.getDbmodel().setItemValue(row, "invaliddate", invaliddate);		
				compbody.getDbmodel().setItemValue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				// sourcetable "52" with sourceid set to the old pick detail id links the row to
				// its pick line. getCellcolor paints such rows red.
				compbody.getDbmodel().setItemValue(row, "sourcetable", "52");
				compbody.getDbmodel().setItemValue(row, "sourceid", oldpickdtlid);
				compbody.getDbmodel().setItemValue(row, "sourcedocnum", sourcedocnum);
				String pickid=comphead.getItemvalue(0, "pickid");
				compbody.getDbmodel().setItemValue(row, "pickid",pickid);
				compbody.dataChanged(row);
			}
		}
		if(comphead.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_SAVED){
			comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
		}		
		compbody.setRow(0);
		this.setHeadTailItemValues(0, "goodscode", goodscode);
		this.setHeadTailItemValues(0, "goodsname", goodsname);
		this.setHeadTailItemValues(0, "goodsid", goodsid);
		this.setHeadTailItemValues(0, "goodstype", goodstype);
		this.setHeadTailItemValues(0, "goodsunitid", goodsunitid);
		this.setHeadTailItemValues(0, "goodsqty", goodsqty);
		this.setHeadTailItemValues(0, "goodsunit", goodsunit);
		this.setHeadTailItemValues(0, "goodsuseunitid", goodsuseunitid);
		this.setHeadTailItemValues(0, "goodsuseqty", goodsuseqty);
		this.setHeadTailItemValues(0, "goodsuseunit", goodsuseunit);
		this.setHeadTailItemValues(0, "goodsauxcode", goodsauxcode);
		this.setHeadTailItemValues(0, "goodsauxname", goodsauxname);
		this.setHeadTailItemValues(0, "taskid", taskid);
		this.setHeadTailItemValues(0, "taskno", taskno);
	}
	/**
	 * 选择任务单
	 */
	private void chotask() {
		// Apart from the checks shared with chopick, this also runs the base required-head check
		// on busidate and billtypes first, and stops with no message of its own when it fails.
		// billtypes must be "1".
		if(isCheckOut()){
			ErrorManager.showError("业务期间已结账，不能选择任务单。");
			return;
		}
		this.stopEdit();
		if(onCheckHeadNoEmptyCol(comphead.getDbmodel())==-1){
			return;
		}
		if(compbody.getRowcount()>0){
			for (int i = 0; i < compbody.getRowcount(); i++) {
				int dbs=compbody.getDbmodel().getdbStatus(i);
				if(dbs!=1){
					ErrorManager.showError("细单中存在非新增的单据，无法选择任务单。");
					return;
				}
			}
		}
		String billtypes=comphead.getItemvalue(0, "billtypes");
		if(!"1".equals(billtypes)){
			ErrorManager.showError("领料类型不是领料单，不能选择任务单。");
			return;
		}
		Pagedefine page=Pagefactory.createPage("生产管理.生产领料单勾兑任务单");
		PdPickTickTaskDialog dlg=new PdPickTickTaskDialog(page,true);
		dlg.pack();
		dlg.setVisible(true);
		if(dlg.getDialogResult()!=PdPickTickTaskDialog.RESULT_AFFIRMED){
			return;
		}
		bindTaskSrc(dlg.getSrcdm());
		compbody.dataChanged();//重新计算
		comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseqty").setEnable(false);
		comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseunit").setEnable(false);
		comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setEnable(false);
		compbody.setRow(0);
		setLableInfo(0);
	}
	/**
	 * 绑定任务单生成的领料单
	 * @param srcdm
	 */
	private void bindTaskSrc(DBTableModel srcdm) {		
		// Builds one body row per checked task line. The product comes from the product* columns,
		// the task number from billno, and the use quantity from tickuseqty, with the conversion
		// rate read from the row's CONVERRATE column. The head ends with the last checked row's
		// product and task, or blanks if none was checked.
		compbody.getDbmodel().clearAll();
		String goodscode="";
		String goodsname="";
		String goodsid="";
		String goodstype="";
		String goodsunitid="";
		String goodsqty="";
		String goodsunit="";
		String goodsuseunitid="";
		String goodsuseqty="";
		String goodsuseunit="";
		String goodsauxcode="";
		String goodsauxname="";
		String taskid="";
		String taskno="";
		for(int i=0;i<srcdm.getRowCount();i++){
			String checkflag = srcdm.getItemValue(i, "checkflag");
			if ("1".equals(checkflag)) {
				 goodscode=srcdm.getItemValue(i, "productcode");
				 goodsname=srcdm.getItemValue(i,"productname");
				 goodsid=srcdm.getItemValue(i,"productid");
				 goodstype=srcdm.getItemValue(i,"producttype");
				 goodsunitid=srcdm.getItemValue(i,"goodsunitid");
				 goodsqty=srcdm.getItemValue(i,"goodsqty");
				 goodsunit=srcdm.getItemValue(i,"goodsunit");
				 goodsuseunitid=srcdm.getItemValue(i,"goodsuseunitid");
				 goodsuseqty=srcdm.getItemValue(i,"goodsuseqty");
				 goodsuseunit=srcdm.getItemValue(i,"goodsuseunit");
				 goodsauxcode=srcdm.getItemValue(i, "progoodsauxcode");
				 goodsauxname=srcdm.getItemValue(i, "progoodsauxname");
				 taskid=srcdm.getItemValue(i, "taskid");
				 taskno=srcdm.getItemValue(i, "billno");
				//细单数据
				String materialcode=srcdm.getItemValue(i, "materialcode");
				String taskdtlid=srcdm.getItemValue(i, "taskdtlid");
				String materialname=srcdm.getItemValue(i, "materialname");
				String materialtype=srcdm.getItemValue(i, "materialtype");
				String matunit=srcdm.getItemValue(i, "matunit");
				String matuseunit=srcdm.getItemValue(i, "matuseunit");
				String storename=srcdm.getItemValue(i, "storename");
				String matauxcode=srcdm.getItemValue(i, "matauxcode");
				String matauxname=srcdm.getItemValue(i, "matauxname");
				String materialid=srcdm.getItemValue(i, "materialid");
				String matunitid=srcdm.getItemValue(i, "matunitid");
				String matuseunitid=srcdm.getItemValue(i, "matuseunitid");
				String storeid =srcdm.getItemValue(i, "storeid"); 
				String tickuseqty=srcdm.getItemValue(i, "tickuseqty");
				String CONVERRATE=srcdm.getItemValue(i, "CONVERRATE");
				String billno=srcdm.getItemValue(i, "billno");
				String tickqty="";
				if(!(CONVERRATE==null||CONVERRATE.equals("0")||"".equals(CONVERRATE))){					
					// This path scales to 4 decimals, for example 3 × 12 = 36. As in the pick
					// path, an empty or "0" rate leaves matqty empty.
					tickqty=DecimalHelper.multi(tickuseqty, CONVERRATE, 4);
				}
				int row=compbody.getRowcount();
				compbody.getDbmodel().appendRow();
				compbody.getDbmodel().setItemValue(row, "materialcode",materialcode);
				compbody.getDbmodel().setItemValue(row, "materialname",materialname);
				compbody.getDbmodel().setItemValue(row, "materialtype",materialtype);
				compbody.getDbmodel().setItemValue(row, "matunit",matunit);
				compbody.getDbmodel().setItemValue(row, "matuseunit",matuseunit);
				compbody.getDbmodel().setItemValue(row, "storename",storename);
				compbody.getDbmodel().setItemValue(row, "matauxcode",matauxcode);
				compbody.getDbmodel().setItemValue(row, "matauxname",matauxname);
				compbody.getDbmodel().setItemValue(row, "materialid",materialid);
				compbody.getDbmodel().setItemValue(row, "matqty",tickqty);
				compbody.getDbmodel().setItemValue(row, "matunitid",matunitid);
				compbody.getDbmodel().setItemValue(row, "matuseqty",tickuseqty);
				compbody.getDbmodel().setItemValue(row, "matuseunitid",matuseunitid);		
				compbody.getDbmodel().setItemValue(row, "storeid", storeid);							
				compbody.getDbmodel().setItemValue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				// sourcetable "51" and sourceid set to taskdtlid are what checkSell later uses to
				// find the task line whose remaining quantity limits this row.
				compbody.getDbmodel().setItemValue(row, "sourcetable", "51");
				compbody.getDbmodel().setItemValue(row, "sourceid", taskdtlid);
				compbody.getDbmodel().setItemValue(row, "sourcedocnum", billno);
				String pickid=comphead.getItemvalue(0, "pickid");
				compbody.getDbmodel().setItemValue(row, "pickid",pickid);
				// The position is cleared because task lines carry none.
				compbody.getDbmodel().setItemValue(row, "posid", "");
				compbody.getDbmodel().setItemValue(row, "posno", "");
				compbody.dataChanged(row);
			}
		}
		
			
		if(comphead.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_SAVED){
			comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
		}		
		compbody.setRow(0);
		this.setHeadTailItemValues(0, "goodscode", goodscode);
		this.setHeadTailItemValues(0, "goodsname", goodsname);
		this.setHeadTailItemValues(0, "goodsid", goodsid);
		this.setHeadTailItemValues(0, "goodstype", goodstype);
		this.setHeadTailItemValues(0, "goodsunitid", goodsunitid);
		this.setHeadTailItemValues(0, "goodsqty", goodsqty);
		this.setHeadTailItemValues(0, "goodsunit", goodsunit);
		this.setHeadTailItemValues(0, "goodsuseunitid", goodsuseunitid);
		this.setHeadTailItemValues(0, "goodsuseqty", goodsuseqty);
		this.setHeadTailItemValues(0, "goodsuseunit", goodsuseunit);
		this.setHeadTailItemValues(0, "goodsauxcode", goodsauxcode);
		this.setHeadTailItemValues(0, "goodsauxname", goodsauxname);
		this.setHeadTailItemValues(0, "taskid", taskid);
		this.setHeadTailItemValues(0, "taskno", taskno);
	}

	/**
	 * Maps button commands to permission constants. Commands with no entry here, such as
	 * CMD_CHOSOU, get no mapping from this controller.
	 */
	public void onInitAuthmap() {
		methodauthmap.put(CMD_APPROVE, AuthConstant.button_pd_pickapp);
		methodauthmap.put(CMD_UNAPPROVE, AuthConstant.button_pd_pickunapp);
		methodauthmap.put(CMD_CHOTASK, AuthConstant.button_pd_pickttask);
		methodauthmap.put(CMD_CHOPICK, AuthConstant.button_pd_picktpick);
		methodauthmap.put(CMD_CHOBOM, AuthConstant.button_pd_picktbom);
	}
	//copy新增单据 ；清空审核人的内容
	protected void onCopyAfter() {
		super.onCopyAfter();
		setHeadTailItemValues(0, "appmanid", "");
		setHeadTailItemValues(0, "appmanname", "");
		setHeadTailItemValues(0, "appdate", "");
	}
	/**
	 * 细单数据不copy的列名
	 */
	protected String getBodyNotCopyCols() {
		// The names are upper case and comma-separated. Leaving these columns out stops copied
		// rows from carrying the source link and the returned quantities of the original.
		return "BACKUSEQTY,SOURCEDOCNUM,SOURCEID,SOURCETABLE,BACKQTY";
	}
	/**
	 * 新增表尾时设置制单人和制单日期
	 */
	protected int onAddedTailAfter() {
		// The column key inputmannanme is written as it stands, so the tail card must use that
		// exact key.
		setHeadTailItemValues(0, "inputmanid", TUserinfo.getCurrentoperator().getOperatorid());
		setHeadTailItemValues(0, "inputmannanme", TUserinfo.getCurrentoperator().getOperatorname());
		setHeadTailItemValues(0, "credate", TUserinfo.getCurrentoperator().getOperatedate());
		return 0;
	}
	/**
	 * 新增表头时设置账套、业务日期、会计期间、状态和单据号等默认值
	 */
	protected int onAddedHeadAfter() {	
		// The period comes from the login date, which doInitialPage has already checked maps to
		// one. The bill number is generated from "12" and that period, and new documents start
		// temporary ("0") with voucherflag "0" and billtypes "1".
		setHeadTailItemValues(0, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		setHeadTailItemValues(0, "busidate", TUserinfo.getCurrentoperator().getOperatedate());
		String accyear=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
		String accmonth=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();
		setHeadTailItemValues(0, "accyear", accyear);
		setHeadTailItemValues(0, "accmonth", accmonth);
		setHeadTailItemValues(0, "usestatus", "0");//临时“0”；生效“1”
		setHeadTailItemValues(0, "voucherflag", "0");
		setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("12", accyear, accmonth));
		setHeadTailItemValues(0, "billtypes", "1");
		return 0;
	}
	@Override
	protected int onAddedBodyAfter() {
		// Returns -1 when no body row is current. Otherwise the new row is stamped with the
		// operator's account set.
		int row = compbody.getRow();
		if (row < 0) {
			return -1;
		}
		compbody.setItemvalue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		return 0;
	}
	/**
	 * 有单据日期自动生成单据号
	 */
	protected int onHeadItemchangeAfter(int row, String colname, String value) {
		// A busidate that maps to no period is replaced by the login date. Every busidate change
		// then resets accyear and accmonth and draws a fresh bill number, so editing the date
		// replaces any earlier bill number.
		if (colname.equals("busidate")) {
			TAccyearmonthInfo info = BusidateToAcc.getAccYearMonth(value);
			if (info == null) {
				value = TUserinfo.getCurrentoperator().getOperatedate();
				this.setHeadTailItemValues(0, "busidate", value);
				info = BusidateToAcc.getAccYearMonth(value);
			}
			String accyear = info.getAccyear();
			String accmonth = info.getAccmonth();
			setHeadTailItemValues(0, "accyear", accyear);
			setHeadTailItemValues(0, "accmonth", accmonth);
			setHeadTailItemValues(0, "billno",BillNoHelper.getBillNo("12",accyear, accmonth));
		}
		// 产品基本单位改变，使用单位随之改变
		if (colname.equals("goodsunit")) {
			setHeadTailItemValues(0, "goodsuseunit", value);
		}
		if (colname.equals("goodsunitid")) {
			setHeadTailItemValues(0, "goodsuseunitid", value);
		}
		// A new use unit is handled by re-entering this method as a goodsuseqty change with the
		// current quantity, so goodsqty is converted again with the new unit.
		if ("goodsuseunitid".equals(colname)&&!(value+"").equals("")){
			String useqty=comphead.getItemvalue(row, "goodsuseqty");
			onHeadItemchangeAfter(row, "goodsuseqty", useqty);		
		}

		if ("goodsuseqty".equals(colname)&&!(value+"").equals("")) {
			String goodsuseunitid = comphead.getItemvalue(row,"goodsuseunitid");
			// The old goodsqty is read before UnitDynLoad overwrites it, because the body scaling
			// needs the old and new values. When the old value is empty or "0", the body is left
			// unchanged.
			String oldgoodsqty=comphead.getItemvalue(row, "goodsqty");
			UnitDynLoad.converrateQty(this.comphead, row, goodsuseunitid,value, "goodsqty");
			if (!oldgoodsqty.equals("")&&!"0".equals(oldgoodsqty)) {
				String goodsqty=comphead.getItemvalue(row, "goodsqty");
				this.getbodyqty(oldgoodsqty, goodsqty);
			}			
		}
		return 0;
	}
	/**
	 * 当主表数量修改后，子表的数量乘以比例的出数量
	 * 如果以前主表的数量为0或者没有则子表的数量不变
	 * @param oldgoodsqty
	 * @param goodsqty
	 */
	private void getbodyqty(String oldgoodsqty, String goodsqty) {
		// Rescales each body matqty to the new head quantity, and only when the body's modified
		// model has rows. The rate is oldmatqty / oldgoodsqty at 6 places and the new value is
		// rate × goodsqty at 4 places: old head 10, new 15 and old matqty 4 give 0.4 and then 6. A
		// row with an empty matqty ends the loop and leaves the later rows unscaled.
		if(compbody.getModifieddbmodel().getRowCount()>0){
			for(int i=0;i<compbody.getRowcount();i++){
				String oldmatqty=compbody.getItemvalue(i, "matqty");
				if("".equals(oldmatqty)&&!"0".equals(oldgoodsqty)){
					return;
				}
				String rate=DecimalHelper.divide(oldmatqty, oldgoodsqty, 6);
				String matqty=DecimalHelper.multi(rate, goodsqty, 4);
				compbody.setItemvalue(i, "matqty", matqty);
				// Re-running the body hook for matqty recomputes matuseqty from the new base
				// quantity.
				onBodyItemchangeAfter(i, "matqty", matqty);
			}
		}
	}

	@Override
	protected int onBodyItemchangeAfter(int row, String colname, String value) {
		// 材料编号改变 则 将辅助属性 编号的值变为空
		if (colname.equals("materialcode")) {
			compbody.setItemvalue(row, "matauxcode", "");
			compbody.setItemvalue(row, "matauxname", "");
			compbody.setItemvalue(row, "materialid", "");
			compbody.setItemvalue(row, "materialname", "");
			compbody.setItemvalue(row, "materialtype", "");
			compbody.setItemvalue(row, "matqty", "");
			compbody.setItemvalue(row, "matunit", "");
			compbody.setItemvalue(row, "matunitid", "");
			compbody.setItemvalue(row, "matuseqty", "");
			compbody.setItemvalue(row, "matuseunit", "");
			compbody.setItemvalue(row, "matuseunitid", "");
			compbody.setItemvalue(row, "storeid", "");
			compbody.setItemvalue(row, "storename", "");
			compbody.setItemvalue(row, "lotid", "");
			compbody.setItemvalue(row, "lotno", "");
			compbody.setItemvalue(row, "batchid", "");
			compbody.setItemvalue(row, "batchno", "");
			// The position is kept when posno holds the default-position text "缺省货位" and is
			// cleared otherwise.
			if(!compbody.getItemvalue(row, "posno").equals("缺省货位")){
				compbody.setItemvalue(row, "posid", "");
				compbody.setItemvalue(row, "posno", "");
			}
			// 清空来源表；来源id；来源单据号
			compbody.setItemvalue(row, "sourcedocnum", "");
			compbody.setItemvalue(row, "sourceid", "");
			compbody.setItemvalue(row, "sourcetable", "");
		}

		// 基本单位改变使用单位变化
		if (colname.equals("matunit")) {
			compbody.setItemvalue(row, "matuseunit", value);
		}
		// 基本单位编号改变
		if (colname.equals("matunitid")) {
			compbody.setItemvalue(row, "matuseunitid", value);
		}
		// 使用单位变动后按使用数量重新计算出库数量
		if ("matuseunitid".equals(colname)&&!(value+"").equals("")) {
			String useqty=compbody.getItemvalue(row, "matuseqty");
			onBodyItemchangeAfter(row, "matuseqty", useqty);			
		}
		// 使用数量变动后换算出库数量并计算金额
		if ("matuseqty".equals(colname)&&!(value+"").equals("")) {
			String matuseunitid = compbody.getItemvalue(row,"matuseunitid");
			UnitDynLoad.converrateQty(this.compbody, row, matuseunitid,value, "matqty");
			String useprice=compbody.getItemvalue(row, "useprice");
			if(!(useprice+"").equals("")){
				String money=DecimalHelper.multi(useprice, value, 4);
				compbody.setItemvalue(row, "money", money);
			}
		}
		// Works the other way to the conversion above: use quantity = matqty / rate at 4 places,
		// for example 36 / 12 = 3. With no use unit the hook stops and returns 0.
		if("matqty".equals(colname)&&!(value+"").equals("")){
			String matuseunitid=compbody.getItemvalue(row, "matuseunitid");
			if((matuseunitid+"").equals("")){
				return 0;
			}
			UnitManager un=new UnitManager(TUserinfo.getCurrentoperator().getAccountsetid());
			String conrate=un.getConverrate(matuseunitid);
			String useqty=DecimalHelper.divide(value, conrate, 4);
			compbody.setItemvalue(row, "matuseqty", useqty);
		}
		// A new price recomputes money from the current use quantity and refreshes the row. With
		// no use quantity it returns 0 and leaves money as it was.
		if("useprice".equals(colname)&&!(value+"").equals("")){
			String useqty=compbody.getItemvalue(row, "matuseqty");
			if((useqty+"").equals(""))
				return 0;
			String money=DecimalHelper.multi(value, useqty, 4);
			compbody.setItemvalue(row, "money", money);
			compbody.dataChanged(row);
		}
		// This zero check comes after the matuseqty conversion block above, which has already run
		// for "0". The field is then cleared and -1 is returned.
		if (colname.equals("matuseqty")&&"0".equals(value)) {
			ErrorManager.showError("使用单位数量不能为0");
			compbody.setItemvalue(row, "matuseqty", "");
			return -1;
		}
		// Positions belong to a store, so changing the store clears the position.
		if(colname.equals("storeid")){
			compbody.setItemvalue(row, "posid", "");
			compbody.setItemvalue(row, "posno", "");			
		}
		// Any change to store, material, auxiliary attribute, lot, batch or position refreshes the
		// stock label for the row.
		if(colname.equals("storeid")||colname.equals("storename")||colname.equals("materialid")
				||colname.equals("materialname")||colname.equals("matauxcode")||colname.equals("matauxname")
				||colname.equals("lotid")||colname.equals("lotno")||colname.equals("batchid")
				||colname.equals("batchno")||colname.equals("posid")||colname.equals("posno")){
			setLableInfo(row);
		}
		return 0;
	}

	/**
	 * 表头参照添加条件 辅助属性参照增加物料编号过滤
	 */
	protected String getHeadHovOtherWheres(ISppaneComponent wherescomp,
			String colname) {
		String goodsid = comphead.getItemvalue(0, "goodsid");
		if (colname.equals("goodsauxname")) {
			if ((goodsid + "").length() == 0) {
				return "";
			}
			return " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="
					+ goodsid + ")";
		} else if (colname.equals("goodsuseunit")) {
			if ((goodsid + "").length() == 0) {
				return "";
			}
			return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="
					+ goodsid + ")";
		} else {
			return super.getHeadHovOtherWheres(wherescomp, colname);
		}
	}

	/**
	 * 表体参照 辅助属性 根据物料编号过滤
	 */
	protected String getBodyHovOtherWheres(ISppaneComponent wherescomp,
			String colname) {
		// Returns "" when no body row is current. Auxiliary attribute and use unit lookups are
		// filtered by the row's material, as in the head. Batch and lot lookups get "
		// goodsid=<id>" when a material is set.
		int row = compbody.getRow();
		if (row < 0)
			return "";
		String materialid = compbody.getItemvalue(row, "materialid");

		if (colname.equals("matauxname")) {
			if ((materialid + "").length() == 0) {
				return "";
			}
			return " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="
					+ materialid + ")";
		} else if (colname.equals("matuseunit")) {
			if ((materialid + "").length() == 0) {
				return "";
			}
			return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="
					+ materialid + ")";
		} else if(colname.equals("batchno")){
			if(materialid==null||materialid.length()<=0){
				return "";
			}
			return " goodsid="+materialid;
		 }else if (colname.equals("lotno")){
			 if(materialid==null||materialid.length()<=0){
					return "";
				}
			 return " goodsid="+materialid;
		 }else if(colname.equals("posno")){
			 // For the position lookup, material and store are joined as "goodsid=..;storeid=..",
			 // separated by a semicolon, with no emptiness check.
			 String storeid=compbody.getDbmodel().getItemValue(row, "storeid");
			 return "goodsid="+materialid+";"+"storeid="+storeid;
		 }else {
			return super.getBodyHovOtherWheres(wherescomp, colname);
		}
	}
	/**
	 * 保存命令
	 */
	protected String getSaveCommand() {
		return "PD:领料单保存处理";
	}
	/**
	 * 删除细单命令
	 */
	protected String getDetailDeleteCommand() {
		return "PD:领料单删除细单";
	}
	/**
	 * 删除单据处理命令
	 */
	protected String getMasterDeleteCommand() {
		return "PD:领料单删除单据";
	}
	/**
	 * 表头非空列
	 */
	protected String getHeadNoEmptyCol() {
		// The comma-separated head columns that chotask checks through onCheckHeadNoEmptyCol.
		return "busidate,billtypes";
	}
	/**
	 * 表体非空列
	 */
	protected String getBodyNoEmptyCol() {
		// The body columns that must be filled.
		return "materialcode,matuseunit,matuseqty,storename";
	}
	
	/**
	 * After moving to another document, the cards are locked when usestatus is anything but "0".
	 * Otherwise they are unlocked, with the three head columns that stay fixed disabled again.
	 */
	protected void afterPrevNext() {
		super.afterPrevNext();
		String usestatus=comphead.getItemvalue(0, "usestatus");
		if(!usestatus.equals("0")){
			LockHead(true);
			LockBody(true);
			LockTail(true);
		}else{
			LockHead(false);
			LockBody(false);
			LockTail(false);
			comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseqty").setEnable(false);
			comphead.getDbmodel().getDBColumnDisplayInfo("goodsuseunit").setEnable(false);
			comphead
					.getDbmodel().getDBColumnDisplayInfo("billtypes")
					.setEnable(false);
		}
	}

	/**
	 * Falls back to the login date when busidate is empty, so a period is available before the
	 * date is filled in.
	 */
	protected TAccyearmonthInfo getAccyearMonth() {
		String busidate = comphead.getDbmodel().getItemValue(0,"busidate");
		if (busidate == null || busidate.length() == 0) {
			busidate = TUserinfo.getCurrentoperator().getOperatedate();
		}
		return BusidateToAcc.getAccYearMonth(busidate);
	}
	/**
	 * A null usestatus refuses with no message. Any value other than "0" shows a message and
	 * refuses, so body rows can be added only to temporary documents.
	 */
	protected int onAddedBodyBefore(){
		String usestatus=comphead.getDbmodel().getItemValue(0, "usestatus");
		if(usestatus==null){
			return -1;
		}
		if(!usestatus.equals("0")){
			ErrorManager.showError("该单据不是临时状态，不能新增！");
			return -1;
		}
		return super.onAddedBodyBefore();
	}
	/**
	 * 删除表头之前判断是否是临时状态
	 */
	protected int onDeleteHeadBefore() {
		// Only a temporary ("0") document may be deleted as a whole.
		String usestatus=comphead.getItemvalue(0, "usestatus");
		if(!usestatus.equals("0")){
			ErrorManager.showError("该单据不是临时状态，不能删除！");
			return -1;
		}
		return super.onDeleteHeadBefore();
	}
	/**
	 * 删除表体之前判断是否是临时状态
	 */
	protected int onDeleteBodyBefore() {
		// Body rows likewise may be deleted only while the document is temporary.
		String usestatus=comphead.getItemvalue(0, "usestatus");
		if(!usestatus.equals("0")){
			ErrorManager.showError("该单据不是临时状态，不能删除！");
			return -1;
		}
		return super.onDeleteBodyBefore();
	}
	/**
	 * 表体单元格是否可编辑
	 */
	public boolean isCelleditable(int row, String colname) {
		return true;
	}
	/**
	 * 颜色
	 */
	public Color getCellcolor(int row, String colname) {
		// Row indexes outside the body model return null (default colour). Rows whose sourcetable
		// is "52", which bindConSrcpick writes, are drawn red.
		if (row < 0)
			return null;
		if (row >= compbody.getDbmodel().getRowCount())
			return null;
		String billtypes=compbody.getDbmodel().getItemValue(row, "sourcetable");
		if (billtypes.equals("52")){
			return Color.RED;
		}else{
			return null;
		}
	}
	/**
	 * 背景色
	 */
	public Color getCellbgcolor(int row, String colname) {
		return null;
	}
	/**
	 * 计算
	 */
	protected Compbase getCalcComp() {
		return compbody;
	}
	/**
	 * 计算的列
	 */
	protected String getCalculateCols() {
		return "matuseqty";
	}
	/**
	 * 辅助属性检查
	 * @param i
	 * @param dtldm
	 * @return
	 */
	private int checkGoodsaux(int i,DBTableModel dtldm){
		// A row with no material passes. When GoodsManger reports that the material uses auxiliary
		// attributes, an empty matauxname shows an error dialog and returns -1.
		String goodsid=dtldm.getItemValue(i, "materialid");
		if(goodsid==null||goodsid.equals(""))
			return 0;
		String goodsname=dtldm.getItemValue(i, "materialname");
		if(GoodsManger.isGoodsAuxed(goodsid)){
			String goodsauxname=dtldm.getItemValue(i, "matauxname");
			if(goodsauxname==null||goodsauxname.equals("")){
				CMessageDialog.errorMessage("提示","表体材料"+goodsname+"指定了辅助属性，请选择辅助属性");
				return -1;
			}
		}
		return 0;
	}
	/**
	 * 判断辅助属性、批次、批号
	 */
	@Override
	protected int onBeforeTableEdit(int row, String colname) {
		// Refuses editing of lotno when the material's islot is "0", of batchno when isbatch is
		// "0", and of matauxname when the material has no auxiliary attributes. Any other value
		// falls through to the base rule.
		String goodsid =compbody.getItemvalue(row, "materialid");
		if (colname.equals("lotno")) {
			String islot = GoodsManger.getGoodsColValue(goodsid, "islot");
			if ("0".equals(islot)) {
				return -1;
			}
		} else if (colname.equals("batchno")) {
			String isbatch = GoodsManger.getGoodsColValue(goodsid, "isbatch");
			if ("0".equals(isbatch)) {
				return -1;
			}
		}
		if(colname.equals("matauxname")){
			if(!GoodsManger.isGoodsAuxed(goodsid)){
				return -1;
			}
		}
		
		return super.onBeforeTableEdit(row, colname);
	}
	/**
	 * 保存前检查辅助属性、批次、批号及下单数量
	 */
	@Override
	protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm) {
		// Checks each row in turn and stops at the first failure. An empty batchid on a
		// batch-managed material blocks the save, while a batchid on a material that is not
		// batch-managed is silently cleared; lot ids follow the same rule. The quantity-limit
		// check then runs only for pick notes (billtypes "1").
		if(dtldm.getRowCount() >0){
			for(int i=0;i<dtldm.getRowCount();i++){
				//辅助属性
				int a=checkGoodsaux(i, dtldm);
				if(a==-1){
					return -1;
				}
				String batchid =dtldm.getItemValue(i, "batchid");
				String lotid =dtldm.getItemValue(i, "lotid");
				String materialid =dtldm.getItemValue(i, "materialid");
				String materialname =dtldm.getItemValue(i, "materialname");
				if("".equals(batchid)){
					if(checkbugoodsid(materialid,1)){
						ErrorManager.showError("材料"+materialname+"为批次管理货品，请输入批次后保存。");
						return -1;
					}
				}else{
					if(!checkbugoodsid(materialid,1)){
						dtldm.setItemValue(i, "batchid", "");
					}
				}
				if("".equals(lotid)){
					if(checkbugoodsid(materialid,2)){
						ErrorManager.showError("材料"+materialname+"为批号管理货品，请输入批号后保存。");
						return -1;
					}
				}else{
					if(!checkbugoodsid(materialid,2)){
						dtldm.setItemValue(i, "lotid", "");
					}
				}
			}
			String billtypes=comphead.getItemvalue(0, "billtypes");
			int a=0;
			// The if has no braces and governs the whole try statement, so a is left at 0 for
			// other bill types.
			if("1".equals(billtypes))
			try {
				a=checkSell(dtldm,billtypes);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorManager.showError("下单数量检查失败："+e.getMessage());
				a=-1;
			}
			if(a!=0)return -1;
		}
		return super.onCheckSaveDbmodel(masterdm, dtldm);
	}
	private int checkSell(DBTableModel detaildbmodel,String billtypes) throws Exception {
		// System parameter PD.05 decides the behaviour: "2" blocks the save, "1" only shows a
		// notice, and any other value skips the check.
		String value=SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("PD.05");
		if("1".equals(value)||"2".equals(value)){
			for(int i=0;i<detaildbmodel.getRowCount();i++){
				String sourceid =detaildbmodel.getItemValue(i, "sourceid");
				String goodsqty =detaildbmodel.getItemValue(i, "matqty");
				String goodsname=detaildbmodel.getItemValue(i, "materialname");
				String goodsuseunitid =detaildbmodel.getItemValue(i, "matuseunitid");
				String converrate = UnitManager
				.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getConverrate(goodsuseunitid);
				String goodsuseunit =detaildbmodel.getItemValue(i, "matuseunit");

				String pickdtlid = detaildbmodel.getItemValue(i,"pickdtlid");
				// remaining = task realqty − quantity picked by other pick lines + returned
				// quantity. With 100 − 60 + 5 = 45, a matqty of 50 exceeds it. The message shows
				// 45 divided by the unit rate, for example 45 / 12 = 3.75 use units. Passing the
				// row's own pickdtlid keeps an already saved row from counting against itself.
				String remqty = DecimalHelper.sub(getSourceQty(sourceid,billtypes),getTickQty(sourceid,pickdtlid,billtypes),6);
				remqty=DecimalHelper.add(remqty, getbackqty(sourceid,null), 6);
				if (DecimalHelper.comparaDecimal(goodsqty,remqty)>0) {
					if("2".equals(value)){
						ErrorManager.showError("货品："+goodsname+ "的本次下单数量超出计划的可下单数量,计划的可下单数量为:"+DecimalHelper.divide(remqty, converrate, 6)+goodsuseunit);
						return -1;
					}else if("1".equals(value)){
						CMessageDialog.infoMessage("提示：","货品："+goodsname+ "的本次下单数量超出计划的可下单数量,计划的可下单数量为:"+DecimalHelper.divide(remqty, converrate, 6)+goodsuseunit);
					}
				}
			}
			return 0;
		}else{
			return 0;
		}
	}
	/**
	 * 退料
	 * @return
	 * @throws Exception
	 */
	private String getbackqty(String sourceid,String pickdtlid) throws Exception {
		// Adds up pickqty from t_pd_pick_to_pick rows whose taskdtlid equals sourceid. The first
		// value is taken as it is and later ones are added at 6 places. It returns "" when there
		// are no rows. The exclusion on sPickdtlid applies only when pickdtlid is given, and
		// checkSell passes null.
		String hastickqty="";
		RemoteSelectHelper rem=new RemoteSelectHelper("t_pd_pick_to_pick");
		rem.addparam("taskdtlid", sourceid);
		if(pickdtlid!=null&&pickdtlid.length()>0){
			rem.addparam("sPickdtlid","<>", pickdtlid,RemoteSelectHelper.NUMBER);
		}
		DBTableModel db=null;
		try {
			db=rem.select();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		if(db.getRowCount()>0){
			for(int i=0;i<db.getRowCount();i++){
				if("".equals(hastickqty)){
					hastickqty=db.getItemValue(i, "pickqty");
				}else if(hastickqty!=null&&hastickqty.length()>0){
					hastickqty=DecimalHelper.add(hastickqty,db.getItemValue(i, "pickqty"),6);
				}
			}
			return hastickqty;
		}else{
			return hastickqty;
		}
	}
	/**
	 * 获取来源数量
	 * @param sourceid
	 * @param billtypes
	 * @return
	 * @throws Exception 
	 */
	private String getSourceQty(String sourceid, String billtypes) throws Exception {
		// Only pick notes (billtypes "1") look anything up. The task detail's realqty is read from
		// the first returned row; for other types "" is returned. A failed select is only printed.
		String goodsqty="";
		if(billtypes.equals("1")){
			RemoteSelectHelper rem =new RemoteSelectHelper("T_PD_TASK_DTL");
			rem.addparam("taskdtlid", sourceid);
			DBTableModel db=null;
			try {
				db=rem.select();
			} catch (Exception e) {
				e.printStackTrace();
			}
			goodsqty=db.getItemValue(0, "realqty");
		}
		return goodsqty;
	}
	/**
	 * 获取下单数量
	 * @param sourceid
	 * @param pickdtlid
	 * @param billtypes
	 * @return
	 * @throws Exception 
	 */
	private String getTickQty(String sourceid, String pickdtlid,
			String billtypes) throws Exception {
		// Adds up pickqty from t_pd_pick_to_task for the task line, excluding the given pick
		// detail when one is passed, in the same way as getbackqty. Returns "" for no rows or for
		// bill types other than "1".
		String hastickqty="";
		if(billtypes.equals("1")){
			RemoteSelectHelper rem=new RemoteSelectHelper("t_pd_pick_to_task");
			rem.addparam("taskdtlid", sourceid);
			if(pickdtlid!=null&&pickdtlid.length()>0){
				rem.addparam("pickdtlid","<>", pickdtlid,RemoteSelectHelper.NUMBER);
			}
			DBTableModel db=null;
			try {
				db=rem.select();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			if(db.getRowCount()>0){
				for(int i=0;i<db.getRowCount();i++){
					if("".equals(hastickqty)){
						hastickqty=db.getItemValue(i, "pickqty");
					}else if(hastickqty!=null&&hastickqty.length()>0){
						hastickqty=DecimalHelper.add(hastickqty,db.getItemValue(i, "pickqty"),6);
					}
				}
				return hastickqty;
			}else{
				return hastickqty;
			}
		}else{
			return hastickqty;
		}
	}
	/**
	 * 判断货品是否设置批次（i为1）或批号（i为2）管理
	 * @param materialid
	 * @param i
	 * @return
	 */
	private boolean checkbugoodsid(String materialid,int i){
		// The material must match exactly one pub_goods row in the account set, or the answer is
		// false. If the query fails, an error is shown and true is returned, so the caller takes
		// the material as batch- or lot-managed and blocks the save. Mode 1 tests isbatch, mode 2
		// tests islot, and any other mode gives false.
		RemoteSelectHelper rem= new RemoteSelectHelper("pub_goods");
		rem.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rem.addparam("goodsid", materialid);
		DBTableModel db=null;
		try {
			db=rem.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("查询货品信息失败："+e.getMessage());
			return true;
		}
		if(db.getRowCount()==1){
			String isbatch=db.getItemValue(0, "isbatch");
			String islot=db.getItemValue(0, "islot");		
			if(i==1){
				if(isbatch.equals("1")){
					return true;
				}else{
					return false;
				}
			}else if(i==2){
				if(islot.equals("1")){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Returning true has the base class add its business label.
	 */
	protected boolean isAddBusiLable() {
		return true;
	}

	/**
	 * Clears the label first, so a negative row leaves it blank. Otherwise it shows the stock text
	 * that GoodsManger.getStockQty builds from the row's material, store, auxiliary attribute,
	 * lot, batch and position.
	 */
	private void setLableInfo(int row) {
		getJlb().setText("");
		if(row<0){
			return;
		}
		String storeid = compbody.getItemvalue(row, "storeid");
		String storename = compbody.getItemvalue(row, "storename");
		String goodsid = compbody.getItemvalue(row, "materialid");
		String goodsname = compbody.getItemvalue(row, "materialname");
		String goodstype = compbody.getItemvalue(row, "materialtype");
		String goodscode = compbody.getItemvalue(row, "materialcode");
		String goodsauxcode = compbody.getItemvalue(row, "matauxcode");
		String goodsauxname = compbody.getItemvalue(row, "matauxname");
		String lotid = compbody.getItemvalue(row, "lotid");
		String lotno = compbody.getItemvalue(row, "lotno");
		String batchid = compbody.getItemvalue(row, "batchid");
		String batchno = compbody.getItemvalue(row, "batchno");
		String posid = compbody.getItemvalue(row, "posid");
		String posno = compbody.getItemvalue(row, "posno");
		String info =GoodsManger.getStockQty(goodsid,goodsname,goodscode,goodstype,goodsauxname,
				storeid,storename,goodsauxcode,lotid,lotno,batchid,batchno,posid,posno);
		this.getJlb().setText(info);
	}
	@Override
	protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow,
			int row) {
		// Only row changes on the body refresh the stock label; head and tail row changes go
		// straight to the base class.
		if(eventcomp.equals(compbody))
			setLableInfo(row);
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}
	/**
	 * 做行增删限制的地方去取行的条件控制的列
	 */
	protected String getTickLimitCol() {
		return "materialcode";
	}
}
