/*
 * Insert command for the master component: the method registers itself as the handler of
 * "命令:插入记录". When the event comes from mastercomp, it checks the user's add permission and then
 * hands the event to the controller's doInsert.
 */
package com.callebex.smart.method;

import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

public class SmartInsertMethod extends SmartEventMethod {
	
	Category logger = Category.getInstance(SmartInsertMethod.class);

	private static final String method_name = "Smart:插入";

	private static final String method_desc = "元件插入记录处理";
	
	public SmartInsertMethod() {
		super(method_name, method_desc);
	}

	protected String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp) {

		String eventname = "命令:插入记录";
		 compmgr.registryCommandmethod(eventname,this);

	     return eventname;

	}

	protected int onSmartCompEvent(ISppaneComponent eventcomp,
			CompEventDefine event) {
		
		// Events from any component other than mastercomp are ignored with 0.
		if(!eventcomp.equals(mastercomp))
			return 0;
		
		if(!this.isactionable("新增")){
			ErrorManager.showError("提示：您没有新增权限,请联系系统管理员!");
			// A denied add permission is reported to the user and returns -1 without calling the
			// controller.
			return -1;
		}
		
		return controller.doInsert(eventcomp,event);
	}
	
	private boolean isactionable(String operateflag){
		//判断是否具有操作权限
	    String prodname = controller.getProdname();		
		String pagename = compmgr.getPagename();
		
		int lastindex = pagename.lastIndexOf(".");
		
		String opname = pagename.substring(lastindex + 1);
		
		// The product name comes from the controller rather than from a parameter, so the
		// controller must already be set; for product "hr" and page "a.emp" the item is
		// "hr.emp.能否新增".
		String authitem = prodname + "." + opname + "." + "能否" + operateflag;
		return ClientauthManager.getInstance().isActionenable(authitem);
	}

}
