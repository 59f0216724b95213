/*
 * Listens for the "检查表格列能否编辑" event on a component and returns the controller's doBeforeTableEdit
 * result. This only happens when the event comes from the inherited mastercomp; otherwise it
 * returns 0.
 */
package com.callebex.smart.method;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

public class SmartTableEditMethod  extends SmartEventMethod {
	Category logger = Category.getInstance(SmartTableEditMethod.class);
    private static final String method_name="Smart:表格数据项编辑";
    private static final String method_desc="表格某行某字段获取焦点时是否可编辑";     
    public SmartTableEditMethod(){
        super(method_name, method_desc);
    }
    
    /**
     * Registers the event under the component's name with this method as listener, and returns the
     * event name.
     */
    protected String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp){
        String eventname ="检查表格列能否编辑";
        compmgr.installCompeventListener(eventname,comp.getCompname(), this);
        return eventname;
    }

    protected int onSmartCompEvent(ISppaneComponent eventcomp,CompEventDefine event){
        // For components other than mastercomp, 0 is returned and the controller is not asked.
        if (!eventcomp.equals(this.mastercomp))
            return 0;
        
        // The controller's answer is returned unchanged to whoever raised the event.
        return controller.doBeforeTableEdit(eventcomp,event);
    }
   
}
