/*
 * Opens the cash-count editing page as a dialog for a new record: after the base dialog finishes
 * initialising, it takes the page's controller and has it start a fresh cash count.
 */
package com.callebex.tfn.cm.cashcheck;

import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.HeadlessException;

/**
 * <p>Title: 现金盘点表新增对话框</p>
 *
 */
public class CashCheckAddDlg extends CashCheckBaseDlg {
    private static final long serialVersionUID = 1L;

    public CashCheckAddDlg(Pagedefine page) throws HeadlessException {
        super(page);
    }

    @Override
    protected void onInitPage() {
        controller = (CashCheckEditController) page.getSplitpane().getCompmanager().getSmartcontroller();
        controller.initCashCheck();
    }

}
