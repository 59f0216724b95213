package com.callebex.smart.method;

import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

public class SmartSaveMethod extends SmartEventMethod {
	Category logger = Category.getInstance(SmartAddedMethod.class);
    private static final String method_name="Smart:保存";
    private static final String method_desc="保存元件数据项处理";
    public SmartSaveMethod(){
        super(method_name, method_desc);
    }

    protected String onInstallCompEvent(ISpCompmanager compmgr,
			ISppaneComponent comp) {
		String eventname ="命令:保存";
        // Registered as a named command, not as a component listener.
        compmgr.registryCommandmethod(eventname, this);
        return eventname;
	}

	protected int onSmartCompEvent(ISppaneComponent eventcomp, CompEventDefine event) {
		// There is no mastercomp check, so every save command goes to the controller and its
		// result is returned. Head and lines are saved together: the one that the command's
		// "命令:保存前" did not reach (it goes to the focused component) is asked too.
		if (controller instanceof MDEditmodeController)
			for (ISppaneComponent c : new ISppaneComponent[] { ((MDEditmodeController) controller).getMComp(),
					((MDEditmodeController) controller).getDComp() })
				if (c != null && c != eventcomp && compmgr.fireCompEvent(c, new CompEventDefine("命令:保存前")) != 0)
					return -1;
		return controller.doSave();
	}
	
	/**
	 * Answers false to the base class's main-component install query.
	 */
	protected boolean isInstallMaincomp(){
        return false;
    }
}
