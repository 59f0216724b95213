/*
 * Configures the card editor for changed asset cards by overriding hook methods. Change types are
 * limited to typeflag 3, startdate is read-only and monthcount is required. Adding a card resets
 * row 0 to saved instead of leaving it new.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.np.gui.control.DBTableModel;

public class CardChangedController extends GdzcBaseController{

  protected String getChangetypeWheres(){
      return "typeflag = 3";
  }
  protected String getReadonlyColumn(){
      return "usestatus,usedept,monthdeprevalue,netvalue,netmoney,alreadywork,estimatework,workunit,startdate";
  }
  protected String getNotemptyColumn(){
     return  "classid,gdzcname,changetypeid,depremethodid,originalvalue,usedept,remainrate,estimatemonth,monthcount,startdate,gdzcaccountid,depreaccountid,gdzcaccountname,depreaccountname";
  }
    protected  void onAddCard(){
      //针对修改卡片，重置第一行的数据状态
      comp.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
  }
    
    protected boolean isChanged() {
        return true;
    }
    
    public boolean isAuthCheck() {
        return false;
    }
}
