/*
 * A page dialog whose button bar holds a single close button. The button's action calls `onCancel`
 * and is also registered as the dialog's default cancel action, so both routes close the dialog
 * the same way. The bar has a 10-pixel empty border on every side.
 */
package com.callebex.tfn.base.systemop.extension;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;

public class ExtbindDlg extends VisiablepageDlg {

	public ExtbindDlg(Pagedefine page, boolean istoolbar) throws HeadlessException {
		super(page, istoolbar);
	}

	 public ButtonPanel createButtonPanel(){
        ButtonPanel bp=new ButtonPanel();
        AbstractAction cancel = new AbstractAction("关闭"){
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e){
				onCancel();
			}
        };
        setDefaultCancelAction(cancel);
		JideButton btncancel = new JideButton(cancel);
        bp.addButton(btncancel);
        // The button is given the name "CANCEL", so it can be looked up by that name.
        btncancel.setName("CANCEL");
        bp.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        return bp;
    }
}
