/*
 * Handles adding records. Installing it registers it as the command method for 命令:新增记录. On that
 * event it checks the add permission for the master component, then returns the result of the
 * controller's doAdded.
 */
package com.callebex.smart.method;

import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

public class SmartAddedMethod extends SmartEventMethod{
	Category logger = Category.getInstance(SmartAddedMethod.class);
	private static final String method_name="Smart:新增";
	private static final String method_desc="元件新增记录处理";
	public SmartAddedMethod() {
		super(method_name, method_desc);
	}

	@Override
	 protected String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp){
		String eventname = "命令:新增记录";
		compmgr.registryCommandmethod(eventname, this);
		// A toolbar button naming this method (命令:新增记录#Smart:新增.1) adds to comp, and its 新增记录后 reaches comp.
		addRelatecomp(comp);
		return eventname;
	}
	 
	@Override
	protected int onSmartCompEvent(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// Any component other than the master yields 0, which lets onCompevent go on to
		// onOtherHandle.
		if(!eventcomp.equals(mastercomp)){
			return 0;
		}
		
		// The permission is checked only when the controller asks for it. A denial shows a message
		// and returns -1, which onCompevent returns without calling onOtherHandle.
		if(controller.isAuthCheck() && !isactionable("新增") ){
			ErrorManager.showError("提示：您没有新增权限,请联系系统管理员!");
			return -1;
		}
		
		return controller.doAdded(eventcomp,event);
	}

	private boolean isactionable(String operateflag) {
		//获取产品名称
		String prodname = controller.getProdname();
		//获取页面名称
		String pagename = compmgr.getPagename();
		//由于获取到的页面名称包含完整路径，需要截取页面名称
		int lastindex = pagename.lastIndexOf(".");//moudule.method.tree_method
		// This keeps the text after the last dot, and a name with no dot is used whole because
		// lastIndexOf gives -1. With product P and page a.b.tree_method the item is
		// P.tree_method.能否新增.
		String opname = pagename.substring(lastindex+1);//tree_method
		//按照逻辑存储权限项，需要拼接权限项的名称
		String authitem = prodname+"."+opname+"."+"能否"+operateflag;
		//判断当前登录用户是否有权限操作模块
		return ClientauthManager.getInstance().isActionenable(authitem);
	}

}
