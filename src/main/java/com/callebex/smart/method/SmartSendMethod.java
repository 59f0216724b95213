/*
 * Listens for "命令:发送请求" and passes the event to the controller's doSendRequest. An optional
 * permission check can stop the request first. Unlike most handlers here, it applies no mastercomp
 * filter, and isInstallMaincomp returns false.
 */
package com.callebex.smart.method;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

public class SmartSendMethod extends SmartEventMethod {
	Category logger = Category.getInstance(SmartSendMethod.class);
    private static final String method_name = "Smart:发送请求";
    private static final String method_desc = "向服务端发送处理请求";

    public SmartSendMethod() {
        super(method_name, method_desc);
    }

    protected String onInstallCompEvent(ISpCompmanager compmgr, ISppaneComponent comp) {
        String eventname = "命令:发送请求";
        // The component name passed here is an empty string rather than comp's name.
        compmgr.installCompeventListener(eventname, "", this);
        return eventname;
    }

    protected int onSmartCompEvent(ISppaneComponent eventcomp, CompEventDefine event) {
    	// The check runs only when the controller asks for one. The event's "事件名" parameter is
    	// mapped to an auth name, and any non-zero result from isActionAble returns -1 without
    	// sending.
    	if ( controller.isAuthCheck() ){
			String cmd = event.getParamvalue("事件名"); 
			String authname = controller.getAuthname(cmd);
			if ( AuthConstant.isActionAble(authname)!=0 ){
				return -1;
			} 
    	}
    	// The request is sent and 0 is returned whatever doSendRequest yields.
    	controller.doSendRequest(event);
        return 0;
    }

    protected boolean isInstallMaincomp() {
        return false;
    }
}
