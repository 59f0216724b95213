/*
 * Controller for an editable table of per-card workload for the current period. It loads rows from
 * the server when the page opens, after a successful save and on refresh. Its commands fill the
 * localwork column of the selected rows from lastwork, from localmonthwork, or from a value typed
 * into WorkAdjustDlg. Rows whose depreflag is "1" are kept read-only by onBeforeTableEdit and
 * skipped by copy and restore. Query conditions on usedept are split off in getQueryReturnWheres,
 * stored in the wheres field and turned into a department subquery by getOtherWheres.
 */
package com.callebex.tfn.fa.work;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.advquery.AdvQryDlg;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class WorkController extends STEditmodeController {
	Category logger = Category.getInstance("WorkController.class");

	Tablecomp tcomp = null;

	@Override
	public void onInitController(String compnames) {
		super.onInitController(compnames);
		// comp is the component held by the base class; the cast means every later call assumes it
		// is a Tablecomp.
		tcomp = (Tablecomp)comp;
    }
	
	
	private static String CMD_COPY = "复制上期";
	private static String CMD_BACK = "还原本期";
	private static String CMD_BATCH = "批量处理";
	private static String CMD_REFRESH = "刷新数据";

	@Override
	public void onInitMethodcmdmap() {
		// Maps each command label to the name of its handler method.
		methodcmdmap.put(CMD_COPY, "onCopy");
		methodcmdmap.put(CMD_BACK, "onWorkBack");
		methodcmdmap.put(CMD_BATCH, "onBatch");
		methodcmdmap.put(CMD_REFRESH, "onRefresh");
	}

	@Override
	public void onInitAuthmap() {
		// Only copy, restore and batch get permission constants; refresh has no entry here.
		methodauthmap.put(CMD_COPY, AuthConstant.button_fa_workcopy);
		methodauthmap.put(CMD_BACK, AuthConstant.button_fa_workback);
		methodauthmap.put(CMD_BATCH, AuthConstant.button_fa_workbatch);
	}

	@Override
	public int doInitialPage() {
		//需要控制期初未结账的期间就不能打开
		String facheckout=FaHelper.getFainitCheckout(comp.getAccountsetid());
		// A value of "0" for the account set stops the page with -100 before any data is loaded.
		if (facheckout.equals("0")){
			ErrorManager.showError("固定资产期初未结账，不能打开页面！");
			return -100;
		}
		// Multiple-interval selection lets the copy, restore and batch commands act on any set of
		// rows.
		tcomp.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		tcomp.getTable().setHighlightselectedrow(true);
		onRefresh();
		int r = super.doInitialPage();
		if (r == 0 && tcomp.getDbmodel()!=null && tcomp.getDbmodel().getRowCount()>0){
			// Deferred to the event queue so the first row's localwork cell enters edit mode after
			// the current setup has finished. This is done only when initialisation returned 0 and
			// at least one row exists.
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					tcomp.getTable().editCellAt(0,"localwork");
				}
			});
		}
		return r;
	}
	
	public void onCopy(){
		// Ends any cell edit in progress so a typed value reaches the model before the selected
		// rows are read or overwritten.
		tcomp.stopEdit();
		int[] frs = tcomp.getTable().getSelectedRows();
		if (frs.length == 0){
			ErrorManager.showError("没有选中记录");
			return;
		}
		int row = -1;
		// Each selected row gets lastwork copied into localwork, except rows flagged "1", which
		// keep their value.
		for(int i=0;i<frs.length;i++){
			row=frs[i];
			String depreflag = tcomp.getDbmodel().getItemValue(row,"depreflag");
			//当月有清理的标志就是折旧标志为1的时候不能复制上期的出量
			if (!depreflag.equals("1")){
				String lastwork = tcomp.getDbmodel().getItemValue(row,"lastwork");
				tcomp.getDbmodel().setItemValue(row,"localwork",lastwork);
			}
		}
		tcomp.dataChanged();
	}

	public void onWorkBack(){
		tcomp.stopEdit();
		int[] frs = tcomp.getTable().getSelectedRows();
		if (frs.length == 0){
			ErrorManager.showError("没有选中记录");
			return;
		}
		int row = -1;
		for(int i=0;i<frs.length;i++){
			row=frs[i];			
			String depreflag = tcomp.getDbmodel().getItemValue(row,"depreflag");
			//折旧标志为1的时候不能还原本期的工作量
			if (!depreflag.equals("1")){
				// Puts localmonthwork back into localwork for each selected row that is not
				// flagged "1".
				String localmonthwork = tcomp.getDbmodel().getItemValue(row,"localmonthwork");
				tcomp.getDbmodel().setItemValue(row,"localwork",localmonthwork);
			}
		}
		tcomp.dataChanged();
	}

	public void onBatch(){
		tcomp.stopEdit();
		int[] frs = tcomp.getTable().getSelectedRows();
		if (frs.length == 0){
			ErrorManager.showError("没有选中记录");
			return;
		}
		WorkAdjustDlg dlg = new WorkAdjustDlg();
		dlg.pack();
		// The dialog is modal, so this blocks until it closes; Cancel leaves every row unchanged.
		dlg.setVisible(true);
		if (!dlg.isOk()) return;
		String localwork = dlg.getResult();
		// Unlike copy and restore, the batch value is written to every selected row, including
		// rows flagged "1".
		for(int i=0;i<frs.length;i++){
			tcomp.getDbmodel().setItemValue(frs[i],"localwork",localwork);
		}
		tcomp.dataChanged();
	}

	//刷新数据
	@Override
	public void onRefresh(){
		tcomp.stopEdit();
		ClientRequest req = new ClientRequest(getQueryCommand());
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("刷新数据失败：" + e.getMessage());
		}
		// A send failure has already been reported and leaves resp null, so the table keeps its
		// current data.
		if (resp == null) return;
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			return;
		}
		
		DBTableModel dm = null;
		// The result rows are taken from the command at index 1 of the response.
		DataCommand dc = (DataCommand) resp.commandAt(1);
		dm = dc.getDbmodel();
		// Existing rows are cleared before binding the fetched model so no stale rows remain.
		tcomp.getDbmodel().clearAll();
		tcomp.getDbmodel().bindMemds(dm);
		tcomp.dataChanged();
		// Marks every fetched row as saved so freshly loaded data is not treated as pending
		// changes.
		for(int row=0;row<dm.getRowCount();row++){	
			dm.setdbStatus(row, DBTableModel.STATUS_SAVED);
		}
	}

	@Override
	protected String getSaveCommand() {
    	return "FA:保存工作量管理";
    }

	protected String getQueryCommand() {
    	return "FA:查询工作量管理";
    }
	
	@Override
	protected int onBeforeTableEdit(int row, String colname){
        // Negative rows go straight to the base check; returning -1 refuses the edit for rows
        // flagged "1".
        if (row<0) return super.onBeforeTableEdit(row,colname);
        //当月计提过折旧的工作量都不能改
        String depreflag = tcomp.getDbmodel().getItemValue(row,"depreflag");
        if (depreflag.equals("1"))
        	return -1;
        return super.onBeforeTableEdit(row,colname);
	}


	@Override
	public int doSave() {
		int r = super.doSave();
		// A non-zero result from the base save is returned as is; the table is reloaded from the
		// server only on success.
		if (r!=0) return r;
		onRefresh();
		return 0;
	}
	
	@Override
	public String getOtherWheres(){
		// Reads facheckout for the current account set; if the lookup fails or finds no row,
		// isInit stays false.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
		rsh.addparam("accountsetid", comp.getAccountsetid());
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		boolean isInit = false;
		if(dm != null && dm.getRowCount() > 0) {
			// Any value other than "1" counts as the initial state.
			isInit = dm.getItemValue(0, "facheckout").equals("1") ? false : true;
		}
		if (isInit){
			// Without a stored usedept condition no extra filter is added in either state, so the
			// usestatus and initflag filter also depends on one.
			if (getwheres().equals("") || getwheres().length()<=0)		
			  return "";
			// Example: a stored "usedept='X' " becomes "deptname='X' " inside an exists subquery
			// on t_fa_card_dept_v, joined to the row by cardid.
			String deptwheres = getwheres().replaceAll("usedept", "deptname");
			return "exists(select 1 from t_fa_card_dept_v where "+deptwheres+" and t_fa_card_dept_v.cardid=t_fa_work_v.cardid) and usestatus=0 and initflag=1";
		}
		else{	
			if (getwheres().equals("") || getwheres().length()<=0)
				return "";
			String deptwheres = getwheres().replaceAll("usedept", "deptname");
			return "exists(select 1 from t_fa_card_dept_v where "+deptwheres+" and t_fa_card_dept_v.cardid=t_fa_work_v.cardid)";
		}		
	}
	
	@Override
	protected String getQueryReturnWheres() {
		// The query dialog is built once and reused, and querycond is taken from it at that point.
		if (querydlg == null) {
			querydlg = new AdvQryDlg(this,"1");
			querycond = querydlg.GetQuerycond();
			querydlg.pack();
		}
		
		querydlg.setVisible(true);
		boolean confirm = querydlg.isConfirm();
		if (!confirm)
			return null;
		// This local wheres shadows the field, which is written only through setwheres.
		String wheres = querycond.getWheres();
		// Example: "a=1 and usedept='X' and b=2" returns "a=1 and  b=2" and stores "usedept='X' ".
		// Every "and" is removed from the extracted part before it is stored.
		if (wheres.contains("and usedept")){
			String tail = wheres.substring(wheres.indexOf("usedept"), wheres.length());
			if (tail.contains("and")){
				String usedeptwheres = tail.substring(tail.indexOf("usedept"), tail.indexOf("and")+3);
				wheres = wheres.replace(usedeptwheres, "");
				usedeptwheres = usedeptwheres.replace("and", "");
				setwheres(usedeptwheres);
			}else{
				// Trailing case: "a=1 and usedept='X'" returns "a=1 " and stores " usedept='X'".
				String usedeptwheres = wheres.substring(wheres.indexOf("and usedept"), wheres.length());
				wheres = wheres.replace(usedeptwheres, "");
				usedeptwheres = usedeptwheres.replace("and", "");
				setwheres(usedeptwheres);
			}
		}else if (wheres.startsWith("usedept")){
			String substr = "";
			if (wheres.contains("and")){
				substr = wheres.substring(0, wheres.indexOf("and")+3);
				wheres = wheres.replace(substr,"");
				substr = substr.replace("and", "");
				setwheres(substr);
			}else{
				setwheres(wheres);
				wheres =  wheres.replace(wheres, "");
			}
		}else {
			// Any other condition clears the stored department filter so an earlier one is not
			// reused.
			setwheres("");
		}
		return wheres;
	}
	/**
	 * Department condition split off by getQueryReturnWheres and read by getOtherWheres.
	 */
	String wheres = "";
	
	private void setwheres(String wheres){
		this.wheres = wheres;
	}
	
	private String getwheres(){
		return this.wheres;
	}
	@Override
	public boolean isAuthCheck(){
		return false;
	}
}
