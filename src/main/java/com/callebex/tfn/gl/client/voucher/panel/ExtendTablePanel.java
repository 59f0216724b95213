/*
 * Builds a form panel with a label and an edit component for each display column of its model,
 * followed by a total label, and binds it to one appended row. Columns named businessdate, in any
 * letter case, keep their opaque background, while other edit components are made transparent. As
 * a value-change listener, it forwards the model's handledbyid value to every registered form
 * change listener whenever the handledbyid component changes.
 */
package com.callebex.tfn.gl.client.voucher.panel;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.ValueChangeListener;
import com.callebex.np.gui.editcomp.TextfieldFocushandler;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tfn.gl.client.voucher.editcomp.TExtendPanelTextfieldBorder;
import com.callebex.tfn.gl.client.voucher.layout.ExtendtabLayout;

import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class ExtendTablePanel extends DesignablePanel implements ValueChangeListener {
	private static final long serialVersionUID = 1L;

	public ExtendTablePanel(String name,DBTableModel dbmodel){
		super(name);
		this.dbmodel = dbmodel;
		bindDbmodel();
		ExtendtabLayout layout = new ExtendtabLayout(name,this);
		this.setLayout(layout);
	}

	/**
	 * 设置鼠标事件监听器
	 */
	public void setMousetHander(MouseListener listener) {
		this.addMouseListener(listener);
		Enumeration<DBColumnDisplayInfo> en = dbmodel.getDisplaycolumninfos().elements();
		while(en.hasMoreElements()){
			DBColumnDisplayInfo col = en.nextElement();
			JComponent editcomp = col.getEditComponent();
			if(editcomp instanceof CFormatTextField){
				CFormatTextField txt = (CFormatTextField)editcomp;
				txt.addMouseListener(listener);
			}
			// The name check ignores case, so a businessdate column keeps its background whatever
			// its case, and every other component becomes transparent.
			if(!"businessdate".equalsIgnoreCase(col.getColname()))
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
				// Among formatted text fields only businessdate stays opaque, and non-text edit
				// components are always made transparent.
				if(!"businessdate".equalsIgnoreCase(col.getColname())) {
					txt.setOpaque(false);
				}
			} else {
				editcomp.setOpaque(false);
			}
			editcomp.addFocusListener(new TextfieldFocushandler(editcomp));
			add(editcomp);
		}
		// 合计标签
		CLabel label = new CLabel("合计");
		label.setName("合计label");
		add(label);
		
		dbmodel.appendRow();
		dbmodelrow = 0;
	}

	public void addHovIcon(DBColumnDisplayInfo info) {
	}

	/**
	 * Only a component named handledbyid triggers forwarding, and the value sent is read from row
	 * 0 of the model, not taken from newvalue; changes from other components are ignored.
	 */
	public void valueChanged(JComponent comp, String newvalue) {
		if (comp.getName().equals("handledbyid")) {
			Vector<DesignableformChanged> lv = this.getChangeListeners();
			for (int i = 0; i < lv.size(); i++) {
				lv.get(i).valueChanged("handledbyid",
						this.getDbmodel().getItemValue(0, "handledbyid"));
			}
			return;
		}
	}
}
