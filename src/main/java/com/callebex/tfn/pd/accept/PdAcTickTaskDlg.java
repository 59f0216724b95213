/*
 * Dialog for choosing production tasks: it binds the task table by name, loads it through the
 * page's controller once initialised, and lets OK through only when at least one row is checked
 * and no checked row's tickuseqty is above its remuseqty. getSrcdm exposes the table's data model
 * so the chosen rows and quantities can be read afterwards.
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

public class PdAcTickTaskDlg extends VisiablepageDlg {
  private static final long serialVersionUID = 74483380824876654L;

  /**
   * 构造方法
   * 
   * @param p
   * @param istoolbar
   * @throws HeadlessException
   */
  public PdAcTickTaskDlg(Pagedefine p, boolean istoolbar, String customid,
      String fmid) throws HeadlessException {
    super(p, istoolbar);
    // comp is only assigned here, and every other method reads it.
    comp = p.getComp("生产管理.产品入库勾兑任务单_table");
  }

  Category logger = Category.getInstance(this.getClass());

  ISppaneComponent comp = null;

	protected void onOK() {
		// Commits any open cell edit so the checks see the latest quantity.
		comp.stopEdit();
		int count = comp.getRowcount();
		// With no rows OK does nothing and shows nothing.
		if (count == 0) {
			return;
		}
		boolean hasselect = false;
		for (int i = 0; i < count; i++) {
			String checkflag = comp.getDbmodel().getItemValue(i, "checkflag");
			if (checkflag.equals("1")) {
				hasselect = true;
				String remuseqty = comp.getDbmodel().getItemValue(i, "remuseqty");// 可入库数量。
				String tickuseqty = comp.getDbmodel().getItemValue(i,
						"tickuseqty");// 本次入库数量。
				// The first checked row over its limit stops the whole OK; remuseqty "4" with
				// tickuseqty "7" gives a positive comparison, and index 0 is shown as row 1.
				if (DecimalHelper.comparaDecimal(tickuseqty, remuseqty) > 0) {
					ErrorManager.showError("第 "
							+ (String.valueOf(i + 1)) + "行的入库数量不能超过可入库数量！");
					return;
				}
			}
		}
		if (!hasselect) {
			CMessageDialog.errorMessage("提示", "请选择生产任务单");
			return;
		}
		// Reached only when a row is checked and all checked rows passed.
		super.onOK();
	}

  public Dimension getPreferredSize() {
    return new Dimension(900, 680);
  }

  protected void onAfterInit() {
    super.onAfterInit();
    PdAcTickTaskController control = (PdAcTickTaskController) page.getCompmanager().getSmartcontroller();
    // Passing "" queries with just the controller's fixed filter.
    control.autoRetrieve("");
  }

  public DBTableModel getSrcdm() {
    return comp.getDbmodel();
  }

}
