/*
 * Listens for the "数据项已修改" event on a component and passes it to the controller's doItemchanged,
 * returning the controller's result. The handler only acts when the event comes from mastercomp,
 * which this class inherits.
 */
package com.callebex.smart.method;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

public class SmartItemchangeMethod  extends SmartEventMethod {
	Category logger = Category.getInstance(SmartItemchangeMethod.class);
    private static final String method_name="Smart:数据项修改";
    private static final String method_desc="元件字段值变化处理";   
    public SmartItemchangeMethod(){
        super(method_name, method_desc);
    }

    /**
     * Gives the manager the event name, the component's own name and this method, then returns the
     * same event name to the caller.
     */
    protected String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp){
        String eventname ="数据项已修改";
        compmgr.installCompeventListener(eventname, comp.getCompname(), this);
        return eventname;
    }
    
	protected int onSmartCompEvent(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// Events from any other component stop here with 0, so the controller never sees them.
		if (!eventcomp.equals(this.mastercomp))
			return 0;
		return controller.doItemchanged(eventcomp,event);
	}
}
