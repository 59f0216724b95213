/*
 * Makes listed columns of a component read-only. installFunc parses "comp#title,title". onFunc
 * resolves each title to a column name and passes it, with false, to
 * SCGeneralLibrary.onReadonlyColumn on the component's model.
 */
package com.callebex.smart.func;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smart.libraries.SCGeneralLibrary;
import com.callebex.smart.parampane.FuncControllerParamPane;
import com.callebex.smart.parampane.MColumnPane;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import javax.swing.JPanel;

public class ReadonlyFunc extends SmartBaseFunc {
	ISppaneComponent comp=null;
	String colnames="";
	public int installFunc(String params) {
		// The split limit of 2 keeps any later '#' inside the title list.
		String[] paramvalues=params.split("#",2);
		comp=compmgr.getComp(paramvalues[0]);
		colnames=paramvalues[1];
		return 0;
	}

	public int onFunc() {
		// Stopping the editor first commits pending input before the columns change.
		comp.stopEdit();
		DBTableModel dbmodel=comp.getDbmodel();
		String[] cols=colnames.split(",");
		String colname="";
		for (int i=0;i<cols.length;i++){
			colname=comp.getColumnnameBytitle(cols[i]);
			SCGeneralLibrary.onReadonlyColumn(dbmodel, colname,false);
		}
		return 0;
	}

	public JPanel getParamUIPane(FuncControllerParamPane controlpane) {
		return new MColumnPane(controlpane);
	}
}
