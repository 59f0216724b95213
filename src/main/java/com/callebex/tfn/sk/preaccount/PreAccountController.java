/*
 * Edit controller for one account table per account set. Page initialization and the refresh
 * command both reload the rows of the current account set, ordered by accountcode, and page
 * initialization also locks accountname. New rows get the account set id, and saving is refused
 * while any modified row lacks a code, name or source type.
 */
package com.callebex.tfn.sk.preaccount;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class PreAccountController extends STEditmodeController {
    Category logger = Category.getInstance(PreAccountController.class);

    Tablecomp tcomp = null;

    public void onInitController(String compnames) {
        super.onInitController(compnames);
        // The controller's component must be a Tablecomp; every method below reaches it through
        // tcomp.
        tcomp = (Tablecomp) comp;

    }

    /**
     * 每张表页进行刷新数据
     */
    public int doInitialPage() {
        tcomp.stopEdit();
        // If unsaved rows exist the user is asked first; cancelling keeps the old rows, but
        // initialization still goes on.
        onFreshData();
        tcomp.getDbmodel().getDBColumnDisplayInfo("accountname").setReadonly(true);
        return super.doInitialPage();
    }

    protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
        int row = tcomp.getRow();
        // With no current row, -1 is returned and the base handler is skipped.
        if (row < 0)
            return -1;
        comp.getDbmodel().setItemValue(row, "accountsetid", comp.getAccountsetid());
        return super.onAddedAfter(eventcomp, event);
    }

    public int doSave() {
        tcomp.stopEdit();
        // oncheck shows its own error message, so a failed check just returns -1 without saving.
        int r = oncheck();
        if (r != 0)
            return -1;
        return super.doSave();
    }

    private int oncheck() {
        // Only rows in the modified model are checked, so unchanged rows are never validated; the
        // first empty field found stops the check with one message.
        for (int row = 0; row < tcomp.getModifieddbmodel().getRowCount(); row++) {
            String accountcode = tcomp.getModifieddbmodel().getItemValue(row, "accountcode");
            if (accountcode.equals("") || accountcode.length() == 0) {
                ErrorManager.showError("科目编码为空，不能保存！");
                return -1;
            }
            String accountname = tcomp.getModifieddbmodel().getItemValue(row, "accountname");
            if (accountname.equals("") || accountname.length() == 0) {
                ErrorManager.showError("科目名称为空，不能保存！");
                return -1;
            }

            String pretype = tcomp.getModifieddbmodel().getItemValue(row, "pretype");
            if (pretype.equals("") || pretype.length() == 0) {
                ErrorManager.showError("来源类型为空，不能保存！");
                return -1;
            }
        }
        return 0;
    }

    private static String CHHS_YZRZKM_REFRESH = "刷新数据";

    public void onInitMethodcmdmap() {
        // The refresh command is dispatched by method name, so renaming onFreshData breaks this
        // mapping.
        methodcmdmap.put(CHHS_YZRZKM_REFRESH, "onFreshData");
    }

    public void onFreshData() {
        tcomp.stopEdit();
        int cnt = tcomp.getDbmodel().getModifiedData().getRowCount();
        if (cnt > 0) {
            // Anything but OK aborts the refresh, so unsaved edits are only discarded after
            // confirmation.
            int r = JOptionPane.showConfirmDialog(null, "界面有未保存的数据，是否继续刷新？", "询问", JOptionPane.OK_CANCEL_OPTION);
            if (r != JOptionPane.OK_OPTION)
                return;
        }

        RemoteSelectHelper rsh = new RemoteSelectHelper(tcomp.getTablename());
        rsh.addparam("accountsetid", tcomp.getAccountsetid());
        rsh.orderAsc("accountcode");

        DBTableModel dm = null;
        try {
            dm = rsh.select();
        } catch (Exception e) {
            logger.error(e);
            ErrorManager.showError("刷新数据失败：" + e.getMessage());
            return;
        }
        // Old rows are cleared before the result is bound, and the cursor then moves to the first
        // row.
        tcomp.getDbmodel().clearAll();
        tcomp.getDbmodel().bindMemds(dm);
        tcomp.dataChanged();
        tcomp.setRow(0);

    }

}
