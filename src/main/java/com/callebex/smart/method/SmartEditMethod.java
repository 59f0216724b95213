/*
 * Handles editing records. It registers as the command method for 命令:修改记录 and adds no related
 * component. On that event it checks the edit permission, then returns the result of the
 * controller's doEdit.
 */
package com.callebex.smart.method;

import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

public class SmartEditMethod extends SmartEventMethod{
	Category logger = Category.getInstance(SmartEditMethod.class);
	private static final String method_name="Smart:编辑";
	private static final String method_desc="元件编辑记录处理";
	public SmartEditMethod() {
		super(method_name, method_desc);
	}

	@Override
	 protected String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp){
		String eventname = "命令:修改记录";
		compmgr.registryCommandmethod(eventname, this);
		return eventname;
	}
	 
	@Override
	protected int onSmartCompEvent(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// Any component other than the master yields 0, so onCompevent continues to onOtherHandle.
		if(!eventcomp.equals(mastercomp)){
			return 0;
		}
		
		// A denial shows a message and returns -1; no check is made unless the controller reports
		// auth checking is on.
		if(controller.isAuthCheck() && !isactionable("修改") ){
			ErrorManager.showError("提示：您没有修改权限,请联系系统管理员!");
			return -1;
		}
		
		return controller.doEdit(eventcomp, event);
		
	}
	
	
	private boolean isactionable(String operateflag) {
		//获取产品名称
		String prodname = controller.getProdname();
		//获取页面名称
		String pagename = compmgr.getPagename();
		//由于获取到的页面名称包含完整路径，需要截取页面名称
		int lastindex = pagename.lastIndexOf(".");//moudule.method.tree_method
		// This keeps the text after the last dot, so product P with page a.b.tree_method gives
		// P.tree_method.能否修改.
		String opname = pagename.substring(lastindex+1);//tree_method
		//按照逻辑存储权限项，需要拼接权限项的名称
		String authitem = prodname+"."+opname+"."+"能否"+operateflag;
		//判断当前登录用户是否有权限操作模块
		return ClientauthManager.getInstance().isActionenable(authitem);
	}

}
