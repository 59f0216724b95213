/*
 * Column descriptor whose editor is an account-code input field; the leaf-only flag, true by
 * default, is handed to that field when it is first built.
 */
package com.callebex.tfn.gl.client.voucher.editcomp;

import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.tfn.gl.client.voucher.popuphelp.TAccountcodeInputField;

import javax.swing.JComponent;

/**
 * 会计科目编辑器，替换DBColumnDisplayInfo中的定义
 *
 */
public class TAccountColinfo extends DBColumnDisplayInfo {
  boolean accountidleafonly = true;

  public TAccountColinfo(String colname, String coltype, String title, boolean linebreak) {
    super(colname, coltype, title, linebreak);
  }

  public TAccountColinfo(String colname, String coltype, String title) {
    super(colname, coltype, title);
  }

  public TAccountColinfo(String colname, String coltype) {
    super(colname, coltype);
  }

  /**
   * 创建编辑组件
   */
  @Override
  public JComponent createComp() {
    // The editor is built once and cached in the inherited editorcomp, so a later
    // setAccountidleafonly does not reach an existing editor until freeMemory clears the cache.
    if(editorcomp == null) {
      editorcomp = new TAccountcodeInputField();
      editorcomp.setName(this.getColname());
      ((TAccountcodeInputField)editorcomp).setAccountleafonly(accountidleafonly);
    }
    return editorcomp;
  }

  public boolean isAccountidleafonly() {
    return accountidleafonly;
  }

  public void setAccountidleafonly(boolean accountidleafonly) {
    this.accountidleafonly = accountidleafonly;
  }
  /**
   * 释放内存
   */
  @Override
  public void freeMemory() {
    if(editorcomp != null && editorcomp instanceof CFormatTextField) {
      ((CFormatTextField)editorcomp).freeMemory();
    }
    // Clearing the reference makes the next createComp build a fresh editor using the current
    // leaf-only flag.
    editorcomp = null;
    super.freeMemory();
  }

}
