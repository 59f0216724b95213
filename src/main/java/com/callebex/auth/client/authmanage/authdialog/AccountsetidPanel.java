/*
 * Shows an editor for the account set held in a table model and keeps the shared AuthPanelFactory
 * state and the left-table listeners in step with it. The constructor lays out a label and an
 * editor for each column. It copies any non-empty row-0 account set into the form and into the
 * factory, then starts listening for edits. When the accountsetid field changes, the form is
 * written back to the model and the new value is stored in the factory. Every registered
 * left-table listener is then fired with the factory's current menu item.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.auth.client.enginer.Authmenuitem;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.awt.Color;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class AccountsetidPanel extends DesignablePanel {
	private static final long serialVersionUID = 6112265889260439244L;

	public AccountsetidPanel(DBTableModel dm) {
		super("AccountsetidPanel");
		// dbmodel must be assigned before bindDbmodel runs, because bindDbmodel iterates its
		// columns, and the editors must exist before dbmodel2form fills them.
		dbmodel = dm;
	    bindDbmodel();
	    String currentAccountsetid=dbmodel.getItemValue(0, "accountsetid");
	    if(currentAccountsetid!=null&&!"".equals(currentAccountsetid)){
	    	dbmodel2form();
		    AuthPanelFactory.getInstance().setAccountsetid(currentAccountsetid);
	    }

	    addDesignableformChangeListener(new DesignableformChanged(){
			@Override
			public void valueChanged(String colname, String newvalue) {
				if (colname.equalsIgnoreCase("accountsetid")) {
					form2dbmodel();
					dbmodel.transTitle2key();
					String accountsetid = dbmodel.getItemValue(0, "accountsetid");
					AuthPanelFactory.getInstance().setAccountsetid(accountsetid);
					Authmenuitem authmenuitem = AuthPanelFactory.getInstance().getAuthmenuitm();
					AuthLefttableListenerManager.getInStance().fireAuthLefttableListener(authmenuitem);
				}
			}
	    });
	    setBackground(Color.white);
	}
	
	protected void bindDbmodel(){
		Border textborder = BorderFactory.createLineBorder(Color.black);
		Enumeration<DBColumnDisplayInfo> en = dbmodel.getDisplaycolumninfos().elements();
		while (en.hasMoreElements()) {
			DBColumnDisplayInfo col = en.nextElement();
			add(col.getLabel());
			JComponent editcomp = col.getEditComponent();
			
			editcomp.setBorder(textborder);
				editcomp.setBackground(Color.white);
			
			add(editcomp);
		}

	}
}
