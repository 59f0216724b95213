/*
 * Customizes keyboard focus order for the voucher entry editor on top of Swing's layout-based
 * policy. Leaving the component named "attachments" moves into the voucher table. If its left
 * table is read-only, the table itself gets focus; otherwise focus goes to an editor opened on the
 * left table's cell (0,0). The first and default component is the real component of the head
 * pane's "credate" field, or null when that field is absent. Backward and last lookups keep the
 * inherited behaviour.
 */
package com.callebex.tfn.gl.client.voucher.focustravel;

import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;

import java.awt.Component;
import java.awt.Container;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * 录入模块焦点遍历策略
 */
public class VoucherfocustravelPolicy extends LayoutFocusTraversalPolicy {
	
	/**
	 * Editor that supplies the head pane and voucher table used as focus targets.
	 */
	VoucherMainEditor maineditor = null;
	//constructor
	public VoucherfocustravelPolicy(VoucherMainEditor maineditor){
		this.maineditor=maineditor;
	}

	@Override
	public Component getComponentAfter(Container aContainer, Component aComponent) {
		String name = aComponent.getName();
        if(name != null&&name.equals("attachments")){
        	if( maineditor.getEditor().getVouchertable().getLefttable().isReadonly())
        	return maineditor.getEditor().getVouchertable();
            int row = 0;
            int col = 0;
            // editCellAt runs first so that getEditorComponent has an active cell editor to return
            // for row 0, column 0.
            maineditor.getEditor().getVouchertable().getLefttable().editCellAt(row,col);
            return maineditor.getEditor().getVouchertable().getLefttable().getEditorComponent();
        }else{
        	return super.getComponentAfter(aContainer, aComponent);
        }
	}

	@Override
	public Component getComponentBefore(Container aContainer, Component aComponent) {
		return super.getComponentBefore(aContainer, aComponent);
	}

	@Override
	public Component getDefaultComponent(Container aContainer) {
		if(maineditor.getEditor().getHeadpane().getCompinfo("credate")==null) return null;
		return maineditor.getEditor().getHeadpane().getCompinfo("credate").realcomp;
	}

	@Override
	public Component getFirstComponent(Container aContainer) {
		if(maineditor.getEditor().getHeadpane().getCompinfo("credate")==null) return null;
		return maineditor.getEditor().getHeadpane().getCompinfo("credate").realcomp;
	}

	@Override
	public Component getLastComponent(Container aContainer) {
		return super.getLastComponent(aContainer);
	}

}
