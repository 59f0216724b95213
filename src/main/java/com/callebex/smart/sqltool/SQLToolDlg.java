/*
 * Modal SQL tool dialog with no owner frame, banner or button row. Its whole content is a
 * SQLToolPane, which is given this dialog so its exit button can call onExit; onExit marks the
 * result cancelled, hides the dialog and disposes it. pack also centres the dialog.
 */
package com.callebex.smart.sqltool;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;

import java.awt.Frame;

import javax.swing.JComponent;

public class SQLToolDlg extends StandardDialog{


	private static final long serialVersionUID = 1L;

	public SQLToolDlg() {
		super((Frame)null,"SQL工具",true);
	}

	@Override
	public JComponent createBannerPanel() {
		return null;
	}

	@Override
	public JComponent createContentPanel() {
		SQLToolPane  panel=new SQLToolPane(this);
		return panel;
	}
	
	@Override
	public ButtonPanel createButtonPanel() {
		return null;
	}
	
	@Override
	public void pack() {
		super.pack();
		localCenter();
	}
	
	public void onExit() {
		this.setDialogResult(RESULT_CANCELLED);
		setVisible(false);
		dispose();
	}
	
	public static void main(String[] args) {
		SQLToolDlg dlg=new SQLToolDlg();
		dlg.pack();
		dlg.setVisible(true);
	}

}
