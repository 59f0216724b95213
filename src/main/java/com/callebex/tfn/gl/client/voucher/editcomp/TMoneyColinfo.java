/*
 * Money column descriptor that chooses between a gridded widget, TGridMoneyField, and a plain one,
 * TGridMoneyNoLine, from a system parameter. The choice is made in the constructor; createComp and
 * getRendercomp then lazily build and cache one editor and one renderer of the chosen kind.
 */
package com.callebex.tfn.gl.client.voucher.editcomp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.editcomp.TGridMoneyField;
import com.callebex.np.gui.editcomp.TGridMoneyNoLine;
import com.callebex.tfn.manager.sysparam.SysparamManager;

import javax.swing.JComponent;

/**
 * 金额列编辑组件，根据系统参数确定是否使用带格线的控件
 *
 */
public class TMoneyColinfo extends DBColumnDisplayInfo {
  
  boolean isline = true;
  
  TGridMoneyField gm = null;
  TGridMoneyField rgm = null;
  
  TGridMoneyNoLine gmn = null;
  TGridMoneyNoLine rgmn = null;
  
  public TMoneyColinfo(String colname, String coltype, String title) {
    super(colname, coltype, title);
    isline = isneedline();
    // Only the plain variant sets a display format, #,##0.00, so 1234.5 shows as 1,234.50.
    if (!isline) {
      setNumberDisplayformat("#,##0.00");
    }
  }

  /**
   * 创建编辑组件
   */
  @Override
  public JComponent createComp() {
    if(isline) {
      if (gm != null) {
        return gm;
      }
      gm = new TGridMoneyField(2);
      gm.setName(this.getColname());
      gm.setUseroundborder(false);
      return gm;
    } else {
      if (gmn != null) {
        return gmn;
      }
      gmn = new TGridMoneyNoLine(2);
      gmn.setName(this.getColname());
      gmn.setUseroundborder(false);
      return gmn;
    }
  }

  public JComponent getRendercomp() {
    if (isline) {
      if (rgm != null) {
        return rgm;
      }
      rgm = new TGridMoneyField(2);
      rgm.setName(this.getColname());
      rgm.setDisplayonly(true);
      rgm.setUseroundborder(false);
      return rgm;
    } else {
      if (rgmn != null) {
        return rgmn;
      }
      rgmn = new TGridMoneyNoLine(2);
      rgmn.setName(this.getColname());
      rgmn.setUseroundborder(false);
      return rgmn;
    }
  }
  
  /**
   * Reads GL.27 for the current operator's account set: null or "1" yields true, while any other
   * value, such as "0", yields false and selects the plain widgets.
   */
  private boolean isneedline() {//获得现行系统参数 
    String value = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("GL.27"); //凭证分录金额网格需要显示格线 
    if (value != null) {
      return value.equals("1");
    } else {
      return true;
    }
  }
  
}
