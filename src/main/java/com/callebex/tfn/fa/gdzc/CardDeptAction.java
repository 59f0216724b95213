/*
 * Opens the usage-department dialog for the current card row and writes the confirmed allocation
 * back into the card. Saved cards load their rows from the t_fa_card_dept_v view by account set
 * and cardid, while new cards reuse the rows held by the component. After confirmation the rows
 * are stored on the component and summarised into usedept. Row 0 is flagged modified when it was
 * saved and the dialog changed any rows.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CardDeptAction implements ActionListener {
	GdzcCardComp comp = null;
	public CardDeptAction(GdzcCardComp _comp)
	{
		this.comp = _comp;
	}
	public void actionPerformed(ActionEvent e)
	{
		comp.stopEdit();
		int row = comp.getRow();
		String cardid = comp.getItemvalue(row,"cardid");
		boolean isNew = (comp.getDbmodel().getdbStatus(row) == DBTableModel.STATUS_NEW);
		boolean isRead = comp.isRead();
		DBTableModel deptdm = null;
		RemoteSelectHelper rsh;
		if (!isNew)
		{
			rsh = new RemoteSelectHelper("t_fa_card_dept_v");
			rsh.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
			rsh.addparam("cardid",cardid);
			try
			{
				// If the select throws, the trace is printed and the dialog is not opened.
				deptdm = rsh.select();
			} catch (Exception e1){e1.printStackTrace();return;}
		}
		else
			deptdm = comp.getDeptdm();
		CardDeptDlg dlg = new CardDeptDlg(deptdm,isNew,isRead,cardid);
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.getDialogResult() == CardDeptDlg.RESULT_AFFIRMED)
		{
			DBTableModel dm = dlg.getDbtablemodel();
			comp.setDeptdm(dm);
			
			StringBuffer deptmemo = new StringBuffer();
			// Each row adds "deptname,accountcode,scale%;" or, with an empty account code,
			// "deptname,scale%;". The scale is assignscale passed through DecimalHelper.trimZero.
			for (int i=0;i<dm.getRowCount();i++){
				String scale = DecimalHelper.trimZero(dm.getItemValue(i, "assignscale")) + "%";

				String depreaccountcode = dm.getItemValue(i,"accountcode");
				if (depreaccountcode.length() > 0) {
					deptmemo.append(dm.getItemValue(i, "deptname") + "," + depreaccountcode + "," + scale + ";");
				}else{
					deptmemo.append(dm.getItemValue(i, "deptname") + "," + scale + ";");
				}
			}
			String usedept = deptmemo.toString();
			int len = usedept.length();
			// Cutting the last character drops the final semicolon; with no rows usedept is
			// written as an empty string.
			if ( len > 0)
				usedept = usedept.substring(0,len-1);
			comp.setItemvalue(row, "usedept", usedept);
			comp.dataChanged(row);//数据改变
			// Only a card whose row 0 is already saved is promoted to modified, and only when the
			// dialog's model reports modified rows, so an edit to the departments alone still
			// marks the card as changed.
			if (comp.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED && dm.getModifiedData().getRowCount() > 0)
				comp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
		}

	}
}
