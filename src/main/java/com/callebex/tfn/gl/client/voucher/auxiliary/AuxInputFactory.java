/*
 * Shows the auxiliary-item dialog for one voucher entry row, either for new input or for editing,
 * and returns whether the user confirmed. Each method builds its dialog, packs it, shows it, and
 * then reads its isOk result.
 */
package com.callebex.tfn.gl.client.voucher.auxiliary;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.manager.account.TAccountInfo;

/**
 * 录入辅助项的工厂
 */
public class AuxInputFactory
{
    /**
     * 弹出辅助项录入对话框，返回是否确认
     */
    public static boolean processInput(VoucherMainEditor editor,TAccountInfo accinfo,DBTableModel entrydm,int row)
    {
        AuxInputnewDlg dlg= new AuxInputnewDlg(editor,accinfo,entrydm,row);
        dlg.pack();
        dlg.setVisible(true);
        return dlg.isOk();
        
    }
    public static boolean processEdit(VoucherMainEditor editor,TAccountInfo accinfo,DBTableModel entrydm,int row)
    {
        // Same steps as processInput, but the edit dialog reads existing values from the entry
        // row.
        AuxInputmodiyDlg dlg= new AuxInputmodiyDlg(editor,accinfo,entrydm,row);
        dlg.pack();
        dlg.setVisible(true);
        return dlg.isOk();
        
    }
}
