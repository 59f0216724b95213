/*
 * Controller for the ticking list of sales orders. autoRetrieve stores the caller's condition in
 * wheres and runs the query, and getOtherWheres appends that condition to fixed status filters.
 * Key commands tick or untick every loaded row through checkflag.
 */
package com.callebex.tfn.sa.sasell;

import com.callebex.smart.controller.STEditmodeController;

public class SellTickConController extends STEditmodeController {

    public String getOtherWheres() {

        // Only rows with usestatus 1 and status 0 pass; nvl counts a missing status as 0, so such
        // rows are kept.
        return " nvl(usestatus,0)=1 and nvl(status,0)=0 and "+wheres;
    }
    String wheres;
    public void autoRetrieve(String wheres) {
        this.wheres=wheres;
        execQuery(wheres, comp);
        
    }
    private String CMD_SELECTALL = "全选";
    private String CMD_SELLECTNO = "全消";

    /**
     * The parent handles the command first; dataChanged then runs for every command, not only the
     * two handled here.
     */
    protected void onKeycmdHandler(String cmd) {
        super.onKeycmdHandler(cmd);
        if (cmd.equals(this.CMD_SELECTALL)) {
            for (int i = 0; i < comp.getRowcount(); i++) {                
                comp.getDbmodel().setItemValue(i, "checkflag", "1");
            }                
        } else if (cmd.equals(this.CMD_SELLECTNO)) {
            for (int i = 0; i < comp.getRowcount(); i++) {                                
                comp.getDbmodel().setItemValue(i, "checkflag", "0");
            }            
        }
        comp.dataChanged();

    }

    public boolean isAuthCheck() {
        return false;
    }
}
