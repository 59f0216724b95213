/*
 * Dialog that shows the plan-matching table and loads it through the page's controller when it
 * opens, filtered by salesperson when one is given. OK is accepted only when at least one row is
 * checked and no checked row's matching quantity exceeds its available quantity. Callers can read
 * the table model through getSrcdm and the selected rows through getRows.
 */
package com.callebex.tfn.sa.sacon;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

/**
 * 计划订单选择对话框
 */
public class SaConTickDialog extends VisiablepageDlg {
    public SaConTickDialog(Pagedefine page, boolean istoolbar) throws HeadlessException {
        super(page, istoolbar);
        comp = page.getComp("销售管理.销售计划勾兑_table");
    }

    /**
     * 业务员
     */
    String salerid = "";
    /**
     * 行号
     */
    int[] rows = new int[0];
    private static final long serialVersionUID = 74483380824876654L;

    /**
     * Reads the selection straight from the table component, so it does not return the rows field
     * that setRows assigns.
     */
    public int[] getRows() {
        return comp.getSelectedrows();
    }

    public void setRows(int[] rows) {
        this.rows = rows;
    }

    public SaConTickDialog(Pagedefine page, boolean istoolbar, String salerid) throws HeadlessException {
        super(page, istoolbar);
        comp = page.getComp("销售管理.销售计划勾兑_table");
        this.salerid = salerid;
    }
    Category logger = Category.getInstance(this.getClass());
    ISppaneComponent comp = null;

    public DBTableModel getSrcdm() {
        return comp.getDbmodel();
    }

    @Override
    protected void onCancel() {
        super.onCancel();
    }

    @Override
    protected void onOK() {
        // Ends any cell edit first, so a quantity still being typed is in the model before it is
        // checked.
        comp.stopEdit();
        boolean hasselect = false;
        for (int i = 0; i < comp.getRowcount(); i++) {
            String checkflag = comp.getDbmodel().getItemValue(i, "checkflag");
            // 选中的行
            if (checkflag.equals("1")) {
                hasselect = true;
                String avauseqty = comp.getDbmodel().getItemValue(i, "avauseqty");
                String tickuseqty = comp.getDbmodel().getItemValue(i, "tickuseqty");
                // Values are compared as decimals: a matching quantity of "10" against an
                // available "9.5" is rejected. The first offending row is reported 1-based and
                // super.onOK is not called.
                if (DecimalHelper.comparaDecimal(tickuseqty, avauseqty) > 0 ) {
                    ErrorManager.showError("第 "+(i+1)+"行的勾兑数量不能超过可勾兑数量！");
                    return ;
                }
            }
        }
        if (hasselect) {
            super.onOK();
        } else {
            ErrorManager.showError("请先选中行！");
            return;
        }
    }

    protected void onAfterInit() {
        super.onAfterInit();
        // The page's controller is cast to ConTickPlanController, so this dialog needs a page
        // whose controller is of that type.
        ConTickPlanController control = (ConTickPlanController) page.getCompmanager().getSmartcontroller();
        // A null or empty salesperson loads with the always-true " 1=1". Otherwise salerid "12"
        // gives " salerid=12".
        if (salerid == null || salerid.equals("")) {
            control.autoRetrieve(" 1=1");
        } else {
            control.autoRetrieve(" salerid=" + salerid);
        }

    }

    public Dimension getPreferredSize() {
        return new Dimension(900, 680);
    }


}
