/*
 * Mouse listener for the voucher extension panel. A left-button double click calls
 * onEditsub(false) on the voucher model, and entering the component resets its cursor to the
 * default one.
 */
package com.callebex.tfn.gl.client.voucher.hander;

import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class ExtendPanelMouseHander extends MouseAdapter {
	VoucherMainEditor maineditor = null;
	//constructor
	public ExtendPanelMouseHander(VoucherMainEditor editor){
		this.maineditor = editor;		
    }	

	public void mouseClicked(MouseEvent e){    	
		if(e.getClickCount()==2 && e.getButton()== MouseEvent.BUTTON1)
			maineditor.getVoucherModel().onEditsub(false);
	}

	public void mouseEntered(MouseEvent e){
		// The cast requires the listener to be attached only to JComponent sources; any other
		// source throws ClassCastException.
		JComponent comp=(JComponent)e.getSource();
		comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
