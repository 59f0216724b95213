/*
 * Base for the cash-count dialogs: a page dialog with a preferred size of 800 by 600 and a single
 * close button. After the parent's initialisation it calls the subclass hook, which has to set the
 * shared controller. The close action then reads that controller's three components to decide
 * whether to ask about unsaved edits before closing.
 */
package com.callebex.tfn.cm.cashcheck;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;

/**
 * <p>Title: 现金盘点表基类对话框</p>
 *
 */
public abstract class CashCheckBaseDlg extends VisiablepageDlg {
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until a subclass's onInitPage assigns it, and the close action dereferences it,
     * so it has to be set before that button is used.
     */
    CashCheckEditController controller = null;

    public CashCheckBaseDlg(Pagedefine page) throws HeadlessException {
        super(page, true);
    }

    @Override
    protected void onAfterInit() {
        super.onAfterInit();
        // The subclass hook runs only after the parent's own initialisation has finished.
        onInitPage();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(800, 600);
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel bp = new ButtonPanel();
        AbstractAction cancel = new AbstractAction("关闭") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Ending any cell edit in progress on all three components first lets the check
                // below see edits the user has not yet left.
                controller.fcomp.stopEdit();
                controller.tcomp.stopEdit();
                controller.tailcomp.stopEdit();
                // Unsaved changes exist when any of the three components has a non-null modified
                // model with at least one row; with none, the dialog closes at once.
                if ((controller.fcomp.getModifieddbmodel() != null && controller.fcomp.getModifieddbmodel().getRowCount() != 0) || (controller.tcomp.getModifieddbmodel() != null && controller.tcomp
                        .getModifieddbmodel().getRowCount() != 0) || (controller.tailcomp.getModifieddbmodel() != null && controller.tailcomp.getModifieddbmodel().getRowCount() != 0)) {
                    CancloseDialog close = new CancloseDialog(null);
                    close.pack();
                    close.setVisible(true);
                    // Save flag 1 saves and then closes only if nothing is left unsaved, 2 closes
                    // without saving, and any other value keeps the dialog open.
                    if (close.getSaveflag() == 1) {
                        controller.onSaveCashCheck();
                        // 假如还有未保存成功的，就还不允许关闭
                        if ((controller.fcomp.getModifieddbmodel() == null || controller.fcomp.getModifieddbmodel().getRowCount() == 0) && (controller.tcomp.getModifieddbmodel() == null || controller.tcomp.getModifieddbmodel().getRowCount() == 0) && (controller.tailcomp.getModifieddbmodel() == null || controller.tailcomp.getModifieddbmodel().getRowCount() == 0)) {
                            onCancel();
                        }
                    } else if (close.getSaveflag() == 2) {
                        onCancel();
                    }
                } else {
                    onCancel();
                }
            }
        };
        // The same action is registered as the default cancel, so the dialog's cancel gesture also
        // goes through the unsaved-changes check.
        setDefaultCancelAction(cancel);
        JideButton btncancel = new JideButton(cancel);
        bp.addButton(btncancel);
        btncancel.setName("CANCEL");
        bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return bp;
    }

    /**
     * Called once from onAfterInit, and implementations must assign controller here.
     */
    protected abstract void onInitPage();
}
