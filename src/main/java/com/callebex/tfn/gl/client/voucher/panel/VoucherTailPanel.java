/*
 * Builds the voucher footer as a display-only panel from the voucher object's tail form model.
 * Every display column's label and edit component are added, with the border removed and editing,
 * opacity and focus switched off. The layout is set after binding.
 */
package com.callebex.tfn.gl.client.voucher.panel;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.tfn.gl.client.voucher.component.VoucherObject;
import com.callebex.tfn.gl.client.voucher.layout.TailPanelLayout;

import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class VoucherTailPanel extends DesignablePanel {
	
	private static final long serialVersionUID = 1L;
	private static final String MODELNAME = "vouchertail";
	
	public VoucherTailPanel(VoucherObject obj) {
		super(MODELNAME);
		dbmodel = obj.getVouchertailformdbmodel();
		bindDbmodel();
		TailPanelLayout layout = new TailPanelLayout(MODELNAME,this);
		setLayout(layout);
	}
	
	@SuppressWarnings("unchecked")
	protected void bindDbmodel(){
		
		Border textborder = BorderFactory.createEmptyBorder();
		//绑定数据视图
		Enumeration<DBColumnDisplayInfo> en = dbmodel.getDisplaycolumninfos().elements();
		while (en.hasMoreElements()){
			DBColumnDisplayInfo col = en.nextElement();
			add(col.getLabel());
			// The cast requires every display column of the tail model to use a CFormatTextField
			// editor.
			CFormatTextField editcomp = (CFormatTextField)col.getEditComponent();
			editcomp.setBorder(textborder);
			editcomp.setCanedit(false);
			editcomp.setOpaque(false);
			// Making the field unfocusable keeps tab traversal from stopping on these display-only
			// fields.
			editcomp.setFocusable(false);
			add(editcomp);
		}
		
	}
	
}
