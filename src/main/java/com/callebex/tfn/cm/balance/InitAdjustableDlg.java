/*
 * Opens a page-based dialog for one source row, and once the page is built passes that row's cash
 * account id, code and name to the page's component named "出纳管理.余额调节表元件". The dialog offers only a
 * close button and has a fixed preferred size.
 */
package com.callebex.tfn.cm.balance;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.cm.book.AdjustableComp;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;

import org.apache.log4j.Category;

public class InitAdjustableDlg extends VisiablepageDlg {

    Category logger = Category.getInstance(InitAdjustableDlg.class);

    private static final long serialVersionUID = 1L;

    DBTableModel srcdm = null;
    /**
     * Must be set by the caller to a valid row of srcdm, since onAfterInit reads it without
     * checks.
     */
    int row = -1;

    public InitAdjustableDlg(Pagedefine page,DBTableModel srcdm,int row) throws HeadlessException {
        super(page,true);
        this.srcdm = srcdm;
        this.row = row;
    }

    @Override
    protected void onAfterInit() {
        // Runs after the base setup so the page's components exist when getComp is called; the
        // cast assumes that component is an AdjustableComp.
        super.onAfterInit();

        AdjustableComp comp = (AdjustableComp)page.getComp("出纳管理.余额调节表元件");

        String cashaccid = srcdm.getItemValue(row, "cashaccid");
        String cashacccode = srcdm.getItemValue(row, "cashacccode");
        String cashaccname = srcdm.getItemValue(row, "cashaccname");
        comp.bindInitCashaccInfo(cashaccid,cashacccode,cashaccname);
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel bp = new ButtonPanel();

        AbstractAction cancel = new AbstractAction("关闭") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        };

        // The same close action serves as the default cancel action and as the button's action.
        this.setDefaultCancelAction(cancel);
        JideButton btncancel = new JideButton(cancel);
        bp.addButton(btncancel);
        btncancel.setName("CANCEL");

        bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return bp;
    }

    public Dimension getPreferredSize() {
        return new Dimension(900, 550);
    }
}
