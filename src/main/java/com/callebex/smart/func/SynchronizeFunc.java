/*
 * Copies listed columns from a table to a card. installFunc parses "source,target#columns" and
 * looks up both components. onFunc passes them, cast to Tablecomp and Cardcomp, with the column
 * list to DCGeneralLibrary.onTableToFrom.
 */
package com.callebex.smart.func;

import com.callebex.smart.libraries.DCGeneralLibrary;
import com.callebex.smart.parampane.FuncControllerParamPane;
import com.callebex.smart.parampane.MColumnPane;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import javax.swing.JPanel;

public class SynchronizeFunc extends SmartBaseFunc {
	ISppaneComponent s_comp=null;
	ISppaneComponent t_comp=null;
	String colnames=null;
	
	public int installFunc(String params) {
		String[] paramvalues=params.split("#",2);
		// The split limit of 2 keeps any later comma in the target name, and a name list without a
		// comma fails at compnames[1].
		String[] compnames=paramvalues[0].split(",",2);
		s_comp=compmgr.getComp(compnames[0]);
		t_comp=compmgr.getComp(compnames[1]);
		colnames=paramvalues[1];
		return 0;
	}

	public int onFunc() {
		DCGeneralLibrary.onTableToFrom((Tablecomp)s_comp,(Cardcomp)t_comp,colnames);
		return 0;
	}

	
	public JPanel getParamUIPane(FuncControllerParamPane controlpane) {
		return new MColumnPane(controlpane);
	}
}
