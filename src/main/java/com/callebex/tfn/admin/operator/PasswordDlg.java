/*
 * Modal password dialog whose content panel binds three masked fields to a one-row DBTableModel
 * built by getPanelDbmodel. onOk copies the fields into that row and compares the new password
 * with the confirmation. On a mismatch it clears both fields and keeps the dialog open; otherwise
 * it stores the old and new values and closes through the parent's onOk. Callers read the result
 * through getOripwd and getNewpwd after the dialog closes.
 */
package com.callebex.tfn.admin.operator;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

/**
 * 设置密码的对话框
 */

public class PasswordDlg extends StandardOKCancelDialog {
  public PasswordDlg() {
    super(null,"设置密码",true);

  }


  PasswordPanel jpane =null;
  public JComponent createBannerPanel(){
    // Returning null leaves the dialog without a banner.
    return null;
  }


  /**
   * Centers the dialog after its size is known.
   */
  public void pack(){
    super.pack();
    this.localCenter();
  }
  public JComponent createContentPanel(){
     // Kept in jpane because onOk reads and writes the form through it.
     jpane = new PasswordPanel();
    return jpane;
  }



  class PasswordPanel
      extends DesignablePanel implements DesignableformChanged {
    public PasswordPanel() {
      super("PasswordPanel");

      // Builds the form fields from the columns returned by createDbmodel.
      this.initFromDbmodel();
    }
    /**
     * 创建业务数据库
     * @return DBTableModel数据业务数据库
     */
    protected DBTableModel createDbmodel() {
      return getPanelDbmodel();
    }

    public void valueChanged(String colname,
                             String newvalue){
      System.out.println(colname);
    }
  }
  /**
   * Builds a row model with three columns: oldpwd, newpwd and repwd. onOk reads row 0 of it.
   */
  static DBTableModel getPanelDbmodel(){
    Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
    PasswordColumn col =new PasswordColumn("oldpwd","varchar","原密码");
    v.add(col);
    col =new PasswordColumn("newpwd","varchar","新密码");
    v.add(col);
    col =new PasswordColumn("repwd","varchar","确认新密码");
    v.add(col);
    return new DBTableModel(v);
  }

  static class PasswordColumn extends DBColumnDisplayInfo{
    public PasswordColumn(String colname, String coltype, String title) {
      super(colname, coltype, title);

    }
    /**
     * Swaps the default editor for a JPasswordField so typed text is masked; the field is named
     * after its column.
     */
    public JComponent createComp(){
      JPasswordField p =new JPasswordField();
      p.setName(this.getColname());
      return p;
    }
  }

  /**
   * 确定
   */
  public void onOk(){
    // Copies field text into the model first, since the values are read from the model and not
    // from the widgets.
    jpane.form2dbmodel();
    String pwd1= jpane.getDbmodel().getItemValue(0,"newpwd");
    String pwd2= jpane.getDbmodel().getItemValue(0,"repwd");
    // With new "abc" and confirm "abd", both fields are emptied and pushed back to the form, and
    // the dialog stays open.
    if (!pwd1.equals(pwd2)) {
      ErrorManager.showError("新密码和确认密码不一致，请重新输入！");
      jpane.getDbmodel().setItemValue(0,"newpwd","");
      jpane.getDbmodel().setItemValue(0,"repwd","");
      jpane.dbmodel2form();
      return;
    }else{
      oripwd =jpane.getDbmodel().getItemValue(0,"oldpwd");
      newpwd =pwd1;
     super.onOk();
    }

  }
  
  /**
   * Both start empty, so a cancelled dialog leaves empty strings in the getters.
   */
  String oripwd="";
  String newpwd="";
/**
 * 取原密码
 */
public String getOripwd() {
	return oripwd;
}
/**
 * 取新密码
 */
public String getNewpwd() {
	return newpwd;
}

}
