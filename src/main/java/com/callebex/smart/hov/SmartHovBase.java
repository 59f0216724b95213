/*
 * An abstract lookup base that filters lookup data through the data authorization manager.
 */
package com.callebex.smart.hov;

import com.callebex.auth.client.enginer.HovDataAuthManager;
import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.DBTableModel;

/**
 * 
 * 集成平台HOV基类
 *	 
 */
public abstract class SmartHovBase extends CHovBase {
    /**
     * Filters dbmodel by this lookup's data-authorization name and the runtime class name of the
     * subclass.
     */
    protected void onOperateAuthFilter(DBTableModel dbmodel) {
        HovDataAuthManager authintance =HovDataAuthManager.getInstance();
        String classname = this.getClass().getName();
        //权限控制
        authintance.onAuthFilter(dbmodel, this.getDataAuthname(), classname);
    }

}
