/*
 * Supplies the row data for the production-task matching dialog. Its query filter keeps rows whose
 * usestatus is 1 and whose remaining quantity is above zero. It also handles the two toolbar
 * commands that set or clear checkflag on every row.
 */
package com.callebex.tfn.pd.task;

import com.callebex.smart.controller.STEditmodeController;

public class PdTaskTickConController extends STEditmodeController{
 String wheres ;
 @Override
  public String getOtherWheres() {
   // nvl turns a null usestatus into 0, so rows with no status are filtered out along with
   // inactive ones.
   return " nvl(usestatus,0)=1 and remproduseqty >0";
  }
 @Override
  public void autoRetrieve(String wheres){
   	this.wheres = wheres;
  	execQuery(wheres,comp);
  }
 private String CMD_SELECTALL="全选";
 private String CMD_SELLECTNO="全消";
 /** 全选/全消按钮 */
 protected void onKeycmdHandler(String cmd) {
     super.onKeycmdHandler(cmd);
     if (cmd.equals(CMD_SELECTALL)){	
       	 //全选
      	 for(int i=0;i<comp.getRowcount();i++)
      		 comp.getDbmodel().setItemValue(i, "checkflag", "1");
     }
     else if(cmd.equals(CMD_SELLECTNO)){
     	//全消
     	for(int i=0;i<comp.getRowcount();i++)
    		 comp.getDbmodel().setItemValue(i, "checkflag", "0");
     }
     comp.dataChanged();
}
 @Override
 public boolean isAuthCheck() {
   return false;
 }
}
