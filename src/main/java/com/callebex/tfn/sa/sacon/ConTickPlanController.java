/*
 * Drives the plan-matching table. It switches the table to multi-select and runs queries through
 * autoRetrieve, which stores the caller's condition so getOtherWheres can append it to a fixed
 * status filter. It also handles two commands that set the checkflag column on every row.
 */
package com.callebex.tfn.sa.sacon;

import com.callebex.smart.controller.STEditmodeController;

/**
 * 销售计划
 *
 **/
public class ConTickPlanController extends STEditmodeController {
    String wheres;//存储autoRetrieve传入的wheres条件




    @Override
    public int doInitialPage() {
        super.doInitialPage();
        //表格设置多选状态
        setTableMultSelect(comp);
        return 0;
    }

    /**
     * 不做权限检查
     * @return false
     */
    public boolean isAuthCheck() {
        return false;
    }

    @Override
    public String getOtherWheres() {
        // Example: after autoRetrieve(" salerid=12") this returns "  nvl(usestatus,0) =1 and
        // nvl(status,0)=0  and  salerid=12". The wheres field is assigned only in autoRetrieve.
        return "  nvl(usestatus,0) =1 and nvl(status,0)=0  and "+wheres;
    }

    public void autoRetrieve(String wheres){
        this.wheres = wheres;
        this.execQuery(wheres,comp);
    }

    /**全选*/
    private String CMD_SELECTALL = "全选";
    /**全消*/
    private String CMD_SELLECTNO = "全消";

    @Override
    protected void onKeycmdHandler(String cmd) {
        super.onKeycmdHandler(cmd);
        if (cmd.equals(this.CMD_SELECTALL)){
            for (int i=0;i<comp.getRowcount();i++){
                comp.getDbmodel().setItemValue(i, "checkflag", "1");
            }
        } else if (cmd.equals(this.CMD_SELLECTNO)){
            for (int i=0;i<comp.getRowcount();i++){
                comp.getDbmodel().setItemValue(i, "checkflag", "0");
            }
        }
        comp.dataChanged();
    }


}
