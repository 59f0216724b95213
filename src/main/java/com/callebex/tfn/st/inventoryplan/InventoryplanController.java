/*
 * Drives the screen for inventory-count plans, working with two components, tcomp and fcomp.
 * doInitialPage refuses to open until a business start period is set, the business system is
 * enabled and the login date falls inside a period. It then records in ischeckout whether the
 * current business period is closed, and the add, delete and row-change hooks read that flag. New
 * rows get default values. A changed business date recomputes the year, month and bill number. The
 * 盘点 command opens the count-detail page for the selected saved plan, may send a status-change
 * request to the server, and then refreshes.
 */
package com.callebex.tfn.st.inventoryplan;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smart.controller.TFEditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.st.invertorybook.InventorybookController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.Enumeration;

import javax.swing.JComponent;

public class InventoryplanController extends TFEditmodeController {
	/**
	 * The same text is both the permission key registered in onInitAuthmap and the command string
	 * matched in onKeycmdHandler.
	 */
	private static String cmd_inventory="盘点";
	/**
	 * Set only in doInitialPage. When true, onAddedBefore and onDeleteBefore refuse, and
	 * onRowchangedAfter leaves fields disabled.
	 */
	private boolean ischeckout=false;
	@Override
	public int doInitialPage(){
		TAccyearmonthInfo infomonth = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
		// A missing or empty year or month returns -100 without reaching super.doInitialPage. The
		// same applies to the two checks below.
		if(infomonth.getAccyear()==null||infomonth.getAccyear().equals("")||infomonth.getAccmonth()==null||infomonth.getAccmonth().equals("")){
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		// Only the exact value "1" counts as enabled. Null or any other value refuses.
		String busicheckout = TAccountsetInfo.getAccountset(tcomp.getAccountsetid()).getBusicheckout();
		if (!"1".equals(busicheckout)) {
			CMessageDialog.infoMessage("提示","业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		
		// Null here means the operator's date is before the business start period.
		infomonth=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		if(infomonth==null)
		{
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;
		}
		// A second conversion, getBusiAccYearMonth, supplies the year and month for the checkout
		// lookup. The earlier result is used only for the null check.
		infomonth=BusidateToAcc.getBusiAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		ischeckout=BusiCheckoutManager.isCheckout(TUserinfo.getCurrentoperator().getAccountsetid(), infomonth.getAccyear(), infomonth.getAccmonth());
		// In a closed period, tcomp becomes read-only and every display column's edit component in
		// fcomp is disabled.
		if(ischeckout){
			tcomp.setEditable(false);
	        Enumeration<DBColumnDisplayInfo> en=fcomp.getDbmodel().getDisplaycolumninfos().elements();
	        while(en.hasMoreElements()){
	        	DBColumnDisplayInfo col=en.nextElement();
	        	JComponent  editcomp=col.getEditComponent();
	        	editcomp.setEnabled(false);
	        }
		}
		return super.doInitialPage();
	}
	@Override
	public void onInitAuthmap() {
		// Registered before super so the inventory button has its permission mapping.
		methodauthmap.put(cmd_inventory, AuthConstant.button_st_inventory);
		super.onInitAuthmap();
	}
	/**
	 * Fills the row that tcomp currently points to. busidate and credate both take the operator's
	 * operate date.
	 */
	public int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		int row=tcomp.getRow();
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();// 获取操作员的加帐套id
		String busidate = TUserinfo.getCurrentoperator().getOperatedate();// 获取业务日期
		String credate=TUserinfo.getCurrentoperator().getOperatedate();
		// This relies on the date mapping to a period. doInitialPage refuses to open when this
		// lookup returns null.
		String accyear = BusidateToAcc.getAccYearMonth(busidate).getAccyear();// 返回当前会计年度
		String accmonth = BusidateToAcc.getAccYearMonth(busidate).getAccmonth();// 返回当前会计期间
		String inputmanid=TUserinfo.getCurrentoperator().getOperatorid();
		String inputmanname=TUserinfo.getCurrentoperator().getOperatorname();
		// Bill type "3" plus the year and month yield the plan's bill number.
		String billno=BillNoHelper.getBillNo("3", accyear, accmonth);
		tcomp.setItemvalue(row, "busidate", busidate);
		tcomp.setItemvalue(row, "accountsetid", accountsetid);
		tcomp.setItemvalue(row, "billno", billno);
		tcomp.setItemvalue(row, "credate", credate);
		tcomp.setItemvalue(row, "accyear", accyear);
		tcomp.setItemvalue(row, "accmonth", accmonth);
		// Status "0" marks a new plan. inventory() sends its status-change request only for this
		// value.
		tcomp.setItemvalue(row, "usestatus", "0");
		tcomp.setItemvalue(row, "inputmanid", inputmanid);
		tcomp.setItemvalue(row, "inputmanname", inputmanname);
		
		return super.onAddedAfter(eventcomp, event);
	}
	@Override
	public int onItemchangedAfter(ISppaneComponent eventcomp, int row,String colname, String value) {
		// Only a busidate edit in fcomp triggers recalculation. Every other change goes straight
		// to super.
		if(eventcomp.equals(fcomp)){
			if(colname.equals("busidate")){
				TAccyearmonthInfo info=BusidateToAcc.getAccYearMonth(value);
				// A date outside any business period is replaced by the operator's date, and that
				// replacement is written back to the form.
				if(info==null){
					value=TUserinfo.getCurrentoperator().getOperatedate();
					fcomp.setItemvalue(row, "busidate", value);
					info=BusidateToAcc.getAccYearMonth(value);
				}
				String accyear=info.getAccyear();
				String accmonth=info.getAccmonth();
				String billno=BillNoHelper.getBillNo("3", accyear, accmonth);
				fcomp.setItemvalue(row, "accyear", accyear);
				fcomp.setItemvalue(row, "accmonth", accmonth);
				fcomp.setItemvalue(row, "billno", billno);
				// Calling this method again for each derived column lets super react to them.
				// Those names are not "busidate", so the recursion stops after one level.
				onItemchangedAfter(eventcomp, row, "accyear", accyear);
				onItemchangedAfter(eventcomp, row, "accmonth", accmonth);
				onItemchangedAfter(eventcomp, row, "billno", billno);
			}
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
	@Override
	protected void onKeycmdHandler(String cmd) {
		// super.onKeycmdHandler is still called after inventory().
		if(cmd.equals(cmd_inventory)){
			inventory();	
		}
		super.onKeycmdHandler(cmd);
	}
	private void inventory() {
		int row=tcomp.getRow();
		// With no selected row (-1) nothing happens.
		if(row<0) return ;
		String inventoryid=tcomp.getItemvalue(row, "inventoryid");
		String usestatus=tcomp.getItemvalue(row, "usestatus");
		String storeid=tcomp.getItemvalue(row, "storeid");
		String storename=tcomp.getItemvalue(row, "storename");
		String busidate=tcomp.getItemvalue(row, "busidate");	
		String accmonth=tcomp.getItemvalue(row, "accmonth");
		String accyear=tcomp.getItemvalue(row, "accyear");
		if("".equals(inventoryid)||inventoryid==null)
		{
			ErrorManager.showError("您选择的方案不存在或未保存，请确认后再操作。");
			return ;
		}else if(tcomp.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_SAVED)
		{
			ErrorManager.showError("您选择的方案未保存，请保存后再操作。");
			return ;
		}
		// Opens the detail page and casts its controller to InventorybookController before handing
		// over the plan's values.
		SplitpagerunJpane runpage=RunFreepageHelper.onRun("8","PDB","PDBMX","仓库管理.盘点表明细");
		InventorybookController book=(InventorybookController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
		book.setBusidate(busidate);
		book.seeInventorybook(this, inventoryid, usestatus, storeid, storename);
		// The inventoryid value is concatenated directly into the retrieve condition.
		book.autoretrieve(" inventoryid ="+inventoryid);
		// Only status "0" sends the request. If sending throws, or the reply is anything but
		// "+OK", an error is shown and the method returns before onRefresh.
		if("0".equals(usestatus)){
			ClientRequest cs = new ClientRequest("ST:盘点表修改状态");
			ParamCommand pc = new ParamCommand();
			pc.addParam("inventoryid", inventoryid);
			pc.addParam("accyear", accyear);
			pc.addParam("accmonth", accmonth);
			cs.addCommand(pc);
			ServerResponse resp = null;
			try {
				resp = SendHelper.sendRequest(cs);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorManager.showError(e.toString());
				return;
			}
			// The server's reply command is itself shown as the error text.
			String cmd = resp.getCommand();
			if (!cmd.equals("+OK")) {
				ErrorManager.showError(cmd);
				return;
			}
		}
		// Reloads the list so the row shows the status the server recorded.
		onRefresh();
	}
	/** A list never queried (a plan added and saved here) is read whole, as StofController refreshes after its actions. */
	@Override
	public void onRefresh() {
		if (lastselectsql == null || lastselectsql.length() == 0)
			autoRetrieve("");
		else
			super.onRefresh();
	}
	@Override
	protected int onAddedBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		// A closed period blocks every new plan.
		if(ischeckout){
			ErrorManager.showError("本业务期间已结账，不能新增。");
			return -1;
		}
		
		return super.onAddedBefore(eventcomp, event);
	}
	@Override
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		
		if(ischeckout){
			ErrorManager.showError("本业务期间已结账，不能删除。");
			return -1;
		}
		// Status "2" blocks deletion. Null, empty or other statuses fall through to the next
		// check.
		String usestatus=tcomp.getItemvalue(tcomp.getRow(),"usestatus");
		if(!"".equals(usestatus)&&usestatus!=null){
			if("2".equals(usestatus)){
				ErrorManager.showError("该盘点表已审核，不能删除。");
				return -1;
			}
		}
		// oflsflag "1" blocks deletion too. Both checks read the row selected in tcomp.
		String flag=tcomp.getItemvalue(tcomp.getRow(),"oflsflag");
		if(!"".equals(flag)&&flag!=null){
			if("1".equals(flag)){
				ErrorManager.showError("该盘点表已生成报损报溢单，不能删除。");
				return -1;
			}
		}
		return super.onDeleteBefore(eventcomp, event);
	}
	public int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) 
	{
		if(eventcomp.equals(tcomp))
		{
			String usestatus=tcomp.getItemvalue(row, "usestatus");
			// Status "1" or "2" disables every form field. Any other status re-enables only these
			// four columns in an open period, and the rest keep their previous state.
			if("1".equals(usestatus)||"2".equals(usestatus))
			{
				 Enumeration<DBColumnDisplayInfo> en=fcomp.getDbmodel().getDisplaycolumninfos().elements();
		        while(en.hasMoreElements()){
		        	DBColumnDisplayInfo col=en.nextElement();
		        	JComponent  editcomp=col.getEditComponent();
		        	editcomp.setEnabled(false);
		        }
			}else if(!ischeckout){
				// These four are re-enabled through the column info, while disabling goes through
				// each edit component directly.
				fcomp.getDbmodel().getDBColumnDisplayInfo("storename").setEnable(true);
				fcomp.getDbmodel().getDBColumnDisplayInfo("summary").setEnable(true);
				fcomp.getDbmodel().getDBColumnDisplayInfo("memo").setEnable(true);
				fcomp.getDbmodel().getDBColumnDisplayInfo("busidate").setEnable(true);
			}
		}
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}
	@Override
	protected String getDeleteCommand() {
		// The command string returned for deletions. It names the server command that deletes the
		// plan's detail rows.
		return "ST:盘点表删除对应盘点细单";
	}
	@Override
	protected String getNotemptyColumn() {
		// storename is the column returned as the one that must not be empty.
		return "storename";
	}

}
