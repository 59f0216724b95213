/*
 * Dialog that binds the product-inbound table by name, fills it through the page's controller as
 * soon as it is initialised, and on OK only closes when at least one row is checked and every
 * checked row's tickuseqty is within its remuseqty. getSrcdm returns the table's data model so the
 * checked rows and entered quantities can be read after the dialog closes.
 */
package com.callebex.tfn.pd.accept;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

public class PdAcTickAcDlg extends VisiablepageDlg {
  private static final long serialVersionUID = 74483380824876654L;

  /**
   * 构造方法
   * 
   * @param p
   * @param istoolbar
   * @throws HeadlessException
   */
  public PdAcTickAcDlg(Pagedefine p, boolean istoolbar, String storeid,
      String fmid) throws HeadlessException {
    super(p, istoolbar);
    // comp is set only here, so onOK, onAfterInit and getSrcdm depend on this lookup finding the
    // component.
    comp = p.getComp("生产管理.产品出库勾兑产品入库_table");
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
	    // Ends any cell edit first so a quantity still being typed is part of the checks below.
	    comp.stopEdit();
	    int count = comp.getRowcount();
	    // An empty table leaves the dialog open without any message.
	    if (count == 0) {
	      return;
	    }
	    boolean hasselect = false;
	    for (int i = 0; i < count; i++) {
	      String checkflag = comp.getDbmodel().getItemValue(i, "checkflag");
	      if (checkflag.equals("1")) {
	        hasselect = true;
	        String remuseqty = comp.getDbmodel().getItemValue(i, "remuseqty");// 可退货数量。
	        String tickuseqty = comp.getDbmodel().getItemValue(i, "tickuseqty");// 本次退货数量。
	        // Checked rows are validated in order and the first failure aborts OK; for example
	        // remuseqty "5" and tickuseqty "6" compare above zero, and row index 2 is reported as
	        // row 3.
	        if (DecimalHelper.comparaDecimal(tickuseqty, remuseqty) > 0) {
	          ErrorManager.showError("第 "
	              + (String.valueOf(i + 1)) + "行的退货数量不能超过可退货数量！");
	          return;
	        }
	      }
	    }
	    // Rows can all pass the quantity check yet none be checked, which is caught here.
	    if (!hasselect) {
	      CMessageDialog.errorMessage("提示", "请选择产品入库单");
	      return;
	    }
	    super.onOK();
	  }

  public Dimension getPreferredSize() {
    return new Dimension(900, 680);
  }

  protected void onAfterInit() {
    super.onAfterInit();
    PdAcTickAcController control = (PdAcTickAcController)page.getCompmanager().getSmartcontroller();
    // An empty string leaves only the controller's fixed conditions in the query.
    control.autoRetrieve("");
  }

  public DBTableModel getSrcdm() {
    return comp.getDbmodel();
  }

}
