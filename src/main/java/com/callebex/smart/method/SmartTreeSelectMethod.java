/*
 * Listens for the "树形控件结点被选择" event on a component and forwards it to the controller's
 * doTreechanged. The controller's result is returned when the event comes from the inherited
 * mastercomp; events from other components give 0.
 */
package com.callebex.smart.method;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

public class SmartTreeSelectMethod  extends SmartEventMethod{
	Category logger = Category.getInstance(SmartTreeSelectMethod.class);
    private static final String method_name="Smart:树节点变化";
    private static final String method_desc="树元件选中节点变化处理";   
    public SmartTreeSelectMethod(){
        super(method_name, method_desc);
    }
    
    /**
     * Hands the event name, the component's name and this method to the manager, and returns the
     * event name.
     */
    protected String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp){
        String eventname ="树形控件结点被选择";
        compmgr.installCompeventListener(eventname, comp.getCompname(), this);
        return eventname;
    }
    
    protected int onSmartCompEvent(ISppaneComponent eventcomp,CompEventDefine event){
        // Selections raised by other components stop here with 0.
        if (!eventcomp.equals(this.mastercomp))
            return 0;
        return controller.doTreechanged(eventcomp,event);
    }
}
