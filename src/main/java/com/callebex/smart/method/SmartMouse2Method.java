/*
 * Listens for the "鼠标双击" event on a component and calls the controller's doMouse2Click when the
 * event comes from the inherited mastercomp. In every case it returns 0.
 */
package com.callebex.smart.method;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

public class SmartMouse2Method   extends SmartEventMethod{
    Category logger = Category.getInstance(SmartMouse2Method.class);
    private static final String method_name="Smart:鼠标双击";
    private static final String method_desc="针对表格，鼠标双击表格处理";   
    public SmartMouse2Method(){
        super(method_name, method_desc);
    }

    /**
     * Hands the manager the event name, the component's name and this method, then returns the
     * event name.
     */
    protected String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp){
        String eventname ="鼠标双击";
        compmgr.installCompeventListener(eventname, comp.getCompname(), this);
        return eventname;
    }
    
    protected int onSmartCompEvent(ISppaneComponent eventcomp,CompEventDefine event){
        if (!eventcomp.equals(this.mastercomp))
            return 0;
        // Whatever doMouse2Click yields is dropped, so the caller gets 0 whether the event was
        // forwarded or skipped.
        controller.doMouse2Click(eventcomp, event);
        return 0;
    }
}
