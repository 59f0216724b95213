/*
 * A form panel that adds a label and an edit component for each display column of its table model.
 * It gives each edit component a grid-coloured border and a focus handler, and binds them to a
 * single appended row. Before the form is filled from the model, it looks up the foreign-currency
 * name for the row's fmid and stores it in fmname.
 */
package com.callebex.tfn.gl.client.voucher.panel;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.editcomp.TextfieldFocushandler;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tfn.gl.client.voucher.editcomp.TExtendPanelTextfieldBorder;
import com.callebex.tfn.gl.client.voucher.layout.ExtendbotLayout;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;

import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class ExtendBottomPanel extends DesignablePanel{


	public ExtendBottomPanel(String name,DBTableModel dbmodel){
		super(name);
		this.dbmodel = dbmodel;
		// bindDbmodel runs before the layout is set, so every child is already added when
		// ExtendbotLayout is built with this panel.
		bindDbmodel();
		ExtendbotLayout layout = new ExtendbotLayout(name,this);
		this.setLayout(layout);
	}

	/**
	 * 设置鼠标事件监听器
	 */
	public void setMousetHander(MouseListener listener) {
		this.addMouseListener(listener);
		// Only formatted text fields get the mouse listener, but every edit component is made
		// transparent, and each call adds one more focus handler per component.
		Enumeration<DBColumnDisplayInfo> en = dbmodel.getDisplaycolumninfos().elements();
		while(en.hasMoreElements()){
			DBColumnDisplayInfo col = en.nextElement();
			JComponent editcomp = col.getEditComponent();
			if(editcomp instanceof CFormatTextField){
				CFormatTextField txt = (CFormatTextField)editcomp;
				txt.addMouseListener(listener);
			}
			editcomp.setOpaque(false);
			editcomp.addFocusListener(new TextfieldFocushandler(editcomp));
		}
	}
	
	
	
	protected void bindDbmodel() {
		Border textborder = new TExtendPanelTextfieldBorder(SkinFactory.getDefault().getColor("table.grid.color"));
		Enumeration<DBColumnDisplayInfo> en = dbmodel.getDisplaycolumninfos().elements();
		while(en.hasMoreElements()){
			DBColumnDisplayInfo col = en.nextElement();
			add(col.getLabel());
			JComponent editcomp = col.getEditComponent();

			editcomp.setBorder(textborder);
			if(editcomp instanceof CFormatTextField){
				CFormatTextField txt = (CFormatTextField)editcomp;
				// Formatted text fields in this panel cannot be edited.
				txt.setCanedit(false);
				txt.setOpaque(false);
			}
			editcomp.addFocusListener(new TextfieldFocushandler(editcomp));
			add(editcomp);
		}
		// One row is appended, and the panel is bound to index 0.
		dbmodel.appendRow();
		dbmodelrow = 0;
	}
	public void addHovIcon(DBColumnDisplayInfo info) {
	}
	public void dbmodel2form() {
		String fmid = getDbmodel().getItemValue(0,"fmid");
		// The lookup uses the current operator's account set, and the name is written to row 0
		// before super copies model values into the form, so fmname shows the looked-up name.
		String fmname = FormoneyManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).searchFormoneynameByid(fmid);
		getDbmodel().setItemValue(0,"fmname",fmname);
		super .dbmodel2form();
	}
	
}
