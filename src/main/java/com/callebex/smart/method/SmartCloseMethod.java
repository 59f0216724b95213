/*
 * Close handler that listens for 命令:关闭前. When the component it is given holds any row whose
 * database status is not STATUS_SAVED, it shows CancloseDialog and passes on the value that
 * onClose derives from the user's choice. Otherwise it returns 0.
 */
package com.callebex.smart.method;

import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;

import org.apache.log4j.Category;
import com.callebex.np.gui.control.DBTableModel;

public class SmartCloseMethod  extends SmartEventMethod{
	Category logger = Category.getInstance(SmartCloseMethod.class);
	private static final String method_name="Smart:窗口关闭";
	private static final String method_desc="关闭界面处理";
	public SmartCloseMethod() {
		super(method_name, method_desc);
	}

	@Override
	 protected String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp){
		String eventname = "命令:关闭前";
		compmgr.installCompeventListener(eventname, "", this);
		return eventname;
	}
	 
	@Override
	protected int onSmartCompEvent(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// onCompevent passes mastercomp here, so the rows checked are those of the master
		// component.
		return canClose(eventcomp, event);
	}
	
	public int canClose(ISppaneComponent eventcomp, CompEventDefine event){
		int r = 0;
		eventcomp.stopEdit();
		if (eventcomp.getRowcount() > 0) {
			// The dialog opens at most once, at the first row that is not saved. With no rows, or
			// with all rows STATUS_SAVED, the result stays 0.
			for (int i = 0; i < eventcomp.getRowcount(); i++) {
				if (eventcomp.getDbmodel().getdbStatus(i) != DBTableModel.STATUS_SAVED) {
					r = this.onClose();
					break;
				}else{
					r = 0;
				}
			}
		}
		return r;
	}
	
	/**
	 * Choice 1 saves and returns the save result: as the page's 保存 saves (命令:保存 with its
	 * 命令:保存前 checks) where the page has Smart:保存, else by the controller's doSave. Choice 2
	 * returns 0. Any other choice returns 1.
	 */
	protected int onClose() {
		CancloseDialog dlg = new CancloseDialog(TPMainframe.tpframe);
		dlg.pack();
		dlg.setVisible(true);
		int flag = dlg.getSaveflag();
		//保存
		if(flag==1){
			// compmgr must be an SpcompManager, or this cast throws ClassCastException.
			boolean saver = ((SpcompManager) compmgr).getMethods().stream().anyMatch(m -> m instanceof SmartSaveMethod);
			// When reached through onCompevent the controller is non-null, because
			// onSmartCompEvent runs only after that check.
			return saver ? compmgr.fireSaveevent() : controller.doSave();
		}
		//不保存
		else if(flag==2){
			return 0;
		}
		//放弃
		else{
			return 1;
		}
	}

}
