/*
 * Base panel for a Dupont analysis form, keyed by an account-type code. The constructor stores the
 * code, then runs initFromDbmodelNew and initPane in that order. initPane calls the two abstract
 * hooks, so each subclass adds its own horizontal and vertical lines, and then styles the edit
 * fields.
 */
package com.callebex.tfn.als.dupont.pane;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.EditField;
import com.callebex.ide.designpanel.IDesignablepaneSave;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.als.dupont.dbmodel.DupontDBMode;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public abstract class DupontPane extends DesignablePanel {
	private static final long serialVersionUID = 1L;
	
	/*科目类型*/
	private String acctrade = null;

	public DupontPane(String acctrade,String xmlfile,IDesignablepaneSave savefitler) {
		super(xmlfile,savefitler);
		// The code is assigned before the two init calls, so createDbmodel and the hooks see it if
		// they run from there.
		this.acctrade = acctrade;
		initFromDbmodelNew();
		initPane();
	};
	
	
	protected DBTableModel createDbmodel(){
		// Both flags are false here, while the print path builds its model with the first flag
		// true.
		return new DupontDBMode().getDupontDBModel(acctrade,false,false);
	}
	
	private void initPane(){
		this.addHorizontalLine();
		this.addVeriticallLine();
		
		DBColumnDisplayInfo col = null;
		// The same index j picks both the j-th child component and the j-th model column, so the
		// column lookup assumes the two are in the same order.
		for (int j = 0; j < getComponentCount(); j++) {
			Component editcomp = this.getComponent(j);
			if (editcomp instanceof EditField)
			{
				JComponent jc = ((EditField) editcomp).getComp1();
				jc.setBorder(BorderFactory.createLineBorder(Color.black));
			}
			col = getDbmodel().getDBColumnDisplayInfo(getDbmodel().getDBColumnName(j));
			if (col != null)
			{
				if(col.getEditComponent() instanceof JTextField){
					((JTextField)col.getEditComponent()).setHorizontalAlignment(SwingConstants.CENTER);
				}
			}
		}

		
	}
	
	protected abstract void addHorizontalLine();
	
	protected abstract void addVeriticallLine();


	public String getAcctrade() {
		return acctrade;
	}
	

}
