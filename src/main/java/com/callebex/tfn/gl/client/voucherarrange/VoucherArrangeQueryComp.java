/*
 * A query card for voucher arrangement. createComp builds it from its component model, loads the
 * account set's voucher types into the vouchertypeid combo box, and keeps the first type id as the
 * default. On the page-initialised event, onPage writes that default and the operator's year and
 * month into the single condition row, and makes year and month read-only. Before a query runs,
 * onQueryBefore rejects an empty voucher type.
 */
package com.callebex.tfn.gl.client.voucherarrange;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.QuerycondComp;

import org.apache.log4j.Category;

//总账-凭证整理
public class VoucherArrangeQueryComp extends QuerycondComp {
  Category logger = Category.getInstance(VoucherArrangeQueryComp.class);
  public static final String COMPNAME = "总账.凭证整理_querycard";
  public static final String COMPDESC = "凭证整理";
  /**
   * Static, so it is shared by all instances; it changes only when a createComp call finds at
   * least one voucher type.
   */
  static String defvouchertypeid =null;
  public VoucherArrangeQueryComp() {
    this.compname = COMPNAME;
    this.comptype = "查询条件卡片";
    this.compdesc = COMPDESC;
    this.title = COMPDESC;
  }
  public static VoucherArrangeQueryComp createComp()
  {
    CompModel compmodel = CompModel.create(COMPNAME);
    VoucherArrangeQueryComp comp = new VoucherArrangeQueryComp();
    comp.compname = compmodel.getCompname();
    comp.compdesc = compmodel.getCompdesc();
    comp.comptype = compmodel.getComptype();
    comp.dbtablename = compmodel.getDbtablename();
    comp.dbviewname = compmodel.getDbviewname();
    CompCreatBase.onQuerycondBase(compmodel,comp);

    RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_vouchertype");
    rsh.addparam("accountsetid",comp.getAccountsetid());
    DBTableModel vouchertypedm = null;
    try
    {
        vouchertypedm = rsh.select();
    }catch(Exception e)
    {
        // A failed lookup is only printed: the combo box gets no items and the default keeps its
        // previous value.
        e.printStackTrace();
    }    
    DBColumnDisplayInfo cols = comp.getDbmodel().getDBColumnDisplayInfo("vouchertypeid");
    cols.setEditcomptype("combobox");
    for(int r=0;vouchertypedm!=null && r<vouchertypedm.getRowCount();r++)
    {
        cols.addComboxBoxItem(vouchertypedm.getItemValue(r,"vouchertypeid"),vouchertypedm.getItemValue(r,"vouchertypename"));
        if(r==0)defvouchertypeid = vouchertypedm.getItemValue(r,"vouchertypeid");
    }    
    return comp;
  }

  @Override
  public int onEventHandle(CompEventDefine event) {
    String eventname = event.getEventname();
    if (eventname.equals("页面初始化后"))
    {
      return onPage();
    }
    else if (eventname.equals("命令:查询前")) {
      return onQueryBefore();
    }
    // Any other event goes to the base class handler.
    return super.onEventHandle(event);
  }
  private int onPage()
  {
      // The default is applied only when a previous createComp call found one.
      if(defvouchertypeid!=null && defvouchertypeid.length()>0)getDbmodel().setItemValue(0,"vouchertypeid",defvouchertypeid);
      this.getDbmodel().getDBColumnDisplayInfo("accyear").setReadonly(true);
      this.getDbmodel().getDBColumnDisplayInfo("accmonth").setReadonly(true);
      getDbmodel().setItemValue(0,"accyear",getAccyear());
      getDbmodel().setItemValue(0,"accmonth",getAccmonth());      
      dataChanged(0);
      return 0;
  }
  private int onQueryBefore()
  {
      stopEdit();
      String vouchertypeid = getDbmodel().getItemValue(0,"vouchertypeid");
      if(vouchertypeid == null || vouchertypeid.length()==0)
      {
          ErrorManager.showError("凭证字不能为空");
          // Returns -1 for an empty voucher type and 0 otherwise, after showing the error.
          return -1;
      }
      return 0;
  }
  /**
   * Returns the same component as createComp, typed as Compbase.
   */
  public static Compbase createComp_2() {
    return createComp();
  }
}
