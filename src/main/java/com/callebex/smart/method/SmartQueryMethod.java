/*
 * Listens for the "命令:查询" event on a component and calls the controller's doQuery when the event
 * comes from the inherited mastercomp. The component is also added as a related component during
 * installation. It always returns 0.
 */
package com.callebex.smart.method;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

public class SmartQueryMethod  extends SmartEventMethod {
	Category logger = Category.getInstance(SmartQueryMethod.class);
    private static final String method_name="Smart:查询";
    private static final String method_desc="根据元件内容查询数据";   
    public SmartQueryMethod(){
        super(method_name, method_desc);
    }
    
    protected String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp){
        String eventname ="命令:查询";
        // The listener is keyed by the component's name, so only events addressed to this
        // component arrive through this route.
        compmgr.installCompeventListener(eventname, comp.getCompname(), this);
        // A toolbar button naming this method (命令:查询#Smart:查询) queries comp wherever the focus is.
        addRelatecomp(comp);
        return eventname;
    }

    protected int onSmartCompEvent(ISppaneComponent eventcomp,CompEventDefine event){
        // A query event from any component other than mastercomp is ignored, and 0 is returned.
        if (!eventcomp.equals(this.mastercomp))
            return 0;
        
        // doQuery's outcome is not passed back, so both paths return 0.
        controller.doQuery(eventcomp,event);
        return 0;
    }
    
}
