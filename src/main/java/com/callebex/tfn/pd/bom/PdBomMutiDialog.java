/*
 * Dialog for picking materials: it binds the material table by name, loads it through the page's
 * controller once initialised, and accepts OK only when at least one row has checkflag "1". Unlike
 * the inbound dialogs it does no quantity checks, and getSrcdm returns the whole table model, so
 * whoever reads it must filter on checkflag.
 */
package com.callebex.tfn.pd.bom;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

public class PdBomMutiDialog extends VisiablepageDlg  {

  private static final long serialVersionUID = 1L;

  /**
   * 构造方法
   * 
   * @param p
   * @param istoolbar
   * @throws HeadlessException
   */
  public PdBomMutiDialog(Pagedefine p, boolean istoolbar) throws HeadlessException {
    super(p, istoolbar);
    // comp is set only in the constructor; later methods assume this lookup succeeded.
    comp = p.getComp("生产管理.bom多选材料_table");

  }

  Category logger = Category.getInstance(this.getClass());

  ISppaneComponent comp = null;

  /**
   * 取消
   */
  protected void onCancel() {
    super.onCancel();
  }

  protected void onOK() {
	    // Commits a pending edit so a just-ticked box is counted.
	    comp.stopEdit();
	    int count = comp.getRowcount();
	    // An empty table closes nothing and shows no message.
	    if (count == 0) {
	      return;
	    }
	    boolean hasselect = false;
	    for (int i = 0; i < count; i++) {
	      // The loop keeps going after a match because nothing else is checked per row.
	      String checkflag = comp.getDbmodel().getItemValue(i, "checkflag");
	      if (checkflag.equals("1")) {
	        hasselect = true;
	      }
	    }
	    if (!hasselect) {
	      CMessageDialog.errorMessage("提示", "请选择材料。");
	      return;
	    }
	    super.onOK();
	  }

  public Dimension getPreferredSize() {
    return new Dimension(900, 680);
  }

  protected void onAfterInit() {
    super.onAfterInit();
    PdBomMutiController control = (PdBomMutiController) page.getCompmanager().getSmartcontroller();
    // An empty string runs the query with no added condition.
    control.autoRetrieve("");
  }

  public DBTableModel getSrcdm() {
    return comp.getDbmodel();
  }
}
