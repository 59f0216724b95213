/*
 * Listens for "单据数据项已修改" on a component and forwards matching events to the controller's
 * doMasterItemchanged. This is a separate event name from the plain "数据项已修改" one, with its own
 * controller entry point. The controller's result is returned only when the event comes from the
 * inherited mastercomp.
 */
package com.callebex.smart.method;

import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

public class SmartMasterItemchangeMethod  extends SmartEventMethod {
	Category logger = Category.getInstance(SmartMasterItemchangeMethod.class);
    private static final String method_name="Smart.单据数据项修改";
    private static final String method_desc="元件字段值变化处理";   
    public SmartMasterItemchangeMethod(){
        super(method_name, method_desc);
    }

    /**
     * The listener is keyed by the event name together with the component's name, and the event
     * name is returned.
     */
    protected String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp){
        String eventname ="单据数据项已修改";
        compmgr.installCompeventListener(eventname, comp.getCompname(), this);
        return eventname;
    }
    
	protected int onSmartCompEvent(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// Events raised by any other component give 0 without reaching the controller.
		if (!eventcomp.equals(this.mastercomp))
			return 0;
		return controller.doMasterItemchanged(eventcomp,event);
	}
	
    /**
     * Sets debug and develop to 1 on DefaultNPParam first, then registers a new instance with
     * CompmethodFactory.
     */
    public static void main(String args[]){
        DefaultNPParam.debug = 1;
        DefaultNPParam.develop = 1;
        
        SmartMasterItemchangeMethod  m = new SmartMasterItemchangeMethod();
        CompmethodFactory.registryMethod(m);
    }
}
