/*
 * Lets users view and edit the report analysis definitions, which map each alsid to a reportid, in
 * a single table component, and save them or restore the system defaults through server requests.
 * The initial page load and every refresh fetch the definitions and also record each alsid's saved
 * reportid in dbreportmap. doSave uses that record to find rows whose reportid has changed and
 * asks the user to confirm before sending the edits. Each successful save or restore reloads the
 * table, which also rebuilds dbreportmap.
 */
package com.callebex.tfn.als.alsdef;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.util.HashMap;

import javax.swing.JOptionPane;

public class AlsdefController extends SmartBaseController{
	/**
	 * The table component that every method reads from and writes to; it is looked up during
	 * controller initialisation, so the other methods rely on that having run.
	 */
	Tablecomp comp=null;
	protected void onInitController(String compnames) {
		String[] comps=compnames.split("#",1);
		comp=(Tablecomp)compmgr.getComp(comps[0]);
		
	}
	public int doInitialPage() {
		int m=super.doInitialPage();
		if (m!=0) {
			return m;
		}
		// The first load runs only when the base page initialised successfully, and it also fills
		// dbreportmap, which doSave needs.
		onRefresh();

		return 0;
	}
	
	protected void onKeycmdHandler(String cmd)
	{
		if (cmd.equals("刷新")) {
			onRefresh();
		}else if (cmd.equals("缺省定义")) {
			onDefault();
		}else if (cmd.equals("缺省信息项")) {
		}
		// The base handler runs after every command, including the refresh and default commands
		// handled here.
		super.onKeycmdHandler(cmd);
	}
	private void onRefresh() {
		// Pending cell edits are committed before the model is cleared, so an open edit is not
		// left behind in rebuilt data.
		comp.stopEdit();
		
		ClientRequest req=new ClientRequest("ALS:查询报表分析定义");
		ServerResponse resp=null;
		try{
		 resp=SendHelper.sendRequest(req);
		}catch(Exception e)
		{
			e.printStackTrace();
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd=resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		// The reply's data command is read at index 1, the same position BudgetController uses for
		// its query replies.
		DataCommand dc=(DataCommand)resp.commandAt(1);
		DBTableModel dm=dc.getDbmodel();
		comp.getDbmodel().clearAll();
		comp.getDbmodel().bindMemds(dm);
		comp.dataChanged();
		
		String alsid=null;
		String reportid=null;
		// Rebuilt on every refresh, so it always reflects the last loaded server state; if two
		// rows share an alsid, the later row's reportid wins.
		dbreportmap.clear();
		for (int row = 0; row < dm.getRowCount(); row++) {
			alsid = dm.getItemValue(row,"alsid");
			reportid = dm.getItemValue(row,"reportid");
			dbreportmap.put(alsid, reportid);
		}
	}
	/**
	 * Snapshot of alsid to reportid as last loaded, used only to detect reportid edits in doSave.
	 */
	HashMap<String,String> dbreportmap = new HashMap<String,String>();
	public int doSave() {
		comp.stopEdit();
		// Only new or changed rows are checked and sent; with none, the save returns 0 without a
		// request.
		DBTableModel dm=comp.getDbmodel().getModifiedData();
		int mc=dm.getRowCount();
		if (mc<=0) {
			return 0;
		}
		boolean reportflag = false;
		for (int row = 0; row < mc; row++) {
			String reportid = dm.getItemValue(row,"reportid");
			if (reportid==null || reportid.length()==0) {
				ErrorManager.showError("报表ID不能为空");
				return -1;
			}
			// Only rows already stored on the server are compared: if alsid "A" loaded with "R1"
			// and now holds "R2", the map gives "R1", the values differ, and the warning that
			// report information will be cleared is shown.
			if (dm.getdbStatus(row)==DBTableModel.STATUS_MODIFIED) {
				String alsid = dm.getItemValue(row,"alsid");
				String dbvalue = dbreportmap.get(alsid);
				if (!reportid.equals(dbvalue)) {
					reportflag = true;
					break;
				}
			}
		}
		if (reportflag) {
			String msg = "修改报表ID，报表信息将被清空，是否继续保存？";
			int m = JOptionPane.showConfirmDialog(null,msg,"确认",JOptionPane.OK_CANCEL_OPTION);
			// Cancel or closing the dialog aborts the save with -1.
			if (m != JOptionPane.OK_OPTION) {
				return -1;
			}
		}
		
		DataCommand dc=new DataCommand();
		dc.setDbmodel(dm);
		ClientRequest req=new ClientRequest("ALS:保存报表分析定义");
		req.addCommand(dc);
		ServerResponse resp=null;
		try{
		 resp=SendHelper.sendRequest(req);
		}catch(Exception e)
		{
			e.printStackTrace();
			ErrorManager.showError(e.toString());
			return -1;
		}
		String cmd=resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return -1;
		}
		// Reloads the table after a successful save so that dbreportmap matches the new reportids
		// before the base save runs.
		onRefresh();
		return super.doSave();
	}
	private void onDefault() {
		// The confirmation warns that restoring the defaults assumes the system reports are the
		// default published ones and have not been adjusted by hand.
		String msg="恢复缺省报表分析定义，请确认。\n 1.报表分析缺省定义基于系统缺省发布报表生成。\n 2.请保证系统内报表为缺省报表且未手工调整。\n 3.若系统报表不为缺省发布，报表分析可能恢复失败或恢复后无法正常使用。\n 4.恢复后若报表分析无法正常使用，请手工调整报表分析定义或报表分析信息项。";
		int m=JOptionPane.showConfirmDialog(null, msg,"确认",JOptionPane.OK_CANCEL_OPTION);
		if (m!=JOptionPane.OK_OPTION) {
			return;
		}
		ClientRequest req=new ClientRequest("ALS:报表定义恢复缺省");
		ServerResponse resp=null;
		try{
		 resp=SendHelper.sendRequest(req);
		}catch(Exception e)
		{
			e.printStackTrace();
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd=resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		CMessageDialog.infoMessage("提示", "报表定义恢复缺省成功！");
		onRefresh();
	}

}
