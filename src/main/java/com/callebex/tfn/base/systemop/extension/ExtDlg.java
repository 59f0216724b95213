/*
 * Dialog that shows a page with one component rebound to a supplied table model, and hands back
 * that component's model once the user confirms.
 */
package com.callebex.tfn.base.systemop.extension;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.HeadlessException;

public class ExtDlg extends VisiablepageDlg {
	DBTableModel exttablemodel=null;
	ISppaneComponent comp=null;
	public ExtDlg(Pagedefine page, ISppaneComponent comp, DBTableModel dm) throws HeadlessException {
		super(page, true);
		this.comp=comp;
		this.exttablemodel=dm;
	}

	protected void onAfterInit() {
		super.onAfterInit();
		comp.getDbmodel().clearAll();
		comp.getDbmodel().bindMemds(exttablemodel);
		comp.dataChanged();
	}

	protected void onOK() {
		// Ends editing on every component of the page, so that pending cell edits reach their
		// models before the parent's OK handling.
		for(int i=0;i<page.getCompmanager().getComps().size();i++){
			page.getCompmanager().getComps().get(i).stopEdit();
		}
		super.onOK();
	}


	public DBTableModel getExtendsDbmodel(){
		return comp.getDbmodel();
	}
}
