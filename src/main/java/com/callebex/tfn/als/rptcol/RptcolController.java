/*
 * Edit-mode controller for the report column table. New rows get the account set id and, after the
 * first row, the previous row's report id and name. The "重置缺省方案" command resets defaults on the
 * server: onRelease looks up the account set's acctrade, falls back to AnalysisCaseReleaseDlg when
 * it is empty, sends it in a request, and clears the local model once the server answers "+OK".
 */
package com.callebex.tfn.als.rptcol;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import org.apache.log4j.Category;

public class RptcolController extends STEditmodeController {
	Category logger = Category.getInstance(
			RptcolController.class.getName());

	/**
	 * 重写基类，在增加行后设置缺省值
	 * @return int
	 * @param eventcomp ISppaneComponent
	 * @param event CompEventDefine
	 */
	protected int onAddedAfter(ISppaneComponent eventcomp, 
			CompEventDefine event){
		int row = comp.getRow();
		comp.getDbmodel().setItemValue(row,"accountsetid",comp.getAccountsetid());
		// Row 0 gets only the account set id; for example, a new row 3 copies reportid and
		// reportname from row 2.
		if(row>0){
			int lr = row - 1;
			// 沿用上一行的报表号和报表名称
			comp.getDbmodel().setItemValue(row,"reportid",comp.getItemvalue(lr, "reportid"));
			comp.getDbmodel().setItemValue(row,"reportname", comp.getItemvalue(lr, "reportname"));
		}
		
		// 触发数据修改事件
		comp.dataChanged(row);
		return super.onAddedAfter(eventcomp,event);
	}
	
	/**
	 * 关键命令处理函数
	 * @param cmd String
	 */
	protected void onKeycmdHandler(String cmd){
		if(cmd.equals("重置缺省方案")){
			this.onRelease();
		}
		// Every command, the reset one included, still reaches the base handler after onRelease.
		super.onKeycmdHandler(cmd);
	}
	
	private void onRelease(){
		
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
		
		rsh.addparam("accountsetid", comp.getAccountsetid());
		
		DBTableModel accsetdm = null;
		try {
			accsetdm = rsh.select();
		} catch (Exception e1) {
			logger.error(e1);
			ErrorManager.showError(e1.toString());
			return;
		}
		
		String acctrade = accsetdm.getItemValue(0, "acctrade");
		
		if(acctrade==null||acctrade.length()==0){
			// 账套未设置缺省模版时弹窗选择缺省方案
			AnalysisCaseReleaseDlg dlg = new AnalysisCaseReleaseDlg();
			dlg.pack();
			dlg.setVisible(true);
			// Cancelling the dialog stops the reset before any request is sent.
			if(!dlg.isOk())
				return;
			acctrade = dlg.pane.getDbmodel().getItemValue(0, "accountmode");
		}
		
		// 发送命令
		ClientRequest req = new ClientRequest("ALS:报表分析重置缺省发布");
		req.addCommand(new StringCommand(acctrade));
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd = resp.getCommand();
		// Any reply other than "+OK", such as the server's "-Error:" text, is shown to the user
		// and the local model is left unchanged.
		if(!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			return;
		}
		
		// Local rows are discarded only after the server reports success; dataChanged then
		// refreshes the display.
		comp.getDbmodel().clearAll();
		comp.dataChanged();
		
		CMessageDialog.infoMessage("提示", "缺省数据恢复完成！");
	}
}
