/*
 * Handles the "命令:新增单据" command and hands it to the controller's doAddedMaster. The command is
 * registered with the manager as a command method, not under a component name. The controller is
 * only called when the event component equals the inherited mastercomp, and its result is
 * returned.
 */
package com.callebex.smart.method;

import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

public class SmartMasterAddedMethod extends SmartEventMethod {
	Category logger = Category.getInstance(SmartMasterAddedMethod.class);
    private static final String method_name="Smart.新增单据";
    private static final String method_desc="单据元件新增总单记录处理";   
    public SmartMasterAddedMethod(){
        super(method_name, method_desc);
    }

    /**
     * registryCommandmethod receives only the event name and this method, so comp's name plays no
     * part here.
     */
    protected String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp){
        String eventname ="命令:新增单据";
        compmgr.registryCommandmethod(eventname, this);
        return eventname;
    }
    
	protected int onSmartCompEvent(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// For a component other than mastercomp, 0 is returned and doAddedMaster is not called.
		if (!eventcomp.equals(this.mastercomp))
			return 0;
		return controller.doAddedMaster(eventcomp,event);
	}

    /**
     * Sets both DefaultNPParam flags to 1 before creating an instance, then registers that
     * instance with CompmethodFactory.
     */
    public static void main(String args[]){
        DefaultNPParam.debug = 1;
        DefaultNPParam.develop = 1;
        
        SmartMasterAddedMethod  m = new SmartMasterAddedMethod();
        CompmethodFactory.registryMethod(m);
    }
}
