/*
 * Sets initial values on a component's columns. installFunc parses "comp#col:value,col:value" and
 * stores the component and the pair list. onFunc then stops editing and passes each column name
 * and value to SCGeneralLibrary.onInitialValue.
 */
package com.callebex.smart.func;

import com.callebex.smart.libraries.SCGeneralLibrary;
import com.callebex.smart.parampane.FuncControllerParamPane;
import com.callebex.smart.parampane.PColumnPane;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import javax.swing.JPanel;

public class InitvalueFunc extends SmartBaseFunc {
	ISppaneComponent comp=null;
	String colnames="";
	public int installFunc(String params) {
		// Without a split limit, segments after a second '#' are dropped.
		String[] paramvalues=params.split("#");
		comp=compmgr.getComp(paramvalues[0]);
		colnames=paramvalues[1];
		return 0;
	}

	public int onFunc() {
		comp.stopEdit();
		String[] cols=colnames.split(",");
		String[] paramvalue=null;
		String colname="";
		String value="";
		for (int i=0;i<cols.length;i++){
			// The split limit of 2 lets values contain ':', so "memo:a:b" sets column "memo" to
			// "a:b".
			paramvalue=cols[i].split(":",2);
			colname=paramvalue[0];
			value=paramvalue[1];

			comp.getColumnnameBytitle(colname);
			SCGeneralLibrary.onInitialValue(comp,colname,value);
		}
		return 0;
	}

	public JPanel getParamUIPane(FuncControllerParamPane controlpane) {
		return new PColumnPane(controlpane);
	}
}
