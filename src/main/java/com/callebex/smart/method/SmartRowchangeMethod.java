/*
 * Listens for the "当前行变化" event on a component and forwards matching events to the controller's
 * doRowchanged. Events from the inherited mastercomp get the controller's return value back; all
 * others get 0.
 */
package com.callebex.smart.method;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

public class SmartRowchangeMethod extends SmartEventMethod {
	Category logger = Category.getInstance(SmartRowchangeMethod.class);
    private static final String method_name="Smart:数据行变化";
    private static final String method_desc="表格元件选中行变化处理";   
    public SmartRowchangeMethod(){
        super(method_name, method_desc);
    }
    
    /**
     * Gives the manager the event name, the component's name and this method, and returns that
     * event name.
     */
    protected String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp){
        String eventname ="当前行变化";
        compmgr.installCompeventListener(eventname, comp.getCompname(), this);
        return eventname;
    }
    
    protected int onSmartCompEvent(ISppaneComponent eventcomp,CompEventDefine event){
        // Row changes on other components give 0 without calling doRowchanged.
        if (!eventcomp.equals(this.mastercomp))
            return 0;
        return controller.doRowchanged(eventcomp,event);
    }
}
